/*
 * Keeps a process-wide map from task code to TransferBean, with all state static and every access
 * guarded by the one public ReentrantReadWriteLock. Readers take the read lock, while put, remove,
 * clear and filter changes take the write lock. A status filter, set by
 * setTransferTaskCacheFilterStatus and applied by ifAddStatus, decides which tasks the
 * current-task listings and the existence checks report. putTransferBean bounds the map by calling
 * removeEarliestCache once it holds more than MAX_CACHE_SIZE entries, which drops completed or
 * canceled tasks. Listings are returned as arrays sorted with KeyComparator.
 */
package cn.net.dalnenex.applet.trans.client.cache;

import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.impl.run.KeyComparator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TransferTaskCache implements Serializable {


	private static final long serialVersionUID = 3908452999062595002L;
	
	
	/**
	 * Empty by default, which makes ifAddStatus use the exclusion list instead; the setter stores
	 * the array it is given, so a caller later changing that array changes the filter.
	 */
	private static int[] transferBeanStatus=new int[]{};
	
	/**
	 * Used only while no explicit filter is set: tasks in these final states are hidden from
	 * current-task listings and existence checks.
	 */
	private static int[] excludetransferBeanStatus={
		TransferStatus.COMPLETED,
		TransferStatus.CANCELED};
	
	/**
	 * An explicit filter (where 0 matches any status) takes precedence;
	 * without one, every status except the excluded ones passes.
	 */
	private static boolean ifAddStatus(int beanStatus) {
		// Taking the read lock here is allowed when the caller already holds the read or write
		// lock, since ReentrantReadWriteLock is reentrant.
		readWriteLock.readLock().lock();
		try {
			if(transferBeanStatus.length!=0) {
				for(int i=0;i<transferBeanStatus.length;i++) {
					if(beanStatus==transferBeanStatus[i]||transferBeanStatus[i]==TransferStatus.ALL) return true;
				}
				return false;
			} else {
				for(int i=0;i<excludetransferBeanStatus.length;i++) {
					if(beanStatus==excludetransferBeanStatus[i]) return false;
				}
				return true;
			}
		} finally {
			readWriteLock.readLock().unlock();
		}
	}	
	
	/**
	 * Both limits are read once from the global properties at class initialization; later property
	 * changes have no effect here.
	 */
	private static final int MAX_CACHE_SIZE = PropertiesWork.getGlobalPropertyEntity().getMaxCacheSize();
	private static final int REMOVE_CACHE_SIZE = PropertiesWork.getGlobalPropertyEntity().getRemoveCacheSizeAtTime();
	
	/**
	 * ConcurrentHashMap keeps single operations consistent, while the read/write lock makes
	 * multi-step actions such as evict-then-put atomic with respect to readers.
	 */
	private static Map<String, TransferBean> transferTaskCache = new ConcurrentHashMap<String, TransferBean>();
	
	/**
	 * Returns all cached tasks whose status passes the status filter,
	 * sorted by key, or null if the cache is empty.
	 */
	 public static TransferBean[] getAllCurrentTransferTask() {
		readWriteLock.readLock().lock();
		try{
			int size = transferTaskCache.size();
			// An empty cache gives null, but a non-empty cache whose tasks are all filtered out
			// gives an empty array, so callers must handle both.
			if(size == 0) return null;
			
			List<TransferBean> transferBeanList = new ArrayList<TransferBean>();
			
			Iterator<Map.Entry<String, TransferBean>> it = transferTaskCache.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, TransferBean> entry = it.next();
				TransferBean bean = entry.getValue();
				if(ifAddStatus(bean.getTransferStatus())){
					transferBeanList.add(bean);
				}
			}
			
			KeyComparator comparator = new KeyComparator();
			// Sorting works on the copied list; the map itself keeps no order.
			Collections.sort(transferBeanList, comparator);
			return transferBeanList.toArray(new TransferBean[transferBeanList.size()]);
		} finally{
			readWriteLock.readLock().unlock();
		}		
	}
	 /**
		 * Returns all cached tasks regardless of status, sorted by key,
		 * or null if the cache is empty.
		 */
		public static TransferBean[] getAllTransferTask() {
			readWriteLock.readLock().lock();
			try{
				int size = transferTaskCache.size();
				if(size == 0) return null;
				
				List<TransferBean> transferBeanList = new ArrayList<TransferBean>();
				
				Iterator<Map.Entry<String, TransferBean>> it = transferTaskCache.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, TransferBean> entry = it.next();
					TransferBean bean = entry.getValue();
					transferBeanList.add(bean);
				}
				
				KeyComparator comparator = new KeyComparator();
				Collections.sort(transferBeanList, comparator);
				return transferBeanList.toArray(new TransferBean[transferBeanList.size()]);
			} finally{
				readWriteLock.readLock().unlock();
			}		
		}
	 /**
		 * Returns the cached tasks of the given server whose status passes
		 * the status filter, sorted by key, or null if the cache is empty.
		 */
		public static TransferBean[] getAllCurrentTransferTask(String serverName) {
			readWriteLock.readLock().lock();
			try{
				int size = transferTaskCache.size();
				if(size == 0) return null;
				
				List<TransferBean> transferBeanList = new ArrayList<TransferBean>();
				
				Iterator<Map.Entry<String, TransferBean>> it = transferTaskCache.entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, TransferBean> entry = it.next();
					TransferBean bean = entry.getValue();
					// A task is listed only when both the server name matches and the status
					// filter passes.
					if(bean.getServerName().equals(serverName)){
						if(ifAddStatus(bean.getTransferStatus())){
							transferBeanList.add(bean);
						}
					}
				}
				
				KeyComparator comparator = new KeyComparator();
				Collections.sort(transferBeanList, comparator);
				return transferBeanList.toArray(new TransferBean[transferBeanList.size()]);
			} finally{
				readWriteLock.readLock().unlock();
			}		
		}
	 
	 /**
	  * Public so that callers can hold the lock across several calls to this class.
	  */
	 public static final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	 public static int[] getTransferTaskCacheFilterStatus(){
		readWriteLock.readLock().lock();
		try{
			 // Returns the stored array itself, not a copy.
			 return transferBeanStatus;
		} finally{
			readWriteLock.readLock().unlock();
		}
	 }
	 
	 public static final void setTransferTaskCacheFilterStatus(int... status){
		readWriteLock.writeLock().lock();
		try{
			 // Calling with no arguments stores an empty array and so switches back to the
			 // exclusion list; including TransferStatus.ALL lets every status through.
			 transferBeanStatus=status;
		} finally{
			readWriteLock.writeLock().unlock();
		}
	 }
	
	public static TransferBean getTransferBean(String taskCode){
		readWriteLock.readLock().lock();
		try{
			return transferTaskCache.get(taskCode);
		}finally{
			readWriteLock.readLock().unlock();
		}
	}
	
	public static Iterator<Map.Entry<String, TransferBean>> getTransferBeanIterator(){
		readWriteLock.readLock().lock();
		try{
			// The lock is released on return, so the iteration itself runs unlocked;
			// ConcurrentHashMap iterators are weakly consistent and do not throw
			// ConcurrentModificationException if the map changes meanwhile.
			return transferTaskCache.entrySet().iterator();
		}finally{
			readWriteLock.readLock().unlock();
		}
	}
	
	public static int getTransferBeanQueueSize(){
		readWriteLock.readLock().lock();
		try{
			return transferTaskCache.size();
		}finally{
			readWriteLock.readLock().unlock();
		}
	}
	
	public static boolean isContainTransferBean(String taskCode){
		readWriteLock.readLock().lock();
		try{
			return transferTaskCache.containsKey(taskCode);
		}finally{
			readWriteLock.readLock().unlock();
		}
	}
	
	
	public static boolean isTransferBeanStatusExisted(final int... status){
		readWriteLock.readLock().lock();
		try{
			Iterator<Map.Entry<String, TransferBean>> it = transferTaskCache.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, TransferBean> entry = it.next();
				TransferBean bean = entry.getValue();
				// Whether a task counts is decided by ifAddStatus, that is by the cache-wide
				// filter.
				if(ifAddStatus(bean.getTransferStatus()))return true;
			}
			return false;
		}finally{
			readWriteLock.readLock().unlock();
		}
	}
	
	
	public static boolean isTransferBeanStatusExisted(String serverName,final int... status){
		readWriteLock.readLock().lock();
		try{
			Iterator<Map.Entry<String, TransferBean>> it = transferTaskCache.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, TransferBean> entry = it.next();
				TransferBean bean = entry.getValue();
				if(bean.getServerName().equals(serverName)){
					if(ifAddStatus(bean.getTransferStatus()))return true;
				}
			}
			return false;
		}finally{
			readWriteLock.readLock().unlock();
		}
	}
	
	public static void putTransferBean(String taskCode, TransferBean transefBean){
		readWriteLock.writeLock().lock();
		try{
			// Eviction runs only once the map already exceeds the limit: with a limit of 100, the
			// put made at size 101 triggers it. The new task is added afterwards whether or not
			// room was made.
			if(transferTaskCache.size() > MAX_CACHE_SIZE)
				removeEarliestCache();
			transferTaskCache.put(taskCode, transefBean);
		}finally{
			readWriteLock.writeLock().unlock();
		}
	}
	
	public static void removeAllTaskCache(){
		readWriteLock.writeLock().lock();
		try{
			transferTaskCache.clear();
		}finally{
			readWriteLock.writeLock().unlock();
		}
	}
	
	/**
	 * Removes tasks with status 505 or 510, starting from the end of the
	 * sorted list, until the cache has shrunk to MAX_CACHE_SIZE - REMOVE_CACHE_SIZE.
	 */
	public static void removeEarliestCache(){
		readWriteLock.writeLock().lock();
		try{
			// Taking the read lock inside getAllTransferTask while this thread holds the write
			// lock is permitted by ReentrantReadWriteLock.
			TransferBean[] tbs = getAllTransferTask();
			int status = 0;
			// Walks from the last element of the KeyComparator order; tasks in other states are
			// skipped but still use a step.
			for(int i = tbs.length-1 ; i >= 0 ; i--){
				status = tbs[i].getTransferStatus();
				if(status == TransferStatus.COMPLETED || status == TransferStatus.CANCELED) 
					transferTaskCache.remove(tbs[i].getTaskKey());
				// The size is checked after every element, so with MAX_CACHE_SIZE 100 and
				// REMOVE_CACHE_SIZE 20, removal stops as soon as 80 entries remain. If too few
				// tasks are completed or canceled, the loop just ends with the cache still above
				// that mark.
				if(transferTaskCache.size() <= (MAX_CACHE_SIZE - REMOVE_CACHE_SIZE)) return;
			}
		}finally{
			readWriteLock.writeLock().unlock();
		}
	}
	
	public static TransferBean removeTransferBean(String taskCode){
		readWriteLock.writeLock().lock();
		try{
			// Returns the removed bean, or null when no task had that code.
			return transferTaskCache.remove(taskCode);
		}finally{
			readWriteLock.writeLock().unlock();
		}
	}

}
