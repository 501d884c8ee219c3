/*
 * Uploads one local file to an FTP server, or ensures a remote directory exists, as steps of a
 * transfer lifecycle. selectTransferProcess picks the path from the bean's status: cancel,
 * retransfer, or a normal start that creates missing remote parent folders and records the local
 * size. checkTransferProcess compares the remote file with that size to decide whether to finish,
 * resume or restart. preTransferProcess opens the remote store stream at the resume offset, which
 * runTransferFile must have before it reads the local file from the same offset in status-checked
 * chunks. The three stream fields are shared between these steps and are released by closeStream.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftp;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.ex.CompressionLevelException;
import cn.net.dalnenex.applet.trans.client.ex.FtpErrorCode;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Handles file uploading.
 */
public final class UploadTransferExecution extends AbstractTransferExecution    {
    /**
     * Remote store stream opened by preTransferProcess at the restart offset; runTransferFile
     * wraps it in bo.
     */
    private OutputStream os;
    /**
     * Local file, opened read-only in runTransferFile and positioned at hasTransferredSize so the
     * read offset matches the remote restart offset.
     */
    private RandomAccessFile raf;
    /**
     * Buffers writes to os; closeStream flushes it before os is closed so buffered bytes reach the
     * server.
     */
    private BufferedOutputStream bo;

    protected UploadTransferExecution(TransferBean transferBean)   {
        super(transferBean);
    }

    /**
     * Removes what was uploaded and returns true on success, leaving status CANCELED with rate and
     * size zeroed; on any failure it returns false with status CANCEL_FAILED.
     */
    private boolean cancel()    {
        try {
            AppletProviderFasade.err("start cancel...."+this.transferBean.getTaskKey());
            transferBean.resetEyeTransferredSize(transferBean.getHasTransferredSize());
            // delete remote file/folder
            switch (transferBean.getFileType()) {
            case FileType.DIRECTORYTYPE:
                if (!TransferHelp.rmRemoteDirWithClient(ftp, transferBean.getRemoteFilePath())) {
                    transferBean.setTransferStatus(TransferStatus.CANCEL_FAILED);
                    transferBean
                            .setDescription(new StringBuilder().append(TransferString.CANCEL_FAILED).append(".Error: not empty!").toString());
                    transferBean.setRate(0.0d);
                    transferBean.setHasTransferredSize(0L);
                    return false;
                }
                break;
            default:
                break;
            }
            // Reached for plain files and for directories whose remote removal succeeded.
            if (!TransferHelp.deleteRemoteFileWithClient(ftp, transferBean.getRemoteFilePath()))   {
                transferBean.setTransferStatus(TransferStatus.CANCEL_FAILED);
                transferBean.setDescription(TransferString.CANCEL_FAILED);
                transferBean.setRate(0.0d);
                transferBean.setHasTransferredSize(0L);
                return false;
            }
            transferBean.setTransferStatus(TransferStatus.CANCELED);
            transferBean.setDescription(TransferString.SUCCESS);
            transferBean.setRate(0.0d);
            transferBean.setHasTransferredSize(0L);
            AppletProviderFasade.err("start cancel....success"+this.transferBean.getTaskKey());
            return true;
        } catch (Exception e) {
            transferBean.setRate(0.0d);
            transferBean.setTransferStatus(TransferStatus.CANCEL_FAILED);
            transferBean.setDescription(new StringBuilder().append(TransferString.CANCEL_FAILED).append(e.getMessage()).toString());
            AppletProviderFasade.err("cancel file error"+this.transferBean.getTaskKey()+e.getMessage());
            return false;
        }
    }

