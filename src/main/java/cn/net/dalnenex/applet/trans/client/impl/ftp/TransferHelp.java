package cn.net.dalnenex.applet.trans.client.impl.ftp;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.FtpErrorCode;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.SccFtpClient;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ServerFile;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provide all utilities that might be used by multi operations
 */
public class TransferHelp {

	/**
	 * Default private constructor so this class could not be constructed
	 */
	private TransferHelp() {
		super();
	}

	/**
	 * Delete local file with specified name with absolute file path
	 * 
	 * @param localFilePath
	 *            name with absolute file path
	 * @return true if delete success, else otherwise
	 */
	public static boolean deleteLocalFile(String localFilePath) {
		// A path that does not exist counts as already deleted, so a missing file returns true.
		File file = new File(localFilePath);
		if (!file.exists()) {
			return true;
		}
		// File.delete returns false when the file cannot be removed, including a directory that
		// still has entries.
		return file.delete();
	}

	/**
	 * Delete local file with specified name with absolute file path, when must
	 * be deleted
	 * 
	 * @param filepath
	 *            name with absolute file path
	 * @return true if delete success
	 */
	public static boolean deleteLocalFileForcefully(String filepath) {
		File file = new File(filepath);
		boolean isSuc = true;
		// Children are deleted before the directory itself, because File.delete cannot remove a
		// directory that still has entries.
		if (file.isDirectory()) {
			for (File f : file.listFiles()) {
				boolean result = deleteLocalFileForcefully(f.getAbsolutePath());
				// isSuc keeps the first failure but the loop goes on, so as much as possible is
				// removed even after one entry fails.
				if (isSuc) {
					isSuc = result;
				}
			}
		}
		boolean result = file.delete();
		if (isSuc) {
			isSuc = result;
		}
		return isSuc;
	}

	/**
	 * Delete remote file with specified name with absolute file path
	 * 
	 * @param serverName
	 *            the server name which you wanna connect
	 * @param remoteFilePath
	 *            name with absolute file path
	 * @return true if delete success
	 * @throws FtpClientPoolException
	 *             if get ftp client causes exception throw it with message
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean deleteRemoteFile(String serverName,
			String remoteFilePath) throws FtpClientPoolException,
			SccFtpClientException {
		// The client is logged out on success and disconnected when the FTP call throws
		// SccFtpClientException; the same shape is used by the other server-name wrappers below.
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			boolean isSuccess = deleteRemoteFileWithClient(ftpClient, remoteFilePath);
			ftpClient.logout();
			return isSuccess;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * <p>
	 * Delete remote file with specified name with absolute file path
	 * </p>
	 * <p>
	 * Differences from {@code #deleteRemoteFile} is that this method uses specified {@code SccFtpClient}
	 * rather than using the default serverName
	 * </p>
	 * @param ftpClient SmartCodeFtp client
	 * @param remoteFilePath name with absolute file path
	 * @return true if delete success
	 * @throws SccFtpClientException if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean deleteRemoteFileWithClient(SccFtpClient ftpClient, String remoteFilePath) throws SccFtpClientException {
		try {
			// A file that is already absent counts as a successful delete, so repeated deletes
			// return true.
			if (!isRemoteFileExistWithClient(ftpClient, remoteFilePath)) {
				return true;
			}
		} catch (FtpClientPoolException e) {
			new SccFtpClientException(e.getMessage());
		}
		return ftpClient.deleteFile(remoteFilePath);
	}

	/**
	 * Get the local file's size
	 * 
	 * @param localFilePath
	 *            file path with file name of the local machine
	 * @return long local file size
	 * @throws FtpException
	 *             if the local file not exist or not readable
	 */
	public static long getLocalFileSize(String localFilePath)
			throws FtpException {
		File file = new File(localFilePath);
		if (!file.exists() || !file.canRead()) {
			throw new FtpException(FtpErrorCode.FTP_FILE_UNSUCCESS, localFilePath
					+ TransferString.LOCAL_FILE_NOT_EXIST);
		}
		// Read access is checked above, so the length is only reported for a file this process can
		// read.
		return file.length();
	}

