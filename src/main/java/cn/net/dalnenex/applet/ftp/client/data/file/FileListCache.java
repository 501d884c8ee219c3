/*
 * Holds remote directory listings in a static map shared by all callers, keyed by the path and
 * server key joined with a bar. Removing a path drops every cached listing on that server whose
 * path starts with it and takes the entry out of its parent's cached listing.
 */
package cn.net.dalnenex.applet.ftp.client.data.file;

import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ServerFile;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FileListCache {

	/**
	 * key path|serverKey
	 * value ServerFile[]
	 */
	private static ConcurrentHashMap<String, ServerFile[]> cacheFileMap = new ConcurrentHashMap<String, ServerFile[]>();
	

	public static String getUniqueServerKey(String path, String serverKey){
		return path+"|"+serverKey;
	}
	
	public static ServerFile[] getCacheServerFile(String path, String serverKey){
		return cacheFileMap.get(getUniqueServerKey(path, serverKey));
	}
	
	public static void putCacheServerFileList(String path, String serverKey, ServerFile[] files){
		cacheFileMap.put(getUniqueServerKey(path, serverKey), files);
	}
	
	/**
	 * 清除对应文件夹节点中的缓存
	 * c:/target/new2/test.txt -> c:/target/new2
	 * @param path
	 * @param serverKey
	 */
	public static void rmCacheServerFile(String path, String serverKey){
		// Example from the javadoc: removing c:/target/new2/test.txt for server s1 drops the key
		// c:/target/new2/test.txt|s1 and any key that starts with that path, and rewrites the
		// listing cached under c:/target/new2|s1 without test.txt.
		List<String> removeKeys = new ArrayList<String>();
		for(String key : cacheFileMap.keySet()){
			String[] keyarray = key.split("\\|");
			if(serverKey.equals(keyarray[1]) && keyarray[0].startsWith(path)){
				removeKeys.add(key);
			}
		}
		/**
		 * 从父目录的缓存列表中去掉该文件
		 */
		String parent = FilePathParser.getParentPath(path);
		String name = FilePathParser.getRemoteFileName(path);
		// The parent listing is replaced by a new filtered array; if the parent is not cached,
		// nothing is stored for it.
		ServerFile[] files = getCacheServerFile(parent, serverKey);
		if(files != null){
			List<ServerFile> list = new ArrayList<ServerFile>(files.length);
			for(ServerFile file : files){
				if(!file.getFileName().equals(name)){
					list.add(file);
				}
			}
			putCacheServerFileList(parent, serverKey, list.toArray(new ServerFile[list.size()]));
		}
		for(String key : removeKeys){
			cacheFileMap.remove(key);
		}
		removeKeys = null;
	}
}
