/*
 * Tracks bytes transferred per server and derives a global speed from them. When a byte-per-second
 * limit is set, it throttles transfer threads. Each controlPauseNanoTime call signals one
 * background calculator thread, which compares the instant speed with the limit and grows or
 * shrinks a shared pause; the caller then waits that pause on its own lock. The class also chooses
 * compression levels and buffer sizes. It turns user actions such as cancel, pause, resume,
 * retransfer, remove and check into status changes on cached TransferBeans, which it resubmits
 * through ThreadManager.
 */
package cn.net.dalnenex.applet.trans.client;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.CompressionInfo;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.ThreadManager;
import cn.net.dalnenex.applet.trans.client.impl.run.checkTransferScheduleExecutor;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 流量控制类
 * 
 */
public class TransferControl {
	


	/*速度获取相关，保存上一次的数据，即每次速度记录都是根据与上次的比较结果
	 * 
	 * */
	private static volatile long lastTotalTransferredSize = 0;
	/**
	 * Set at class load, so the first speed reading spans the time since then.
	 */
	private static volatile long lastTime = System.nanoTime();
	/**
	 * Smoothed speed that getTransferSpeed returns between its two-second updates.
	 */
	private static volatile double lastSpeed = 0;

	/// <summary> 
	/// 传输速度上限（百分比或字节/秒） 
	/// </summary> 
	private static volatile int maxSpeedUnit = 10000000;//FIXME 这里暂时用全部转输的吞吐量作为衡量参数，若需各服务器分开，需更改，但此处无法确切获得服务器名称
	private static volatile boolean isPercentageNotKB =true;//默认是按百分比
	/**
	 * Wait in nanoseconds that each throttled transfer thread takes per call; only the calculator
	 * thread moves it once control is on.
	 */
	private static volatile long controlPauseNanoTime = 0;
	private static Lock caculatorLock = new ReentrantLock();
	/**
	 * Used only to wake the calculator thread; transfer threads wait on their own lock instead.
	 */
	private static Condition caculatorCondition = caculatorLock.newCondition();
	/**
	 * Running byte total per server; the sum over all servers is the global total that both speed
	 * methods use.
	 */
	private static volatile ConcurrentHashMap<String,Long> serverTotalTransferedSizeMap = new ConcurrentHashMap<String,Long>();
	/*
	 * 纳秒处理
	 */
	private static final double NANO_UNIT = Math.pow(10, 9);
	/**
	 * Floor in bytes per second, so the step division in the calculator never divides by zero for
	 * a stalled transfer.
	 */
	private static final double MIN_TRAP_SPEED = 10;
	/*
	 * 计算线程是否已启动、是否启用流量控制
	 */
	private static boolean isStart = false;
	/**
	 * isStart turns true once the calculator thread is launched; isControl is true only while a KB
	 * limit is active.
	 */
	private static boolean isControl = false;

	

	/*
	 * 压缩控制，使用则设置
	 * 
	 */
	private static volatile boolean compressionEnable = false;
	/**
	 * Read by getProperCompressionLevel; when false, every file gets level 0.
	 */
	public static boolean isCompressionEnable() {
		return compressionEnable;
	}
	public static void setCompressionEnable(boolean compressionEnable) {
		TransferControl.compressionEnable = compressionEnable;
	}



