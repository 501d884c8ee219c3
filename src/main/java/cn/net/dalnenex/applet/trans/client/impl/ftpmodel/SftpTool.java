/*
 * Provides an SFTP client over JSch for a client pool, exposing FTP-style operations on one SSH
 * session and one sftp channel: change directory, list, delete, make and remove directories,
 * rename, and stream get and put. connect only records host and port, and login opens the session
 * and channel. After that, each operation takes the reentrant lock, checks the logged-out flag and
 * runs the ChannelSftp call on a path passed through PathEncodingUtil.encode; on failure it calls
 * tryKeepAlive and retries a fixed number of times. tryKeepAlive probes the channel and rebuilds
 * it through connectAndLogin from the FtpServerInfo credentials, and also reconnects when the
 * compression level set by resetCompressionLevel differs from the session's. logout and disconnect
 * only mark the client logged out and hand it to the pool, while logoutReally closes the channel
 * and session.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.PathEncodingUtil;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 实现了SFTP 的FTP 客户端工具
 * 
 * 
 */
public class SftpTool implements ClientPoolUseInterface
{
    /**
     * The sftp view of channel: once login or connectAndLogin has connected it, both fields point
     * at the same object, and logoutReally sets both to null.
     */
    private ChannelSftp csftp;

    /**
     * Raw channel opened on session; logoutReally disconnects it on its own after closing csftp.
     */
    private Channel channel;

    /**
     * 锁对象
     * 
     */
    private ReentrantLock ftplock = new ReentrantLock();

    /**
     * ftp 服务器版本
     * 
     */
    private int ftpversion;

    /**
     * When false, listFiles drops every entry whose name starts with a dot, including . and ..;
     * connectAndLogin resets it to false on every reconnect, and no shown code sets it to true.
     */
    private boolean isListHiddenFiles = false;

    /**
     * 是否已经登出FTP服务器
     * 
     */
    private boolean isLogout = true;

    /**
     * Created fresh by each login call, and by connectAndLogin only when null; logoutReally keeps
     * it, so a reconnect reuses its known_hosts setting.
     */
    private JSch jsch;

    /**
     * OpenSSH known_hosts file that server host keys are checked against and added to
     * 
     */
    private static final String KNOWN_HOSTS = "~/.ssh/known_hosts";

    /**
     * 登录用户名
     * 
     */
    private String loginUser;

    /**
     * 登录密码
     * 
     */
    private String passwd;

    /**
     * ftp 客户端池
     * 
     */
    private FtpClientPool pool;

    /**
     * ftp 端口号
     * 
     */
    private int port;

    /**
     * 文件传输偏移
     * 
     */
    private long position = 0;
    /**
     * ftp server IP
     * 
     */
    private String remoteServer;

    /**
     * 压缩级别：小于等于0 不压缩，大于0 压缩
     * 
     */
    private int compressionLevel = 0;

    /**
     * FTP 线程池服务器信息
     * 
     */
    private FtpServerInfo server;

    /**
     * sftp session
     * 
     */
    private Session session;

    /**
     * 用户信息类实例
     * 
     */
    private MyUserInfo ui;

    /**
     * Only stores the pool and server info; no connection is made until login, or a keepalive that
     * calls connectAndLogin, which takes user, host, port and password from server.
     */
    public SftpTool(FtpClientPool pool, FtpServerInfo server)
    {
        this.server = server;
        this.pool = pool;
    }

    /**
     * 激活ftp 客户端连接信息
     * 
     * @throws FtpClientPoolException
     */
    public void activeFtpClient() throws FtpClientPoolException
    {
        try
        {
            this.ftplock.lock();
            // Probes the channel, or builds one if there is none yet, under the lock.
            tryKeepAlive();
        }
        finally
        {
            this.ftplock.unlock();
        }
        // Reached only when tryKeepAlive returned normally, so a failed reconnect leaves isLogout
        // true; the write happens after the lock is released.
        this.isLogout = false;
    }

