/*
 * Adds to a pooled client what the pool relies on: a keep-alive probe, a counted version tag and a
 * real logout.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;

public interface ClientPoolUseInterface extends SccFtpClient {
	public void tryKeepAlive() throws FtpClientPoolException;

	public int getFtpVersion();

	public void setFtpVersion(int version);

	public void logoutReally();
}
