package cn.net.dalnenex.applet.trans.client;

import java.util.List;

import javax.swing.JApplet;

/**
 * 用于上传目录文件
 * 
 */
public interface TransferClient { 

	/**
	 * 使用上传服务将指定文件上传到远程ftp服务器 
	 * @param serverName 服务器注册名
	 * @param localPath 本地文件路径（全体）
	 * @param remotePath 远程目录
	 *
	 */
	public void upload(String serverName, List<String> localPath, String remotePath, JApplet applet) throws Exception;

	/**
	 * 使用下载服务将指定文件从远程ftp服务器下载
	 * @param serverName 服务器注册名
	 * @param remotePath 文件远程路径（完整）
	 * @param localPath 本地保存路径
	 *
	 */
	public void download(String serverName, List<String> remotePath, String localPath, JApplet applet) throws Exception;
}