	/**
	 * 单个服务器内计算总传送量
	 * @param serverName
	 * @param addHasTransferedSize
	 */
	public static synchronized void addAccumulativeHasTransferedSize(String serverName,long addHasTransferedSize){
		// A null server name is ignored, so its bytes never reach any speed figure.
		if(serverName ==null){
			return;
		}
		// The method is synchronized so the read, add and put run as one step among its callers;
		// adding 500 and then 300 for one server stores 800.
		if(!serverTotalTransferedSizeMap.containsKey(serverName)){
			serverTotalTransferedSizeMap.put(serverName, addHasTransferedSize);
		}else{
			long totalHasTransferedSize = serverTotalTransferedSizeMap.get(serverName);
			serverTotalTransferedSizeMap.put(serverName, totalHasTransferedSize + addHasTransferedSize);
		}
	}
	/**
	 * 获得单个服务器内累计传输量
	 * @param serverName
	 * @return
	 */
	public static long getAccumulativeHasTransferedSize(String serverName){
		// A server that was never recorded reports 0.
		Long totalSize  = serverTotalTransferedSizeMap.get(serverName);
		if(totalSize==null){
			return 0;
		}else{
			return totalSize;
		}
	}
	public static long getAllAccumulativeHasTransferedSize(){
		long totalSize  = 0;
		for (Long size : serverTotalTransferedSizeMap.values()) {
			if(size!=null){
				totalSize+=size;
			}
		}
		
		return totalSize;
	}
	/**
	 * 重置单个服务器内累计传输量
	 * @param serverName
	 */
	public static void resetAccumulativeHasTransferedSize(String serverName){
		// Keeps the key and sets its total to 0, which also lowers the global sum.
		serverTotalTransferedSizeMap.put(serverName, (long)0);
	}

	/// <summary> 
	/// 设置所有转送文件速度总额为全速 
	/// </summary> 
	public static void setTransferMaxSpeed() {
		final int fullPercent = 100;
		setTransferMaxSpeedPercentage(fullPercent);
	}
	public static void setTransferMaxSpeedPercentage(int percent) {
		final int fullPercent = 100;
		final int zeroPercent = 0;
		int percentage = percent;
		// Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
		if (percentage > fullPercent) {
			percentage = fullPercent;
		} else if (percentage < 0) {
			percentage = zeroPercent;
		}
		// This writes the same field as the KB limit, which the calculator reads as bytes per
		// second, so the KB control is turned off as setTransferMaxSpeedKB(null) does.
		controlPauseNanoTime=0;
		isControl = false;
		maxSpeedUnit = percentage;
		isPercentageNotKB =true;
	}
	public static void setTransferMaxSpeedKB(Integer mKB) {
		// Null or a negative value switches control off and zeroes the pause, leaving maxSpeedUnit
		// as it was.
		if(mKB==null||mKB<0){
			controlPauseNanoTime=0;
			isControl = false;
		}else{
			isControl = true;
			// Converts KB to bytes in units of 1000, so a limit of 200 becomes 200000 bytes per
			// second.
			final int unit = 1000;
			maxSpeedUnit = mKB * unit;
			isPercentageNotKB = false;
			// The first KB limit starts the calculator thread; later limits only change the target
			// it compares against.
			caculateControlPauseNanoTime();
		}
	}
	/**
	 * Blocks the calculator thread until a transfer thread signals; an interrupt is logged and the
	 * loop carries on.
	 */
	private static void waitUtilCaculateSignal(){
		caculatorLock.lock();
		try {
			caculatorCondition.await();
		} catch (InterruptedException e) {
			AppletProviderFasade.err("caculatorCondition be InterruptedException");
		}
		caculatorLock.unlock();
	}
	private static void sendCaculateSignal(){
		caculatorLock.lock();
		// Wakes the calculator thread. A signal sent while it is busy is not kept, but the next
		// throttled call sends another.
		caculatorCondition.signalAll();
		caculatorLock.unlock();
	}
	/**
	 * Picks the numerator of the pause step from the speed in KB/s, with the ladder chosen by the
	 * limit. Any limit above 10 uses the first ladder: speedKB below 2 gives 100, below 5 gives
	 * 20, below 50 gives 500, below 5000 gives 5000, and otherwise 50000. A limit below 2, such as
	 * 0 from setTransferMaxSpeedKB(0), uses the second ladder, where 20 KB/s gives 100.
	 */
	private static double checkFactor(double speedKB){
		double mag = 10;
		double factor = mag;
		
		if(maxSpeedUnit>mag){
			if(speedKB<mag/5){//上升得极快 
				factor = 10*mag;
			}else if(speedKB<mag/2){//上升得快 
				factor = 2*mag;
			}else if(speedKB<mag*5){//需要慢慢升
				factor = 50*mag;
			}else if(speedKB<mag*500){//只需要微微升
				factor = 500*mag;
			}else {
				factor = 5000*mag;
			}
		}else if(maxSpeedUnit<mag/5){
			if(speedKB>mag*10){//下降得极快
                factor = mag*100;
            }else if(speedKB>mag){//下降得快
                factor = mag*10;
            }else if(speedKB>mag/2){//需要慢慢下
                factor = mag*0.5;
            }else {//只需要微微下
                factor = mag*0.1;
            }
		}else{//就在值附近摇摆
			factor = mag;
		}	
		return factor;
		
	}
	
