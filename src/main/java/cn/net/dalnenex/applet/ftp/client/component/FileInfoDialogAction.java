package cn.net.dalnenex.applet.ftp.client.component;

import java.util.List;

/**
 * 提供右键菜单被执行时候相应的动作
 * 
 *
 */
public interface FileInfoDialogAction {

	/**
	 * 获得文件未完成的列表,和文件传输状态
	 * 
	 * @return
	 */
	public List<String[]> getFileRecord();

	/**
	 * 删除不需要文件
	 * 
	 */
	public void removeFileRecord(List<String[]> removeList);

	/**
	 * 恢复文件传送
	 * 
	 */
	public void addFileTransfer(List<String[]> resumeList);
}
