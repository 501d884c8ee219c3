/*
 * Holds the applet's launch parameters in one static map shared by every caller.
 * clearAppletParameters seeds the map with every known key, and setAppletParameter rejects any key
 * that is neither in the map nor known to GlobalPropertyEntity, so clearing has to come before
 * setting; initAppletParameters does both in that order. Each value is checked against its key
 * before it is stored and is copied to GlobalPropertyEntity when that class knows the key.
 * getParameter turns some stored strings into derived results such as Booleans, a default server
 * class or a host:port name.
 */
package cn.net.dalnenex.applet.ftp.client;

import cn.net.dalnenex.applet.ftp.client.properties.GlobalPropertyEntity;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;

import java.applet.Applet;
import java.util.HashMap;
import java.util.Map;

/**
 * applet参数
 */
public class AppletParameter {
	// applet参数
	public static final String SERVER_IP = "host";

	public static final String SERVER_PORT = "port";

	public static final String SERVER_LOGIN_PWD = "passwd";

	public static final String SERVER_LOGIN_USER = "user";

	public static final String SERVER_CLASS = "serverclass";

	public static final String SERVER_NAME = "servername";

	public static final String APPLET_DIGTYPE = "dlgtype";

	public static final String APPLET_CREATOR = "portaluser";

	public static final String APPLET_HOME = "home";

	public static final String APPLET_FILES = "files";

	public static final String APPLET_LANGUAGE = "language";

	public static final String CIPHER_ENABLE = "cipher";
	
	public static final String PROTOCOL="filetransferprotocol";
	
	public static final String CLIENT_KEY = "clientkey";

	// applet参数值
	public static final String UPLOAD_KEY = "upload";

	public static final String DOWNLOAD_KEY = "download";

	public static final String ZH_CN_KEY = "zh_CN";

	public static final String EN_US_KEY = "en_US";
	
	public static final String ROOTPATH="rootpath";
	
	public static final String DEFAULTPATH="defaultpath";
	
	public static final String ENABLEEXTEND="enableextend";
	public static final String uploadDir="uploaddir";
	public static final String downloadDir="downloaddir";
	
	/**
	 * Validates the key first, so an unknown key throws instead of returning null; getParameter
	 * below skips that check.
	 */
	public static Object getAppletParameter(String parameter) throws Exception {
		checkParameterValidation(parameter);
		return getParameter(parameter);
	}
	/**
	 * Shared by all callers and not synchronized; a key mapped to null still counts as known for
	 * validation.
	 */
	private static Map<String, Object> paraMap = new HashMap<String, Object>();
	
