/*
 * Keeps FTP clients for one server in two maps, all guarded by one ReentrantLock: a main map of
 * idle clients and a lent map of borrowed ones. setPool must run first, because it creates the
 * maps, fills the main map with initftpconn clients and starts a timer that logs out clients idle
 * beyond maxidletime. getReadyFtpClient moves a client from the main map to the lent map, or
 * creates one, or waits on the condition while the lent map is full. It then connects that client
 * on an executor thread within maxwaittime. removeFtpClient either puts a client back into the
 * main map, which wakes the waiters, or logs it out; keep-alives and logouts also run on the
 * executor.
 */
package cn.net.dalnenex.applet.trans.client.impl.ftpmodel;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class FtpClientPool implements Serializable, ClientPool {

	private static final long serialVersionUID = 1536514933087794134L;

	/**
	 * 连接池维护
	 */
	private Timer autoMaintainFtpLentPoolTimer;
	/**
	 * Runs MaintainMainPool, which autoMaintainFtpMainPool schedules; terminateFtpClientPool
	 * cancels it, so setPool must have run before terminating.
	 */
	private Timer autoMaintainFtpMainPoolTimer;
	/**
	 * 借出池与主池
	 */
	private Map<ClientPoolUseInterface, Long> ftpLentPool;
	/**
	 * Each map holds a client and the time in milliseconds when it was put there; killFtpClient
	 * compares that time with the idle limit. ConcurrentHashMap lets keep-alive tasks remove
	 * entries from executor threads that do not hold poolLock.
	 */
	private Map<ClientPoolUseInterface, Long> ftpMainPool;
	/**
	 * 初始连接数
	 */
	private int initftpconn = 0;
	/**
	 * 对象是否被初始化
	 */
	private volatile boolean isStarted = false;
	/**
	 * 最大ftp连接数目，如果当前连接数目=最大连接数 那么新申请的连接会进入等待队列
	 */
	private int maxftpconn = 10;
	/**
	 * 空闲允许的最大连接数
	 */
	private int maxidleftpconn = 3;

	/**
	 * 最大连接允许的空闲时间
	 */
	private int maxidletime = 30 * 1000;

	/**
	 * 最大等待时间
	 */
	private int maxwaittime = 30 * 1000;
	/**
	 * 连接版本
	 */
	private final int normalConn = 1;
	/**
	 * Counts lent clients tagged normalConn: lending increments it and removeFtpClientVersion
	 * decrements it.
	 */
	private int normalConnCount = 0;
	/**
	 * 定时探测间隔，毫秒
	 */
	private int periodicnooptime = 500000;
	/**
	 * 控制锁
	 */
	private ReentrantLock poolLock = new ReentrantLock();
	/**
	 * 控制锁部件Condition
	 */
	private Condition poolCondition = poolLock.newCondition();

	private FtpServerInfo server;

	private final int timeoutConn = 2;
	/**
	 * The code shown here never assigns the timeoutConn tag, so this count only goes down, when a
	 * client comes back carrying that tag.
	 */
	private int timeoutConnCount = 0;

	/**
	 * Runs connects, keep-alives and logouts off the caller's thread, so activeClient can bound a
	 * connect with a timeout and lock holders do not wait on network calls.
	 */
	private ExecutorService autoExecutor = Executors.newCachedThreadPool();

	/**
	 * Builds the class name from this package plus server.getServerClass(), so a value "X" loads
	 * this package's class X. That class needs a constructor taking (FtpClientPool,
	 * FtpServerInfo). Any reflection or cast failure becomes FtpClientPoolException, and server
	 * must already be set.
	 */
	public ClientPoolUseInterface getClientPoolInstance()
			throws FtpClientPoolException {
		Object o = null;
		try {
			String thisPackageName = getClass().getPackage().getName();
			String className = thisPackageName + "." + server.getServerClass();
			AppletProviderFasade.out(className);
			o = Class.forName(className)
					.getConstructor(this.getClass(), FtpServerInfo.class)
					.newInstance(this, server);
			return (ClientPoolUseInterface) o;
		} catch (Exception e) {
			AppletProviderFasade.err(e.getMessage());
			throw new FtpClientPoolException("System dosen't support this client");
		}
	}

	/**
	 * Builds a client when none is given and connects it on the caller's thread with no timeout;
	 * the client enters neither map nor any counter.
	 */
	public SccFtpClient getDirectFtpClient(ClientPoolUseInterface clientTool)
			throws FtpClientPoolException {
		if (clientTool == null)
			clientTool = getClientPoolInstance();
		clientTool.activeFtpClient();
		return clientTool;
	}

	/**
	 * Waits at most maxwaittime for activeFtpClient on the executor. On interrupt, failure or
	 * timeout it logs the client out and throws IOException, so callers get either a connected
	 * client or an exception.
	 */
	public Boolean activeClient(final ClientPoolUseInterface client)
			throws IOException {

		Callable<Boolean> callable = new Callable<Boolean>() {
			public Boolean call() throws Exception {
				client.activeFtpClient();
				return true;
			}
		};
		Future<Boolean> future = autoExecutor.submit(callable);
		try {
			return future.get(maxwaittime, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			if (client != null)
				client.logoutReally();
			throw new IOException("Connecting is interrupted");

		} catch (ExecutionException e) {
			if (client != null)
				client.logoutReally();
			throw new IOException("Cannot connect: " + e.getCause().getMessage());
		} catch (TimeoutException e) {
			if (client != null)
				client.logoutReally();
			throw new IOException("Connecting Timeout");
		}
	}

	/**
	 * One time budget of maxwaittime covers both the wait for the lock and the search loop. For
	 * example, with 30000 ms, a lock obtained after 10000 ms leaves 20000 ms for the loop. The
	 * client is moved into the lent map under the lock but connected after unlocking, so other
	 * borrowers are not blocked while it connects.
	 */
	public SccFtpClient getReadyFtpClient() throws FtpClientPoolException {
		ClientPoolUseInterface client = null;
		long startTime = System.currentTimeMillis();
		AppletProviderFasade.err("want ftp client ");
		checkStart();
		try {
			AppletProviderFasade.out("getReadyFtpClient ,want pool lock "
					+ System.currentTimeMillis());
			if (!poolLock.tryLock(maxwaittime, TimeUnit.MILLISECONDS))
				throw new FtpClientPoolException("get connection timeout");
			try {
				AppletProviderFasade.out("getReadyFtpClient,get pool lock "
						+ System.currentTimeMillis() + " elapse :" + (System.currentTimeMillis() - startTime));
				// Each pass first reuses an idle client, then creates one if the lent map has
				// room, and otherwise awaits a return. The await releases poolLock and can last a
				// full maxwaittime, so the loop can run past the budget.
				while ((client == null)
						&& (System.currentTimeMillis() - startTime < maxwaittime)) {
					client = getFtpCientFtpMainPoolNotEmpty();
					if (client == null)
						client = getFtpCientFtpMainPoolEmpty();
				}
				// The catch below also catches this and wraps it as "Get ftpclient
				// exception,Current connection reset"; because client is null, no cleanup runs.
				if (client == null)
					throw new FtpClientPoolException("Current connection reset");
			} finally {
				poolLock.unlock();
			}
			AppletProviderFasade.err("get ftp client, time elapse "
					+ (System.currentTimeMillis() - startTime));
			activeClient(client);

			AppletProviderFasade
					.err("get ftp client and activeClient,total elapsed "
							+ (System.currentTimeMillis() - startTime));
		} catch (Exception e) {
			// activeClient has already logged the client out, so here it only leaves the lent map
			// and the count it was added to.
			if (client != null) {
				poolLock.lock();
				try {
					removeFtpClientLentPool(client);
					removeFtpClientVersion(client);
				} finally {
					poolLock.unlock();
				}
			}
			throw new FtpClientPoolException("Get ftpclient exception,"
					+ e.getMessage());
		}
		return client;
	}

	public FtpServerInfo getServerInfo() {
		return server;
	}

	public boolean isPoolStart() {
		return isStarted;
	}

	/**
	 * The maps are created only when absent, with an initial capacity of maxftpconn. isStarted is
	 * set before clients are built, so checkStart passes for callers who get the lock once setPool
	 * has finished.
	 */
	public void setPool(FtpServerInfo server, int initftpconn, int maxftpconn,
			int maxidleftpconn, int maxidletime, int maxwaittime,
			int periodicnooptime) throws FtpClientPoolException {
		try {
			poolLock.lock();
			isStarted = true;
			if (ftpMainPool == null)
				ftpMainPool = new ConcurrentHashMap<ClientPoolUseInterface, Long>(
						maxftpconn);
			if(ftpLentPool == null)
			ftpLentPool = new ConcurrentHashMap<ClientPoolUseInterface, Long>(
					maxftpconn);

			this.initftpconn = initftpconn;
			this.maxftpconn = maxftpconn;
			this.maxidleftpconn = maxidleftpconn;
			this.maxidletime = maxidletime;
			this.maxwaittime = maxwaittime;
			this.periodicnooptime = periodicnooptime;

			// Must come before initFtpConn, because getClientPoolInstance reads server to choose
			// the client class.
			this.server = server;
			initFtpConn();
			autoMaintainFtpMainPool();
			AppletProviderFasade.out("setPool has done");
		} finally {
			poolLock.unlock();
		}
	}

	/**
	 * Clearing isStarted first makes later removeFtpClient calls log clients out instead of
	 * pooling them. A time of -1 selects every entry, since now minus a stored time is at least 0.
	 */
	public void terminateFtpClientPool() {
		try {
			poolLock.lock();
			isStarted = false;
			killFtpClient(ftpMainPool, 0, -1);
			killFtpClient(ftpLentPool, 0, -1);
			autoMaintainFtpMainPoolTimer.cancel();
		} finally {
			poolLock.unlock();
		}
	}

	protected int getLentPoolSize() {
		return ftpLentPool.size();
	}

	protected int getMainPoolSize() {
		return ftpMainPool.size();
	}

	protected int getNormalConnCount() {
		return this.normalConnCount;
	}

	protected int getTimeoutConnCount() {
		return this.timeoutConnCount;
	}

	/**
	 * 允许将连接回收到池中
	 */
	protected void removeFtpClient(ClientPoolUseInterface client,
			boolean isKeep) {
		try {
			poolLock.lock();
			removeFtpClientVersion(client);

			if (isStarted) {
				removeFtpClientLentPool(client);
				if (!isKeep)
					executeLogoutRunnable(client);
				else
					addFtpClientMainPool(client);
			} else {
				executeLogoutRunnable(client);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			poolLock.unlock();
		}
	}
	
	/**
	 * The caller must hold poolLock, because signalAll on its condition requires it; the signal
	 * wakes borrowers waiting in getFtpCientFtpMainPoolEmpty. When the main map already holds
	 * maxftpconn clients, the client is logged out instead.
	 */
	private void addFtpClientMainPool(ClientPoolUseInterface client)
	{
		if (ftpMainPool.size() < maxftpconn) {
			AppletProviderFasade.out("回收前ftpMainPool" + ftpMainPool.size());
			ftpMainPool.put(client, System.currentTimeMillis());
			poolCondition.signalAll();
			AppletProviderFasade.out("回收后ftpMainPool" + ftpMainPool.size());
		} else {
			executeLogoutRunnable(client);
		}
	}

	private void removeFtpClientLentPool(ClientPoolUseInterface client) {
		if (ftpLentPool.size() > 0) {
			AppletProviderFasade.out("回收前ftpLentPool" + ftpLentPool.size());
			ftpLentPool.remove(client);
			AppletProviderFasade.out("回收后ftpLentPool" + ftpLentPool.size());
		}
	}

	/**
	 * A client tagged normalConn lowers normalConnCount, for example from 3 to 2. Tags other than
	 * the two known ones change nothing.
	 */
	private void removeFtpClientVersion(ClientPoolUseInterface client) {
		int version = client.getFtpVersion();
		switch (version) {
		case normalConn:
			normalConnCount--;
			break;
		case timeoutConn:
			timeoutConnCount--;
			break;
		default:
		}
	}

	/**
	 * Submits one keep-alive task per client. A failing probe removes that client from the map it
	 * came from without logging it out, and that removal happens on an executor thread after the
	 * lock is released.
	 */
	private void autoKeepAlive(Map<ClientPoolUseInterface, Long> pool) {
		try {
			poolLock.lock();

			for (final ClientPoolUseInterface client : pool.keySet()) {
				Runnable r = new Runnable() {
					public void run() {
						try {
							client.tryKeepAlive();
						} catch (Exception e) {
							System.out
									.println("autoKeepAlive pool exception "
											+ e.getMessage());
							pool.remove(client);
						}
					}
				};
				autoExecutor.submit(r);

			}

		} finally {
			poolLock.unlock();
		}
	}

	private void autoMaintainFtpLentPool() {

		autoMaintainFtpLentPoolTimer = new Timer();

		class MaintainLentPool extends TimerTask {

			public void run() {
				try {
					poolLock.lock();

					if (!isStarted) {
						if (ftpLentPool == null)
							return;
						cancel();
						return;
					}

					autoKeepAlive(ftpLentPool);
				} finally {
					poolLock.unlock();
				}
			}
		}
		MaintainLentPool lentpool = new MaintainLentPool();
		autoMaintainFtpLentPoolTimer.schedule(lentpool, periodicnooptime,
				periodicnooptime);
	}

	/**
	 * With maxidletime 30000, the task first runs after 30 s and then every 15 s. Once isStarted
	 * is false, it logs out every remaining main client and cancels itself.
	 */
	private void autoMaintainFtpMainPool() {
		FtpClientPool ftpClientPool = this;
		autoMaintainFtpMainPoolTimer = new Timer();

		class MaintainMainPool extends TimerTask {

			public void run() {
				try {
					poolLock.lock();

					if (!isStarted) {
						AppletProviderFasade
								.out("try to close AutoMaintainFtpMainPool 1...");
						killFtpClient(ftpMainPool, 0, -1);
						cancel();
						AppletProviderFasade.out("close AutoMaintainFtpMainPool");
						return;
					}
					// Logs out main clients stored more than maxidletime ago; killFtpClient then
					// sends keep-alives to those that remain.
					killFtpClient(ftpMainPool, ftpClientPool.maxidleftpconn, maxidletime);
					AppletProviderFasade
							.out("AutoMaintainFtpMainPool is running "
									+ ftpMainPool.size());
					AppletProviderFasade
							.out("AutoMaintainFtpLentPool is running "
									+ ftpLentPool.size());
				} catch (Exception e) {
					// Catching here keeps the Timer thread alive, because an exception escaping
					// TimerTask.run ends the Timer.
					System.out
							.println("maintaining AutoMaintainFtpMainPool exception:"
									+ e.getMessage());
				} finally {
					poolLock.unlock();
				}
			}
		}
		MaintainMainPool mainpool = new MaintainMainPool();
		autoMaintainFtpMainPoolTimer.schedule(mainpool, maxidletime,
				maxidletime / 2);
	}

	private void checkStart() throws FtpClientPoolException {
		try {
			poolLock.lock();
			if (isStarted == false)
				throw new FtpClientPoolException("The FtpClientPool is not be initiated");
		} finally {
			poolLock.unlock();
		}
	}

	/**
	 * 在等待指定的时间内 尝试是否可以连接或者 等待 外部调用 要保证在等待时间内 保证只有一个线程进入该方法
	 */
	private ClientPoolUseInterface getFtpCientFtpMainPoolEmpty()
			throws FtpClientPoolException, InterruptedException {
		ClientPoolUseInterface clientTool = null;
		if (ftpLentPool.size() < maxftpconn) {
			AppletProviderFasade.out("新分配一个ftp....");
			clientTool = getClientPoolInstance();
			ftpLentPool.put(clientTool, System.currentTimeMillis());
			clientTool.setFtpVersion(normalConn);
			normalConnCount++;
		} else {
			poolCondition.await(maxwaittime, TimeUnit.MILLISECONDS);
			AppletProviderFasade.out("唤醒等待ftp...");
		}
		return clientTool;
	}

	/**
	 * Moves one idle client out of the main map, tags it normalConn and counts it as lent.
	 */
	private ClientPoolUseInterface getFtpCientFtpMainPoolNotEmpty()
			throws FtpClientPoolException {

		ClientPoolUseInterface clientTool = getClientFromPool(ftpMainPool);
		if (clientTool == null)
			return null;

		AppletProviderFasade.out("直接得到一个ftp from pool.....");
		
		ftpMainPool.remove(clientTool);
		if (ftpLentPool.size() < maxftpconn)
			ftpLentPool.put(clientTool, System.currentTimeMillis());
		clientTool.setFtpVersion(normalConn);
		normalConnCount++;

		return clientTool;

	}

	/**
	 * Returns whichever key the iterator yields first, or null for an empty map; ConcurrentHashMap
	 * gives no particular order.
	 */
	private ClientPoolUseInterface getClientFromPool(
			Map<ClientPoolUseInterface, Long> pool) {

		for (Iterator<ClientPoolUseInterface> iterator = pool.keySet()
				.iterator(); iterator.hasNext();) {
			return iterator.next();
		}
		return null;
	}

	/**
	 * Only tops the main map up to initftpconn, so a repeat call keeps existing clients and 0
	 * creates none. The clients are built but not connected here.
	 */
	private void initFtpConn() throws FtpClientPoolException {
		while (ftpMainPool.size() < initftpconn) {
			ClientPoolUseInterface clientTool = getClientPoolInstance();
			ftpMainPool.put(clientTool, System.currentTimeMillis());
		}
		autoKeepAlive(ftpMainPool);
		AppletProviderFasade.out("initFtpConn has done" + ftpMainPool.size());
	}

	/**
	 * Logs out every entry older than time milliseconds: with 30000, an entry stored 40000 ms ago
	 * is removed. ConcurrentHashMap iterators tolerate removal during the loop, and the reentrant
	 * lock lets callers that already hold it enter.
	 */
	private void killFtpClient(Map<ClientPoolUseInterface, Long> pool,
			int number, long time) {
		long startTime = System.currentTimeMillis();
		try {
			AppletProviderFasade.out("killFtpClient start ,want pool lock "
					+ System.currentTimeMillis());
			poolLock.lock();
			AppletProviderFasade.out("killFtpClient start.get pool lock "
					+ System.currentTimeMillis() + " elapse :" + (System.currentTimeMillis() - startTime));
			if (pool == null)
				return;
			long now = System.currentTimeMillis();
			for (Map.Entry<ClientPoolUseInterface, Long> entry : pool
					.entrySet()) {
				long recordTime = entry.getValue();
				if (now - recordTime > time) {
					ClientPoolUseInterface clientTool = entry.getKey();
					pool.remove(clientTool);
					executeLogoutRunnable(clientTool);

				}
			}
			
			AppletProviderFasade.out("killFtpClient executeLogoutRunnable finish:" + (System.currentTimeMillis() - startTime) + " pool size " + pool.size());
			
			if (pool.size() > 0)
				autoKeepAlive(pool);

			AppletProviderFasade.out("killFtpClient autoKeepAlive finish:" + (System.currentTimeMillis() - startTime));
			
		} finally {
			poolLock.unlock();
			AppletProviderFasade.out("killFtpClient end elapse:" + (System.currentTimeMillis() - startTime));
		}
	}

	/**
	 * Logout runs asynchronously, and its failures are printed rather than thrown, so the caller
	 * returns right away.
	 */
	private void executeLogoutRunnable(final ClientPoolUseInterface clientTool) {
		Runnable r = new Runnable() {
			public void run() {
				try {
					clientTool.logoutReally();
				} catch (Exception e) {
					System.out.println("logoutReally exception "
							+ e.getMessage());
				}
			}
		};
		autoExecutor.submit(r);
	}

}
