package cn.net.dalnenex.applet.trans.client.ex;

/**
 * SCC FTP client exception.
 * 描述:
 *      FTP客户端问题导致流信息捕获
 *
 */
public class SccFtpClientException extends Exception {
	/** Serial version UID */
	private static final long serialVersionUID = -3330201938264638027L;
	
    /** Not login */
    public static final String NOTLOGIN = "Client don't login.";
    
    /** Login fail */
    public static final String LOGINFILED = "Client login failed.";
    
    /** Change working directory fail */
    public static final String CWDFAILED = "Change working directory failed.";
    
    /** List fail */
    public static final String LISTFAILED = "List files failed.";
    
    /** Delete file fail */
    public static final String DELETEFILEFAILED = "Delete file failed.";
	
    /** Remove directory fail */
    public static final String REMOVEDIRFAILED = "Remove directory failed.";
    
    /** Make directory fail */
    public static final String MAKEDIRFAILED = "Make directory failed.";
    
    /** Retrieve file stream error */
    public static final String RETRIEVEFILESTREAMFAILED = "Retrieve File Stream failed.";
    
    /** Store file stream error */
    public static final String STOREFILESTREAMFAILED = "Store File Stream failed.";
    
    /** Set restart file offset position error */
    public static final String SETRESTARTOFFSETFAILED = "Set restart file offset position failed.";
    
    /** Finish transferring pending error */
    public static final String FINISHPENDINGFAILED = "Finish transferring pending failed.";
    
    /**
     *  FTP客户端问题导致流信息捕获的构造函数
     *  @param msg 异常消息
     */
	public SccFtpClientException(String msg) {
		// This is the only constructor, so every instance has a message. The constants above are
		// fixed texts for each client step that can fail: login, listing, directory changes, file
		// streams, restart offsets and finishing a pending transfer. No cause is attached.
		super(msg);
	}
}
