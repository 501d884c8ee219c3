/*
 * Wraps one commons-net FTPSClient for a client pool, adding a logged-in flag, a per-instance
 * reentrant lock and automatic reconnection. activeFtpClient clears the logged-out flag and calls
 * tryKeepAlive, which creates, connects and logs in the FTPSClient on first use from the
 * FtpServerInfo given to the constructor. Each file operation takes the lock, calls checkLogout,
 * encodes paths with PathEncodingUtil and makes up to three attempts, calling tryKeepAlive between
 * them so a dropped connection is rebuilt. logout only marks the client and passes it to the pool,
 * while disconnect and logoutReally close the connection itself.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.PathEncodingUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.concurrent.locks.ReentrantLock;


import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

public class FtpsTool implements ClientPoolUseInterface{

	/**
	 * Created by connectAndLogin, so it is null until the first tryKeepAlive, and the same object
	 * is reused across reconnects.
	 */
	private FTPSClient ftpsclient;

	private FtpClientPool pool;

	private FtpServerInfo server;

	/**
	 * Starts true, so every operation guarded by checkLogout throws until activeFtpClient has been
	 * called.
	 */
	private boolean isLogout = true;
	
	/**
	 * Only stored and returned by setFtpVersion and getFtpVersion; no FTP command here reads it.
	 */
	private int ftpversion;

	/**
	 * Reentrant, so methods that already hold it can call checkLogout, tryKeepAlive and
	 * connectAndLogin, which lock it again on the same thread without blocking.
	 */
	private ReentrantLock ftplock = new ReentrantLock();

	public FtpsTool(FtpClientPool pool, FtpServerInfo server) {
		
		this.server = server;
		this.pool=pool;

	}
	
	public void activeFtpClient() throws FtpClientPoolException{
		try {
			ftplock.lock();
			isLogout = false;
			// On the first call ftpsclient is null, so the isConnected call in tryKeepAlive fails
			// inside its try, and its catch runs connectAndLogin, which creates the client.
			tryKeepAlive();
		}
		finally
		{
			ftplock.unlock();
		}
	}

	public void checkLogout() throws SccFtpClientException {
		try {
			ftplock.lock();
			
			if (this.isLogout) {
				throw new SccFtpClientException("Client don't login.");
			}
		}
		finally
		{
			ftplock.unlock();
		}
	}

	public boolean connect(String server, int port)
			throws SccFtpClientException {

		return false;
	}

	public boolean cwd(String directory) throws SccFtpClientException {

		try
		{
			ftplock.lock();
			
			checkLogout();
			
			// Failures leave errorCount at 0, then 1, then 2. The test errorCount++>1 is false for
			// the first two, so the call runs at most three times with tryKeepAlive between
			// attempts, and the third failure is thrown with its message.
			int errorCount=0;
			do{
				try
				{
					return ftpsclient.changeWorkingDirectory(
							PathEncodingUtil.encode(directory));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Change working directory failed."
								+ex.getMessage());
					}
				}
				// A failed reconnect ends the loop at once instead of using up the remaining
				// attempts.
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Change working directory failed."
							+ e1.getMessage());
				}
			}while(true);
		}
		finally
		{
			ftplock.unlock();
		}
		
	}

	public boolean deleteFile(String pathname) throws SccFtpClientException {

		try{
			int errorCount=0;
			
			ftplock.lock();
			
			checkLogout();
			
			do{
				
				try
				{
					return ftpsclient.deleteFile(PathEncodingUtil.encode(pathname));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Delete file failed."
								+ ex.getMessage());
					}
				}
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Delete file failed."
							+ e1.getMessage());
				}
				
			}
			while(true);
		}
		finally
		{
			ftplock.unlock();
		}
	}

	public void disconnect() {

		try
		{
			ftplock.lock();
			
			// Taken out of the pool first; any error here or while closing is swallowed, so
			// disconnect never throws.
			pool.removeFtpClient(this,false);
			
			if (ftpsclient.isConnected()) {

				// A failed QUIT is ignored so the socket is still closed below.
				try {
					ftpsclient.logout();
				} catch (Exception ex) {
				}

				ftpsclient.disconnect();

			}
		}
		catch(Exception ex)
		{
			
		}
		finally
		{
			ftplock.unlock();
		}
		isLogout = true;
	}

	public boolean finishTransferingPending() throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					// Reads the final reply of a transfer started by retrieveFileStream,
					// storeFileStream or storeUniqueFileStream; commons-net needs this after the
					// stream is closed and before the next command.
					return ftpsclient.completePendingCommand();
				}
				catch(Exception ex)
				{
					
					if(errorCount++>1){
						throw new SccFtpClientException("Finish transferring pending failed."			
								+ ex.getMessage());
					}
				}
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Finish transferring pending failed."
							+ e1.getMessage());
				}
			}while(true);
		}
		finally
		{
			ftplock.unlock();
		}

	}
	
	public int getFtpVersion()
	{
		return ftpversion;
	}

	public ServerFile[] listFiles(String pathname) throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					String pathNameEncoded = PathEncodingUtil.encode(pathname);
					FTPFile[] ftpfiles = ftpsclient.listFiles(pathNameEncoded);

					// A null listing is treated as failure. The exception thrown here is caught
					// below and counts as a failed attempt, so the listing is retried.
					if (ftpfiles == null) {
						throw new SccFtpClientException("can't list "
								+ pathname);
					}

					ServerFile[] files = new ServerFile[ftpfiles.length];
					for (int i = 0; i < ftpfiles.length; i++) {
						ServerFile file = new ServerFile();
						files[i] = file;

						file.setFileName(PathEncodingUtil.decode(ftpfiles[i].getName()));
						file.setFileSize(ftpfiles[i].getSize());
						// FTPFile types are 0 file, 1 directory, 2 symbolic link and 3 unknown;
						// adding 1 shifts them to 1 through 4 for ServerFile.
						file.setFileType(ftpfiles[i].getType() + 1);
						file.setGroup(ftpfiles[i].getGroup());
						file.setUser(ftpfiles[i].getUser());
						// Joined with a slash, so pathname /data and name a.txt give /data/a.txt.
						file.setFilePath(pathname + "/" + file.getFileName());

						SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						if (ftpfiles[i].getTimestamp() != null) {
							file.setModifiedTime(s.format(ftpfiles[i].getTimestamp().getTime()));
						}

					}

					// 代表目录或者文件允许list但是不允许chgdir
					if (files.length == 1 && pathname.endsWith(files[0].getFileName()))
					{
						// Example: listing /data/a.txt returns one entry a.txt, which gave
						// /data/a.txt/a.txt above; CWD fails, so the path is reset to /data/a.txt.
						// If CWD succeeds the entry is kept and the working directory is left at
						// pathname.
						boolean isDir = ftpsclient.changeWorkingDirectory(pathNameEncoded);
						if (!isDir){
							files[0].setFilePath(pathname);
						}
					}
					return files;
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("List files failed."+ ex.getMessage());
					}
				}
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("List files failed."+ e1.getMessage());
				}
			}
			while(true);
		}
		finally
		{
			ftplock.unlock();
		}

	}

	public boolean login(String user, String password)
			throws SccFtpClientException {

		return false;
	}

	public boolean logout() {
		try
		{
			ftplock.lock();
			// Sets the flag and hands this client to pool.removeFtpClient with true, without
			// sending QUIT or closing the socket.
			isLogout = true;

			pool.removeFtpClient(this,true);
		}
		finally
		{
			ftplock.unlock();
		}
		return true;
	}

	public void logoutReally() {


		try{
			ftplock.lock();
			// Unlike logout, this closes the connection directly and does not touch the pool; any
			// error is logged and swallowed.
			isLogout = true;
		
			if(ftpsclient.isConnected()){
		
				try{
					ftpsclient.logout();
				}catch(Exception ex){}
				ftpsclient.disconnect();
				AppletProviderFasade.out("ftp client forcefully logout");
			}
		
		}catch(Exception ex){
		
			AppletProviderFasade.out("logout failed , discard success");
		}
		finally{
			ftplock.unlock();
		}

	}
	
	public boolean makeDirectory(String pathname) throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					return ftpsclient.makeDirectory(PathEncodingUtil.encode(pathname));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Make directory failed."+ ex.getMessage());
					}
				}
				
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Make directory failed."+ e1.getMessage());
				}
				
			}while(true);
		}
		finally
		{
			ftplock.unlock();
		}
		

	}

	public boolean removeDirectory(String pathname) throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					return ftpsclient.removeDirectory(PathEncodingUtil.encode(pathname));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Remove directory failed."+ ex.getMessage());
					}
				}
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Remove directory failed."+ e1.getMessage());
				}

			}while(true);
		}
		finally
		{
			ftplock.unlock();
		}

	}

	public InputStream retrieveFileStream(String remote)
			throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					// The returned stream holds the data connection; finishTransferingPending must
					// be called after it is closed.
					return ftpsclient.retrieveFileStream(PathEncodingUtil.encode(remote));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Retrieve File Stream failed."+ ex.getMessage());
					}
				}
				
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Retrieve File Stream failed."+ e1.getMessage());
				}
				
			}while(true);
		}
		finally
		{
			ftplock.unlock();
		}

	}
	
	public boolean rename(String from, String to)
	throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					return ftpsclient.rename(PathEncodingUtil.encode(from),
							PathEncodingUtil.encode(to));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Retrieve File Stream failed."+ ex.getMessage());
					}
				}
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Retrieve File Stream failed."+ e1.getMessage());
				}
				
			}while(true);
		}
		finally
		{
			ftplock.unlock();
		}

	}
	
	public void setFtpVersion(int version)
	{
		ftpversion = version;
	}


	public boolean setRestartOffset(long position) throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();
			
			do
			{
				try
				{
					// Only records the offset for the next retrieve or store command; nothing is
					// sent to the server here.
					ftpsclient.setRestartOffset(position);
					return true;
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Set restart file offset position failed."+ ex.getMessage());
					}
				}
				
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Set restart file offset position failed."+ e1.getMessage());
				}
				
			}
			while(true);
		}
		finally
		{
			ftplock.unlock();	
		}
	}

	public OutputStream storeFileStream(String remote)
			throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					return ftpsclient.storeFileStream(PathEncodingUtil.encode(remote));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException("Store File Stream failed."+ ex.getMessage());
					}
				}
				
				try {
					tryKeepAlive();
				} catch (Exception e1) {
					throw new SccFtpClientException("Store File Stream failed."+ e1.getMessage());
				}
				
			}
			while(true);
		}
		finally
		{
			ftplock.unlock();
		}
	}
	
	public OutputStream storeUniqueFileStream(String remote)
			throws SccFtpClientException {

		try
		{
			int errorCount = 0;
			ftplock.lock();
			
			checkLogout();

			do
			{
				try
				{
					return ftpsclient.storeUniqueFileStream(PathEncodingUtil.encode(remote));
				}
				catch(Exception ex)
				{
					if(errorCount++>1){
						throw new SccFtpClientException(ex.getMessage());
					}
					
					// Here tryKeepAlive runs inside the catch, which gives the same three-attempt
					// count as the other methods.
					try {
						tryKeepAlive();
					} catch (Exception e1) {
						throw new SccFtpClientException(ex.getMessage());
					}
				}
				
			}
			while(true);
		}
		finally
		{
			ftplock.unlock();
		}
	}

	public void tryKeepAlive() throws FtpClientPoolException
	{
		// tryLock succeeds at once when the calling thread already holds the lock, as callers in
		// this class do. If another thread holds it, the check is skipped and the method returns
		// without error.
		if(ftplock.tryLock())
		{
			try
			{
				if(!ftpsclient.isConnected())
				{
					connectAndLogin();
				}
				else
				{
					if(!ftpsclient.sendNoOp())
					{
						// A NOOP without a positive reply is handled like a lost connection and
						// goes to the catch, which reconnects.
						throw new Exception();
					}
				}
				
				AppletProviderFasade.out("tryKeepAlivet..success");
			}
			catch(Exception ex)
			{
				AppletProviderFasade.err("lose coonection,try to connect..");
				// A failure here leaves as FtpClientPoolException, which the retry loops turn into
				// SccFtpClientException.
				connectAndLogin();
				AppletProviderFasade.err("lose coonection,try to connect..success");
			}
			finally
			{
				ftplock.unlock();
			}
		}
	}
	//根据给出的服务器名与服务器Ip 连接并登陆
	private void connectAndLogin() throws FtpClientPoolException {

		AppletProviderFasade.err("try to connect...connectAndLogin");
		try {
			ftplock.lock();

			if (ftpsclient == null) {
				// Created once; later reconnects configure and reconnect this same object.
				ftpsclient = new FTPSClient("TLS");
			}
			ftpsclient.setTrustManager(null);
			ftpsclient.setEndpointCheckingEnabled(true);
			ftpsclient.setControlEncoding("GBK");
			ftpsclient.connect(server.getRemoteServerIp(), server
					.getRemoteServerPort());
				// PBSZ 0 and PROT P follow the connect so the data channel is encrypted too; they
				// must come before any transfer.
				ftpsclient.execPBSZ(0);        // Set protection buffer size
				ftpsclient.execPROT("P");     // Set data channel protection to private
			int reply;

			// This is the reply to the last command sent, PROT.
			reply = ftpsclient.getReplyCode();

			if (!FTPReply.isPositiveCompletion(reply)) {

				throw new FtpClientPoolException(
						"Ftp client Pool can't connect.");
			}
			if (!ftpsclient.login(server.getUserName(), server.getPassword())) {

				throw new FtpClientPoolException("Ftp client Pool can't login.");
			}
			if (AppletProviderFasade.ifDebug()) {
				ftpsclient.addProtocolCommandListener(new PrintCommandListener(
						new PrintWriter(System.out)));
			}
			// In seconds; during transfers commons-net sends NOOP on the control channel at this
			// interval.
			ftpsclient.setControlKeepAliveTimeout(300);
			ftpsclient.setRemoteVerificationEnabled(false);
			// Passive mode and binary type are set again on every reconnect because they belong to
			// the session.
			ftpsclient.enterLocalPassiveMode();
			ftpsclient.setFileType(FTPSClient.BINARY_FILE_TYPE);

			AppletProviderFasade.err("try to connect..success");

		} catch (Exception ex) {
			
			ex.printStackTrace();
			// Every failure, including the pool exceptions thrown above, is rethrown as a new
			// FtpClientPoolException carrying only the message.
			throw new FtpClientPoolException(ex.getMessage());
		}
		finally {
			ftplock.unlock();
		}
	}

	public boolean resetCompressionLevel(int level) {

		return false;
	}

	public int getCompressionLevel() {

		return 0;
	}

	@Override
	public boolean isConnected() {
		
		return ftpsclient.isConnected();
	}
}
