/*
 * Thrown by AbstractTransferExecution.notifyCompressionLevelChange and caught in
 * executionTransfer, which restarts the transfer.
 */
package cn.net.dalnenex.applet.trans.client.ex;

/**
 * 提示在上传或者下载过程中,为了控制速率,而调整<b>压缩等级</b>,当重新调整了压缩等级之后,需要将已传输的数据重新发送
 *
 */
public class CompressionLevelException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * 构造函数
	 */
	public CompressionLevelException() {
	}

	/**
	 * 构造函数
	 * @param msg 异常消息
	 */
	public CompressionLevelException(String msg) {
		super(msg);
	}
}