	/**
	 * Launches the calculator thread at most once, guarded by isStart. The thread loops with no
	 * exit, recalculating the pause after each signal.
	 */
	public static void caculateControlPauseNanoTime(){
		if(!isStart){
			isStart=true;
			Runnable caculator = new Runnable(){
				@Override
				public void run() {
					while(true){
						waitUtilCaculateSignal();
						// Measured against the checkpoint that only getTransferSpeed moves, so
						// this is the average speed since the last display update.
						double speed = getInstantSpeed();
						
						if(speed<=MIN_TRAP_SPEED){
							speed = MIN_TRAP_SPEED;
						}
						// Dividing by 1000 puts the speed in the KB/s units that checkFactor's
						// thresholds expect.
						double factor = checkFactor(speed / 1000);
						
						// The pause step in nanoseconds is factor/speed seconds. At 1,000,000 B/s,
						// speedKB is 1000 and factor is 5000, so the step is 5000/1e6 s, or 5 ms.
						double stepNanoTime = factor/speed*NANO_UNIT;
						AppletProviderFasade.err(new StringBuilder("foodNanoTime").append(stepNanoTime).toString());
						//低于上限时减少暂停时间，否则增加
						// A decrease takes at most half the pause, so one step cannot drop it to
						// 0 and let an unthrottled burst through.
						if(speed<maxSpeedUnit){
							controlPauseNanoTime-=Math.min(stepNanoTime,controlPauseNanoTime/2);
						    if(controlPauseNanoTime<0){
						        controlPauseNanoTime=0;
						    }
						}else{
							// Growth has no cap: while the speed stays at or above the limit, each
							// signal adds a full step, for example 5 ms at 1,000,000 B/s.
							controlPauseNanoTime+=stepNanoTime;
						}
					}
				}
	        	
	        };
	        new Thread(caculator).start();
		}

	}

