package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ServerFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * All state is static, so the class acts as one process-wide monitor that is driven through its
 * static methods.
 */
public class checkTransferScheduleExecutor {
    /**
     * Fixed delay between the end of one run and the start of the next, read once when the class
     * loads; the wait inside each run adds to it.
     */
    private static final long DELAYTIME = PropertiesWork.getGlobalPropertyEntity()
            .getPeriodicTransferMonitorMillis();

    private static final int INITDELAYTIME = 0;

    /**
     * Set by callCheck before it signals, so a request made while no run is waiting is not lost:
     * the next run sees it and skips its wait. Each run clears it before checking.
     */
    private static volatile Boolean resumeFlag = false;

    private static Lock resumeLock = new ReentrantLock();

    private static Condition resumeCondition = resumeLock.newCondition();

    private static ScheduledExecutorService scheduExec;

    /**
     * Longest time, in milliseconds, a run waits for a callCheck signal before it checks anyway.
     */
    private static int periodicCheckMillis = PropertiesWork.getGlobalPropertyEntity()
            .getPeriodicTransferCheckMillis();

    private static final class AddMonitorRunnable implements Runnable {

        @Override
        public void run() {

            try {
                resumeLock.lock();
                if (!resumeFlag) {
                    // await returns on a signal, on timeout or spuriously, and the check proceeds
                    // in every case, so without callCheck runs start about DELAYTIME plus this
                    // timeout plus the check's own time apart.
                    resumeCondition.await(periodicCheckMillis, TimeUnit.MILLISECONDS);
                }
                resumeFlag = false;
            } catch (InterruptedException ex) {
                // An interrupt, such as from shutdownNow, leaves the flag set so a following run
                // does not wait; the check below still runs in this pass.
                resumeFlag = true;
            } finally {
                resumeLock.unlock();
            }

            // Runs after the lock is released, so callCheck is not held up by the slow listing and
            // transfer calls.
            processCheck();
        }

        private void processCheck() {
            // Snapshot of the cache: tasks created during this pass are not in it, which is why
            // new subfolders are recursed directly in processFolderCheck.
            TransferBean[] beans = TransferTaskCache.getAllTransferTask();
            if (beans == null) return;
            List<TransferBean> fileNeedCheck = new ArrayList<TransferBean>();
            List<TransferBean> fileNeedAdd = new ArrayList<TransferBean>();
            List<TransferBean> fileNeedRemove = new ArrayList<TransferBean>();
            // Only tasks with checkUpdate set are looked at; folder tasks fill the add and remove
            // lists at once, while file tasks are collected for a size check.
            for (TransferBean tb : beans) {
                if (tb.getCheckUpdate()) {
                    AppletProviderFasade.err("need check update: " + tb.getTaskKey());
                    if (tb != null) {
                        if (tb.getFileType() == FileType.DIRECTORYTYPE) {
                            processFolderCheck(tb, fileNeedAdd, fileNeedRemove);
                        } else {
                            fileNeedCheck.add(tb);
                        }
                    }
                }
            }

            // An exception from one file's check is dropped so the remaining checks still run.
            // Tasks created in this pass are not in this list and get no size check.
            for (TransferBean tb : fileNeedCheck) {
                try {
                    processFileCheck(tb);
                } catch (Exception e) {
                }
            }

            for (TransferBean tb : fileNeedAdd) {
                processFileAdd(tb);
            }

            for (TransferBean tb : fileNeedRemove) {
                processFileRemove(tb);
            }

        }

        /**
         * Puts the task in the cache under its key, then hands only the key to ThreadManager;
         * checkUpdate is set so later passes keep watching it.
         */
        private void processFileAdd(TransferBean tb) {
            tb.setTransferStatus(TransferStatus.WAITING);
            tb.setDescription(TransferString.WAITING);
            tb.setAutogenerated(true);
            tb.setCheckUpdate(true);
            AppletProviderFasade.out("--Need to add taskcode：" + tb.getTaskKey());
            TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
            ThreadManager.submitTransferTask(tb.getTaskKey());
        }

