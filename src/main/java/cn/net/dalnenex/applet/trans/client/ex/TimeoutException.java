package cn.net.dalnenex.applet.trans.client.ex;

/**
 * 传输超时异常<br>
 * 主要出现在FTP传送出现<b>连接超时</b>情况
 *
 */
public class TimeoutException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 */
	public TimeoutException() {
	}

	/**
	 * 构造函数
	 * @param msg 异常消息
	 */
	public TimeoutException(String msg) {
		// executionTransfer catches this, marks the bean timed out and disconnects.
		super(msg);
	}
}
