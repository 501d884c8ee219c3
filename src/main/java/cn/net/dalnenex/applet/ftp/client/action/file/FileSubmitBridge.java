package cn.net.dalnenex.applet.ftp.client.action.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.util.List;

/**
 * Null lists or paths drop the request silently; the server key is passed on unchecked.
 */
public class FileSubmitBridge {
	
	/**
	 * Upload File to Remote Ftp Server
	 * @param  ftpServerKey ftp server key
	 * @param localFileList
	 * @param remoteFilePath
	 */
	public static void upload(String ftpServerKey,List<String> localFileList,String remoteFilePath){
		//Validate Upload File
		if(localFileList == null || remoteFilePath == null)
			return;
		AppletProviderFasade.upload(ftpServerKey,localFileList,remoteFilePath);
	}
	
	/**
	 * Download Remote Ftp Server File to Local
	 * @param ftpServerKey 
	 * @param localFilePath
	 * @param remoteFileList
	 */
	public static void download(String ftpServerKey,String localFilePath,List<String> remoteFileList){
		//Validate Download File
		if(localFilePath == null || remoteFileList == null)
			return;
		// The facade takes the remote list before the local path, unlike this method.
		AppletProviderFasade.download(ftpServerKey, remoteFileList, localFilePath);
	}
	
	
}