	/**
	 * 应使用pauseNanoTime调用此方法控制流量,其他时候需要的时候也可以privateThreadPause被调用
	 * @param lock 各自线程锁，不应和其他线程共享
	 * @param condition 锁条件，由lock生成，不应和其他线程共享
	 */
	public static void controlPauseNanoTime(Lock lock , Condition condition){
		// Without an active KB limit, this returns at once with no signal and no wait.
		if(isControl){
			// The wait below reads the pause right after signalling, so it uses the current value;
			// the calculator's adjustment from this signal applies to later calls.
			sendCaculateSignal();
			lock.lock();
		    try {
		    	long aimTime = controlPauseNanoTime;
		        // The caller's own lock and condition are never signalled by others, so the wait
		        // normally runs the full pause.
		        condition.awaitNanos(aimTime);
		    } catch (InterruptedException e) {

		        AppletProviderFasade.err("pauseNanoPerSecond was interrupted");

		    }
		    lock.unlock();
		}
	}
	/**
	 * Bytes per second since the last checkpoint, without moving that checkpoint. For example,
	 * 3,000,000 bytes over 1.5e9 ns gives 2,000,000 B/s.
	 */
	public static double getInstantSpeed(){
		long nowTime = System.nanoTime();
		long totalTransferredSize = getAllAccumulativeHasTransferedSize();
		double trasferedChange = (totalTransferredSize-lastTotalTransferredSize);
		double timeChange = nowTime-lastTime;
		return trasferedChange/(timeChange/NANO_UNIT);
	}
	/**
	 * 获取全局传输速度，间隔超过2秒时才更新
	 */
	public static double getTransferSpeed(){
		
		double speed=lastSpeed; 
		long nowTime = System.nanoTime();
		long totalTransferredSize = getAllAccumulativeHasTransferedSize();
		double trasferedChange = (totalTransferredSize-lastTotalTransferredSize);
		double timeChange = nowTime-lastTime;
		// Recomputes only when more than two seconds have passed since the checkpoint; otherwise
		// the previous value is returned unchanged.
		if(timeChange>2*NANO_UNIT){
			speed= (trasferedChange/(timeChange/NANO_UNIT));
			// Averages with the previous speed when the relative change is below 1. Going from 800
			// to 1000 gives a change of 0.2 and a result of 900; a drop from 3000 to 1000 gives a
			// change of 2 and is taken as is.
			if(lastSpeed>0&&speed>0&&Math.abs((lastSpeed-speed)/speed)<1){//减缓速度变化
			    speed=(lastSpeed+speed)/2;
			}
			// Moving the checkpoint here also resets the base that getInstantSpeed measures from.
			updateLast(totalTransferredSize,nowTime,speed);
		}
		return speed;
	}
	/*
	 * 速度获取正确时更新数据，即每次速度记录都是根据与上次的比较结果
	 * 
	 * */
	private static void updateLast(long totalTransferredSize,long nowTime,double speed){
		lastTotalTransferredSize = totalTransferredSize;
		lastTime = nowTime;
		lastSpeed = speed;
	}
	/*
	 * 
	 * 数据缓冲区大小设置
	 * 
	 */
	public static int getProperRateBufferBytes(boolean isUpload,double rate){
		// Downloads, and uploads faster than 10485760 B/s, get 100*100 = 10000 bytes; slower
		// uploads get 1000.
		final int BUFFER_SIZE = 100;
		final long RATE_BASE = 10*1024*1024;//10M
		if(!isUpload){//如果是下载则总是缓冲区最大
			return BUFFER_SIZE * BUFFER_SIZE;
		}else{//如果是上传则根据速率来决定缓冲区大小
			if(rate>RATE_BASE){
				return BUFFER_SIZE * BUFFER_SIZE;
			}else{
				return 10 * BUFFER_SIZE;
			}
		}
	}
	
