package cn.net.dalnenex.applet.trans.client.ex;

/**
 * Ftp client pool exception.
 * 描述:
 *      ftp客户端池管理时有可能发生的异常
 *      1.客户端池的连接错误<br>
 *      2.客户端池的登陆错误
 *
 */
public class FtpClientPoolException extends Exception {
	/** Serial version UID */
	private static final long serialVersionUID = 8871370921002946159L;
	
    /** Couldn't connect */
    public static final String CONNECTFAILED = "Ftp client Pool can't connect.";
    
    /** Couldn't login */
    public static final String LOGINFAILED = "Ftp client Pool can't login.";
    
    /** Default constructor. */
    public FtpClientPoolException() {
		// The no-argument form leaves the message null. The constants above supply text for the
		// connect and login failures.
		super();
	}

    /**
     * 带异常消息的构造函数
     * @param msg 异常消息
     */
	public FtpClientPoolException(String msg) {
		super(msg);
	}
}