	/**
	 * Display files of specified directory of local machine
	 * 
	 * @param localFolder
	 *            directory to be listed
	 * @return <code>File[]</code> of the specified local path
	 */
	public static File[] getLocalFolderFileList(String localFolder) {
		File folder = new File(localFolder);
		// Returns null when the path is not a directory or cannot be listed.
		return folder.listFiles();
	}

	/**
	 * <p>
	 * Get file list of the specified remote directory
	 * </p>
	 * 
	 * @param serverName
	 *            name of the server which to be connect
	 * @param remoteFolderPath
	 *            the folder to be listed
	 * @return <code>ServerFile []</code> of the specified key name
	 * @throws FtpClientPoolException
	 *             if client not exist or fetched but not available now
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 * @see SccFtpClient#listFiles(String)
	 * @see SccFtpClient#listFiles()
	 */
	public static ServerFile[] getRemoteFileList(String serverName,
			String remoteFolderPath) throws FtpClientPoolException,
			SccFtpClientException {
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			ServerFile[] files = getRemoteFileListWithClient(ftpClient, remoteFolderPath);
			ftpClient.logout();
			return files;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * Get file list of the specified remote directory with specified ftp client
	 * @param ftpClient SmartCodeFtp client
	 * @param remoteFolderPath the remote directory to be listed
	 * @return <code>ServerFile []</code> of the specified key name
	 * @throws SccFtpClientException if the client has disconnected from server which should
	 *             reconnect but throw exception
	 * @see SccFtpClient#listFiles(String)
	 * @see SccFtpClient#listFiles()
	 */
	public static ServerFile[] getRemoteFileListWithClient(SccFtpClient ftpClient, String remoteFolderPath) throws SccFtpClientException {
		return ftpClient.listFiles(remoteFolderPath);
	}

	/**
	 * Get file size of the specified file on remote machine
	 * 
	 * @param serverName
	 *            name of the server which to be connect
	 * @param remoteFilePath
	 *            file path with file name ofthe remote machine
	 * @return file size of the remote file
	 * @throws FtpClientPoolException
	 *             if client not exist or fetched but not available now
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 * @throws FtpException
	 *             if the remote file not exist
	 */
	public static long getRemoteFileSize(String serverName,
			String remoteFilePath) throws FtpClientPoolException,
			SccFtpClientException, FtpException {
		// getReadyFtpClient sits outside the try, so a pool failure has no client to log out or
		// disconnect.
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			long fileSize = getRemoteFileSizeWithClient(ftpClient, remoteFilePath);
			ftpClient.logout();
			return fileSize;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		} catch (FtpException e) {
			ftpClient.logout();
			throw e;
		}
	}
	
	/**
	 * <p>
	 * Get the remote file's size
	 * </p>
	 * 
	 * @param remoteFilePath
	 *            file path with file name of remote file
	 * @param ftpClient
	 *            SmartCodeFtp client used to connect to destination server
	 * @return long size of the remote file
	 * @throws FtpException
	 *             if remote file not exist
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static long getRemoteFileSizeWithClient(SccFtpClient ftpClient,
			String remoteFilePath) throws SccFtpClientException, FtpException {
		// Listing a single file's path gives exactly one entry; any other count, such as zero
		// entries, is reported as a missing file with code 2001.
		ServerFile[] file = ftpClient.listFiles(remoteFilePath);
		if (file.length != 1) {
			throw new FtpException(new Exception("list file not exist"), FtpErrorCode.REMOTE_FILE_NOT_EXIST);
		}
		return file[0].getFileSize();
	}

	/**
	 * Judges whether or not the entered local file already exists.
	 * 
	 * @param localFile
	 *            file path of the local machine
	 * @return whether the local file is exist or not
	 */
	public static boolean isLocalFileExist(String localFile) {
		File file = new File(localFile);
		return file.exists();
	}