        private void processFileRemove(TransferBean tb) {
            if (tb.isAutogenerated()) {
                if (tb.isUpload()) {

                    try {
                        if (tb.getFileType() == FileType.DIRECTORYTYPE) {
                            TransferHelp.rmRemoteDir(tb.getServerName(), tb.getRemoteFilePath());
                        } else {
                            TransferHelp.deleteRemoteFile(tb.getServerName(),
                                    tb.getRemoteFilePath());
                        }
                    } catch (Exception e) {
                        tb.setTransferStatus(TransferStatus.FAILED);
                        tb.setDescription(TransferString.CANCEL_FAILED);
                    }
                } else {

                    TransferHelp.deleteLocalFile(tb.getLocalFilePath());
                }
                TransferTaskCache.removeTransferBean(tb.getTaskKey());
            }

        }

        /**
         * Dispatches on direction, then recurses into each subfolder found for the first time in
         * this pass, so a whole new tree is discovered in one run; folders already cached are
         * checked only when processCheck finds their own checkUpdate set.
         */
        private void processFolderCheck(TransferBean tb, List<TransferBean> fileNeedAdd,
                List<TransferBean> fileNeedRemove) {
            String localPath = tb.getLocalFilePath();
            String remotePath = tb.getRemoteFilePath();
            String serverName = tb.getServerName();

            List<TransferBean> foldersNeedCheck = new ArrayList<TransferBean>();

            if (tb.isUpload()) {
                processFolderUploadCheck(fileNeedAdd, fileNeedRemove, foldersNeedCheck, serverName,
                        localPath, remotePath);
            } else {
                processFolderDownloadCheck(fileNeedAdd, fileNeedRemove, foldersNeedCheck,
                        serverName, localPath, remotePath);
            }
            for (TransferBean ftb : foldersNeedCheck) {
                ftb.setFileType(FileType.DIRECTORYTYPE);
                processFolderCheck(ftb, fileNeedAdd, fileNeedRemove);
            }
        }

        private void processFolderDownloadCheck(List<TransferBean> fileNeedAdd,
                List<TransferBean> fileNeedRemove, List<TransferBean> foldersNeedCheck,
                String serverName, String localPath, String remotePath) {
            ServerFile[] files = null;
            try {
                // An exception from the listing or from the loops below ends this folder's check;
                // tasks already put into the lists by then stay there.
                files = TransferHelp.getRemoteFileList(serverName, remotePath);

                Set<String> sourceTaskCodes = new HashSet<String>();
                for (ServerFile f : files) {
                    String remoteFilePath = f.getFilePath();
                    String taskCode = FilePathParser.packetDownloadTaskKey(serverName, localPath,
                            remoteFilePath);
                    // every file still in the folder, so that its cached task is kept
                    sourceTaskCodes.add(taskCode);

                    if (!TransferTaskCache.isContainTransferBean(taskCode)) {
                        // new file
                        AppletProviderFasade.out("find new taskcode:" + taskCode);
                        try {

                            // A new subfolder is stored as COMPLETED with sizes 1 of 1, so the
                            // folder itself is not queued and only its contents are found by
                            // recursing. The local directory made here is localPath, the folder
                            // being checked, not the subfolder.
                            if (f.isDirectory()) {
                                TransferBean newtb = FilePathParser.getDownloadTransferBean(serverName,
                                        FileType.DIRECTORYTYPE, remoteFilePath, localPath, false);
                                newtb.setAutogenerated(true);
                                TransferHelp.mkLocalDirIfNotExist(localPath);
                                newtb.setHasTransferredSize(1);
                                newtb.setTotalSize(1);
                                newtb.setTransferStatus(TransferStatus.COMPLETED);
                                newtb.setDescription(TransferString.COMPLETED);
                                newtb.setCheckUpdate(true);
                                TransferTaskCache.putTransferBean(taskCode, newtb);
                                foldersNeedCheck.add(newtb);
                            } else {
                                // A new file is only queued in fileNeedAdd; processFileAdd caches
                                // and submits it after all size checks.
                                TransferBean newtb = FilePathParser.getDownloadTransferBean(serverName,
                                        FileType.FILETYPE, remoteFilePath, localPath, false);
                                TransferHelp.mkLocalDirIfNotExist(localPath);
                                AppletProviderFasade.out("mkLocalDirIfNotExist: " + localPath);
                                newtb.setAutogenerated(true);
                                fileNeedAdd.add(newtb);
                            }
                        } catch (Exception e) {
                            // A failure on one entry skips it; since nothing was cached for it,
                            // the next pass tries it again.
                            continue;
                        }

                    }
                }

                // Only the listed folder is normalized; each cached task's parent path is compared
                // as getParentPath returns it.
                String remoteFolder = FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(remotePath);
                for (TransferBean tb : TransferTaskCache.getAllCurrentTransferTask(serverName)) {
                    String taskCode = tb.getTaskKey();
                    if (sourceTaskCodes.size() > 0 && !sourceTaskCodes.contains(taskCode)) {
                        if (tb.isAutogenerated()) {
                            String parentRemoteFolder = FilePathParser.getParentPath(tb.getRemoteFilePath());
                            if (remoteFolder.equals(parentRemoteFolder)) {
                                AppletProviderFasade.out("--Need to remove taskcode：" + taskCode);
                                fileNeedRemove.add(tb);
                            }
                        }
                    }
                }

                sourceTaskCodes = null;
                files = null;
            } catch (Exception e1) {
                return;
            }
        }

