/*
 * Normalises local and remote path strings and builds TransferBean transfer records and task keys
 * from them. The upload and download builders can first check that both ends exist. They then join
 * a folder with the file name taken from the other end and pass the result to the custom builders,
 * which normalise the local path and mark the bean waiting with nothing transferred. Most helpers
 * go through replaceWindowsFileSeparator2NormalFileSeparator, so whether a path is UNC,
 * drive-letter or slash style decides the separators the rest of the code sees.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.ex.FtpErrorCode;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;

import java.io.File;

public class FilePathParser {
	/**
	 * Only the local path is normalised; the remote path is stored as given.
	 */
	public static TransferBean getCustomUploadTransferBean(String serverName,
			int fileType, String localFilePath, String remoteFilePath) {
		String localFilePathChangedSeperator = replaceWindowsFileSeparator2NormalFileSeparator(localFilePath);
		TransferBean tb = new TransferBean(true, serverName,
				localFilePathChangedSeperator, remoteFilePath);
		tb.setDescription(TransferString.WAITING);
		tb.setHasTransferredSize(0);
		tb.setFileType(fileType);
		tb.setTransferStatus(TransferStatus.WAITING);
		return tb;
	}
	/**
	 * Parameters arrive remote first, but the bean takes local before remote as in uploads, with
	 * false where the upload builder passes true.
	 */
	public static TransferBean getCustomDownloadTransferBean(String serverName,
			int fileType, String remoteFilePath, String localFilePath) {
		String localFilePathChangedSeperator = replaceWindowsFileSeparator2NormalFileSeparator(localFilePath);
		TransferBean tb = new TransferBean(false, serverName,
				localFilePathChangedSeperator, remoteFilePath);
		tb.setDescription(TransferString.WAITING);
		tb.setHasTransferredSize(0);
		tb.setFileType(fileType);
		tb.setTransferStatus(TransferStatus.WAITING);
		return tb;
		
	}
	/**
	 * With ifCheckValidate, the local file must exist (code 2003) and the remote folder must exist
	 * (code 2005). The remote path is the folder plus "/" plus the local name, e.g. "/data" and
	 * "/home/u/b.txt" give "/data/b.txt"; a folder ending in "/", such as "/", adds none.
	 */
	public static TransferBean getUploadTransferBean(String serverName,
			int fileType, String localFilePath, String remoteDirPath,
			boolean ifCheckValidate) throws Exception {
		try {
			AppletProviderFasade.out("remotePath:" + remoteDirPath);
			if (ifCheckValidate) {
				if (!TransferHelp.isLocalFileExist(localFilePath)) {
					AppletProviderFasade.err("localFile not exist");
					throw new FtpException(new Exception("localfile not exist"),
							FtpErrorCode.LOCAL_FILE_NOT_EXIST);
				}
				if (!TransferHelp.isRemoteFolder(serverName, remoteDirPath)) {
					AppletProviderFasade
							.err("Can't get UploadTransferBean , remoteFolder not exist"
									+ remoteDirPath);
					throw new FtpException(new Exception(
							"remoteFolder not exist"),
							FtpErrorCode.REMOTE_FOLDER_NOT_EXIST);
				}
			}
			return getCustomUploadTransferBean(serverName, fileType,
					localFilePath, remoteDirPath + (remoteDirPath.endsWith("/") ? "" : "/")
							+ getLocalFileName(localFilePath));
		} catch (Exception e) {
			// Validation failures land here too, so every error is logged and rethrown unchanged
			// with its original error code.
			AppletProviderFasade.err("TransferHelp.isRemoteFolder occurs IOException");
			AppletProviderFasade.err(e.getMessage());
			throw e;
		}
	}
	/**
	 * With ifCheckValidate, localPath must be a folder (code 2001) and remotePath must be an
	 * existing remote folder or file. The target is localPath plus File.separator plus the remote
	 * name; on Unix "/tmp/" and "/pub/a.zip" give "/tmp//a.zip", which the custom builder's
	 * normalising turns into "/tmp/a.zip".
	 */
	public static TransferBean getDownloadTransferBean(String serverName,
			int fileType, String remoteFilePath, String localPath,
			boolean ifCheckValidate) throws Exception {
		try {
			if (ifCheckValidate) {
				if (!TransferHelp.isLocalFolder(localPath)) {
					AppletProviderFasade.err("getDownloadTransferBean error,"
							+ localPath + " is not folder");
					throw new FtpException(new Exception(
							"local folder not exist"),
							2001);
				} else if (!(TransferHelp.isRemoteFolder(serverName,
						remoteFilePath) || TransferHelp.isRemoteFileExist(serverName,
						remoteFilePath))) {
					AppletProviderFasade
							.err("getDownloadTransferBean error, remote file not exist");
					throw new FtpException(new Exception(
							"remote file not exist"),
							FtpErrorCode.REMOTE_FILE_NOT_EXIST);
				}
			}
			return getCustomDownloadTransferBean(serverName, fileType, remoteFilePath, localPath + File.separator
					+ getRemoteFileName(remoteFilePath));
		} catch (Exception e) {
			AppletProviderFasade.out("TransferHelp.isRemoteFileExist occurs IOException");
			AppletProviderFasade.out(e.getMessage());
			throw e;
		}
	}

	public static String packetDownloadTaskKey(String serverName, String localFolder,
			String remoteFile) {
		String localString =replaceWindowsFileSeparator2NormalFileSeparator(localFolder);
		// A trailing separator is cut before the join; with File.separator "/", folder "/" becomes
		// empty, so "/" and "/pub/a.zip" yield "/a.zip".
		localString = localString.substring(0, localString.endsWith(File.separator) ? localString.lastIndexOf(File.separator) : localString.length());
		localString += File.separator + FilePathParser.getRemoteFileName(remoteFile);
		return TransferBean.generateTaskKey(serverName, localString,
				remoteFile, "download");
	}

	public static String packetUploadTaskKey(String serverName, String localFile,
			String remoteFolder) {
		String localString =replaceWindowsFileSeparator2NormalFileSeparator( localFile);
		// Only one trailing "/" is cut, then the local file's name is appended: "/data/" and
		// "/home/u/b.txt" give "/data/b.txt".
		String remoteString = remoteFolder.substring(0, remoteFolder.endsWith("/")? remoteFolder.lastIndexOf("/"):remoteFolder.length());
		remoteString += "/"+ new File(localFile).getName();
		return TransferBean.generateTaskKey(serverName, localString,
				remoteString, "upload");
	}
	
	public static String replaceWindowsFileSeparator2NormalFileSeparator(String path){
		/** windows(c:\\) or windows(\\ip\\) path start with '\', all other start with '/'
		 * 
		 **/
		if(path.startsWith("\\\\")){
			//windows path
			String newpath = path.trim().substring(2).replaceAll("[\\/]+", "\\\\").replaceAll("[\\\\]+", "\\\\");
			// The leading pair was removed before runs were collapsed, so it is restored here; in
			// this case trailing separators are kept, e.g. \\srv//dir/f becomes \\srv\dir\f.
			newpath = "\\\\"+newpath;
			return newpath;
		}
		else if(path.indexOf(":") == 1){
			//windows path startswith {d:\\}
			String newpath = path.trim().replaceAll("[\\/]+", "\\\\");
			newpath = newpath.replaceAll("[\\\\]+", "\\\\");
			// A bare drive root such as d:\ keeps its backslash; other paths lose trailing ones,
			// so d:/a//b/ becomes d:\a\b.
			if(!newpath.matches("[a-zA-Z][:][\\\\]+$")){
				newpath = newpath.replaceAll("[\\\\]+$", "");
			}
			return newpath;
		}
		else {
			//unix path
			//replace \ to / and eliminate continues /.
			String newpath = path.trim().replaceAll("[\\\\]+", "/").replaceAll("[\\/]+", "/");
			
			//eliminate last signal '/'
			if(!newpath.equals("/")) {
				newpath = newpath.replaceAll("[\\/]+$", "");
			}
			return newpath;
		}
		
	}
	
	/**
	 * The separator comes from the raw path: "/" if it starts with a slash, otherwise a backslash.
	 * When the only separator is the first one it is kept, so /a gives / and d:\x gives d:\, while
	 * /a/b gives /a; "/" itself returns null once its slash is cut.
	 */
	public static String getParentPath(String path) {
		String filePath = replaceWindowsFileSeparator2NormalFileSeparator(path);
		String seperator = "/";
		if(!path.startsWith("/")){
			seperator = "\\";
		}
		String parentName;
		if (filePath.endsWith(seperator)) {
			filePath = filePath.substring(0, filePath.length() - 1);
		}
		int lastindex = filePath.lastIndexOf(seperator);
		int firstindex = filePath.indexOf(seperator);
		if (lastindex >= 0) {
			if (firstindex == lastindex) {
				parentName = filePath.substring(0, lastindex + 1);
			} else {
				parentName = filePath.substring(0, lastindex);
			}
			return parentName;
		} else {
			return null;
		}
	}
	public static String getLocalFileName(String localFile) {
		return new File(localFile).getName();
	}
	/**
	 * Searches only for "/": /pub/x/a.zip gives a.zip and /pub/dir/ gives dir.
	 */
	public static String getRemoteFileName(String remoteFile) {
		String remoteFilePath = replaceWindowsFileSeparator2NormalFileSeparator(remoteFile);
		if (remoteFilePath.endsWith("/")) {
			remoteFilePath = remoteFilePath.substring(0, remoteFilePath.length()-1);
		}
		int index = remoteFilePath.lastIndexOf("/");
		if (index != -1) {
			return remoteFilePath.substring(index+1, remoteFilePath.length());
		}
		return remoteFilePath;
	}
	
	public static String[] getFileTreeArray(String filePath){
		String newPath = replaceWindowsFileSeparator2NormalFileSeparator(filePath);
		// The split pattern is a single slash, so a rooted path like /a/b yields an empty first
		// element, then "a" and "b".
		String pathArray[] = newPath.split("\\/");
		return pathArray;
	}
	
	public static boolean isFileNameValid(String name){
		// Matches either one allowed character, or an allowed first character followed by one or
		// more from a set that adds the dot, so .hidden fails while a.txt passes.
		String regex = "([\\w_-[\u2e80-\u9fff][\\#][\\+][\\@]])|([\\w_-[\u2e80-\u9fff][\\#][\\+][\\@]][\\w._-[\u2e80-\u9fff][\\#][\\+][\\@]]+)";
		if(name.matches(regex)){
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean isFilePathValid(String path) {
		String pathArray[] = getFileTreeArray(path);
		// Starting at index 1 skips the empty piece before a leading slash; for a path without
		// one, its first name goes unchecked.
		for(int i = 1; i < pathArray.length; i++) {
			if(!isFileNameValid(pathArray[i])){
				return false;
			}
		}
		return true;
	}
	
	public static String concatLocalPath(String... path){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < path.length;i++) {
			if (i == 0) {
				sb.append(path[i]);
			} else {
				sb.append(File.separator).append(path[i]);
			}
		}
		return sb.toString();
	}
	
	public static String concatRemotePath(String... path){
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < path.length; i++) {
			if (i == 0) {
				sb.append(path[i]);
			} else {
				// Pieces are joined as given, so duplicate slashes stay: "/data/" and "x" give
				// "/data//x".
				sb.append("/").append(path[i]);
			}
		}
		return sb.toString();
	}
}
