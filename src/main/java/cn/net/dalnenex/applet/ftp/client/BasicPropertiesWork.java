/*
 * Loads a named properties resource on the first lookup and returns trimmed values, by default
 * re-decoding them as GBK text. setPropertiesName must be called before that first lookup.
 */
package cn.net.dalnenex.applet.ftp.client;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

/**
 * 按照制定好的properties文件提供配置读取
 * Managing Properties file in Java.
 */
public class BasicPropertiesWork  {
	
	private boolean encoding=true;
	
	public synchronized static BasicPropertiesWork getBasicPropertiesWorkInstance()
	{
		return new BasicPropertiesWork();
	}
	/**
	 * Properties.load reads the file's bytes as ISO-8859-1; turning the string back into those
	 * bytes and decoding them as GBK gives the text as GBK.
	 */
	private static String convertGBK2UTF8(String value) throws UnsupportedEncodingException {
		return new String(value.getBytes("ISO-8859-1"), "GBK");
	}
	public String getPropertyValue(String key)
	{
		try {
			String defaultValue = "unknown";
			// Loading happens once per instance; a missing file name or resource ends in the catch
			// below.
			if (p == null)
				init();
			if(encoding)
				return convertGBK2UTF8(p.getProperty(key, defaultValue).trim());
			else
				return p.getProperty(key, defaultValue).trim();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is returned as the string error rather than thrown.
			return "error";
		}
	}

	private String filename;
	
	private Properties p;

	public void init() throws Exception {
		p = new Properties();
		try (InputStream in = this.getClass().getResourceAsStream(filename.trim()+".properties")) {
			p.load(in);
		} catch (Exception e) {
			throw e;
		}
	}

	public void setEncoding(boolean encoding)
	{
		this.encoding=encoding;
	}
	/**
	 * 
	 * @param filename  properties文件名称（注意只需要文件名称，路径请放在applet的包中，默认位于applet文件夹下）
	 */
	public void setPropertiesName(String filename) {
		this.filename = filename;
	}

}
