/*
 * Defines a pool that lends ready FTP clients for one server: setPool configures and starts it,
 * getReadyFtpClient borrows a client, and terminateFtpClientPool shuts it down.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;

public interface ClientPool {
	public SccFtpClient getReadyFtpClient() throws FtpClientPoolException;

	public FtpServerInfo getServerInfo();

	public boolean isPoolStart();

	public void setPool(FtpServerInfo server, int initftpconn, int maxftpconn,
			int maxidleftpconn, int maxidletime, int maxwaittime,
			int periodicnooptime) throws FtpClientPoolException;

	public void terminateFtpClientPool();
}
