/*
 * Gives the rest of the client static entry points to the one applet set by registerApplet:
 * language lookups, the current server, file panel refreshes, uploads and downloads, remembered
 * directories, logging, transfer history and the info memo. Every method that reads the applet
 * field needs registerApplet to have run first, or it fails with a NullPointerException.
 * Remembered directories go to the applet's visited-directory store when it runs as an application
 * and to browser cookies otherwise. Resuming history rebuilds TransferBeans from four-field
 * records, caching and resuming single files or resubmitting folders through ThreadManager.
 */
package cn.net.dalnenex.applet.ftp.client;

import cn.net.dalnenex.applet.ftp.client.action.file.FileSubmitBridge;
import cn.net.dalnenex.applet.ftp.client.component.FileInfoDialog;
import cn.net.dalnenex.applet.ftp.client.component.FileInfoDialogAction;
import cn.net.dalnenex.applet.ftp.client.component.FrameRootPanel;
import cn.net.dalnenex.applet.ftp.client.component.file.AbstractFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.InfoPanel;
import cn.net.dalnenex.applet.ftp.client.component.file.InnerLocalFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.InnerRemoteFilePanel;
import cn.net.dalnenex.applet.ftp.client.js.JsOperate;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.TransferClient;
import cn.net.dalnenex.applet.trans.client.TransferClientFactory;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.SubmitTransferTaskRunnable;
import cn.net.dalnenex.applet.trans.client.impl.run.ThreadManager;

import java.applet.Applet;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 支持applet的对外接口
 * 
 */
public class AppletProviderFasade {

    /**
     * Set by registerApplet; every later call reads this single shared instance.
     */
    private static FtpClientApplet applet;

    /**
     * Opened lazily by appendLog and then kept open for reuse.
     */
    private static FileWriter logFile;

    public static void registerApplet(FtpClientApplet applet) {
        AppletProviderFasade.applet = applet;
    }

    /**
     * Reads from the applet's language properties, so an unknown key comes back as unknown and a
     * load failure as error.
     */
    public static String getLanguageValue(String key) {
        return applet.languageBasicPropertiesWork.getPropertyValue(key);
    }

    /**
     * The name comes from the servername parameter, which falls back to host:port, and is looked
     * up among the servers registered with ClientPoolsManager.
     */
    public static FtpServerInfo getCurrentServer() {
        String serverName = (String) AppletParameter
                .getParameter(AppletParameter.SERVER_NAME);
        return ClientPoolsManager.getRegisteredServer(serverName);
    }

    public static Applet getAppletComponent() {
        return applet;
    }

    public static void updateLocalFileList(String path, Boolean toRemoveSelection) {
        // Refresh only once the panel exists; the plain window has no browser panels.
        if (applet.getFrameRootPanel() == null)
            return;
        // The left centre panel is taken to be the local list; a panel of another type makes this
        // cast throw a ClassCastException.
        InnerLocalFilePanel lfp = (InnerLocalFilePanel) applet
                .getFrameRootPanel().getjPanel_CenterLeft();
        if (lfp != null)
            lfp.refreshData(path, toRemoveSelection);
    }

    public static void updateRemoteFileList(String path, Boolean toRemoveSelection) {
        if (applet.getFrameRootPanel() == null)
            return;
        InnerRemoteFilePanel rfp = (InnerRemoteFilePanel) applet
                .getFrameRootPanel().getjPanel_CenterRight();
        if (rfp != null)
            rfp.refreshData(path, toRemoveSelection);
    }

    /**
     * Hands the job to the shared TransferClient; any failure is shown to the user in a message
     * box instead of being thrown.
     */
    public static void upload(String ftpServerKey,
            List<String> localAbsolutePathList, String remoteAbsoluteParentPath) {
        TransferClient tc = TransferClientFactory.getInstance();
        try {
            tc.upload(ftpServerKey, localAbsolutePathList,
                    remoteAbsoluteParentPath, applet);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(applet, e.getMessage());// 表示显示信息框
        }
    }

