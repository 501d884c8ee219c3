/*
 * Integer codes carried by FtpException, grouped by leading digit: 1xxx connection and login, 2xxx
 * input and path checks, 3xxx transfer and file creation.
 */
package cn.net.dalnenex.applet.trans.client.ex;

public class FtpErrorCode {

	public static final int REMOTE_FILE_NOT_EXIST = 2001;
	
	public static final int ILLEGAL_INPUT_ERROR = 2002;
	
	public static final int LOCAL_FILE_NOT_EXIST = 2003;
	
	public static final int MAKE_REMOTE_DIR_ERROR = 2004;
	
	public static final int REMOTE_FOLDER_NOT_EXIST = 2005;
	
	public static final int FTP_TIMEOUT = 1001;

	public static final int FTP_CONNECTION_REFUSAL = 1004;
	
	public static final int FTP_LOGIN_FAILED = 1005;
	
	public static final int FTP_CONNECTION_UNSUCCESS = 1006;
	
	public static final int DOWNLOAD_FILE_UNSUCCESS = 3001;

	public static final int UPLOAD_FILE_UNSUCCESS = 3002;
	
	/**
	 * Has the same value as UPLOAD_FILE_UNSUCCESS, so the code 3002 alone does not tell the two
	 * apart.
	 */
	public static final int FTP_FILE_UNSUCCESS = 3002;
	
	public static final int CANNOT_CREATE_FILE = 3003;
}
