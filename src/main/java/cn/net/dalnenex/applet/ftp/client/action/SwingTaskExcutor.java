package cn.net.dalnenex.applet.ftp.client.action;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.awt.Component;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SwingTaskExcutor {
	private static int fixedExecuteSeconds; 
	
	// runs before the field initializers below; the queue and pool have none, so they keep what init set
	static{
		init();
	}
	private static BlockingQueue<Runnable> workQueue;
	private static int MIN_THREAD_NUM = 2;                    // 初始化线程池个数  
	private static int MAX_THREAD_NUM = 5;                    // 初始化线程池个数  
	private static int NORMAL_THREAD_NUM = 3;                    // 初始化线程池个数  
	private static int queueSize=10;
	private static int minqueueSize=5;
	
	private static ThreadPoolExecutor threadPoolExecuter; // 线程池引用
	
	public static void init() {
		if (threadPoolExecuter == null) {
			fixedExecuteSeconds = 3;
			MIN_THREAD_NUM = 2;
			MAX_THREAD_NUM = 5;
			NORMAL_THREAD_NUM = 3;
			queueSize = 10;
			minqueueSize = 5;
			
			workQueue = new LinkedBlockingQueue<Runnable>();
			AppletProviderFasade.out("workQueue.size()" + workQueue.size());
			threadPoolExecuter = new ThreadPoolExecutor(MIN_THREAD_NUM, // core
																		// size
					MAX_THREAD_NUM, // max size
					3000L, // keep alive time
					TimeUnit.MILLISECONDS, // time unit
					workQueue); // queue
		}
	}
	public static void terminate() {
		threadPoolExecuter.shutdownNow();
		threadPoolExecuter = null;
	}
	
	/**
	 * 定义带超时时间的操作线程.
	 * @param c 当前超时操作需要根据执行状态可点击/不可点击的组件;为null的时候,则不作影响
	 * @param failure 可视化字符
	 * @param timeout 操作时间定义
	 */
	public static void executeHasTimout(final Component c,final String failure,Integer timeout,final Object targetObject,final String methodName,final Class[] parameterTypes,final Object[] values){
		if(timeout==null){
			timeout = fixedExecuteSeconds;
		}
		ExecuteMethodHasTimout run = new ExecuteMethodHasTimout(c,failure,timeout,targetObject,methodName, parameterTypes,values);
	    if (run != null) {  
	        // 如果线程工作队列超过默认队列长度，则提高线程池中的核心线程数量，但不能超过最大线程  
	        if (workQueue.size() > queueSize) {  
	            threadPoolExecuter.setCorePoolSize(MAX_THREAD_NUM);  
	        } else if (workQueue.size() < minqueueSize) {  // 工作队列低于常规数量，设置为最小线程数  
	            threadPoolExecuter.setCorePoolSize(MIN_THREAD_NUM);  
	        } else {  
	            threadPoolExecuter.setCorePoolSize(NORMAL_THREAD_NUM);  
	        }  
	        // 如果请求一直，就取消  
	        // (the queued one: this request takes its place, so the command runs once)
	        if (workQueue.contains(run)) {
	            workQueue.remove(run);  
	        }  
	        threadPoolExecuter.execute(run);  
	    } 
	}
	public static FutureTask<Object> executeHasTimoutHasReturn(final Component c,final String failure,Integer timeout,final Object targetObject,final String methodName,final Class[] parameterTypes,final Object[] values){
		if(timeout==null){
			timeout = fixedExecuteSeconds;
		}
		ExecuteMethodHasTimoutHasReturn run = new ExecuteMethodHasTimoutHasReturn(c,failure,timeout,targetObject,methodName, parameterTypes,values);
		FutureTask<Object> future =new FutureTask<Object> (run);
	    if (run != null) {  
	        // 如果线程工作队列超过默认队列长度，则提高线程池中的核心线程数量，但不能超过最大线程  
	        if (workQueue.size() > queueSize) {  
	            threadPoolExecuter.setCorePoolSize(MAX_THREAD_NUM);  
	        } else if (workQueue.size() < minqueueSize) {  // 工作队列低于常规数量，设置为最小线程数  
	            threadPoolExecuter.setCorePoolSize(MIN_THREAD_NUM);  
	        } else {  
	            threadPoolExecuter.setCorePoolSize(NORMAL_THREAD_NUM);  
	        }  
	        // 如果请求一直，就取消  
	        // (the queued one: this request takes its place, so the command runs once)
	        if (workQueue.contains(run)) {
	            workQueue.remove(run);  
	        }  
	        threadPoolExecuter.execute(future);  
	    } 
	    return future;
	}

}