        private void processFolderUploadCheck(List<TransferBean> fileNeedAdd,
                List<TransferBean> fileNeedRemove, List<TransferBean> foldersNeedCheck,
                String serverName, String localPath, String remotePath) {
            File[] files = TransferHelp.getLocalFolderFileList(localPath);
            if (files == null) {
                // As on the download side, a folder that cannot be listed adds and removes nothing.
                return;
            }
            Set<String> sourceTaskCodes = new HashSet<String>();
            for (File f : files) {
                String localFile = f.getAbsolutePath();
                String taskCode = FilePathParser.packetUploadTaskKey(serverName, localFile,
                        remotePath);
                sourceTaskCodes.add(taskCode);
                if (!TransferTaskCache.isContainTransferBean(taskCode)) {
                    // new file
                    try {

                        // Invalid names, for folders and files alike, are cached as
                        // TASK_UNSUPPORT, so they are neither transferred nor recursed, and later
                        // passes pass over them because their keys are already cached.
                        if (f.isDirectory()) {
                            TransferBean newtb = FilePathParser.getUploadTransferBean(serverName,
                                    FileType.DIRECTORYTYPE, localFile, remotePath, false);
                            newtb.setAutogenerated(true);
                            if (!FilePathParser.isFileNameValid(f.getName())) {
                                newtb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
                                newtb.setDescription(TransferString.TASK_UNSUPPORT);
                                TransferTaskCache.putTransferBean(taskCode, newtb);
                            } else {
                                // The remote folder is created now, before any of its contents are
                                // queued, and the folder task is stored as COMPLETED 1 of 1.
                                if (!TransferHelp.isRemoteFolder(serverName,
                                        newtb.getRemoteFilePath())) {
                                    TransferHelp.mkRemoteDir(serverName, newtb.getRemoteFilePath());
                                }
                                newtb.setFileType(FileType.DIRECTORYTYPE);
                                newtb.setHasTransferredSize(1);
                                newtb.setTotalSize(1);
                                newtb.setTransferStatus(TransferStatus.COMPLETED);
                                newtb.setDescription(TransferString.COMPLETED);
                                newtb.setCheckUpdate(true);
                                TransferTaskCache.putTransferBean(taskCode, newtb);
                                foldersNeedCheck.add(newtb);
                            }
                        } else {
                            TransferBean newtb = FilePathParser.getUploadTransferBean(serverName,
                                    FileType.FILETYPE, localFile, remotePath, false);
                            newtb.setAutogenerated(true);
                            if (!FilePathParser.isFileNameValid(f.getName())) {
                                newtb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
                                newtb.setDescription(TransferString.TASK_UNSUPPORT);
                                TransferTaskCache.putTransferBean(taskCode, newtb);
                            } else {
                                fileNeedAdd.add(newtb);
                            }
                        }
                    } catch (Exception e) {
                        // As on the download side, the entry is skipped and retried on the next
                        // pass.
                        continue;
                    }
                }
            }

            for (TransferBean tb : TransferTaskCache.getAllCurrentTransferTask(serverName)) {
                String taskCode = tb.getTaskKey();
                // This follows the same rule as the download check, but matches the folder of the
                // task's local path.
                if (sourceTaskCodes.size() > 0 && !sourceTaskCodes.contains(taskCode)) {
                    if (tb.isAutogenerated()) {
                        String parentLocalFolder = FilePathParser.getParentPath(tb.getLocalFilePath());
                        if (localPath.equals(parentLocalFolder)) {
                            AppletProviderFasade.out("--Need to remove taskcode：" + taskCode);
                            fileNeedRemove.add(tb);
                        }
                    }
                }
            }

            sourceTaskCodes = null;
            files = null;
        }