	/**
	 * 初始化参数，一次性的放到paraMap中，方便取值
	 * @param applet
	 */
	public static void initAppletParameters(Applet applet) {
		// Reseeds every key, so validation in the calls below passes and any value from an earlier
		// run is dropped.
		clearAppletParameters();
		try {
			//是否显示目录树
			PropertiesWork.getGlobalPropertyEntity().setShowbrowser(applet.getParameter("show_browser"));
			// Read first, so the reports of the parameters below reach the debug output.
			FtpClientApplet.debug = PropertiesWork.getGlobalPropertyEntity().isShowbrowser();
		}
		catch(Exception e){
			AppletProviderFasade.err("Params does not pass SHOWBROWSER parameters");
		}
		// Each parameter is read in its own try block, so a missing or rejected value only resets
		// that key and the rest still load; a rejected value never reaches the map, and the catch
		// stores null or an empty string instead.
		try {
			String language = applet.getParameter(APPLET_LANGUAGE);
			setAppletParameter(APPLET_LANGUAGE, language);
		} catch (Exception e) {
			paraMap.put(APPLET_LANGUAGE, null);
			AppletProviderFasade.err("Params does not pass language parameters");
		}
		try {
			// Read before clientkey, so a non-empty clientkey later in this method overwrites
			// whatever is stored here with Boolean true.
			setAppletParameter(CIPHER_ENABLE, applet.getParameter(CIPHER_ENABLE));
		} catch (Exception e) {
			paraMap.put(CIPHER_ENABLE, null);
			AppletProviderFasade.err("Params does not pass CIPHER_ENABLE parameters");
		}
		try {
			setAppletParameter(SERVER_CLASS, applet.getParameter(SERVER_CLASS));
		} catch (Exception e) {
			paraMap.put(SERVER_CLASS, null);
			AppletProviderFasade.err("Params does not pass SERVER_CLASS parameters");
		}
		try {
			// An absent dlgtype arrives as null and makes putParmeter throw a
			// NullPointerException, which this catch handles like any rejected value.
			setAppletParameter(APPLET_DIGTYPE, applet.getParameter(APPLET_DIGTYPE));
		} catch (Exception e) {
			paraMap.put(APPLET_DIGTYPE, null);
			System.err.println("Params does not pass APPLET_DIGTYPE parameters");
		}
		try {
			setAppletParameter(SERVER_PORT, applet.getParameter(SERVER_PORT));
		} catch (Exception e) {
			paraMap.put(SERVER_PORT, null);
			AppletProviderFasade.err("Params does not pass SERVER_PORT parameters");
		}
		try {
			setAppletParameter(CLIENT_KEY, applet.getParameter(CLIENT_KEY));
		} catch (Exception e) {
			paraMap.put(CLIENT_KEY, null);
			AppletProviderFasade.err("Params does not pass CLIENT_KEY parameters");
		}
		try {
			setAppletParameter(SERVER_IP, applet.getParameter(SERVER_IP));
		} catch (Exception e) {
			paraMap.put(SERVER_IP, null);
			AppletProviderFasade.err("Params does not pass SERVER_IP parameters");
		}
		
		try {
			setAppletParameter(PROTOCOL, applet.getParameter(PROTOCOL));
		} catch (Exception e) {
			paraMap.put(PROTOCOL, null);
			AppletProviderFasade.err("Params does not pass PROTOCOL parameters");
		}
		
		try {
			setAppletParameter(SERVER_LOGIN_PWD, applet.getParameter(SERVER_LOGIN_PWD));
		} catch (Exception e) {
			paraMap.put(SERVER_LOGIN_PWD, null);
			System.err.println("Params does not pass SERVER_LOGIN_PWD parameters");
		}
		try {
			setAppletParameter(SERVER_LOGIN_USER, applet.getParameter(SERVER_LOGIN_USER));
		} catch (Exception e) {
			paraMap.put(SERVER_LOGIN_USER, null);
			System.err.println("Params does not pass SERVER_LOGIN_USER parameters");
		}
		try {
			setAppletParameter(APPLET_HOME, applet.getParameter(APPLET_HOME));
		} catch (Exception e) {
			paraMap.put(APPLET_HOME, null);
			AppletProviderFasade.err("Params does not pass UPLOAD_HOME parameters");
		}
		try {
			setAppletParameter(APPLET_FILES, applet.getParameter(APPLET_FILES));
		} catch (Exception e) {
			paraMap.put(APPLET_FILES, null);
			System.err.println("Params does not pass DOWNLOAD_FILES parameters");
		}
		try {
			setAppletParameter(SERVER_NAME, applet.getParameter(SERVER_NAME));
		} catch (Exception e) {
			paraMap.put(SERVER_NAME, null);
			AppletProviderFasade.err("Params does not pass SERVER_NAME parameters");
		}
		try {
			setAppletParameter(APPLET_CREATOR, applet.getParameter(APPLET_CREATOR));
		} catch (Exception e) {
			// This key and the three after it fall back to an empty string rather than null.
			paraMap.put(APPLET_CREATOR, "");
			System.err.println("Params does not pass APPLET_CREATOR parameters");

		}
		try {
			setAppletParameter(ROOTPATH, applet.getParameter(ROOTPATH));
		} catch (Exception e) {
			paraMap.put(ROOTPATH, "");
			AppletProviderFasade.err("Params does not pass ROOTPATH parameters");
		}
		
		try {
			setAppletParameter(DEFAULTPATH, applet.getParameter(DEFAULTPATH));
		} catch (Exception e) {
			paraMap.put(DEFAULTPATH, "");
			AppletProviderFasade.err("Params does not pass DEFAULTPATH parameters");
		}
		
		
		try {
			setAppletParameter(ENABLEEXTEND, applet.getParameter(ENABLEEXTEND));
		} catch (Exception e) {
			paraMap.put(ENABLEEXTEND, "");
			AppletProviderFasade.err("Params does not pass ENABLEEXTEND parameters");
		}
		
	}

	/**
	 * 需要看参数在properties里有没有，有的话存入Property
	 * @param parameter
	 * @param value
	 * @throws Exception
	 */
	public static void setAppletParameter(String parameter, String value)
			throws Exception {
		// Lowercasing lets callers pass keys in any case; every key constant here is already
		// lowercase, so the result matches the seeded map keys.
		parameter = parameter.toLowerCase();
		checkParameterValidation(parameter);
		putParmeter(parameter, value);

	}

