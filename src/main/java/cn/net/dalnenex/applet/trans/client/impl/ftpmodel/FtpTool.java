/*
 * Wraps one Apache Commons Net FTPClient for a pool, with all state guarded by a single reentrant
 * lock. activeFtpClient clears the logged-out flag and makes sure a live, logged-in connection
 * exists. Each remote operation then takes the lock, rejects the call if the tool is logged out,
 * encodes paths through PathEncodingUtil and calls the client. When a call throws, the operation
 * runs tryKeepAlive, which reconnects through connectAndLogin if needed, and retries. logout hands
 * the tool back to the pool, while logoutReally and disconnect close the socket and set the flag
 * again.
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
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

final public class FtpTool implements ClientPoolUseInterface {
	private static final long serialVersionUID = 1146445008674943076L;
	/**
	 * Reentrant so that methods already holding it can call checkLogout, tryKeepAlive and
	 * connectAndLogin, which lock again, without blocking themselves.
	 */
	private ReentrantLock ftplock = new ReentrantLock();
	/**
	 * Null until connectAndLogin first runs; it is then reused across reconnects rather than
	 * replaced.
	 */
	private FTPClient ftpclient;
	private FtpClientPool pool;
	private int ftpversion;
	/**
	 * Starts true, so every guarded operation fails in checkLogout until activeFtpClient is
	 * called.
	 */
	private boolean isLogout = true;
	/**
	 * Connection settings read by connectAndLogin; when null, connecting always fails with
	 * FtpClientPoolException.
	 */
	private FtpServerInfo server;

	public FtpTool(FtpClientPool pool, FtpServerInfo server) {

		this.server = server;
		this.pool = pool;

	}

	@Override
	public void activeFtpClient() throws FtpClientPoolException {
		try{
			this.ftplock.lock();
			// The flag is cleared before connecting, so a failed keep-alive still leaves the tool
			// marked as logged in.
			isLogout = false;
		// On first use ftpclient is null, so isConnected inside tryKeepAlive throws a
		// NullPointerException; its catch then calls connectAndLogin, which creates the client.
		this.tryKeepAlive();
		}finally{
			ftplock.unlock();
		}
	}

	@Override
	public void checkLogout() throws SccFtpClientException {
		try {
			this.ftplock.lock();
			// Only the flag is checked, not the socket; a dropped connection is found later by the
			// retry loop.
			if (isLogout) {
				throw new SccFtpClientException("Client don't login.");
			}
		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public boolean connect(String server, int port)
			throws SccFtpClientException {
		return false;
	}

	@Override
	public boolean cwd(String directory) throws SccFtpClientException {
		try {
			this.ftplock.lock();
			checkLogout();
			int errorCount =0;
			// Retry loop shared by the remote operations: the first failure (errorCount 0) and the
			// second (errorCount 1) each run tryKeepAlive and try again, and the third (errorCount
			// 2, then 2>1) throws. That gives three attempts in all. A failure inside tryKeepAlive
			// ends the loop at once.
			while (true) {
				try {
					return ftpclient.changeWorkingDirectory(PathEncodingUtil
							.encode(directory));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Change working directory failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Change working directory failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public boolean deleteFile(String pathname)
			throws SccFtpClientException {

		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					return ftpclient.deleteFile(PathEncodingUtil.encode(pathname));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Delete file failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Delete file failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public void disconnect() {
		try {
			this.ftplock.lock();
			// The pool entry is dropped first, so the tool leaves the pool even if closing the
			// connection fails.
			pool.removeFtpClient(this,false);
			if (ftpclient.isConnected()) {
				try {
					// A failed QUIT is ignored so that the socket is still closed below.
					this.ftpclient.logout();
				} catch (Exception e) {
				}
				this.ftpclient.disconnect();
			}
		} catch (Exception e) {
		} finally {
			this.ftplock.unlock();
		}
		// Set after the lock is released, so another thread can briefly see the old value.
		isLogout=true;
	}

	@Override
	public boolean finishTransferingPending() throws SccFtpClientException {
		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					// Reads the final reply of a stream transfer; after retrieveFileStream or
					// storeFileStream, Commons Net needs this call once the stream is closed.
					return ftpclient.completePendingCommand();
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Finish transferring pending failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Finish transferring pending failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}
	@Override
	public int getFtpVersion(){
		return this.ftpversion;
	}

	@Override
	public ServerFile[] listFiles(String pathname) throws SccFtpClientException {
		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					String pathNameEncoded = PathEncodingUtil.encode(pathname);
					// A null result is turned into an exception inside the try, so it takes the
					// same retry path as a connection error.
					FTPFile[] ftpfiles = ftpclient.listFiles(pathNameEncoded);
					if (ftpfiles == null)
						throw new SccFtpClientException(new StringBuilder(
								"can't list ").append(pathname).toString());
					ServerFile[] files = new ServerFile[ftpfiles.length];
					for (int i = 0; i < ftpfiles.length; i++) {
						ServerFile file = new ServerFile();
						files[i] = file;
						file.setFileName(PathEncodingUtil.decode(ftpfiles[i]
								.getName()));
						file.setFileSize(ftpfiles[i].getSize());
						// Shifts the Commons Net type codes by one: FILE_TYPE 0 becomes 1,
						// DIRECTORY_TYPE 1 becomes 2, and symbolic link and unknown become 3 and
						// 4.
						file.setFileType(ftpfiles[i].getType() + 1);
						file.setGroup(ftpfiles[i].getGroup());
						file.setUser(ftpfiles[i].getUser());
						// Child path is the listed path plus "/" plus the decoded name; a null
						// pathname would give the text "null".
						file.setFilePath(new StringBuilder(String.valueOf(pathname))
								.append("/").append(file.getFileName())
								.toString());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						if (ftpfiles[i].getTimestamp() != null)
							file.setModifiedTime(sdf.format(ftpfiles[i]
									.getTimestamp().getTime()));
					}
					// a single entry named like the path itself: a plain file keeps the given path
					if (files.length == 1 && pathname.endsWith(files[0].getFileName())) {
						boolean isDir = ftpclient.changeWorkingDirectory(pathNameEncoded);
						if (!isDir)
							files[0].setFilePath(pathname);
					}

					return files;
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"List files failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"List files failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public boolean login(String user, String password)
			throws SccFtpClientException {
		return false;
	}

	@Override
	public boolean logout() {
		try {
			this.ftplock.lock();
			// Only returns the tool to the pool and sets the flag; the FTP session stays open for
			// the next activeFtpClient.
			pool.removeFtpClient(this,true);
			isLogout=true;
		} finally {
			this.ftplock.unlock();
		}
		return true;
		
	}

	@Override
	public void logoutReally() {
		try {
			this.ftplock.lock();
			// Closes the session without touching the pool, unlike disconnect, which also removes
			// the tool from the pool.
			if (ftpclient.isConnected()) {
				try {
					this.ftpclient.logout();
				} catch (Exception e) {
				}
				this.ftpclient.disconnect();
				AppletProviderFasade.out("ftp client forcefully logout");
			}
		} catch (Exception e) {
			// Any failure while closing is only logged; the tool is still marked as logged out
			// below.
			AppletProviderFasade.err("logout failed , discard success");
		} finally {
			this.ftplock.unlock();
		}
		isLogout=true;
		
	}

	@Override
	public boolean makeDirectory(String pathname) throws SccFtpClientException {
		try {
			int errorCount =0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					return ftpclient.makeDirectory(PathEncodingUtil.encode(pathname));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Make directory failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Make directory failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public boolean removeDirectory(String pathname)
			throws SccFtpClientException {

		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					return ftpclient.removeDirectory(PathEncodingUtil.encode(pathname));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Remove directory failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Remove directory failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}
		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public InputStream retrieveFileStream(String remote) throws SccFtpClientException {

		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					// The returned stream is read after this method has released the lock; the
					// caller must close it and then call finishTransferingPending before issuing
					// other commands.
					return ftpclient.retrieveFileStream(PathEncodingUtil
							.encode(remote));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Retrieve File Stream failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Retrieve File Stream failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public boolean rename(String from, String to)
			throws SccFtpClientException {
		try {
			int errorCount =0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
					return ftpclient.rename(PathEncodingUtil.encode(from), PathEncodingUtil
							.encode(to));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Retrieve File Stream failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Retrieve File Stream failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}

		} finally {
			this.ftplock.unlock();
		}
	}
	
	@Override
	public void setFtpVersion(int version){
		this.ftpversion =version;
	}
	@Override
	public boolean resetCompressionLevel(int level){
		return false;
	}
	@Override
	public int getCompressionLevel(){return 0;};
	@Override
	public boolean setRestartOffset(long position)
			throws SccFtpClientException {
		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
				 // Commons Net only records the offset here; it is sent as REST before the next
				 // retrieve or store, so this call should come right before that transfer.
				 ftpclient.setRestartOffset(position);
				 return true;
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Set restart file offset position failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Set restart file offset position failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}
		} finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public OutputStream storeFileStream(String remote) throws SccFtpClientException {
		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
				// As with retrieval, the caller writes and closes the returned stream and then
				// calls finishTransferingPending to read the server's final reply.
				return ftpclient.storeFileStream(PathEncodingUtil
						.encode(remote));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(new StringBuilder(
							"Store File Stream failed.").append(e.getMessage())
							.toString());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(new StringBuilder(
									"Store File Stream failed.").append(e1.getMessage())
									.toString());
						}
					}
				}
			}
		}finally {
			this.ftplock.unlock();
		}
	}
	/**
	 * STOU variant of storeFileStream. Its errors carry only the message of the failing call, and
	 * a failed keep-alive reports the first exception's message.
	 */
	public OutputStream storeUniqueFileStream(String remote) throws SccFtpClientException {
		try {
			int errorCount = 0;
			this.ftplock.lock();
			checkLogout();
			while (true) {
				try {
				return ftpclient.storeUniqueFileStream(PathEncodingUtil
						.encode(remote));
				} catch (Exception e) {
					if(errorCount++>1)
						throw new SccFtpClientException(e.getMessage());
					else{
						try{
							this.tryKeepAlive();
						}catch(Exception e1){
							throw new SccFtpClientException(e.getMessage());
						}
					}
				}
			}
		}finally {
			this.ftplock.unlock();
		}
	}

	@Override
	public void tryKeepAlive() throws FtpClientPoolException {
		// tryLock succeeds at once for a thread that already holds the lock, which covers every
		// caller here. If another thread holds it, the check is skipped and the method returns
		// without doing anything.
		if (ftplock.tryLock())
			try {
				if (!ftpclient.isConnected()) {
					connectAndLogin();
				} else if (!ftpclient.sendNoOp())
					throw new Exception();
				AppletProviderFasade.out("tryKeepAlivet..success");
			} catch (Exception ex) {
				AppletProviderFasade.out("lose connection,try to connect..");
				// If this reconnect fails, its FtpClientPoolException reaches the caller; the
				// retry loops turn it into SccFtpClientException.
				connectAndLogin();
				AppletProviderFasade
						.out("lose connection,try to connect..success");
				return;
			} finally {
				ftplock.unlock();
			}
		return;
	}

	private void connectAndLogin() throws FtpClientPoolException {
		long start = System.currentTimeMillis();
		AppletProviderFasade.err("try to connect...connectAndLogin ");

		try {
			this.ftplock.lock();
			if(this.ftpclient == null){
			ftpclient = new FTPClient();}
			// Set before connect so that commands and file names are sent in GBK from the first
			// exchange.
			ftpclient.setControlEncoding("GBK");
			if (server != null) {
				ftpclient.connect(server.getRemoteServerIp(), server
						.getRemoteServerPort());
				int reply = ftpclient.getReplyCode();
				// Login is tried only after a positive connect reply; a negative reply ends with
				// "can't connect".
				if (FTPReply.isPositiveCompletion(reply)) {
					if (ftpclient.login(server.getUserName(), server
							.getPassword())) {
						if(AppletProviderFasade.ifDebug())
							ftpclient.addProtocolCommandListener(new PrintCommandListener(new PrintWriter(System.out)));
						// Commons Net counts this in seconds: during long transfers it sends NOOPs
						// on the control connection every 300 seconds.
						ftpclient.setControlKeepAliveTimeout(300);
						// Lets the data connection come from a host other than the control host,
						// for servers behind NAT or proxies.
						ftpclient.setRemoteVerificationEnabled(false);
						// Passive mode and binary type are set after each login, because a
						// reconnect starts a new session.
						ftpclient.enterLocalPassiveMode();
						ftpclient.setFileType(FTP.BINARY_FILE_TYPE);
						AppletProviderFasade.err("try to connect..success ,time elapse "+(System.currentTimeMillis()-start));
					} else {
						throw new FtpClientPoolException(
								"Ftp client Pool can't login.");
					}
				} else {
					throw new FtpClientPoolException(
							"Ftp client Pool can't connect.");
				}
			} else
				throw new FtpClientPoolException(
						"Ftp client Pool can't connect.");

		} catch (Exception ex) {
			ex.printStackTrace();
			// Every failure, including the pool exceptions thrown above, is wrapped again so that
			// only its message is kept.
			throw new FtpClientPoolException(ex.getMessage());
		}finally{
			ftplock.unlock();
		}

	}

	@Override
	public boolean isConnected() {
		// Reports the socket state only, not the logged-in flag.
		return ftpclient.isConnected();
	}
}
