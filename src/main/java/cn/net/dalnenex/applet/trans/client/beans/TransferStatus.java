/*
 * Event codes for transfer tasks, mostly between 500 and 520, with 0 meaning all transfers. A
 * shared list marks which codes count as a failure.
 */
package cn.net.dalnenex.applet.trans.client.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 传输事件码
 * 
 */
public class TransferStatus implements Serializable {
	/**
	* 失败状态
	*/
	public static final List<Integer>  FAILD_STATUS_LIST = new ArrayList<Integer>();

	/**
	 * 所有传输
	 */
	public static final int ALL = 0;

	/**
	 * 暂停
	 */
	public static final int PAUSE = 501;

	/**
	 * 恢复传输
	 */
	public static final int RESUME = 502;

	/**
	 * 正在取消
	 */
	public static final int CANCELLING = 503;

	/**
	 * 传输中
	 */
	public static final int TRANSFERRING = 504;

	/**
	 * 完成
	 */
	public static final int COMPLETED = 505;

	/**
	 * 传输错误（失败）
	 */
	public static final int FAILED = 506;

	/**
	 * 重新传输
	 */
	public static final int RETRANSFER = 507;

	/**
	 * 未知状态
	 */
	public static final int UNKNOWN = 508;

	/**
	 * 取消失败
	 */
	public static final int CANCEL_FAILED = 509;

	/**
	 * 取消成功
	 */
	public static final int CANCELED = 510;

	/**
	 * 拒绝连接,错误的连接
	 */
	public static final int CONNECT_ERROR = 511;

	/**
	 * 连接建立失败,异常
	 */
	public static final int CONNECT_FAILED = 512;

	/**
	 * 连接建立超时
	 */
	public static final int CONNECT_TIMEOUT = 513;

	/**
	 * 等待
	 */
	public static final int WAITING = 500;

	/**
	 * 暂停中
	 */
	public static final int PAUSING = 514;
	
	/**
	 * 此类型任务不支持
	 */
	public static final int TASK_UNSUPPORT = 520;

	private static final long serialVersionUID = 7399833244114395929L;

	static {
		// Runs once when the class loads and fills the list with six codes. CANCEL_FAILED is not
		// among them. Since the elements are boxed Integers, contains(status) with an int compares
		// by value. For example, contains(CONNECT_TIMEOUT) is true and contains(CANCEL_FAILED) is
		// false.
		FAILD_STATUS_LIST.add(CONNECT_ERROR);
		FAILD_STATUS_LIST.add(CONNECT_FAILED);
		FAILD_STATUS_LIST.add(CONNECT_TIMEOUT);
		FAILD_STATUS_LIST.add(FAILED);
		FAILD_STATUS_LIST.add(TASK_UNSUPPORT);
		FAILD_STATUS_LIST.add(UNKNOWN);
	}

}