	/**
	 * 检查是不是在paraMap中或者GProp中
	 * @param parameter
	 * @throws Exception
	 */
	private static void checkParameterValidation(String parameter)
			throws Exception {
		// Throws only when both lookups fail, so a key added by clearAppletParameters passes even
		// while its value is null.
		if (!paraMap.containsKey(parameter)
				&& !GlobalPropertyEntity.checkParameterValidation(parameter))
			throw new Exception(parameter + " invalid");
	}
	/*删除applet参数*/
	public static void clearAppletParameters() {
		paraMap.clear();
		
		// Only the creator starts as an empty string; every other key starts as null.
		paraMap.put(APPLET_CREATOR, "");
		paraMap.put(SERVER_CLASS, null);
		paraMap.put(SERVER_IP, null);
		paraMap.put(SERVER_LOGIN_PWD, null);
		paraMap.put(SERVER_LOGIN_USER, null);
		paraMap.put(SERVER_NAME, null);
		paraMap.put(SERVER_PORT, null);
		paraMap.put(APPLET_DIGTYPE, null);
		paraMap.put(APPLET_LANGUAGE, null);
		paraMap.put(CLIENT_KEY, null);
		paraMap.put(APPLET_HOME, null);
		paraMap.put(APPLET_FILES, null);
		paraMap.put(CIPHER_ENABLE, null);
		paraMap.put(PROTOCOL, null);
		
		paraMap.put(ROOTPATH, null);
		paraMap.put(DEFAULTPATH, null);
		paraMap.put(ENABLEEXTEND, null);
	}
	/**
	 * 从paraMap中得到应用参数
	 * @param parameter
	 * @return Object
	 */
	public static Object getParameter(String parameter) {
		Object returnValue = paraMap.get(parameter);
		// Any non-empty stored value, including the Boolean true put there for a client key, reads
		// as true; null or an empty string reads as false.
		if (parameter.equalsIgnoreCase(CIPHER_ENABLE)) {
			if (returnValue != null && !"".equals(returnValue)) {
				returnValue = true;
			} else {
				returnValue = false;
			}
		} else if (parameter.equalsIgnoreCase(SERVER_CLASS)) {
			// Falls back to the default tool from the global properties when no server class was
			// given.
			if (returnValue == null || "".equals(returnValue))
				returnValue = PropertiesWork.getGlobalPropertyEntity()
						.getDefaultProtocalTool();
		} 
		
		else if (parameter.equalsIgnoreCase(SERVER_NAME)) {
			// Without an explicit name, one is built from host and port, e.g. host h and port 21
			// give h:21; if either is null, the stored null or empty string is returned unchanged.
			if (returnValue == null || "".equals(returnValue)) {
				String serverip = (String) paraMap.get(SERVER_IP);
				String serverport = (String) paraMap.get(SERVER_PORT);
				if (serverip != null && serverport != null)
					returnValue = serverip + ":" + serverport;
			}
		}else if(parameter.equalsIgnoreCase(ENABLEEXTEND)){
			if (returnValue != null && !"".equals(returnValue)) {
				returnValue = true;
			} else {
				returnValue = false;
			}
		}
		return returnValue;
	}
	
	
	

	private static void putParmeter(String key, String value) throws Exception {

		// A null value throws a NullPointerException, and any value other than upload or download,
		// in any letter case, throws an Exception.
		if (key.equalsIgnoreCase(APPLET_DIGTYPE)) {
			if (!(value.equalsIgnoreCase(UPLOAD_KEY) || value
					.equalsIgnoreCase(DOWNLOAD_KEY)))
				throw new Exception(key + "'s " + value + " invalid,need "
						+ UPLOAD_KEY + " or " + DOWNLOAD_KEY);

		}else if (key.equalsIgnoreCase(APPLET_LANGUAGE)) {
			// Language must match zh_CN or en_US exactly, case included; null fails as well.
			if (!(ZH_CN_KEY.equals(value) || EN_US_KEY.equals(value)))
				throw new Exception(key + "'s " + value + " invalid,need "
						+ ZH_CN_KEY + " or " + EN_US_KEY);
			
		} else if (key.equalsIgnoreCase(SERVER_CLASS)) {
			// Server class must be one of the three tool names exactly, case included.
			if (!("FtpTool".equals(value)
					|| "FtpsTool".equals(value) || "SftpTool"
					.equals(value)))
				throw new Exception(key + "'s " + value + " invalid");
		} else if (key.equalsIgnoreCase(CLIENT_KEY)) {
			// A non-empty client key switches encryption on, whatever was stored for cipher
			// before.
			if (value != null && !"".equals(value)) {
				paraMap.put(CIPHER_ENABLE, true);
			}
		}

		// Reached only when the checks above pass, so a rejected value never replaces the stored
		// one.
		paraMap.put(key, value);
		
		// Values for keys that the global property entity also knows are mirrored there, keeping
		// both stores in step.
		if (GlobalPropertyEntity.checkParameterValidation(key)) {
			GlobalPropertyEntity.setValue(key, value);
		}
	}

}
