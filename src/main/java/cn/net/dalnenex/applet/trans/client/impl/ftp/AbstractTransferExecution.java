/*
 * Shared driver for one FTP upload or download. executionTransfer takes a client from
 * ClientPoolsManager, runs transferProcess under a timeout through TransferToolReflectInvoke, then
 * finishes any pending transfer and logs out. transferProcess calls the four abstract steps that
 * subclasses supply in a fixed order and stops at the first that returns false. Failures set a
 * TransferStatus and description on the shared TransferBean, close the connection and call
 * FixTransferScheduleExecutor.callFix(), while a compression-level change restarts the whole
 * transfer on the same client.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftp;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.ex.CompressionLevelException;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.ex.TimeoutException;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.SccFtpClient;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.FixTransferScheduleExecutor;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 提供上传和下载通用的变量以及方法<br>
 * 便于ftp客户端的处理，超时机制， 连接回收机制
 * 
 */
abstract class AbstractTransferExecution implements TransferExecutionInterface {
	protected TransferBean transferBean;
	protected SccFtpClient ftp = null;
	
	/**
	 * Read once when the class is loaded, so every instance shares this timeout and later property
	 * changes do not affect it.
	 */
	protected static int timeoutSeconds = PropertiesWork.getGlobalPropertyEntity().getTransferTimeoutSecs();
	
    protected AbstractTransferExecution(TransferBean transferBean) {
    	this.transferBean = transferBean;
    }
    
	@Override
	public void executionTransfer() {
		try {
			// The first run borrows a ready client for the bean's server; a rerun after a
			// compression change keeps the existing client and only reactivates it.
			if (this.ftp == null) {
				this.ftp = ClientPoolsManager.getReadyFtpClient(this.transferBean.getServerName());
			} else {
				this.ftp.activeFtpClient();
			}
			this.transferBean.resetEyeTransferredSize(-1L);
			TransferToolReflectInvoke<Object> rc = new TransferToolReflectInvoke<Object>();
			// transferProcess is looked up reflectively by name with no parameters, so renaming it
			// or changing its signature breaks this call at run time.
			rc.invokeMethodSetTimeOut(this.transferBean, timeoutSeconds,this, this.getClass(), "transferProcess", new Class<?>[0],new Object[0]);
			// Pending-transfer completion runs only when isTransfermark is true; otherwise the
			// client logs out directly.
			if (isTransfermark) {
				AppletProviderFasade.out("~~~~~finishTransferingPending~~~~~");
				this.ftp.finishTransferingPending();
			}else{
				AppletProviderFasade.out("~~~~~no~~~finishTransferingPending~~~~~");
			}
			this.ftp.logout();
		} catch (TimeoutException fe) {
			// A timeout while the bean is PAUSING counts as a completed pause, not a failure.
			if(TransferStatus.PAUSING == transferBean.getTransferStatus()){
				transferBean.setTransferStatus(TransferStatus.PAUSE);
			}else{
				transferBean.setTransferStatus(TransferStatus.CONNECT_TIMEOUT);
				transferBean.setDescription(TransferString.CONNECT_TIMEOUT);
			}
			closeConnection();
			
			AppletProviderFasade.err("TimeoutException "+ fe.getMessage());
			FixTransferScheduleExecutor.callFix();
			
		}catch (CompressionLevelException ce) {
			transferBean.setDescription(ce.getMessage());
			AppletProviderFasade.err("CompressionLevelException "+ ce.getMessage());
			// Recursive restart: this.ftp is now set, so the rerun reactivates the same client
			// instead of borrowing a new one, and the transferred-size counter is reset again.
			executionTransfer();//再次启动
			
		} catch (FtpException fe) {
			transferBean.setTransferStatus(TransferStatus.FAILED);
			transferBean.setDescription(fe.getMessage());
			closeConnection();
			
			if (AppletProviderFasade.ifDebug()) {
				fe.printStackTrace();
			}
			AppletProviderFasade.err("FtpException "+ fe.getMessage());
			 FixTransferScheduleExecutor.callFix();
		}catch (InterruptedException fe) {
			transferBean.setTransferStatus(TransferStatus.CONNECT_FAILED);
			transferBean.setDescription(TransferString.CONNECT_FAILED);
			closeConnection();
			AppletProviderFasade.err("InterruptedException "+ fe.getMessage());
			FixTransferScheduleExecutor.callFix();
		}  catch (Exception fe) {
			transferBean.setTransferStatus(TransferStatus.FAILED);
			transferBean.setDescription(TransferString.FAILED+": "+fe.getMessage());
			closeConnection();
			FixTransferScheduleExecutor.callFix();
		}
	}
	
	public void transferProcess() throws FtpException, CompressionLevelException {

		boolean isNext = true;
		if (isNext) {
			isNext = selectTransferProcess();
		}
		if (isNext) {
			// Each step runs only if the one before returned true, and the bean is marked
			// TRANSFERRING only after the selection step has succeeded.
			transferBean.setFixStartTransferStatus(TransferStatus.TRANSFERRING);
			isNext = checkTransferProcess();
		}
		if (isNext) {
			isNext = preTransferProcess();
		}
		if (isNext) {
			isNext = runTransferFile();
		}
	}
	/**
	 * 执行上传或下载的检查
	 * @return true or false
	 * @throws FtpException
	 */
	protected abstract boolean checkTransferProcess() throws FtpException;

	/**
	 * 执行上传或下载前预处理
	 * @return true or false
	 * @throws FtpException
	 */
	protected abstract boolean preTransferProcess() throws FtpException;

	/**
	 * 执行上传或下载中核心逻辑
	 * @return true or false
	 * @throws FtpException CompressionLevelException
	 */
	protected abstract boolean runTransferFile() throws FtpException,CompressionLevelException;

	/**
	 * 执行上传或下载前选择的路径以及文件
	 * @return true or false
	 * @throws FtpException
	 */
	protected abstract boolean selectTransferProcess() throws FtpException;
	
	/**
	 * 关闭FTP连接
	 */
	private void closeConnection(){
		try {
			// Errors are logged and swallowed so the calling catch block can still set the status
			// and call callFix; if no client was ever obtained, ftp is null and the resulting
			// exception is logged the same way.
			ftp.disconnect();
		} catch (Exception e){
			AppletProviderFasade.err("disconnect failed "+ e.getMessage());
		} 
	}
	
	/**
	 * 压缩等级调整通知
	 * @param rate 传输文件时速率
	 * @param level 当前压缩等级
	 * @param isUpload true: the transfer is upload
	 * @throws CompressionLevelException 当压缩等级变化时将会抛出
	 */
	protected void notifyCompressionLevelChange(double rate, int level,boolean isUpload) throws CompressionLevelException {
		String fileName = FilePathParser.getRemoteFileName(transferBean.getRemoteFilePath());
		int properLevel = TransferControl.getProperCompressionLevel(fileName, rate, isUpload);
		// resetCompressionLevel is called only when the level differs; e.g. current level 3,
		// proper level 5 and a successful reset throw "Compression level 3 adjust to 5".
		if (level != properLevel && ftp.resetCompressionLevel(properLevel)) {
			throw new CompressionLevelException("Compression level " + level + " adjust to " + properLevel);
		}
	}
	
	protected Lock controlSpeedLock = new ReentrantLock();
	protected boolean isTransfermark;
	protected Condition controlSpeedCondition = controlSpeedLock.newCondition();

	/** 1 second = NANO_UNIT nanosecond. */
	protected final static double NANO_UNIT = Math.pow(10, 9);
	
	protected static final int BUFFER_SIZE = 1000;
}
