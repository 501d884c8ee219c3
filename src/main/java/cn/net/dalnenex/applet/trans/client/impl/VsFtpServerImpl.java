/*
 * Implements TransferClient by checking the file list and passing a SubmitTransferTaskRunnable to
 * ThreadManager.submitTask; the boolean given to the runnable is true for upload and false for
 * download. Neither method moves any data itself.
 */
package cn.net.dalnenex.applet.trans.client.impl;

import cn.net.dalnenex.applet.trans.client.TransferClient;
import cn.net.dalnenex.applet.trans.client.ex.FtpErrorCode;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.SubmitTransferTaskRunnable;
import cn.net.dalnenex.applet.trans.client.impl.run.ThreadManager;

import java.util.List;

import javax.swing.JApplet;

public class VsFtpServerImpl implements TransferClient {
	public static final String SEPARATOR = "/";
	
	public static final String UPLOAD = "upload";
	public static final String DOWNLOAD = "download";
	public static final String RESUME = "Resume";
	public static final String COVER = "Cover the Remote File";
	public static final String CANCEL = "Cancel the Transfer Task"; 

	@Override
	public void upload(String serverName, List<String> localFileList, String remotePath,JApplet japplet) throws Exception {
		// A null or empty list is rejected with an FtpException carrying ILLEGAL_INPUT_ERROR
		// before anything is submitted.
		if(localFileList==null || localFileList.size() == 0){
			System.err.println("upload function input localFileList is null or no elements");
			throw new FtpException(new Exception("error"),FtpErrorCode.ILLEGAL_INPUT_ERROR);
		}
		
        if(localFileList.size() > 0){//向连接池提交上传请求
        	// remotePath is passed as given and the last argument is null.
        	SubmitTransferTaskRunnable sttr = new SubmitTransferTaskRunnable(serverName, true, localFileList, remotePath, null);        	
        	ThreadManager.submitTask(sttr);
        }
	}

	@Override
	public void download(String serverName, List<String> remoteFileList, String localPath,JApplet japplet) throws Exception {
		if(remoteFileList==null || remoteFileList.size() == 0){
			System.err.println("download function input remoteFileList is null or no elements");
			throw new FtpException(new Exception("illegal input error"),FtpErrorCode.ILLEGAL_INPUT_ERROR);
		}
		
		// The local target directory goes through FilePathParser before the task is built, unlike
		// the upload side, which passes its path unchanged.
		String newlocalPath = FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(localPath);
		SubmitTransferTaskRunnable sttr = new SubmitTransferTaskRunnable(serverName, false, remoteFileList, newlocalPath, null);
		ThreadManager.submitTask(sttr);
	}
}