	/**
	 * Provide method check whether specified local path is folder or not
	 * @param localPath the path of the local file system to be judged
	 * @return true if the local path is an existing directory
	 */
	public static boolean isLocalFolder(String localPath) {
		File file = new File(localPath);
		if (file.exists()) {
			return file.isDirectory();
		}
		return false;
	}
	
	/**
	 * Judges whether or not the entered remote file already exists
	 * 
	 * @param serverName
	 *            name of the server which to be connect
	 * @param remoteFile
	 *            file path of the remote machine plus the file name on the
	 *            remote machine
	 * @return whether the file is exist or not
	 * @throws FtpClientPoolException
	 *             if client not exist or fetched but not available now
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean isRemoteFileExist(String serverName,
			String remoteFile) throws FtpClientPoolException,
			SccFtpClientException {
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			boolean isExist = isRemoteFileExistWithClient(ftpClient, remoteFile);
			ftpClient.logout();
			return isExist;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	public static boolean isRemoteFileExistWithClient(SccFtpClient ftpClient, String remoteFile)
			throws FtpClientPoolException, SccFtpClientException {
		// The value is the number of entries listed for the path, and only a count of exactly one
		// means the file exists.
		int entryCount = ftpClient.listFiles(remoteFile).length;
		if (entryCount == 1) {
			return true;
		}
		return false;
	}

	/**
	 * <p>
	 * Judges whether the given remote directory is a directory or not
	 * </p>
	 * 
	 * @param serverName
	 *            name which to be connect
	 * @param remotePath
	 *            directory to be judged
	 * @return true if the remote path is an existing directory
	 * @throws SccFtpClientException
	 *             if exception of ftpClient originate
	 * @throws FtpClientPoolException
	 *             if fetched client is used by other thread or property not
	 *             avaliable now
	 * @see SccFtpClient#cwd(String)
	 */
	public static boolean isRemoteFolder(String serverName, String remotePath)
			throws SccFtpClientException, FtpClientPoolException {
		SccFtpClient ftpClient = ClientPoolsManager
				.getReadyFtpClient(serverName);
		try {
			boolean isFolder = isRemoteFolderWithClient(ftpClient, remotePath);
			ftpClient.logout();
			return isFolder;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * <p>
	 * Judges whether the given remote directory is a directory or not
	 * </p>
	 * <p>
	 * Differences from {@code #isRemoteFolder} is that this method uses
	 * specified {@code SccFtpClient} rather than using the default serverName
	 * </p>
	 * 
	 * @param ftpClient
	 *            SmartCodeFtp client
	 * @param remotePath
	 *            remote path to be judged
	 * @return true if the remote path is an existing directory
	 * @throws SccFtpClientException
	 *             if exception of ftpClient originate
	 * @throws FtpClientPoolException
	 *             if fetched client is used by other thread or property not
	 *             available now
	 * @see SccFtpClient#cwd(String)
	 */
	public static boolean isRemoteFolderWithClient(SccFtpClient ftpClient, String remotePath)
			throws SccFtpClientException, FtpClientPoolException {
		// Success in changing into the path is taken as proof that it is a directory; any failure,
		// including a missing path, gives false.
		return ftpClient.cwd(remotePath);
	}

	/**
	 * Make specified local directory if not exist
	 * 
	 * @param localDirPath
	 *            local directory to be maked
	 * @return true if mkdir success
	 */
	public static boolean mkLocalDirIfNotExist(String localDirPath) {
		File file = new File(localDirPath);
		if (!file.exists()) {
			// mkdirs also creates any missing parent directories.
			boolean isSuc = file.mkdirs();
			String parent = FilePathParser.getParentPath(localDirPath);
			// The parent's local listing is refreshed whether or not mkdirs succeeded.
			AppletProviderFasade.updateLocalFileList(parent, false);
			return isSuc;
		}
		return true;
	}

	/**
	 * <p>
	 * Creates the new directory specified.
	 * The parents directories of this path will be made automatically
	 * </p>
	 * 
	 * @param serverName
	 *            name of the server which to be connect
	 * @param remoteDirPath
	 *            directory to be made
	 * @return true if mkdir success
	 * @throws FtpClientPoolException
	 *             if client pool not exist or SmartCodeFtp client has been
	 *             taken by other thread
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 * @see SccFtpClient#makeDirectory(String)
	 */
	public static boolean mkRemoteDir(String serverName, String remoteDirPath)
			throws FtpClientPoolException, SccFtpClientException {
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		// mkRemoteDirWithClient absorbs makeDirectory errors and returns false, so only logout can
		// throw here.
		boolean isSuccess = mkRemoteDirWithClient(ftpClient, remoteDirPath);
		ftpClient.logout();
		return isSuccess;
	}
	
	/**
	 * Creates the new directory specified. The parents directories of this path will be made automatically
	 * <p>
	 * Difference from {@code #mkRemoteDir} is that this method
	 * uses specified {@code ftpClient} instead of retrieving from ftpClient pool
	 * </p>
	 * @param ftpClient SmartCodeFtp client
	 * @param remoteDirPath the remote path of the directory to be created
	 * @return true if mkdir success
	 * @see SccFtpClient#makeDirectory(String)
	 */
	public static boolean mkRemoteDirWithClient(SccFtpClient ftpClient, String remoteDirPath)
	{
		boolean isSuccess = false;
		try {
			// Any exception, including a lost connection, is treated as a plain failure so the
			// parent-first retry below still runs.
			isSuccess = ftpClient.makeDirectory(remoteDirPath);
		} catch (Exception e) {
			isSuccess = false;
		}

		// On failure the parent is created first and then this directory is tried again. For
		// "/a/b" with "/a" missing, "/a/b" fails, "/a" is created and "/a/b" is retried. The
		// recursion stops when getParentPath returns null.
		String parent = FilePathParser.getParentPath(remoteDirPath);
		if (!isSuccess && parent != null) {
			isSuccess = mkRemoteDirWithClient(ftpClient, parent);
			if (isSuccess) {
				isSuccess = mkRemoteDirWithClient(ftpClient, remoteDirPath);
			}

		}
		// The parent listing is refreshed at every level of the recursion, whether or not creation
		// succeeded.
		AppletProviderFasade.updateRemoteFileList(parent, false);
		return isSuccess;
	}

	/**
	 * Remove specified remote directory
	 * 
	 * @param serverName
	 *            name of the server which to be connect
	 * @param remoteDirPath
	 *            directory to be removed
	 * @return true if the directory was removed or no longer exists
	 * @throws FtpClientPoolException
	 *             if any ftpClient belongs to the serverName has been used by
	 *             other thread
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean rmRemoteDir(String serverName, String remoteDirPath)
			throws FtpClientPoolException, SccFtpClientException {
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			boolean isSuccess = rmRemoteDirWithClient(ftpClient, remoteDirPath);
			ftpClient.logout();
			return isSuccess;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * <p>
	 * Remove specified remote directory
	 * </p>
	 * <p>
	 * Difference from {@code #rmRemoteDir} is that this method
	 * uses specified {@code ftpClient} instead of retrieving from ftpClient pool
	 * </p>
	 * @param ftpClient SmartCodeFtp client
	 * @param remoteDirPath remote path of the directory
	 * @return true if the directory was removed or no longer exists
	 * @throws SccFtpClientException if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean rmRemoteDirWithClient(SccFtpClient ftpClient, String remoteDirPath)
			throws SccFtpClientException {
		// A false result here can also mean the directory had already gone, so it is checked again
		// below before reporting failure.
		boolean isSuccess = ftpClient.removeDirectory(remoteDirPath);
		try {
			// removal reported failure, but the directory is gone anyway
			if (!(isSuccess || isRemoteFolderWithClient(ftpClient, remoteDirPath))) {
				String parent = FilePathParser.getParentPath(remoteDirPath);
				AppletProviderFasade.updateRemoteFileList(parent, false);
				return true;
			}
			// Otherwise the server's own result is returned, including false for a directory that
			// still exists.
			return isSuccess;
		} catch (FtpClientPoolException e) {
			new SccFtpClientException(e.getMessage());
			return isSuccess;
		}
	}

	/**
	 * <p>
	 * Delete directory or file of the specified remote path when must be deleted
	 * </p>
	 * 
	 * @param serverName
	 *            name of the server which to be connect
	 * @param remoteDirPath
	 *            directory or file to be removed
	 * @return true if everything was deleted
	 * @throws FtpClientPoolException
	 *             if any ftpClient belongs to the serverName has been used by
	 *             other thread
	 * @throws SccFtpClientException
	 *             if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean deleteForcefully(String serverName,
			String remoteDirPath) throws FtpClientPoolException,
			SccFtpClientException {
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			boolean isSuccess = deleteForcefullyWithClient(ftpClient, remoteDirPath);
			ftpClient.logout();
			return isSuccess;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * <p>
	 * Delete directory or file of the specified remote path when must be deleted
	 * </p>
	 * <p>
	 * Difference from {@code #deleteForcefully} is that this method
	 * uses specified {@code ftpClient} instead of retrieving from ftpClient pool
	 * </p>
	 * @param ftpClient SmartCodeFtp client
	 * @param remoteDirPath remote path of the file or remotePath to be removed
	 * @return true if everything was deleted
	 * @throws FtpClientPoolException if any ftpClient belongs to the serverName has been used by other thread
	 * @throws SccFtpClientException if the client has disconnected from server which should
	 *             reconnect but throw exception
	 */
	public static boolean deleteForcefullyWithClient(SccFtpClient ftpClient, String remoteDirPath)
			throws FtpClientPoolException, SccFtpClientException {
		boolean isSuccess = true;
		// Each entry is classed as a folder or a file by trying to change into it, not by the
		// listing's own flag.
		if (isRemoteFolderWithClient(ftpClient, remoteDirPath)) {
			// is a folder
			ServerFile[] files = ftpClient.listFiles(remoteDirPath);
			for (ServerFile file : files) {
				String filePath = file.getFilePath();
				if (isRemoteFolderWithClient(ftpClient, filePath)) {
					boolean isSuc = deleteForcefullyWithClient(ftpClient, filePath);
					// isSuccess keeps the first failure while the walk goes on, so every entry
					// still gets a delete attempt.
					if (isSuccess) {
						isSuccess = isSuc;
					}
				} else {
					boolean isSuc = deleteRemoteFileWithClient(ftpClient, filePath);
					if (isSuccess) {
						isSuccess = isSuc;
					}
				}
			}
			// The folder is removed only after its contents, since the server is asked to remove
			// it once its entries are deleted. The session leaves it first, as the checks above
			// changed into it and a server may refuse to remove its current folder.
			ftpClient.cwd(FilePathParser.getParentPath(remoteDirPath));
			boolean isSuc = rmRemoteDirWithClient(ftpClient, remoteDirPath);
			if (isSuccess) {
				isSuccess = isSuc;
			}
		} else {
			// A path that is not a folder is deleted as a single file, and one that is already
			// absent counts as deleted.
			boolean isSuc = deleteRemoteFileWithClient(ftpClient, remoteDirPath);
			if (isSuccess) {
				isSuccess = isSuc;
			}
		}
		return isSuccess;
	}

	/**
	 * <p>Rename the file when upload or download</p>
	 * @param serverName server to be connected
	 * @param from file name before rename, it can be file absolute path or file name
	 * @param to the target file name, it can be file absolute path or file name
	 * @return true if rename success
	 * @throws FtpClientPoolException if error occurs in ftpClient pool used to get fetched ftpClient
	 * @throws SccFtpClientException if error occurs or disconnected from server when tranfering commands to server
	 */
	public static boolean rename(String serverName ,String from , String to)throws FtpClientPoolException,SccFtpClientException{
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			boolean isSuccess = rename(ftpClient, from, to);
			ftpClient.logout();
			return isSuccess;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * <p>Rename the file when upload or download</p>
	 * @param ftpClient the ftpClient to be used for this operation
	 * @param from file name before rename, it can be file absolute path or file name
	 * @param to the target file name, it can be file absolute path or file name
	 * @return true if rename success
	 * @throws SccFtpClientException if error occurs or disconnected from server when tranfering commands to server
	 * @see SccFtpClient#rename(String, String)
	 */
	public static boolean rename(SccFtpClient ftpClient ,String from , String to)throws SccFtpClientException{
		return ftpClient.rename(from,to);
	}
	
	
	/**
	 * <p>Traverse all files in local folder by using recursive algorithm</p>
	 * @param localPath local folder to be traversed
	 * @return files and folders's absolute path which name are not matched with the naming rule
	 */
	public static List<String> traverseFolder(String localPath){
		List<String> list = new ArrayList<String>();
		// The pattern is matched against the bare name, not the whole path, so path separators
		// never cause a mismatch.
		String regex = "^[\\w-_.*?]+$";
		Pattern pattern = Pattern.compile(regex);
		File file = new File(localPath);
		if (file.isDirectory()) {
			for(File fi: getLocalFolderFileList(localPath)){
				Matcher matcher = pattern.matcher(fi.getName());
				if (!matcher.matches()) {
					// A folder whose name fails the pattern is still descended into below, so the
					// names of its children are checked as well.
					list.add(fi.getAbsolutePath());
				}
				String path = fi.getAbsolutePath();
				if(fi.isDirectory()){
					list.addAll(traverseFolder(path));
				}
			}
		}
		else{
			// A path that is not a directory, including one that does not exist, is checked by its
			// own name only.
			Matcher matcher = pattern.matcher(file.getName());
			if (!matcher.matches()) {
				list.add(file.getAbsolutePath());
			}
		}
		return list;
	}
	
	/**
	 * <p>Traverse all files of a remote folder recursively</p>
	 * @param ftpClient client used to connect server
	 * @param remoteDirPath the path of remote folder
	 * @param fileList the ArrayList to store the file list recursively
	 * @throws FtpClientPoolException if error occurs or disconnected from server when tranfering commands to server
	 * @throws SccFtpClientException if error occurs or disconnected from server when tranfering commands to server
	 * @see SccFtpClient#listFiles(String)
	 * @see TransferHelp#traverseRemoteFolder(String, String)
	 */
	public static void traverseRemoteFolderWithClient(SccFtpClient ftpClient, String remoteDirPath, List<ServerFile> fileList) throws FtpClientPoolException, SccFtpClientException
	{
		try {
			ServerFile[] files = ftpClient.listFiles(remoteDirPath);
			for (ServerFile file : files) {
				// Only plain files are collected; directories are walked into but never added to
				// fileList.
				if (file.isDirectory()) {
					traverseRemoteFolderWithClient(ftpClient, file.getFilePath(), fileList);
				}
				else
				{
					fileList.add(file);
				}
			}
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
	
	/**
	 * <p>Get a list of all files in remote folder
	 * </p>
	 * @param serverName name of ftp server
	 * @param remoteDirPath remote Path to be listed
	 * @return ArrayList<ServerFile> a list of <code>ServerFile</code> 
	 * @throws FtpClientPoolException if error occurs or disconnected from server when tranfering commands to server
	 * @throws SccFtpClientException if error occurs or disconnected from server when tranfering commands to server
	 * @see SccFtpClient#listFiles(String)
	 * @see TransferHelp#traverseRemoteFolderWithClient(SccFtpClient, String, List)
	 * @see ClientPoolsManager#getReadyFtpClient(String)
	 */
	public static List<ServerFile> traverseRemoteFolder(String serverName, String remoteDirPath) throws FtpClientPoolException, SccFtpClientException
	{
		SccFtpClient ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
		try {
			// Results are gathered into this one list across every level of the recursion.
			List<ServerFile> fileList = new ArrayList<ServerFile>();
			traverseRemoteFolderWithClient(ftpClient, remoteDirPath, fileList);
			ftpClient.logout();
			return fileList;
		} catch (SccFtpClientException e) {
			ftpClient.disconnect();
			throw e;
		}
	}
}
