package cn.net.dalnenex.applet.trans.client.ex;

/**
 * Ftp exception.
 * 描述:
 *      ftp可能发生的异常
 *      1.FTP连接超时<br>
 * 			2.远程文件不存在<br>
 *      3.非法的输入<br>
 * 			4.FTP连接被回绝<br>
 * 			5.文件上传失败<br>
 * 			6.文件下载失败
 *
 */
public class FtpException extends Exception {
	/** Serial version UID */
	private static final long serialVersionUID = -2248583594111230875L;
	/** Error code */
	private int errorCode;
	
	/**
	 * 包装原始异常的构造函数
	 * @param e 原始异常
	 * @param errorCode 错误码
	 */
    public FtpException(Exception e, int errorCode) {
		// The message becomes the cause's toString. For example, new Exception("error") gives
		// "java.lang.Exception: error".
		super(e);
		this.errorCode = errorCode;
	}
    
    /**
     * 异常的构造函数
     * @param errorCode 错误码
     * @param msg 错误信息
     */
    public FtpException(int errorCode,String msg) {
		super(msg);
		this.errorCode = errorCode;
	}
    
    /**
     * 仅带错误码的构造函数
     * @param errorCode 错误码
     */
    public FtpException(int errorCode) {
		// Leaves the message null.
		this.errorCode = errorCode;
	}
    
    /**
     * 获得错误码
     * @return 错误码
     */
    public int getErrorCode() {
		// Values come from the FtpErrorCode constants.
		return errorCode;
	}
}
