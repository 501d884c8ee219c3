/*
 * Tracks whether each registered FTP server is reachable and shows the result in that server's
 * title in the applet. startMoinitor creates the scheduler, then addConnection queues a polling
 * task per server. A poll treats a growing transferred-byte total as proof the link works;
 * otherwise it fetches a ready client from the pool and logs it out as a probe. Probe results go
 * into connectionStatusMap for getConnectionStatus, and setConnectionTitle renders every outcome.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.SccFtpClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One shared single-thread scheduler polls every server added here. Statuses go into a
 * synchronized map, and only that scheduler thread writes to it.
 */
public class ClientConnectionMonitor {
	/**
	 * Holds the last probe result per server name; a server not yet probed has no entry.
	 */
	private static Map<String, Boolean> connectionStatusMap = Collections.synchronizedMap(new HashMap<String, Boolean>());
	/**
	 * Milliseconds from the end of one poll to the start of the next, because tasks use
	 * scheduleWithFixedDelay.
	 */
	private static final int DEFAULTDELAYTIME = 5000;
	private static final int DEFAULTINITDELAYTIME = 0;
	/**
	 * One minute: once this long passes with no change in transferred bytes, polls stop probing
	 * the server.
	 */
	private static final int DEFAULTWATCHMAXTIME = 1*60*1000;
	private static int delayTime = DEFAULTDELAYTIME;
	private static int initDelayTime = DEFAULTINITDELAYTIME;
	/**
	 * Set by startMoinitor and cleared by shutMoinitorDown; addConnection uses it directly, so
	 * startMoinitor must run first.
	 */
	private static ScheduledExecutorService scheduExec;
	private static long watchMaxTime = DEFAULTWATCHMAXTIME;
	public static final int NOTREADY = 0;
	public static final int SUCCESS = 1;
	public static final int FAILURE = 2;
	/**
	 * Shared by all servers; each addConnection call replaces it.
	 */
	private static FtpClientApplet applet;
	
	/**
	 * lastTransferedSize starts at -1 so the first poll always probes, and lastTime marks creation
	 * or the latest observed transfer progress.
	 */
	private static final class AddConnectionRunnable implements Runnable {
		private long lastTime;
		private final String serverName;
		private long lastTransferedSize = -1;

		private AddConnectionRunnable(String serverName) {
			this.lastTime = System.currentTimeMillis();
			this.serverName = serverName;
			ClientConnectionMonitor.setConnectionTitle(NOTREADY,serverName,"");
		}

		public void run() {
			// Catching everything keeps polling alive, because a scheduled task that throws gets
			// no further runs.
			try {
				if (!ClientPoolsManager.isFtpClientPoolReady(serverName)) {
					ClientConnectionMonitor.setConnectionTitle(NOTREADY,serverName,"");
					return;
				}
				if (FtpClientApplet.canTestConnect) {	
					long totalHasTransferedSize = TransferControl.getAccumulativeHasTransferedSize(serverName);
					if (lastTransferedSize == -1 || totalHasTransferedSize == lastTransferedSize) {
						// With the defaults, a server whose total never changes is probed at about
						// 0, 5, ... 55 seconds, then skipped until its total changes and resets
						// lastTime.
						if ((System.currentTimeMillis() - this.lastTime) < watchMaxTime) {
							AppletProviderFasade.out("canTestConnect:true");
							monitorConnection(serverName);
						}
					}  else {
						this.lastTime = System.currentTimeMillis();
						AppletProviderFasade.out("needn't TestConnect:true");
						if (AppletProviderFasade.ifDebug()) {
							ClientConnectionMonitor.applet.setFileBrowserVisible(true);
						}
						ClientConnectionMonitor.setConnectionTitle(SUCCESS,serverName,"");
					}
					lastTransferedSize = totalHasTransferedSize;
				} else {
					AppletProviderFasade.out("canTestConnect:false");
				}
			} catch (Exception e) {
				if (AppletProviderFasade.ifDebug()) {
					e.printStackTrace();
				}
			}
		} 
		
		
	}
	
	/**
	 * The applet is stored before the task is built because the task's constructor already calls
	 * setConnectionTitle, which reads it.
	 */
	public static void addConnection(String serverName,FtpClientApplet applet) {
		ClientConnectionMonitor.applet = applet;
		applet.getMainPanel().addMenuClusterBar(serverName);
		Runnable task = new AddConnectionRunnable(serverName);
		scheduExec.scheduleWithFixedDelay(task, initDelayTime, delayTime,
				TimeUnit.MILLISECONDS); 
	}
	/**
	 * A server with no recorded probe reports true.
	 */
	public static boolean getConnectionStatus(String servername) {
		Boolean status = connectionStatusMap.get(servername);
		if (status != null) {
			return status;
		}
		return true;
	}

	private static void monitorConnection(String serverName) {
		SccFtpClient ftpClient = null;
		try{
			ftpClient = ClientPoolsManager.getReadyFtpClient(serverName);
			if (ftpClient != null) {
				ftpClient.logout();
			}
			if (AppletProviderFasade.ifDebug()) {
				applet.setFileBrowserVisible(true);
			}
			connectionStatusMap.put(serverName, true);
			ClientConnectionMonitor.setConnectionTitle(SUCCESS,serverName,"");
		} catch (Exception ex) {
			if (AppletProviderFasade.ifDebug()) {
				ex.printStackTrace();
			}
			// A failed fetch or logout marks the server false, puts the exception text in the
			// title and hides the file browser; errors while disconnecting are ignored.
			connectionStatusMap.put(serverName, false);
			String titleString = ex.getMessage();
			ClientConnectionMonitor.setConnectionTitle(FAILURE,serverName,titleString);
			applet.setFileBrowserVisible(false);
			try {
				ftpClient.disconnect();
			} catch (Exception e) {
			}
		}
		
	}
	
	public static void setConnectionTitle(int type, String serverName,String title) {
		switch (type) {
		case NOTREADY:
			applet.getMainPanel().getTitle(serverName).setText(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_CONNECTTO") + serverName + AppletProviderFasade.getLanguageValue("MAINPANEL_LABEL_TITLE"));
			break;
		case SUCCESS:
			applet.getMainPanel().getTitle(serverName).setText(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_CONNECTTO") + serverName + " " + AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_CONNECTSUC"));
			break;
		case FAILURE:
			applet.getMainPanel().getTitle(serverName).setText(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_CONNECTTO") + serverName + " " + AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_CONNECTFAILCAUSE") + title);
			break;
		default:
			break;
		}
		
	}
	
	public static void setWatchMaxTime(long watchMaxTime) {
		ClientConnectionMonitor.watchMaxTime = watchMaxTime;
	}
	
	public static void shutMoinitorDown() {
		if (scheduExec != null && !scheduExec.isShutdown()) {
			scheduExec.shutdownNow();
		}
		scheduExec = null;
	}
	
	/**
	 * 启动监听器；先关闭已有的监听器
	 */
	public static void startMoinitor() {
		shutMoinitorDown();
		// Tasks from the previous scheduler are dropped, so each server must be registered again
		// with addConnection.
		scheduExec = Executors.newScheduledThreadPool(1);
	}
}