    /**
     * 检查是否登出
     * 
     * @throws SccFtpClientException
     */
    public void checkLogout() throws SccFtpClientException
    {
        try
        {
            this.ftplock.lock();
            // Every remote operation calls this while already holding ftplock; the lock is
            // reentrant, so the nested lock here only raises its hold count.
            if (this.isLogout)
            {
                throw new SccFtpClientException("Client don't login.");
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#connect(java.lang.String,
     *      int)
     */

    public boolean connect(String server, int port) throws SccFtpClientException
    {
        // Records the target only and always returns true; login opens the network connection, and
        // connectAndLogin later overwrites both values from server info.
        this.remoteServer = server;
        this.port = port;
        return true;
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#cwd(java.lang.String)
     */
    public boolean cwd(String directory) throws SccFtpClientException
    {
        try
        {
            this.ftplock.lock();
            checkLogout();
            // Unlike the other operations, cwd allows four attempts: the check passes for
            // errorCount 0, 1 and 2 and throws when it reaches 3.
            int errorCount = 0;
            while (true)
            {
                try
                {
                    SftpATTRS attr = null;
                    try
                    {
                        long starttime = System.currentTimeMillis();
                        attr = this.csftp.stat(PathEncodingUtil.encode(directory));
                        AppletProviderFasade.out("cwd " + (System.currentTimeMillis() - starttime));
                    }
                    catch (Exception se)
                    {
                        // A stat failure on a live channel is answered with false and no retry; on
                        // a dead channel the exception goes to the outer catch, which reconnects
                        // and tries again.
                        if (! this.csftp.isConnected())
                        {
                            throw se;
                        }
                        return false;
                    }

                    // Only a directory is entered; a plain file yields false and leaves the
                    // working directory unchanged.
                    if (attr.isDir())
                    {
                        this.csftp.cd(PathEncodingUtil.encode(directory));
                        return true;
                    }

                    return false;
                }
                catch (Exception e)
                {
                    if (errorCount++ > 2)
                    {
                        throw new SccFtpClientException("Change working directory failed." + e.getMessage());
                    }

                    try
                    {
                        // If reconnecting fails, the operation ends at once with the keepalive
                        // error instead of using up its remaining attempts.
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Change working directory failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }

    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#deleteFile(java.lang.String)
     */
    public boolean deleteFile(String pathname) throws SccFtpClientException
    {
        try
        {
            // Three attempts in all: failures at errorCount 0 and 1 reconnect and retry, and the
            // third failure throws; listFiles, makeDirectory, removeDirectory, retrieveFileStream,
            // rename and storeFileStream count the same way.
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            while (true)
            {
                try
                {
                    // Any failure here, whether the server refuses or the connection is gone, goes
                    // through keepalive and retry before it surfaces.
                    this.csftp.rm(PathEncodingUtil.encode(pathname));
                    return true;
                }
                catch (Exception e)
                {
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("Delete file failed." + e.getMessage());
                    }
                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Delete file failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#disconnect()
     */
    public void disconnect()
    {

        try
        {
            this.ftplock.lock();
            // Only marks the client logged out and passes false to the pool; the channel and
            // session stay open, and later operations fail in checkLogout until activeFtpClient or
            // login clears the flag.
            this.isLogout = true;
            this.pool.removeFtpClient(this, false);
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#finishTransferingPending()
     */
    public boolean finishTransferingPending() throws SccFtpClientException
    {
        // No completion step is performed; always returns true.
        return true;
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#getFtpVersion()
     */
    public int getFtpVersion()
    {
        // Returns whatever setFtpVersion stored; nothing else in this class reads it.
        return this.ftpversion;
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#listFiles(java.lang.String)
     */
    public ServerFile[] listFiles(String pathname) throws SccFtpClientException
    {
        try
        {
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            // Timed once before the loop, so the logged duration includes any reconnects and
            // retries.
            long starttime = System.currentTimeMillis();
            while (true)
            {
                try
                {
                    List<ServerFile> fileList = null;
                    String pathNameEncoded = PathEncodingUtil.encode(pathname);
                    AppletProviderFasade.out("listFiles:" + pathname);
                    Vector entries = null;
                    try
                    {
                        entries = this.csftp.ls(pathNameEncoded);
                    }
                    catch (Exception e)
                    {
                        // As in cwd, a failure on a live channel returns an empty array; a dead
                        // channel is rethrown to the retry handler.
                        if (! this.csftp.isConnected())
                        {
                            throw e;
                        }
                        return new ServerFile[0];
                    }
                    fileList = new ArrayList<ServerFile>(entries.size());
                    if (entries != null)
                    {
                        for (int ii = 0; ii < entries.size(); ii++)
                        {
                            Object obj = entries.elementAt(ii);
                            if (obj instanceof ChannelSftp.LsEntry)
                            {
                                ChannelSftp.LsEntry lsEntry = (ChannelSftp.LsEntry) obj;
                                String fileName = lsEntry.getFilename();
                                // With hidden listing off this also skips . and .., so the DOTTYPE
                                // branch below is reached only when isListHiddenFiles is true.
                                if (! this.isListHiddenFiles && fileName.startsWith("."))
                                {
                                    continue;
                                }
                                SftpATTRS attrs = lsEntry.getAttrs();
                                ServerFile sf = new ServerFile();
                                // Names are decoded from the server encoding first, so the dot
                                // checks, filePath and the single-entry test all use decoded
                                // names.
                                sf.setFileName(PathEncodingUtil.decode(fileName));
                                sf.setFileSize(attrs.getSize());
                                if (! ".".equals(sf.getFileName()) && ! "..".equals(sf.getFileName()))
                                {
                                    if (attrs.isDir())
                                    {
                                        sf.setFileType(FileType.DIRECTORYTYPE);
                                    }
                                    else if (attrs.isLink())
                                    {
                                        sf.setFileType(FileType.LINKTYPE);
                                    }
                                    else
                                    {
                                        sf.setFileType(FileType.FILETYPE);
                                    }
                                }
                                else
                                {
                                    sf.setFileType(FileType.DOTTYPE);
                                }
                                // posix.permissions
                                sf.setPermission(attrs.getPermissionsString());
                                sf.setAbsoulteInfo(lsEntry.getLongname());
                                // Joins the caller's pathname as given with the decoded name:
                                // pathname /data and entry a.txt give /data/a.txt.
                                sf.setFilePath(pathname + "/" + sf.getFileName());

                                // SftpATTRS gives modification time in seconds, so it is
                                // multiplied by 1000 for Date: an mtime of 60 becomes 60000 ms,
                                // formatted in the JVM's default time zone.
                                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                sf.setModifiedTime(s.format(new Date(Long.valueOf(attrs.getMTime()).longValue() * 1000)));
                                fileList.add(sf);

                            }
                        }
                        // 单个条目且路径以其名结尾时，若路径本身是文件则使用完整路径
                        if (fileList != null && fileList.size() == 1
                                && pathname.endsWith(fileList.get(0).getFileName()))
                        {
                            // ls on a file returns one entry named after it: for /a/b.txt the
                            // entry b.txt first gets /a/b.txt/b.txt, and this stat, seeing a
                            // non-directory, resets it to /a/b.txt; a directory /a/x holding only
                            // x stats as a directory and keeps /a/x/x.
                            SftpATTRS attr = this.csftp.stat(pathNameEncoded);
                            if (! attr.isDir())
                            {
                                fileList.get(0).setFilePath(pathname);
                            }
                        }
                    }
                    AppletProviderFasade.out("listFiles " + (System.currentTimeMillis() - starttime));
                    return fileList.toArray(new ServerFile[fileList.size()]);
                }
                catch (Exception e)
                {
                    // Each failed attempt prints its stack trace before the retry count is
                    // checked.
                    e.printStackTrace();
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("List files failed." + e.getMessage());
                    }
                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("List files failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#login(java.lang.String,
     *      java.lang.String)
     */
    public boolean login(String user, String password) throws SccFtpClientException
    {
        // These credentials serve this call only; connectAndLogin reads user and password from
        // server instead. A new JSch is created on every call.
        this.loginUser = user;
        this.passwd = password;
        this.jsch = new JSch();
        long starttime = System.currentTimeMillis();
        try
        {
            this.ftplock.lock();

            this.jsch.setKnownHosts(KNOWN_HOSTS);
            // Uses the host and port recorded by connect; if connect was never called, the fields
            // still hold their defaults.
            this.session = this.jsch.getSession(this.loginUser, this.remoteServer, this.port);
            // This MyUserInfo is a local, so the ui field stays null and connectAndLogin later
            // builds its own.
            final MyUserInfo ui = new MyUserInfo();
            ui.setPassword(this.passwd);
            this.session.setUserInfo(ui);

            // Unlike connectAndLogin, no compression settings are applied before connecting here.
            this.session.connect();
            this.channel = this.session.openChannel("sftp");

            this.channel.connect();
            this.csftp = (ChannelSftp) this.channel;
            // Set only after the channel connects; a JSchException leaves isLogout unchanged and
            // is rethrown as SccFtpClientException.
            this.isLogout = false;
            AppletProviderFasade.out("login " + (System.currentTimeMillis() - starttime));
        }
        catch (JSchException e)
        {
            throw new SccFtpClientException("Client login failed." + e.getMessage());
        }
        finally
        {
            this.ftplock.unlock();
        }
        return true;
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#logout()
     */
    public boolean logout()
    {
        try
        {
            this.ftplock.lock();
            // Same as disconnect except that it passes true to the pool; the connection itself
            // stays open.
            this.isLogout = true;

            this.pool.removeFtpClient(this, true);
        }
        finally
        {
            this.ftplock.unlock();
        }
        return true;
    }

    /**
     * Tears down in order: sftp exit and disconnect, then channel, then session. It then clears
     * the references so connectAndLogin builds a new session and MyUserInfo; tryKeepAlive calls it
     * to apply a changed compression level.
     */
    public void logoutReally()
    {
        try
        {
            this.ftplock.lock();
            this.isLogout = true;
            // If csftp is already null, as after an earlier call, the NullPointerException is
            // caught below and the method returns with nothing changed.
            if (this.csftp.isConnected())
            {
                this.csftp.exit();
                this.csftp.disconnect();
            }
            if (this.channel.isConnected())
            {
                this.channel.disconnect();
            }
            if (this.session.isConnected())
            {
                this.session.disconnect();
            }
            this.session = null;
            this.csftp = null;
            this.channel = null;
            this.ui = null;
        }
        catch (Exception e)
        {
            return;
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#makeDirectory(java.lang.String)
     */
    public boolean makeDirectory(String pathname) throws SccFtpClientException
    {
        try
        {
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            while (true)
            {
                try
                {
                    long starttime = System.currentTimeMillis();
                    // Any failure, from the server or the connection, is retried through keepalive
                    // until the three attempts are spent.
                    this.csftp.mkdir(PathEncodingUtil.encode(pathname));
                    AppletProviderFasade.out("makeDirectory " + (System.currentTimeMillis() - starttime));
                    return true;
                }
                catch (Exception e)
                {
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("Make directory failed." + e.getMessage());
                    }

                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Make directory failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#removeDirectory(java.lang.String)
     */
    public boolean removeDirectory(String pathname) throws SccFtpClientException
    {
        try
        {
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            while (true)
            {
                try
                {
                    // A refusal by the server is retried like a connection error, so it costs
                    // three attempts before the exception.
                    this.csftp.rmdir(PathEncodingUtil.encode(pathname));
                    return true;
                }
                catch (Exception e)
                {
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("Remove directory failed." + e.getMessage());
                    }
                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Remove directory failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#retrieveFileStream(java.lang.String)
     */
    public InputStream retrieveFileStream(String remote) throws SccFtpClientException
    {
        try
        {
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            while (true)
            {
                try
                {
                    // Skips the first position bytes of the remote file, taken from the last
                    // setRestartOffset call, and passes no progress monitor; the stream is read
                    // after this method has released ftplock.
                    return this.csftp.get(PathEncodingUtil.encode(remote), null, this.position);
                }
                catch (Exception e)
                {
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("Retrieve File Stream failed." + e.getMessage());
                    }
                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Retrieve File Stream failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#rename(java.lang.String,
     *      java.lang.String)
     */
    public boolean rename(String from, String to) throws SccFtpClientException
    {
        try
        {
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            while (true)
            {
                try
                {
                    // Both paths are encoded separately with PathEncodingUtil.encode before they
                    // reach the server.
                    this.csftp.rename(PathEncodingUtil.encode(from), PathEncodingUtil.encode(to));
                    return true;
                }
                catch (Exception e)
                {
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("Retrieve File Stream failed." + e.getMessage());
                    }
                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Retrieve File Stream failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#setFtpVersion(int)
     */
    public void setFtpVersion(int version)
    {
        this.ftpversion = version;
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#setRestartOffset(long)
     */
    public boolean setRestartOffset(long position) throws SccFtpClientException
    {
        try
        {
            this.ftplock.lock();
            // The offset is kept until changed, and every later retrieveFileStream starts at it,
            // so a full download needs it set back to 0.
            this.position = position;
        }
        finally
        {
            this.ftplock.unlock();
        }
        return true;
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#storeFileStream(java.lang.String)
     */
    public OutputStream storeFileStream(String remote) throws SccFtpClientException
    {
        try
        {
            int errorCount = 0;
            this.ftplock.lock();
            checkLogout();
            while (true)
            {
                try
                {
                    // RESUME mode makes ChannelSftp continue from the remote file's current size,
                    // so an existing file is appended to, not overwritten; the returned stream is
                    // written after ftplock is released.
                    return this.csftp.put(PathEncodingUtil.encode(remote), ChannelSftp.RESUME);
                }
                catch (Exception e)
                {
                    if (errorCount++ > 1)
                    {
                        throw new SccFtpClientException("Store File Stream failed." + e.getMessage());
                    }
                    try
                    {
                        tryKeepAlive();
                    }
                    catch (Exception e1)
                    {
                        throw new SccFtpClientException("Store File Stream failed." + e1.getMessage());
                    }
                }
            }
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    /**
     * @see cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPoolUseInterface#tryKeepAlive()
     */
    public void tryKeepAlive() throws FtpClientPoolException
    {
        // tryLock succeeds for the thread that already holds ftplock, as every retrying operation
        // does; if another thread holds the lock, this returns at once without checking anything.
        if (!this.ftplock.tryLock())
        {
            return;
        }
        try
        {
            // A null csftp, before any login or after logoutReally, throws NullPointerException
            // here and reaches the catch, which reconnects.
            if (! this.csftp.isConnected())
            {
                this.connectAndLogin();
            }
            else
            {
                // /channel keepalive
                String path = this.csftp.getHome();
                // A stat of the home directory is a server round trip; it fails on a dead channel
                // and sends control to the catch.
                this.csftp.stat(path);
                // initCompressionLevel writes compression_level into the session config; if
                // resetCompressionLevel has since changed the field, say 6 against a config of 0,
                // the session is torn down and rebuilt so the new level applies.
                if (!String.valueOf(this.compressionLevel).equals(session.getConfig("compression_level")))
                {
                    logoutReally();
                    connectAndLogin();
                }
                AppletProviderFasade.out("tryKeepAlivet..success");
            }
        }
        catch (Exception e)
        {
            AppletProviderFasade.err("lose coonection,try to connect..");
            // Any probe failure reconnects; if connectAndLogin throws, its FtpClientPoolException
            // leaves the method after the finally releases the lock, and the success message is
            // skipped.
            connectAndLogin();
            AppletProviderFasade.err("lose coonection,try to connect..success");

        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    private void connectAndLogin() throws FtpClientPoolException
    {
        // Credentials always come from server, overwriting anything set by connect or login.
        this.loginUser = this.server.getUserName();
        this.remoteServer = this.server.getRemoteServerIp();
        this.port = this.server.getRemoteServerPort();
        this.passwd = this.server.getPassword();
        AppletProviderFasade.err("try to connect...connectAndLogin");
        long starttime = System.currentTimeMillis();
        try
        {
            this.ftplock.lock();
            // Each object is built only when missing: after logoutReally a new session and
            // MyUserInfo are made while jsch is reused, and a still-connected session is kept,
            // with only a new channel opened.
            if (this.jsch == null)
            {
                this.jsch = new JSch();
                this.jsch.setKnownHosts(KNOWN_HOSTS);
            }
            if (this.session == null)
            {
                this.session = this.jsch.getSession(this.loginUser, this.remoteServer, this.port);
            }
            if (this.ui == null)
            {
                this.ui = new MyUserInfo();
                this.ui.setPassword(this.passwd);
            }
            this.session.setUserInfo(this.ui);

            if (! this.session.isConnected())
            {
                // Compression is configured only for a session not yet connected, and before
                // connect, so the settings are in place when the session negotiates.
                initCompressionLevel();
                this.session.connect();
            }

            this.channel = this.session.openChannel("sftp");

            this.channel.connect();
            // Every reconnect turns hidden-file listing off.
            this.setListHiddenFiles(false);
            this.csftp = (ChannelSftp) this.channel;
            AppletProviderFasade.out("try to connect..success, time elapse" + (System.currentTimeMillis() - starttime));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any failure, such as a refused host key or a wrong password, becomes the same
            // FtpClientPoolException; the cause is only printed.
            throw new FtpClientPoolException("Ftp client Pool can't login.");
        }
        finally
        {
            this.ftplock.unlock();
        }
    }

    private void setListHiddenFiles(boolean isListHiddenFiles)
    {
        this.isListHiddenFiles = isListHiddenFiles;
    }

    /**
     * Hands the stored password to JSch for both password and keyboard-interactive authentication,
     * and answers host key prompts.
     */
    public class MyUserInfo implements UserInfo, UIKeyboardInteractive
    {
        private String passwd;

        public String getPassphrase()
        {
            // No key passphrase is supplied.
            return null;
        }

        public String getPassword()
        {
            return this.passwd;
        }

        public String[] promptKeyboardInteractive(String destination,
                String name,
                String instruction,
                String[] prompt,
                boolean[] echo)
        {
            // Answers every prompt with the password, whatever it asks; an empty prompt array
            // gives an empty response.
            String[] response = new String[prompt.length];
            for (int i = 0; i < prompt.length; i++ )
            {
                response[i] = this.passwd;
            }
            return response;
        }

        public boolean promptPassphrase(String message)
        {
            return true;
        }

        public boolean promptPassword(String message)
        {
            // Returning true lets JSch go on and read the password through getPassword.
            return true;
        }

        /**
         * A host not yet in known_hosts is accepted and added to it; a host key other than the one
         * known_hosts holds for that host is refused.
         */
        public boolean promptYesNo(String str)
        {
            // A plain substring test on the prompt text; any other yes/no question is answered
            // yes.
            return str.indexOf("REMOTE HOST IDENTIFICATION HAS CHANGED") == -1;
        }

        public void setPassword(String passwd)
        {
            this.passwd = passwd;
        }

        public void showMessage(String message)
        {
            // Messages from the server or JSch go to the applet output log.
            AppletProviderFasade.out(message);
        }
    }

    private void initCompressionLevel()
    {
        try
        {
            // A level of zero or below offers no compression either way; compression_level is
            // stored as text in both branches so tryKeepAlive can compare it with the field.
            if (this.compressionLevel <= 0)
            {
                this.session.setConfig("compression.s2c", "none");
                this.session.setConfig("compression.c2s", "none");
                this.session.setConfig("compression_level", String.valueOf(this.compressionLevel));
            }
            else
            {
                this.session.setConfig("compression.s2c", "zlib@openssh.com,zlib,none");
                this.session.setConfig("compression.c2s", "zlib@openssh.com,zlib,none");
                this.session.setConfig("compression_level", String.valueOf(this.compressionLevel));
                AppletProviderFasade.out("session compression level:" + this.compressionLevel);
            }
        }
        catch (Exception e)
        {
            // Errors are only logged; the session then connects with whatever settings were
            // already applied.
            AppletProviderFasade.err("resetCompressionLevel exception: " + e.getMessage());
        }
    }

    public boolean resetCompressionLevel(int level)
    {
        // Only stores the level; it applies once tryKeepAlive finds the session's
        // compression_level differs and reconnects, or when connectAndLogin connects a new
        // session.
        this.compressionLevel = level;
        return true;
    }

    public int getCompressionLevel()
    {
        return this.compressionLevel;
    }

    public boolean isConnected()
    {
        // Reads the channel without taking the lock; csftp must be non-null, so this needs a login
        // with no logoutReally since.
        return this.csftp.isConnected();
    }

}
