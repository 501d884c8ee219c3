/*
 * A string key/value store backed by a properties file: initCache loads the file, each change
 * rewrites the whole file, and all public methods are synchronized on the object, so loads, edits
 * and writes do not interleave.
 */
package cn.net.dalnenex.applet.trans.client.impl.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 键值文件: a key/value store kept in the file given to initCache; every change is written back.
 */
public class MapAccessFile {

	private final Properties values = new Properties();

	private File cacheFile;

	public synchronized void initCache(String filePath) {
		cacheFile = new File(filePath);
		cacheFile.getParentFile().mkdirs();
		// Cleared first so a second initCache shows only the new file's entries; a missing file
		// leaves the store empty, and a failed load is only printed.
		values.clear();
		if (cacheFile.isFile()) {
			try (InputStream in = new FileInputStream(cacheFile)) {
				values.load(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public synchronized String getValue(String key) {
		return values.getProperty(key);
	}

	public synchronized void addValue(String key, String value) {
		values.setProperty(key, value);
		save();
	}

	public synchronized void removeValue(String key) {
		// Nothing is written when the key was absent.
		if (values.remove(key) != null) {
			save();
		}
	}

	public synchronized List<String> getValueList() {
		List<String> list = new ArrayList<String>();
		for (String key : values.stringPropertyNames()) {
			list.add(values.getProperty(key));
		}
		return list;
	}

	/**
	 * Before initCache there is no file, so changes stay in memory only; write errors are printed,
	 * not thrown.
	 */
	private void save() {
		if (cacheFile == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(cacheFile)) {
			values.store(out, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