        private void processFileCheck(TransferBean tb) throws FtpClientPoolException,
                SccFtpClientException, FtpException {
            // A task dropped from the cache since the snapshot was taken is skipped.
            if (!TransferTaskCache.isContainTransferBean((tb.getTaskKey()))) {
                return;
            }
            long newSize = tb.getTotalSize();
            if (tb.isUpload()) {
                newSize = TransferHelp.getLocalFileSize(tb.getLocalFilePath());
            } else {
                newSize = TransferHelp.getRemoteFileSize(tb.getServerName(), tb.getRemoteFilePath());
            }
            // The fresh source size becomes the total, and a COMPLETED task whose total no longer
            // equals what was transferred is resumed. Example: 100 bytes done and a source now of
            // 150 bytes gives 150 != 100, so it resumes; a source that shrank to 80 bytes also
            // resumes.
            tb.setTotalSize(newSize);
            if ((tb.getTransferStatus() == TransferStatus.COMPLETED)
                    && (tb.getTotalSize() != tb.getHasTransferredSize())) {
                TransferControl.resume(tb.getTaskKey());
            }
        }

    }

    /**
     * Starts the monitor if needed, then wakes a run that is waiting; if none is waiting, the flag
     * makes the next run skip its wait.
     */
    public static void callCheck() {
        try {
            resumeLock.lock();
            initCheckTransferMonitor();
            resumeFlag = true;
            resumeCondition.signalAll();
        } finally {
            resumeLock.unlock();
        }
    }

    /**
     * Does nothing while a scheduler exists. One thread runs the task first with no delay, then
     * DELAYTIME after each run ends, so runs never overlap.
     */
    public static void initCheckTransferMonitor() {
        if (scheduExec != null) {
            return;
        }
        scheduExec = Executors.newScheduledThreadPool(1);
        Runnable task = new AddMonitorRunnable();
        scheduExec.scheduleWithFixedDelay(task, INITDELAYTIME, DELAYTIME, TimeUnit.MILLISECONDS);
    }

    /**
     * shutdownNow interrupts a run that is waiting; clearing the field lets a later
     * initCheckTransferMonitor or callCheck start a fresh scheduler.
     */
    public static void terminateCheckTransferMonitor() {
        if (scheduExec == null) {
            return;
        }
        scheduExec.shutdownNow();
        scheduExec = null;
    }

}
