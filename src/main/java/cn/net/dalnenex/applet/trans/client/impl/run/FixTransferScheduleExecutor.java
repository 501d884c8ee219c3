/*
 * Periodically retries transfer tasks whose status shows a failure or connection error, on one
 * scheduler thread started by initFixTransferMonitor. Each run waits on resumeCondition for up to
 * periodicResumeTime seconds unless resumeFlag is already set. It then clears the flag and hands
 * every fixable task in TransferTaskCache to TransferControl.fixTransTask. callFix starts the
 * monitor if needed and wakes a waiting run at once.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FixTransferScheduleExecutor {
	private static final int INITDELAYTIME = 0;
	/**
	 * Read once from the properties at class load; this delay is added after each run finishes, on
	 * top of that run's wait.
	 */
	private static final long DELAYTIME = PropertiesWork.getGlobalPropertyEntity().getPeriodicTransferMonitorMillis();
	/**
	 * This starts false, so a first run started by initFixTransferMonitor alone waits. callFix
	 * holds resumeLock across starting the monitor and setting the flag, so a first run started
	 * that way always sees true.
	 */
	private static volatile Boolean resumeFlag = false;
	private static ScheduledExecutorService scheduExec;
	private static Lock resumeLock = new ReentrantLock();
	private static Condition resumeCondition = resumeLock.newCondition();
	/**
	 * Upper bound in seconds on each run's wait for callFix.
	 */
	private static int periodicResumeTime = 60; 

	private static final class AddMonitorRunnable implements Runnable {


		public void run() {
			try{
				resumeLock.lock();
				// wait until callFix signals or the periodic timeout elapses
				if(!resumeFlag){
					resumeCondition.await(periodicResumeTime,TimeUnit.SECONDS);
				}
				resumeFlag = false;
			}catch(InterruptedException e){
				// An interrupt, such as one from shutdownNow, leaves the flag true so a run on a
				// later monitor skips its wait; the current run still goes on to processFix.
				resumeFlag = true;
			}finally{
				resumeLock.unlock();
			}

			// Runs outside the lock so callFix is not blocked while fixes are in progress.
			processFix();
		}
		
		
		private void processFix(){
			AppletProviderFasade.out("processFix");
			TransferBean[] beans = TransferTaskCache.getAllTransferTask();
			if (beans == null) return;
			for (TransferBean bean : beans) {
				if(isFixNeededStatus(bean.getTransferStatus())){
					TransferControl.fixTransTask(bean.getTaskKey());
				}
			}
		}
	
		/**
		 * Only these five failure or connection-error statuses are retried.
		 */
		private boolean isFixNeededStatus(int status){
			switch (status) {
			case TransferStatus.FAILED:
				return true;
			case TransferStatus.CANCEL_FAILED:
				return true;
			case TransferStatus.CONNECT_ERROR:
				return true;
			case TransferStatus.CONNECT_FAILED:
				return true;
			case TransferStatus.CONNECT_TIMEOUT:
				return true;
			default:
				return false;
			}
		}
	}
	 
	/**
	 * manually invoke the fix process immediately
	 */
	public static void callFix() {
		try {
			AppletProviderFasade.err("call processFix");
			resumeLock.lock();
			initFixTransferMonitor();
			resumeFlag = true;
			resumeCondition.signalAll();
		} finally {
			resumeLock.unlock();
		}
	}
	
	public static  void initFixTransferMonitor() {
		// A second call while running keeps the existing scheduler and task.
		if (scheduExec != null) {
			return;
		}
		scheduExec = Executors.newScheduledThreadPool(1);
		Runnable task = new AddMonitorRunnable();
		scheduExec.scheduleWithFixedDelay(task, INITDELAYTIME, DELAYTIME,
				TimeUnit.MILLISECONDS); 
	}
	
	public static void terminateFixTransferMonitor() {
		if (scheduExec == null) {
			return;
		}
		scheduExec.shutdownNow();
		scheduExec = null;
	}
	
	
}