	public static int getProperCompressionLevel(String fileName,double rate, boolean isUpload){
		if(!compressionEnable){
			return 0;
		}else{
			return CompressionInfo.getProperCompressLevel(fileName,isUpload, rate);
		}
	}
	/**
	 * 定义TransferBean的标识
	 * @param tb
	 * @return
	 */
	public static String getTaskCode(TransferBean tb){
		// The key joins the local path, the remote path and the direction, so uploading and
		// downloading the same pair give two different keys.
		StringBuilder sb = new StringBuilder();
		sb.append(tb.getLocalFilePath()).append(tb.getRemoteFilePath());
		if(tb.isUpload()){
			sb.append("upload");
		}else{
			sb.append("download");
		}
		return sb.toString();
	}
	/**
	 * 撤消所有传输任务
	 */
	public static void cancelAllTransTask(){
		Iterator<Map.Entry<String,TransferBean>> it = TransferTaskCache.getTransferBeanIterator();
		while(it.hasNext()){
			Map.Entry<String,TransferBean> entry = it.next(); 
			TransferBean tb = entry.getValue();
			// Only beans in a cancellable status are changed. Both the current and the fix-start
			// status become CANCELLING, so fixTransTask restores a cancel, and the bean is
			// resubmitted so a worker acts on it.
			if(TransferBean.canCancel(tb.getTransferStatus())){
				tb.setTransferStatus(TransferStatus.CANCELLING);
				tb.setFixStartTransferStatus(TransferStatus.CANCELLING);
				tb.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);
			   ThreadManager.submitDirectTransferTask(tb.getTaskKey());

				AppletProviderFasade.out(new StringBuilder("cancelAllTransTask_HasTransferredSize=").append(tb.getHasTransferredSize()).toString());
				tb.setRate(0);
			}
		}
	}
	/**
	 * 撤消单个传输任务
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */

	public static void cancelTransTask(String taskCode) {
		// A single-task version of cancelAllTransTask; any exception is printed and not rethrown.
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb != null) {
			try {
				tb.setTransferStatus(TransferStatus.CANCELLING);
				tb.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);
				tb.setFixStartTransferStatus(TransferStatus.CANCELLING);
				ThreadManager.submitDirectTransferTask(tb.getTaskKey());
				tb.setRate(0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 暂停单个传输任务
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */
	public static void pause(String taskCode) {
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb != null) {
			// A task still waiting goes straight to PAUSE. A running one goes to PAUSING, with
			// PAUSE saved as the fix-start status for the worker to settle on.
			if (tb.getTransferStatus() == TransferStatus.WAITING) {
				tb.setFixStartTransferStatus(TransferStatus.PAUSE);
				tb.setTransferStatus(TransferStatus.PAUSE);
				tb.setDescription(TransferString.PAUSE);
			} else {
				tb.setDescription(TransferString.FTP_SERVER_COMMAND_RUNNING);
				tb.setFixStartTransferStatus(TransferStatus.PAUSE);
				tb.setTransferStatus(TransferStatus.PAUSING);
			}
			ThreadManager.submitDirectTransferTask(tb.getTaskKey());
			tb.setRate(0);
		}
	}

	/**
	 * 删除所有传输任务
	 *
	 */
	public static void removeAllTransTask() {
		TransferBean[] tbArray = TransferTaskCache.getAllTransferTask();
		if (tbArray != null) {
			for (TransferBean tb : tbArray) {
				// Only tasks in a removable status leave both the cache and the history record.
				if (TransferBean.canRemove(tb.getTransferStatus())) {
					TransferTaskCache.removeTransferBean(tb.getTaskKey());
					AppletProviderFasade.removeHistoryRecord(tb.getTaskKey());
				}
			}
		}
	}

	/**
	 * 删除单个传输任务
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */
	public static void removeTransTask(String taskCode) {

		// The success message is logged even when the key was not in the cache.
		TransferBean tb = TransferTaskCache.removeTransferBean(taskCode);
		if (tb == null) {
			AppletProviderFasade.out("taskCode is :" + taskCode + "not exist in TransferTaskCache");
		} else {
			AppletProviderFasade.removeHistoryRecord(tb.getTaskKey());
		}
		AppletProviderFasade.out("remove success");
	}
	/**
	 * 单个传输任务重传，从0重传
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */


	public static void reTransferTask(String taskCode) {
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb == null) {
			AppletProviderFasade.out("taskCode is :" + taskCode + "not exist in TransferTaskCache");
			return;
		}
		// RETRANSFER is set as both the current and the fix-start status, so a later fixTransTask
		// restarts the retransfer as well.
		tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
		tb.setTransferStatus(TransferStatus.RETRANSFER);
		tb.setDescription(TransferString.WAITING);
		ThreadManager.submitDirectTransferTask(tb.getTaskKey());
	}

	/**
	 * 恢复单个传输任务
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */
	public static void resume(String taskCode) {
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb != null) {
			// The fix-start status is TRANSFERRING while the current one is RESUME, so a repair
			// continues as a normal transfer.
			tb.setFixStartTransferStatus(TransferStatus.TRANSFERRING);
			tb.setTransferStatus(TransferStatus.RESUME);
			tb.setDescription(TransferString.WAITING);
			ThreadManager.submitDirectTransferTask(tb.getTaskKey());

		}
	}
	/**
	 * 检查单个传输任务
	 * 
	 * @param taskCode
	 * 
	 */
	public static void checkTask(String taskCode){
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb == null) {
			return;
		}
		// For a directory task, the tasks below it are flagged first; the task itself is flagged
		// next, and callCheck then wakes the check scheduler.
		if(tb.getFileType()==FileType.DIRECTORYTYPE){
			setCheckFolderUpdate(tb.getServerName(),tb.getLocalFilePath(),tb.getRemoteFilePath(),true);
		}
		tb.setCheckUpdate(true);
		//发送检测信号
		checkTransferScheduleExecutor.callCheck();
	}

	/**
	 * 取消检查单个传输任务，并将所有主目录任务的子目录任务取消
	 * 
	 * @param taskCode
	 * 
	 */
	public static void unCheckTask(String taskCode){
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb == null) {
			return;
		}
		if(tb.getFileType()==FileType.DIRECTORYTYPE){
			setCheckFolderUpdate(tb.getServerName(),tb.getLocalFilePath(),tb.getRemoteFilePath(),false);
		}
		//如果不是子任务，则也应该取消检查
		tb.setAutogenerated(false);
		tb.setCheckUpdate(false);
	}
	/**
	 * 批量设置目录是否检查
	 * @param serverName
	 * @param thisLocalFolder
	 * @param thisRemoteFolder
	 * @param value
	 */
	private static void setCheckFolderUpdate(String serverName,String thisLocalFolder,String thisRemoteFolder,boolean value){
		TransferBean[] allCurrentTransferTask = TransferTaskCache.getAllCurrentTransferTask(serverName);
		// Both folders get a trailing separator, so a folder /a/b matches /a/b and /a/b/c but not
		// /a/bc.
		String localFolder = thisLocalFolder.endsWith(File.separator) ? thisLocalFolder : thisLocalFolder + File.separator;
		String remoteFolder = thisRemoteFolder.endsWith("/") ? thisRemoteFolder : thisRemoteFolder + "/";
		for(TransferBean bean:allCurrentTransferTask){
			// Only tasks whose status allows checking are changed; the rest keep their flag.
			if(TransferBean.canCheck(bean.getTransferStatus())){
				if(bean.isUpload()){
					String localPath = bean.getLocalFilePath();
					// Upload tasks are matched on the local path and downloads on the remote path:
					// the folder itself and what lies below it, not a sibling that its name begins.
					if((localPath + File.separator).startsWith(localFolder)){
						bean.setCheckUpdate(value);
					}
				}else{
					String remotePath = bean.getRemoteFilePath();
					if((remotePath + "/").startsWith(remoteFolder)){
						bean.setCheckUpdate(value);

					}
					
				}
			}
		}
		
	}
	/**
	 * 修复单个传输任务
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */

	public static void fixTransTask(String taskCode) {
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb != null) {
			// Restores the status saved as fix-start, such as PAUSE after a pause or CANCELLING
			// after a cancel. The log line below runs even when the key is unknown.
			tb.setTransferStatus(tb.getFixStartTransferStatus());
			tb.setDescription(TransferString.WAITING);

			ThreadManager.submitDirectTransferTask(tb.getTaskKey());

		}
		AppletProviderFasade.err("taskCode is :" + taskCode + "fixTransTask");
	}

	/**
	 * 打开资源管理器
	 * 
	 * @param taskCode
	 *            唯一key
	 *
	 */
	public static void openExplorer(String taskCode) {
		TransferBean tb = TransferTaskCache.getTransferBean(taskCode);
		if (tb != null) {
			// Opens the parent folder of the local file. If Desktop fails, it tries explorer.exe
			// and then nautilus, and a failure of the last is silent.
			String folder = FilePathParser.getParentPath(tb.getLocalFilePath());
			try {
				Desktop.getDesktop().open(new File(folder));
			} catch (IOException | UnsupportedOperationException e1) {
				try {
					Runtime.getRuntime().exec(new String[] { "explorer.exe", folder });
				} catch (IOException e) {
					try {
						Runtime.getRuntime().exec(new String[] { "nautilus", folder });
					} catch (IOException e2) {
					}
				}
			}

		}
	}
}