    /**
     * @return true if you want to transfer the file, false if not.
     * @throws FtpException
     */
    @Override
    protected boolean selectTransferProcess() throws FtpException   {
        transferBean.resetEyeTransferredSize(transferBean.getHasTransferredSize());
        // 选择流程
        switch (transferBean.getTransferStatus()) {
        // canceling
        case TransferStatus.CANCELLING:
                                            // 停止传输，并做Cancel操作
            cancel();
            // False tells the caller no byte transfer follows, whatever cancel returned.
            return false;
        case TransferStatus.RETRANSFER:
                                                // folders: create the remote folder; files: cancel, then transfer again
            if (transferBean.getFileType() == FileType.DIRECTORYTYPE) {
                try {
                    String parentLocalFolder = transferBean.getLocalFilePath();
                    String parentRemoteFolder = transferBean.getRemoteFilePath();

                    // For a directory, retransfer only means ensuring the remote folder chain
                    // exists; any failure, including an FtpException from folder creation, is
                    // rethrown as UPLOAD_FILE_UNSUCCESS.
                    tryCreateParentFolderIfNotExist(parentLocalFolder, parentRemoteFolder);
                    return false;
                } catch (Exception e) {
                    throw new FtpException(FtpErrorCode.UPLOAD_FILE_UNSUCCESS, TransferString.REMOTE_FILE_IOEXCEPTION);
                }
            } else {
                // For a file, cancel deletes the remote copy and resets hasTransferredSize to 0;
                // only then is the status set back to TRANSFERRING and the normal start below
                // runs, so the upload restarts from byte 0.
                if (!cancel())  {
                    return false;
                } else  {
                    transferBean.setTransferStatus(TransferStatus.TRANSFERRING);
                    transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);
                }
            }
            break;
        // Transfer begin
        default:
                    // 操作，创建父目录
            break;
        }