    public static void download(String ftpServerKey,
            List<String> remoteAbsolutePathList, String localAbsoluteParentPath) {
        TransferClient tc = TransferClientFactory.getInstance();
        try {
            tc.download(ftpServerKey, remoteAbsolutePathList,
                    localAbsoluteParentPath, applet);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(applet, e.getMessage());// 表示显示信息框
        }

    }

    /**
     * 更新弹出菜单的状态
     * 
     * @param transferBean
     */
    public static void updateMainPanelPopupMenuStatus(TransferBean transferBean) {
        applet.getMainPanel().updatePopupMenuStatus(transferBean);
    }

    /**
     * 获取默认的本地路径，首先从页面上传过来的dlgtype（操作类型），获取上传下载对应的cookie路径值
     * 
     * @return
     */
    public static String getDefaultLocalFilePath() {

        // Stays null when anything below fails, for example a null dlgtype, so the home directory
        // is used.
        String path = null;
        try {
            String dlgtype = (String) AppletParameter
                    .getParameter(AppletParameter.APPLET_DIGTYPE);
            // Any type other than upload, including an unexpected one, picks the download
            // directory.
            if (dlgtype.equalsIgnoreCase(AppletParameter.UPLOAD_KEY)) {
                path = AppletProviderFasade.getLocalUploadCookieDir();
            } else {
                path = AppletProviderFasade.getLocalDownloadCookieDir();
            }
        } catch (Exception e) {
        }

        // A blank or missing remembered path falls back to the user's home directory.
        if (path == null || (path.trim().length() == 0))
            path = System.getProperty("user.home");
        return path;

    }

    public static String getLocalUploadCookieDir() {
        // As an application, directories are kept in the applet's visited-directory store; inside
        // a page, in browser cookies under the same keys.
        if (applet.isAppRun())
            return applet.getVisitedDirecotryFile().getValue("uploaddir");
        else
            return JsOperate.getCookie("uploaddir");
    }

    public static String getLocalDownloadCookieDir() {
        if (applet.isAppRun())
            return applet.getVisitedDirecotryFile().getValue("downloaddir");
        else
            return JsOperate.getCookie("downloaddir");
    }

    /**
     * Writes to the same store and key that getLocalUploadCookieDir reads, so the next upload
     * starts in this directory.
     */
    public static void setLocalUploadCookieDir(String value) {
        if (!applet.isAppRun())
            JsOperate.setCookie("uploaddir", value);
        else
            applet.getVisitedDirecotryFile().addValue("uploaddir", value);
    }

    public static void setLocalDownloadCookieDir(String value) {
        if (!applet.isAppRun())
            JsOperate.setCookie("downloaddir", value);
        else
            applet.getVisitedDirecotryFile().addValue("downloaddir", value);
    }

    public static boolean ifDebug() {
        return FtpClientApplet.debug;
    }

