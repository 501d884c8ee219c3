/*
 * Declares what a page script or host may call on the transfer applet: setting, finishing and
 * clearing parameters, starting or directly running transfers, querying a task's progress,
 * removing loaded scripts and reading the version.
 */
package cn.net.dalnenex.applet.ftp.client;

public interface AppletInvokeInterface {
	public void setParameter(String key, String value) throws Exception;

	public void finishSetParameter() throws Exception;

	public void clearParameters();

	public boolean startTransfer();

	/**
	 * 销毁初始化时装载在适配页面或服务器上的js
	 */
	public void destroyjs();
	/**
	 * 提供由JS页面查询任务的传输进度
	 */
	public String getTaskPercentage(String serverName,String type,String files,String targetPath);
	/**
	 * 提供由JS调用外部自动传输的方法
	 */
	public void directTransfer(String type,String localFilePath,String remoteFilePath); 
	
	
	/**
	 * get version of applet
	 */
	public String getVersion();
}