        // Directories need no byte transfer, so they return false once the folder exists; files
        // return true after their parent folder exists and the total size is known.
        if (transferBean.getFileType() == FileType.DIRECTORYTYPE) {
            String parentLocalFolder = transferBean.getLocalFilePath();
            String parentRemoteFolder = transferBean.getRemoteFilePath();
            tryCreateParentFolderIfNotExist(parentLocalFolder, parentRemoteFolder);
            return false;
        } else  {
            String parentLocalFolder = FilePathParser.getParentPath(transferBean.getLocalFilePath());
            String parentRemoteFolder = FilePathParser.getParentPath(transferBean.getRemoteFilePath());

            tryCreateParentFolderIfNotExist(parentLocalFolder, parentRemoteFolder);
            // checkTransferProcess compares the remote size with this total.
            long totalSize = TransferHelp.getLocalFileSize(transferBean.getLocalFilePath());
            transferBean.setTotalSize(totalSize);
            return true;
        }
    }

    @Override
    protected boolean checkTransferProcess() throws FtpException    {
        try {
            long start = 0L;
            boolean isFileExist = TransferHelp.isRemoteFileExistWithClient(ftp, transferBean.getRemoteFilePath());
            if (isFileExist) {
                start = TransferHelp.getRemoteFileSizeWithClient(ftp, transferBean.getRemoteFilePath());
                if (start == transferBean.getTotalSize()) {
                    transferBean.setTransferStatus(TransferStatus.COMPLETED);
                    transferBean.setDescription(TransferString.COMPLETED);
                    // A zero-length file records 1 rather than 0, as runTransferFile also does for
                    // an empty local file.
                    if (start > 0)  {
                        transferBean.setHasTransferredSize(start);
                    } else  {
                        transferBean.setHasTransferredSize(1);
                    }
                    return false;
                } else if ((start < transferBean.getTotalSize()) && (start >= transferBean.getHasTransferredSize())) {
                    transferBean.setHasTransferredSize(start);
                    return true;
                } else if (TransferHelp.deleteRemoteFileWithClient(ftp, transferBean.getRemoteFilePath())) {
                    // After a successful delete the remote file should no longer exist, so this
                    // call normally takes the start-from-zero branch.
                    return checkTransferProcess();
                } else  {
                    transferBean.setTransferStatus(TransferStatus.FAILED);
                    transferBean.setDescription(TransferString.FAILED + " File cannot write.");
                    return false;
                }
            } else  {
                transferBean.setHasTransferredSize(0L);
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            throw new FtpException(FtpErrorCode.UPLOAD_FILE_UNSUCCESS, TransferString.REMOTE_FILE_IOEXCEPTION + "." + e1.getMessage());
        }
    }

    /**
     * Recursive: if cwd into remoteFolder fails, the parent is ensured first and then this folder
     * is created. Example: with only /x present, /x/y/z fails cwd, recurses to /x/y, which
     * recurses to /x where cwd succeeds, then /x/y and /x/y/z are created in that order. Recursion
     * stops only when a cwd succeeds or a call throws; localFolder is only passed along. A
     * successful cwd also changes the session's working directory.
     */
    private boolean tryCreateParentFolderIfNotExist(final String localFolder, final String remoteFolder) throws FtpException    {
        try {
            // cd, if true return true
            boolean isSuc = false;
            if (ftp.cwd(remoteFolder)) {
                return true;
            } else  {
                String parentFolder = FilePathParser.getParentPath(remoteFolder);
                // The inner result is ignored; a failure there surfaces as an exception instead.
                tryCreateParentFolderIfNotExist(localFolder, parentFolder);
                // create
                isSuc = ftp.makeDirectory(remoteFolder);
                if (!isSuc) {
                    throw new FtpException(FtpErrorCode.CANNOT_CREATE_FILE, "cannot create directory " + remoteFolder + ":"
                            + TransferString.CANNOT_CREATE_FILE);
                } else  {
                    return isSuc;
                }
            }
        } catch (SccFtpClientException e)   {
            // Client errors from cwd or makeDirectory are reported with code 3003 and the folder
            // path.
            throw new FtpException(3003, "cannot access " + remoteFolder);
        }
    }

    @Override
    protected boolean preTransferProcess() throws FtpException  {
        try {
            ftp.setRestartOffset(transferBean.getHasTransferredSize());
            os = ftp.storeFileStream(transferBean.getRemoteFilePath());
        } catch (Exception ex)  {
            // Releases anything already opened before the error propagates.
            closeStream();
            AppletProviderFasade.err(ex.getMessage());
            throw new FtpException(FtpErrorCode.UPLOAD_FILE_UNSUCCESS, "pre transfer process is error");
        }
        // A null stream means the server did not open the remote file for writing.
        if (os == null)   {
            closeStream();
            throw new FtpException(FtpErrorCode.CANNOT_CREATE_FILE, TransferString.CANNOT_CREATE_FILE);
        }
        return true;
    }

    @Override
    protected boolean runTransferFile() throws FtpException, CompressionLevelException   {
        isTransfermark = true;
        try {
            raf = new RandomAccessFile(transferBean.getLocalFilePath(), "r");
            raf.seek(transferBean.getHasTransferredSize());
        } catch (Exception ex)  {
            closeStream();
            throw new FtpException(FtpErrorCode.UPLOAD_FILE_UNSUCCESS, "preTransferProcess RandomAccessFile error: " + transferBean.getLocalFilePath());
        }
        try {
            // check if file size is empty
            if (raf.length() == 0)  {
                transferBean.setHasTransferredSize(1);
                transferBean.setTransferStatus(TransferStatus.COMPLETED);
                transferBean.setDescription(TransferString.FILE_EMPTY);
                return false;
            }
            transferBean.resetEyeTransferredSize(transferBean.getHasTransferredSize());
            transferBean.setDescription(TransferString.TRANSFERRING);

            // startTime and totallen cover the current rate window and are reset after each rate
            // update; initTime and totaltransferlen cover the whole run for the final rate.
            long startTime = System.nanoTime(), initTime = startTime, totallen = 0, totaltransferlen = 0, endTime = initTime;
            double rate = 0.0;
            // The level is read once and passed unchanged to every notifyCompressionLevelChange
            // call in this run.
            int level = ftp.getCompressionLevel();
            bo = new BufferedOutputStream(os);
            int dynamicBufferSize = BUFFER_SIZE;
            long levelChangeTime = System.currentTimeMillis();
            // The loop exits only by return or exception; status is re-read before each chunk, so
            // a change to pausing or any other status takes effect between chunks.
            while (true)    {// status: 504 514
                switch (transferBean.getTransferStatus())    {
                case TransferStatus.TRANSFERRING:
                    TransferControl.controlPauseNanoTime(controlSpeedLock, controlSpeedCondition);

                    int len = 0;
                    // Loop terminal conditions:
                    // 1. len < 0 : read() meet end of stream
                    // 2. transferBean.isComplete() : transferBean is complete
                    // 3. status != 504
                    // check connection status
                    if (!ftp.isConnected()) {
                        throw new IOException("Disconnect");
                    }
                    // A new buffer each pass because dynamicBufferSize can change after every rate
                    // update.
                    byte[] buffer = new byte[dynamicBufferSize];
                    // read returns -1 at end of file; with a non-empty buffer any other result is
                    // a positive byte count.
                    if ((len = raf.read(buffer)) >= 0)  {// data read
                        bo.write(buffer, 0, len);
                        totallen += len;
                        totaltransferlen += len;
                        endTime = System.nanoTime();
                        // Progress counts bytes handed to bo, which may still be buffered and not
                        // yet sent.
                        transferBean.setHasTransferredSize(transferBean.getHasTransferredSize() + len);
                        TransferControl.addAccumulativeHasTransferedSize(transferBean.getServerName(), len);
                        if (endTime - startTime > NANO_UNIT) {
                            // Long arithmetic, so the fraction is dropped before storing into a
                            // double: 3,000,000 bytes over 1.5 times NANO_UNIT nanoseconds gives
                            // 2,000,000 bytes per NANO_UNIT.
                            rate = (totallen * NANO_UNIT) / (endTime - startTime);
                            transferBean.setRate(rate);
                            dynamicBufferSize = TransferControl.getProperRateBufferBytes(true, rate);
                            // With compression enabled, notifications are throttled to one per 30
                            // seconds counted from loop start; otherwise every rate window
                            // notifies.
                            if (TransferControl.isCompressionEnable())  {
                                if ((System.currentTimeMillis() - levelChangeTime) > 30000L)   {
                                    levelChangeTime = System.currentTimeMillis();
                                    notifyCompressionLevelChange(rate, level, true);
                                }
                            }   else    {
                                notifyCompressionLevelChange(rate, level, true);
                            }
                            startTime = endTime;    // for the next statistics
                            totallen = 0;
                        }
                    } else  {// end of stream
                        // At end of stream the bean decides first whether the upload is complete;
                        // if so the overall rate is computed over the whole run.
                        if (transferBean.isComplete()) {
                            // file upload complete
                            AppletProviderFasade.out("transfer complete");
                            // Double division keeps the fraction here: 10,000,000 bytes over 4
                            // times NANO_UNIT nanoseconds gives 2,500,000.
                            rate = ((double) totaltransferlen / (endTime - initTime)) * NANO_UNIT;
                            transferBean.setRate(rate);
                            transferBean.setTransferStatus(TransferStatus.COMPLETED);
                            transferBean.setDescription(TransferString.COMPLETED);
                            return false;
                        }
                        // At end of file this read returns -1 again, so the upload is marked
                        // complete with progress forced to the total size.
                        if (raf.read(buffer) == -1) {
                            transferBean.setHasTransferredSize(transferBean.getTotalSize());
                            transferBean.setTransferStatus(TransferStatus.COMPLETED);
                            transferBean.setDescription(TransferString.COMPLETED);
                            return false;
                        }
                    }
                    break;
                // Pausing ends the loop with status PAUSE; hasTransferredSize is left at the bytes
                // counted so far.
                case TransferStatus.PAUSING:
                    transferBean.setTransferStatus(TransferStatus.PAUSE);
                    transferBean.setDescription(TransferString.PAUSE);
                    AppletProviderFasade.out("TransferString.PAUSE");
                    transferBean.setRate(0.0d);
                    return false;
                // Any other status stops the loop with the rate zeroed and the status left as it
                // was.
                default:
                    transferBean.setRate(0.0d);
                    return false;
                }
            }

        } catch (FileNotFoundException e)   {
            AppletProviderFasade.err(e.getMessage());
            throw new FtpException(FtpErrorCode.UPLOAD_FILE_UNSUCCESS, TransferString.LOCAL_FILE_NOT_EXIST);
        } catch (IOException e)   {
            e.printStackTrace();
            AppletProviderFasade.err(e.getMessage());
            throw new FtpException(FtpErrorCode.UPLOAD_FILE_UNSUCCESS, TransferString.REMOTE_FILE_IOEXCEPTION + "." + e.getMessage());
        } finally   {
            // Runs on every exit, including the normal returns inside the loop.
            closeStream();
        }
    }

    /**
     * Each close has its own try so one failure does not skip the rest, and each field is nulled
     * so a second call does nothing. Closing bo also closes os, as BufferedOutputStream.close
     * closes the stream it wraps.
     */
    private void closeStream()  {
        try {
            if (raf != null) {
                raf.close();
                raf = null;
            }
        } catch (IOException ex)    {
            AppletProviderFasade.err(ex.getMessage());
        }
        try {
            if (bo != null) {
                bo.flush();
                bo.close();
                bo = null;
            }
        } catch (IOException ex)    {
            AppletProviderFasade.err("IOException " + ex.getMessage());
            ex.printStackTrace();
        }
        try {
            if (os != null) {
                os.close();
                os = null;
            }
        } catch (IOException ex)    {
            AppletProviderFasade.err("IOException " + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
