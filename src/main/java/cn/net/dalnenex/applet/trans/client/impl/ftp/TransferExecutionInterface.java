/*
 * Declares the single method that runs a complete transfer.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftp;

public interface TransferExecutionInterface {
	/**
	 * 核心运算方法
	 */
	void executionTransfer();
}
