/*
 * Keeps one ClientPool per server name in a static map shared by all callers. registerServer
 * builds a pool from the global connection properties the first time a name is seen, and makes a
 * name from IP and port when none is set. getReadyFtpClient hands out a client only from a pool
 * that reports itself started. Registration and termination are synchronized on the class, while
 * lookups read the map directly. terminateAllPools shuts every pool and empties the map, so each
 * server must be registered again before further use.
 */
package cn.net.dalnenex.applet.trans.client;

import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPool;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.FtpClientPool;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.SccFtpClient;

import java.util.Map;
import java.util.Set;

/**
 * pool container
 * 也用于列举当前服务器列表以及每个服务器当前的池状态
 */
public class ClientPoolsManager {
	private static volatile Map<String,ClientPool> poolMap = new java.util.HashMap<String,ClientPool>();
	/**
	 * 获得所有已注册服务器的连接池
	 * @return 连接池数组
	 */
	public static ClientPool[] getAllRegisteredServer() {
		// The array is sized to the map's current size and holds the pools present at the moment
		// of the call.
		return poolMap.values().toArray(new ClientPool[poolMap.size()]);
	}
	public static Set<String> getAllRegisteredServerNames(){
		// Returns the map's live key view, so later registrations or a terminateAllPools call show
		// through it.
		return poolMap.keySet();
	}
	
	/**
	 * 获得远程执行客户端，必要时通过创建新连接创建新FtpClient或者等待可用的client
	 * @param serverName 注册名
	 * @return 可用的SccFtpClient连接，调用完毕后应调用其returnSelf()方法
	 * @throws FtpClientPoolException 当服务器不存在/连接池被关闭/已经达到最大连接数时/客户端尝试连接失败时 
	 */
	public static SccFtpClient getReadyFtpClient(String serverName)throws FtpClientPoolException{
		if(serverName==null){
			throw new FtpClientPoolException("Server Name undefined");
		}else{
			// An unknown name or a pool that is not started falls through to the exception below,
			// which is the same for both cases.
			ClientPool pool = poolMap.get(serverName);
			if(pool!=null&&pool.isPoolStart()){
				return pool.getReadyFtpClient();
			}
		}
		throw new FtpClientPoolException("Server pool does not initiate");
	}
	/**
	 * 通过服务器名称获得其此前注册的信息
	 * @param serverName 服务器注册名
	 * @return 服务器信息FtpServerInfo实例，不存在时为null
	 */
	public static FtpServerInfo getRegisteredServer(String serverName){
		if(serverName==null){
			return null;
		}else{
			ClientPool pool = poolMap.get(serverName);
			if(pool==null){
				return null;
			}else{
				return pool.getServerInfo();
			}
		}
	}

	/**
	 * 查询指定服务器连接池是否已经开启并服务就绪
	 *
	 * @param serverName 服务器名称
	 *
	 * @return true为就绪，false即不是就绪状态
	 */
	public static boolean isFtpClientPoolReady(String serverName) {
		ClientPool pool = poolMap.get(serverName);
		if (pool != null) {
			return pool.isPoolStart();
		} else {
			return false;
		}
	}
	/**
	 * 将服务器注册到客户端并初始化其连接池
	 * @param server 服务器信息，请确保其中注册名可用
	 * @throws FtpClientPoolException 连接池初始化时抛出异常
	 */
	public static synchronized void registerServer(FtpServerInfo server)throws FtpClientPoolException{
		if(server==null){
			return;
		}
		if(server.getServerName()==null){
			// A missing name becomes the IP and port joined by a colon; String.valueOf turns a
			// null IP into the text null.
			server.setServerName(new StringBuilder(String.valueOf(server.getRemoteServerIp())).append(":").append(server.getRemoteServerPort()).toString());
		}
		// A duplicate name keeps the existing pool and silently ignores the new server info.
		if(!poolMap.containsKey(server.getServerName())){
			ClientPool pool = new FtpClientPool();
			pool.setPool(server, PropertiesWork.getGlobalPropertyEntity().getInitftpconn(),PropertiesWork.getGlobalPropertyEntity().getMaxftpconn(),PropertiesWork.getGlobalPropertyEntity().getMaxidleftpconn(),PropertiesWork.getGlobalPropertyEntity().getMaxidletime(),PropertiesWork.getGlobalPropertyEntity().getMaxwaittime(),PropertiesWork.getGlobalPropertyEntity().getPeriodicnooptime());
			// The pool is stored only after setPool returns, so a pool whose setup throws is never
			// registered.
			poolMap.put(server.getServerName(), pool);
		}

	}
	/**
	 * 回收池容器中各个服务器连接池
	 */
	public static synchronized void terminateAllPools(){
		for (ClientPool pool : poolMap.values()) {
			pool.terminateFtpClientPool();
		}
		// Cleared after every pool is terminated, so a later registerServer builds a fresh pool
		// instead of reusing a stopped one.
		poolMap.clear();
	}
}
