package cn.net.dalnenex.applet.trans.client.impl.ftp;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

/**
 * This class provides all transfer execution client interfaces, it chooses upload or download
 * depending on {@link TransferBean#isUpload()}
 * @see TransferBean
 */
public class TransferTool {

	String odate;
	
	/**
	 * <p>Transfer files between local directories and remote directories</p>
	 * @param transferBean parameters wrapping
	 * @see TransferBean
	 */
	public void transferFile(TransferBean transferBean){
		boolean isUpload = transferBean.isUpload();
		if (isUpload) {
			// After an upload the remote parent folder's listing is refreshed once
			// executionTransfer returns.
			TransferExecutionInterface transfer = new UploadTransferExecution(transferBean);
			transfer.executionTransfer();
			AppletProviderFasade.updateRemoteFileList(FilePathParser.getParentPath(transferBean.getRemoteFilePath()), false);
		}else
		{
			TransferExecutionInterface transfer = new DownloadTransferExecution(transferBean);
			transfer.executionTransfer();
			// After a download the local parent folder's listing is refreshed instead.
			AppletProviderFasade.updateLocalFileList(FilePathParser.getParentPath(transferBean.getLocalFilePath()), false);
		}
	}
}