    /**
     * Synchronized so lines from several threads are written whole and the writer is created only
     * once.
     */
    public synchronized static void appendLog(String logText) {
        try {
            // FileWriter without the append flag truncates an existing transfer.log the first time
            // it is opened in a run.
            if (logFile == null)
                logFile = new FileWriter(FtpClientApplet.DEFAULT_LOG_DIR_PATH
                        + File.separator + "transfer.log");
            // Each line is flushed at once, so the log survives an abrupt exit; an I/O error is
            // only printed.
            logFile.append(logText + "\r\n");
            logFile.flush();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Prints and logs only in debug mode, which initAppletParameters sets from the show_browser
     * parameter; otherwise the text is dropped.
     */
    public static void err(String logText) {
        if (FtpClientApplet.debug) {
            System.err.println(logText);
            appendLog(logText);
        }
    }

    public static void out(String logText) {
        if (FtpClientApplet.debug) {
            System.out.println(logText);
            appendLog(logText);
        }
    }

    /**
     * 添加历史记录（已存在则不添加）
     */
    public static void addHistoryRecord(String taskKey,String timecode) {
        applet.getHistoryRecord().addRecordIfNotExist(taskKey,timecode);
    }

    /**
     * 删除历史记录
     */
    public static void removeHistoryRecord(String taskKey) {
        applet.getHistoryRecord().removeRecord(taskKey);
    }

    /**
     * 弹出上传下载信息窗口
     */
    public static void openFileInfoDialogIfHistoryRecord() {
        // The dialog calls back into these three methods to list, resume and remove history
        // records.
        FileInfoDialogAction fa = new FileInfoDialogAction() {
            public void addFileTransfer(List<String[]> records) {
                for (String[] record : records) {
                    // Each record holds type, server key, source path and target path, so for an
                    // upload index 2 is local and index 3 remote.
                    String tranferType = record[0];
                    String ftpServerKey = record[1];

                    if (tranferType.equalsIgnoreCase("upload")) {
                        String localAbsolutePath = record[2];
                        String remoteAbsolutePath = record[3];
                        // 文件名不识别的不能续传
                        String remoteFileName = remoteAbsolutePath
                                .substring(remoteAbsolutePath
                                        .indexOf("/") + 1);
                        // The remote path is checked one segment at a time from just after its
                        // first slash, e.g. /a/b.txt gives a and b.txt; one invalid segment marks
                        // the whole task unsupported.
                        boolean formatRight = true;
                        for (String temp : remoteFileName.split("\\/")) {
                            formatRight = FilePathParser.isFileNameValid(temp);
                            if (!formatRight)
                                break;
                        }
                        try {
                            // The bean is built even for an unsupported name, so a single file
                            // still reaches the cache carrying its unsupported status and
                            // description.
                            TransferBean tb = new TransferBean(true,
                                    ftpServerKey, localAbsolutePath,
                                    remoteAbsolutePath);
                            if (!formatRight) {
                                tb
                                        .setTransferStatus(TransferStatus.TASK_UNSUPPORT);
                                tb
                                        .setDescription(TransferString.TASK_UNSUPPORT);
                            }
                            if (TransferHelp
                                    .isLocalFolder(localAbsolutePath)) {
                                // 不支持的文件夹直接丢弃
                                if (!formatRight)
                                    continue;
                                tb.setFileType(FileType.DIRECTORYTYPE);
                                List<String> list = new ArrayList<String>();
                                list.add(localAbsolutePath);
                                // A folder is resubmitted as a whole into the parent of its remote
                                // path, in resume-all mode, and runs on a ThreadManager thread
                                // rather than here.
                                SubmitTransferTaskRunnable stt = new SubmitTransferTaskRunnable(
                                        ftpServerKey, true, list,
                                        FilePathParser
                                                .getParentPath(remoteAbsolutePath),
                                        applet,
                                        SubmitTransferTaskRunnable.RESUMEALL,
                                        false, false);
                                ThreadManager.submitTask(stt);
                            } else {
                                // A single file goes into the cache under its task key; only a
                                // valid one is resumed, while an invalid one stays there with its
                                // unsupported status.
                                TransferTaskCache.putTransferBean(tb
                                        .getTaskKey(), tb);
                                if (formatRight)
                                    TransferControl.resume(tb.getTaskKey());
                            }
                        } catch (Exception e) {
                            // A failure for one record is shown to the user and the loop carries
                            // on with the next.
                            JOptionPane.showMessageDialog(applet, e
                                    .getMessage());// 表示显示信息框
                        }
                    } else {
                        // For a download the source at index 2 is remote and the target at index 3
                        // is local.
                        String localAbsolutePath = record[3];
                        String remoteAbsolutePath = record[2];
                        try {
                            TransferBean tb = new TransferBean(false,
                                    ftpServerKey, localAbsolutePath,
                                    remoteAbsolutePath);
                            // Checking for a folder asks the server, so a connection failure lands
                            // in the catch below; download records skip the name check done for
                            // uploads.
                            if (TransferHelp.isRemoteFolder(ftpServerKey,
                                    remoteAbsolutePath)) {
                                tb.setFileType(FileType.DIRECTORYTYPE);
                                List<String> list = new ArrayList<String>();
                                list.add(remoteAbsolutePath);
                                SubmitTransferTaskRunnable stt = new SubmitTransferTaskRunnable(
                                        ftpServerKey, false, list,
                                        FilePathParser
                                                .getParentPath(localAbsolutePath),
                                        applet,
                                        SubmitTransferTaskRunnable.RESUMEALL,
                                        false, false);
                                ThreadManager.submitTask(stt);
                            } else {
                                TransferTaskCache.putTransferBean(tb
                                        .getTaskKey(), tb);
                                TransferControl.resume(tb.getTaskKey());
                            }
                        } catch (Exception e) {
                            JOptionPane.showMessageDialog(applet, e
                                    .getMessage());// 表示显示信息框
                        }

                    }
                }

            }


            // Returns null rather than an empty list when there is nothing to show, and also when
            // any step throws.
            public  List<String[]> getFileRecord() {
                try {
                    List<String[]> recordList = applet.getHistoryRecord()
                            .getRecordList();
                    if (recordList == null || recordList.size() == 0)
                        return null;
                    List<String[]> showList = null;
                    for (String[] record : recordList) {
                        // Only records of the current server are kept; if no server name is known,
                        // the comparison throws and the whole method returns null.
                        String serverName = record[1];					
                       
                        /*只显示当前服务器的记录*/
                        if(((String) AppletParameter
                                      .getParameter(AppletParameter.SERVER_NAME)).equals(serverName))
                        {
                        if (showList == null)
                            showList = new ArrayList<String[]>();
                        // The four fields joined with commas, e.g. upload,s1,/a,/b, form the cache
                        // key checked here and the history key that removeFileRecord uses; records
                        // already being transferred are hidden.
                        String transferTaskCacheKey=record[0]+","+record[1]+","+record[2]+","+record[3];
                        // 已在传输缓存中的记录不再显示
						if (!TransferTaskCache.isContainTransferBean(transferTaskCacheKey))
							showList.add(record);						
                        }    
                    }                                  
                    return showList;

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

       
            // Removes each record from the history using the same comma-joined key.
            public void removeFileRecord(List<String[]> records) {
                for (String[] record : records) {
                	String transferTaskCacheKey=record[0]+","+record[1]+","+record[2]+","+record[3];
                    applet.getHistoryRecord().removeRecord(transferTaskCacheKey);
                }

            }

        };
        FileInfoDialog.startFileInfoDialog(fa);
    }

    /**
     * 把页面外的信息写到下面的memo里面Info面板
     * 
     * @param content
     */
    public synchronized static void writeToMemo(String content) {
        // Without the frame root panel, as in the plain window, the message is dropped.
        FrameRootPanel frp = applet.getFrameRootPanel();
        if (frp == null)
            return;
        JPanel jPanel_info = frp.getjPanel_Info();
        InfoPanel ft = (InfoPanel) jPanel_info;
        // Each message is prefixed with the current local time in the yyyy-MM-dd HH:mm:ss pattern.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ft.appendInfo(sdf.format(new Date()) + " " + content);
    }

    /**
     * 提供applet界面点击上传下载的时候的方法
     */

    public static void startCurrentDownload() {
        // Reads the selected remote files and their server key before the null check; both calls
        // need the frame root panel and a selected remote panel.
        ArrayList<String> remoteAbsolutePathFileListString = applet
                .getFrameRootPanel().getSelectedRemoteFilePanel()
                .getSelectedString();
        String ftpServerKey = applet.getFrameRootPanel()
                .getSelectedRemoteFilePanel().getFtpServerKey();
        // A null selection means nothing is downloaded.
        if (remoteAbsolutePathFileListString == null)
            return;
        String localParentPath = applet.getFrameRootPanel()
                .getSelectedLocalFilePanel().getCurrentPath();
        // The selected local panel's current directory becomes the download target.
        FileSubmitBridge.download(ftpServerKey, localParentPath,
                remoteAbsolutePathFileListString);
        System.out.println(localParentPath);
    }

    public static void startCurrentUpload() {
        ArrayList<String> localAbsolutePathFileListString = applet
                .getFrameRootPanel().getSelectedLocalFilePanel()
                .getSelectedString();

        if (localAbsolutePathFileListString == null)
            return;
        // The selected remote panel supplies both the server key and the target directory.
        AbstractFilePanel rfp = applet.getFrameRootPanel()
                .getSelectedRemoteFilePanel();
        String remoteParentPath = rfp.getCurrentPath();
        FileSubmitBridge.upload(rfp.getFtpServerKey(),
                localAbsolutePathFileListString, remoteParentPath);

        System.out.println(remoteParentPath);
    }
}
