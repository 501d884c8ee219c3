package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;

import java.io.InputStream;
import java.io.OutputStream;

public interface SccFtpClient {
	// 检查连接是否正常
	public void activeFtpClient() throws FtpClientPoolException;
	
	/**
	 * Throws SccFtpClientException when the client is not logged in. The operations in FtpsTool
	 * call this first.
	 */
	public void checkLogout() throws SccFtpClientException;
	
	/**
	 * connect to ftp server
	 * 
	 * @param server
	 *            server ,using ip
	 * @param port
	 *            server port
	 * @return true when success
	 * @throws SccFtpClientException
	 */
	public boolean connect(String server, int port)
			throws SccFtpClientException;
  

	/**
	 * login to ftp server
	 * 
	 * @param user
	 *            user name
	 * @param password
	 *            user password
	 * @return true when success
	 * @throws SccFtpClientException
	 */
	public boolean login(String user, String password)
			throws SccFtpClientException;


	/**
	 * change working directory
	 * 
	 * @param directory
	 *            new working directory
	 * @return true when success
	 * @throws SccFtpClientException
	 */
	public boolean cwd(String directory) throws SccFtpClientException;

	/**
	 * In FtpsTool this leaves the pool, then closes the connection and swallows any error.
	 */
	public void disconnect();

	public boolean deleteFile(String pathname) throws SccFtpClientException;

	/**
	 * Completes a transfer started by retrieveFileStream or storeFileStream, once the caller has
	 * closed the returned stream.
	 */
	public boolean finishTransferingPending() throws SccFtpClientException;

	public ServerFile[] listFiles(String pathname) throws SccFtpClientException;

	public boolean logout() throws SccFtpClientException;
	

	public boolean makeDirectory(String pathname)
			throws SccFtpClientException;

	public boolean removeDirectory(String pathname)
			throws SccFtpClientException;

	public InputStream retrieveFileStream(String remote)
			throws SccFtpClientException;
	
	/**
	 * The offset applies to the next transfer started on this client.
	 */
	public boolean setRestartOffset(long position) 
	throws SccFtpClientException;
	
	public OutputStream storeFileStream(String remote)
			throws SccFtpClientException ;
	
	public boolean rename(String from, String to)
	throws SccFtpClientException ;
	
	/**
	 * 重设ftp compress level
	 * 
	 * @param 
	 *            level
	 * @return true-重设成功
	 */
	public boolean resetCompressionLevel(int level);
	
	public int getCompressionLevel();
	
	public boolean isConnected();

}
