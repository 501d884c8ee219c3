/*
 * Gives access to the currently selected remote and local file panels.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

public interface AccessFilePanel
{
	public RemoteFilePanel getSelectedRemoteFilePanel();

	public LocalFilePanel getSelectedLocalFilePanel();
}
