/*
 * Downloads one remote FTP file into a local path, resuming from the bytes already on disk when it
 * can. selectTransferProcess handles cancel and retransfer requests, creates local folders and
 * stores the remote size in the bean. checkTransferProcess compares the local file length with
 * that size to decide whether to skip, resume or restart. preTransferProcess opens the remote
 * stream at the resume offset, and runTransferFile copies it into the local file from that same
 * offset. Each step relies on values the previous one leaves in the bean, and the shared stream
 * fields are released by closeStream.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftp;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 继承父类，主要实现下载传输
 */
public final class DownloadTransferExecution extends AbstractTransferExecution{

	/**
	 * Remote data stream opened by preTransferProcess, wrapped by bi during the copy, and closed
	 * and nulled by closeStream.
	 */
	private InputStream in;

	private BufferedInputStream bi;
	
	/**
	 * Opened in "rw" mode so an existing partial file is kept and writing can start at the resume
	 * offset instead of truncating.
	 */
	private RandomAccessFile raf;
	
	protected DownloadTransferExecution(TransferBean transferBean) {
		super(transferBean);
	}

	/**
	 * 检查传输过程是否正确 返回true 代表继续下一步执行
	 */
	@Override
	protected boolean checkTransferProcess() throws FtpException {
		String localFile = transferBean.getLocalFilePath();
		File fileLocal = new File(localFile);
		if(!fileLocal.exists()){ //本地文件不存在
			try {
				// A missing directory entry needs no download: it is created, marked completed,
				// and false stops the process.
				if(transferBean.getFileType()==FileType.DIRECTORYTYPE){
					fileLocal.mkdirs();  
					transferBean.setTransferStatus(TransferStatus.COMPLETED);
					transferBean.setDescription(TransferString.COMPLETED);
					return false;
				}else
					fileLocal.createNewFile();
				transferBean.setHasTransferredSize(0);
			} catch (IOException e) {
				transferBean.setHasTransferredSize(0);
				throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS,".Create new local file error");
			}
		}
		// Example with a total of 1000: a local length of 400 with 300 recorded resumes from 400.
		// A length of 1200, or 400 with 500 recorded, falls to the last branch, which deletes the
		// file and restarts from 0.
		long start = fileLocal.length();	//已经下载了的文件的大小
		if(start == transferBean.getTotalSize()){ //已经下载完成
			transferBean.setTransferStatus(TransferStatus.COMPLETED);
			transferBean.setDescription(TransferString.COMPLETED);
			transferBean.setHasTransferredSize(start);
			if(start == 0)	//如果文件大小为0
				transferBean.setHasTransferredSize(1);
			return false;
		} else if(start<transferBean.getTotalSize() && start >= transferBean.getHasTransferredSize()){ 	//已经下载但未完成
			transferBean.setHasTransferredSize(start);
			return true; //下载未完成
		}else{//本地大于实际传输大小或删除后文件已经增大了
			fileLocal.delete(); //删除文件重新下载
			try {
				fileLocal.createNewFile();
			} catch (IOException e) {
				throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS,".Create new local file error");
			}
			transferBean.setHasTransferredSize(0);
			return true;
		}
	}

	/**
	 * 尝试创建父目录
	 * @param local 本地目录
	 * @param remote 远程目录
	 * @return true
	 * @throws FtpException
	 */
	private boolean tryCreateParentFolderIfNotExist(String local,String remote) throws FtpException {
		// Creates the local path and any missing parents, and returns true whatever mkdirs
		// reports.
		File f = new File(local);
		f.mkdirs();
		return true;
	}

	/**
	 * 开始下载前的准备工作
	 */
	@Override
	protected boolean preTransferProcess() throws FtpException {
		try {
			long hasTransferredSize = transferBean.getHasTransferredSize();
			// The offset must be set before the retrieve so the server starts sending at the first
			// byte not yet held locally.
			ftp.setRestartOffset(hasTransferredSize);
			in =  ftp.retrieveFileStream(transferBean.getRemoteFilePath());
		} catch (Exception ex) {
			closeStream();
			ex.printStackTrace();
			throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS,"pre transfer process is error");
		}
		// A null stream is reported with code 3003 instead of failing later in runTransferFile.
		if(in==null){
			closeStream();
			throw new FtpException(3003,"cannot read file");
		}
		return true;		
	}

	/**
	 * 开始传输文件
	 */
	@Override
	protected boolean runTransferFile() throws FtpException,CompressionLevelException {
		isTransfermark = true;
		try{
			raf = new RandomAccessFile(transferBean.getLocalFilePath(),"rw");
			// Seeks to the same offset given to setRestartOffset so the incoming bytes line up
			// with the local file.
			raf.seek(transferBean.getHasTransferredSize());
		}catch(Exception ex){
			closeStream();
			throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS,"runTransferProcess RandomAccessFile error: "+transferBean.getLocalFilePath());
		}	
		try {
			transferBean.resetEyeTransferredSize(transferBean.getHasTransferredSize());
			transferBean.setDescription(TransferString.TRANSFERRING);		
			
			double rate = 0;
			// before marks the start of the whole copy and gives the final average, while start
			// and end bound the current rate window.
			long before = System.nanoTime(),start = before,end = before;
			long totallen = 0;		//每秒总的大小
			long totalTransferLen = 0;		//已经传输的总大小
			int level = ftp.getCompressionLevel();

			this.bi = new BufferedInputStream(in); 
			int dynamicBufferSize = BUFFER_SIZE;
			int len = 0;
			long levelChangeTime = System.currentTimeMillis();
			byte[] buffer;
			while(true){
				// A new buffer is allocated on each pass so that a size chosen by
				// getProperRateBufferBytes takes effect on the next read.
				buffer = new byte[dynamicBufferSize];
				// The status is read before every chunk, so a change to PAUSING or another status
				// stops the copy at the next loop.
				switch(transferBean.getTransferStatus()){
				case TransferStatus.TRANSFERRING:
					TransferControl.controlPauseNanoTime(controlSpeedLock, controlSpeedCondition);
					if(!ftp.isConnected()){ //连接已被断开
						throw new IOException("Disconnect");
					}
					//len为buffer读取的文件大小
					if((len = bi.read(buffer))>0){
						raf.write(buffer, 0, len);
						totallen += len;
						totalTransferLen+=len;
						end = System.nanoTime();
						transferBean.setHasTransferredSize(transferBean.getHasTransferredSize()+len);
						TransferControl.addAccumulativeHasTransferedSize(transferBean.getServerName(), len);
						// The rate is recomputed once a window exceeds NANO_UNIT. For example,
						// 3,000,000 bytes over twice NANO_UNIT gives 1,500,000 bytes per
						// NANO_UNIT, and the window then restarts at end.
						if(end-start>NANO_UNIT){
							rate = (double)(totallen)/(end-start)*NANO_UNIT;
							transferBean.setRate(rate);
						
							dynamicBufferSize = TransferControl.getProperRateBufferBytes(false, rate);
							if(TransferControl.isCompressionEnable()){
								// With compression enabled, level changes are limited to one every
								// 30000 ms. Without it, every window is passed on.
								if((System.currentTimeMillis() - levelChangeTime)>30000){		//启用压缩时至少间隔三十秒才调整压缩级别
									levelChangeTime = System.currentTimeMillis();
									notifyCompressionLevelChange(rate, level, false);
								}
							}else{
								notifyCompressionLevelChange(rate, level, false);
							}
							start = end;
							totallen = 0;
						}
						continue;
					}else{
						// ---------------------------最后造成正常跳出点
						if (transferBean.isComplete()) {
							transferBean.setTransferStatus(TransferStatus.COMPLETED);
							transferBean.setDescription(TransferString.COMPLETED);
							rate = (double) totalTransferLen/ (end - before)* NANO_UNIT;
							transferBean.setRate(rate);
							return false;
						} else {
							transferBean.setTransferStatus(TransferStatus.CONNECT_FAILED);
							transferBean.setDescription(TransferString.CONNECT_ERROR);
							return false;
						} 
					}
				// The partial file stays on disk, so the next checkTransferProcess resumes from
				// its length.
				case TransferStatus.PAUSING:
					transferBean.setRate(0);
					transferBean.setTransferStatus(TransferStatus.PAUSE);
					transferBean.setDescription(TransferString.PAUSE);
					return false;
				// Any other status, such as a cancel request, stops the copy without changing the
				// status.
				default:
					transferBean.setRate(0);
					return false;
				}
			}
		}catch(IOException e){
			File fileLocal = new File(transferBean.getLocalFilePath());
			// Free space is checked first, so a full disk is reported with its remaining space
			// rather than as a generic I/O error.
			if(fileLocal.getFreeSpace() < transferBean.getTotalSize()-transferBean.getHasTransferredSize()){
				throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS,".No enough free space:"+StringUtil.fileSizeParser(String.valueOf(fileLocal.getFreeSpace())));
			}
			if(AppletProviderFasade.ifDebug())
				e.printStackTrace();
			throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS,
					TransferString.REMOTE_FILE_IOEXCEPTION+"."+e.getMessage());
		}finally{
			// Runs on every exit path, so the local file and the remote stream are released after
			// success, pause, or an exception.
			closeStream();
		}
	}
	
	/**
	 * Each close has its own try, so a failure on one still lets the others close. Nulling the
	 * fields makes repeated calls do nothing.
	 */
	private void closeStream() {
		try {
			if (raf != null) {
				raf.close();
				raf = null;
			}
		} catch (IOException ex) {
			AppletProviderFasade.err(ex.getMessage());
		}
		
		try {
			if (bi != null) {
				bi.close();
				bi = null;
			}
		} catch (IOException ex) {
			AppletProviderFasade.err(ex.getMessage());
		}
		
		try {
			if (in != null) {
				in.close();
				in = null;
			}
		} catch (IOException ex) {
			AppletProviderFasade.err(ex.getMessage());
		}
	}

	/**
	 * 判断该传输过程是否能否继续
	 * @return true:可以继续执行； false:不能继续执行
	 * @throws FtpException
	 */
	@Override
	protected boolean selectTransferProcess() throws FtpException {
		// The eye counter is realigned with the recorded size before the status decides what to
		// do.
		transferBean.resetEyeTransferredSize(transferBean.getHasTransferredSize());
		switch(transferBean.getTransferStatus()){
		case TransferStatus.CANCELLING:
			cancel();
			return false;
		// A retransfer of a file deletes the local copy through cancel and then continues as a
		// fresh download. A retransfer of a directory only recreates it.
		case TransferStatus.RETRANSFER://需要重新建立一次文件夹，文件则删除后重新下载
			if(transferBean.getFileType() == FileType.DIRECTORYTYPE){
				String parentLocalFolder = transferBean.getLocalFilePath();
				String parentRemoteFolder = transferBean.getRemoteFilePath();
				tryCreateParentFolderIfNotExist(parentLocalFolder,parentRemoteFolder);
				return false;
			} else if (!cancel()) {
				return false;
			}else{	//正常逻辑执行下载文件过程
				transferBean.setTransferStatus(TransferStatus.TRANSFERRING);
				transferBean.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);
			}
		}
		
		if(transferBean.getFileType() == FileType.DIRECTORYTYPE){
			String parentLocalFolder = transferBean.getLocalFilePath();
			String parentRemoteFolder = transferBean.getRemoteFilePath();
			tryCreateParentFolderIfNotExist(parentLocalFolder,parentRemoteFolder);
			return false;
		}else{
			//在本地创建相应文件
			String parentLocalFolder = FilePathParser.getParentPath(transferBean.getLocalFilePath());
			String parentRemoteFolder = FilePathParser.getParentPath(transferBean.getRemoteFilePath());
			tryCreateParentFolderIfNotExist(parentLocalFolder,parentRemoteFolder);
			long totalSize;
			try {
				// The remote size stored here is the total that checkTransferProcess and the
				// completion check in runTransferFile compare against.
				totalSize = TransferHelp.getRemoteFileSizeWithClient(ftp, transferBean.getRemoteFilePath());
			} catch (SccFtpClientException e) {
				throw new FtpException(FtpErrorCode.DOWNLOAD_FILE_UNSUCCESS, TransferString.REMOTE_FILE_IOEXCEPTION);
			}  //远程文件的大小
			transferBean.setTotalSize(totalSize);
			return true;
		}
	}

	/**
	 * Deletes the local file and records CANCELED with the size reset to 0. It returns false on
	 * failure or on any exception, which selectTransferProcess uses to stop a retransfer.
	 */
	private boolean cancel(){
		try {
			transferBean.resetEyeTransferredSize(transferBean.getHasTransferredSize());
			AppletProviderFasade.err("start cancel...."+transferBean.getTaskKey());
			boolean delete = TransferHelp.deleteLocalFile(transferBean.getLocalFilePath());
			if(!delete){
				transferBean.setRate(0);
				transferBean.setHasTransferredSize(0);
				transferBean.setTransferStatus(TransferStatus.CANCEL_FAILED);
				// A directory that cannot be deleted gets a "not empty" note in its description.
				if(transferBean.getFileType() == FileType.DIRECTORYTYPE){
					transferBean.setDescription(TransferString.CANCEL_FAILED+".Error: not empty!");
				}else
					transferBean.setDescription(TransferString.CANCEL_FAILED);
				return false;
			}else{
				transferBean.setTransferStatus(TransferStatus.CANCELED);
				transferBean.setDescription(TransferString.SUCCESS);
				transferBean.setHasTransferredSize(0);
				transferBean.setRate(0);
				return true;
			}
		} catch (Exception e) {
			transferBean.setRate(0);
			transferBean.setTransferStatus(TransferStatus.CANCEL_FAILED);
			transferBean.setDescription(TransferString.CANCEL_FAILED+ e.getMessage());
			AppletProviderFasade.err("cancel file error"+transferBean.getTaskKey()+e.getMessage());
			return false;
		}
	}
}
