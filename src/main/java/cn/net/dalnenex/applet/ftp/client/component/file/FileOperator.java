/*
 * File actions a panel can trigger; AbstractFilePanel calls open, delete, download and upload from
 * keys and clicks.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

public interface FileOperator
{
	public void refresh();

	public void delete();

	public void mkfolder();

	public void rename();

	public void open();

	public void download();

	public void upload();
}
