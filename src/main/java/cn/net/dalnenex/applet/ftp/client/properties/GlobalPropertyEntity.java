/*
 * Holds the FTP client's global settings as strings in one static map keyed by property name, with
 * typed getters that parse the value on each read. Because the map is static, every instance and
 * the static setValue and checkParameterValidation methods see the same data. The instance setters
 * write any key, while setValue changes only keys already present. The static block fixes the
 * known keys, all null except first_popup_filechooser, which starts as "true"; PropertiesWork.init
 * fills in the rest, so reads before that find null.
 */
package cn.net.dalnenex.applet.ftp.client.properties;

import java.util.HashMap;

public class GlobalPropertyEntity{
	/**
	 * Shared by all instances; its key set is what setValue and checkParameterValidation treat as
	 * the valid parameter names.
	 */
	private static HashMap<String, String> entityMap = new HashMap<String, String>();
	
	public static final String COOKIEEXPIRATIONDAY = "cookie_expiration_day" ;
	public int getCookieExpirationDay() {
		// Parses on every call with Integer.valueOf, so a null or non-numeric value throws
		// NumberFormatException; the other int getters follow the same rule.
		return Integer.valueOf(entityMap.get(COOKIEEXPIRATIONDAY));
	}
	public static final String DEFAULTLANGUAGE = "default_language" ;
	public String getDefaultLanguage() {
		return entityMap.get(GlobalPropertyEntity.DEFAULTLANGUAGE);
	}
	public static final String DEFAULTPROTOCALTOOL = "default_protocal_tool" ;
	public String getDefaultProtocalTool() {
		return entityMap.get(DEFAULTPROTOCALTOOL);
	}
	public static final String INITFTPCONN = "init_ftp_conn" ;
	public int getInitftpconn() {
		return Integer.valueOf(entityMap.get(INITFTPCONN));
	}
	public static final String MAXFTPCONN = "max_ftp_conn" ;
	public int getMaxftpconn() {
		return Integer.valueOf(entityMap.get(MAXFTPCONN));
	}
	public static final String MAXIDLEFTPCONN = "max_idle_ftp_conn" ;
	public int getMaxidleftpconn() {
		return Integer.valueOf(entityMap.get(MAXIDLEFTPCONN));
	}
	public static final String MAXIDLETIME = "max_idle_time" ;
	public int getMaxidletime() {
		return Integer.valueOf(entityMap.get(MAXIDLETIME));
	}
	public static final String MAXWAITTIME = "max_wait_time" ;
	public int getMaxwaittime() {
		return Integer.valueOf(entityMap.get(MAXWAITTIME));
	}
	public static final String PATHTRANSLATE = "path_translate" ;
	public String getPathTranslate() {
		return entityMap.get(PATHTRANSLATE);
	}
	public static final String PERIODICNOOPTIME = "periodic_noop_time" ;
	public int getPeriodicnooptime() {
		return Integer.valueOf(entityMap.get(PERIODICNOOPTIME));
	}
	public static final String PERIODICTRANSFERCHECKMILLIS = "periodic_transfer_check_millis" ;
	public int getPeriodicTransferCheckMillis() {
		return Integer.valueOf(entityMap.get(PERIODICTRANSFERCHECKMILLIS));
	}
	public static final String PERIODICTRANSFERMONITORMILLIS = "periodic_transfer_monitor_millis" ;
	public int getPeriodicTransferMonitorMillis() {
		return Integer.valueOf(entityMap.get(PERIODICTRANSFERMONITORMILLIS));
	}
	public static final String TRANSFERTIMEOUTSECS = "transfer_timeout_sec" ;
	public int getTransferTimeoutSecs() {
		return Integer.valueOf(entityMap.get(TRANSFERTIMEOUTSECS));
	}
	public static final String FIRSTPOPUPFILECHOOSER = "first_popup_filechooser" ;
	public boolean isFirstPopupFileChooser() {
		// Boolean.valueOf gives true only for "true" in any letter case, so null, empty or other
		// text reads as false; the seeded "true" keeps this on until a value is set.
		return Boolean.valueOf(entityMap.get(FIRSTPOPUPFILECHOOSER));
	}
	public static final String SHOWBROWSER = "show_browser" ;
	public boolean isShowbrowser() {
		return Boolean.valueOf(entityMap.get(SHOWBROWSER));
	}
	public static final String VERSION = "version";
	public String getVersion() {
		return entityMap.get(VERSION);
	}
	public static final String MAXCACHESIZE = "max_cache_size";
	public int getMaxCacheSize() {
		return Integer.valueOf(entityMap.get(MAXCACHESIZE));
	}
	public static final String REMOVECACHESIZEATTIME = "remove_cache_size_at_time";
	public int getRemoveCacheSizeAtTime() {
		return Integer.valueOf(entityMap.get(REMOVECACHESIZEATTIME));
	}
	static{
		// Seeding each key with null defines the accepted parameter names; a key left out here
		// would be ignored by setValue and rejected by checkParameterValidation, yet still
		// writable through its instance setter.
		entityMap.put(COOKIEEXPIRATIONDAY, null);
		entityMap.put(DEFAULTLANGUAGE, null);
		entityMap.put(FIRSTPOPUPFILECHOOSER, "true");
		entityMap.put(DEFAULTPROTOCALTOOL, null);
		entityMap.put(INITFTPCONN, null);
		entityMap.put(MAXFTPCONN, null);
		entityMap.put(MAXIDLEFTPCONN, null);
		entityMap.put(MAXIDLETIME, null);
		entityMap.put(MAXWAITTIME, null);
		entityMap.put(PATHTRANSLATE, null);
		entityMap.put(PERIODICNOOPTIME, null);
		entityMap.put(PERIODICTRANSFERCHECKMILLIS, null);
		entityMap.put(PERIODICTRANSFERMONITORMILLIS, null);
		entityMap.put(SHOWBROWSER, null);
		entityMap.put(TRANSFERTIMEOUTSECS, null);
		entityMap.put(VERSION, null);
		entityMap.put(MAXCACHESIZE, null);
		entityMap.put(REMOVECACHESIZEATTIME, null);
	}
	/**
	 * Unknown names are dropped without notice, so a misspelt parameter leaves the old value in
	 * place; a null value resets a known key to null.
	 */
	public static void setValue(String parameterName, String parameterValue){
		if(entityMap.containsKey(parameterName)){
			entityMap.put(parameterName, parameterValue);
		}
	}
	/**
	 * True for a seeded key even while its value is still null, so this checks the name, not
	 * whether a value has been set.
	 */
	public static boolean checkParameterValidation(String parameterName){
		return entityMap.containsKey(parameterName);
	}
	/**
	 * Instance setters write straight into the shared map without the key check and store the raw
	 * string; parsing, and any parse failure, is deferred to the matching getter.
	 */
	public void setCookieExpirationDay(String cookieexpirationday) {
		entityMap.put(COOKIEEXPIRATIONDAY,cookieexpirationday);
	}
	public void setDefaultLanguage(String defaultlanguage) {
		entityMap.put(DEFAULTLANGUAGE,defaultlanguage);
	}
	public void setDefaultProtocalTool(String defaultProtocalTool) {
		entityMap.put(DEFAULTPROTOCALTOOL,defaultProtocalTool);
	}
	public void setFirstPopupFileChooser(String firstpopupfilechooser) {
		entityMap.put(FIRSTPOPUPFILECHOOSER, firstpopupfilechooser);
	}
	public void setInitftpconn(String initftpconn) {
		entityMap.put(INITFTPCONN,initftpconn);
	}
	public void setMaxftpconn(String maxftpconn) {
		entityMap.put(MAXFTPCONN,maxftpconn);
	}
	public void setMaxidleftpconn(String maxidleftpconn) {
		entityMap.put(MAXIDLEFTPCONN,maxidleftpconn);
	}
	public void setMaxidletime(String maxidletime) {
		entityMap.put(MAXIDLETIME,maxidletime);
	}
	public void setMaxwaittime(String maxwaittime) {
		entityMap.put(MAXWAITTIME,maxwaittime);
	}
	public void setPathTranslate(String pathTranslate) {
		entityMap.put(PATHTRANSLATE,pathTranslate);
	}
	public void setPeriodicnooptime(String periodicnooptime) {
		entityMap.put(PERIODICNOOPTIME,periodicnooptime);
	}
	public void setPeriodicTransferCheckMillis(String periodicTransferCheckMillis){
		entityMap.put(PERIODICTRANSFERCHECKMILLIS, periodicTransferCheckMillis);
	}
	public void setPeriodicTransferMonitorMillis(String periodicTransferMonitorMillis){
		entityMap.put(PERIODICTRANSFERMONITORMILLIS, periodicTransferMonitorMillis);
	}
	public void setShowbrowser(String  showbrowser) {
		entityMap.put(SHOWBROWSER,showbrowser );
	}
	public void setTransferTimeoutSecs(String transferTimeoutSecs) {
		entityMap.put(TRANSFERTIMEOUTSECS,transferTimeoutSecs);
	}
	public void setVersion(String  version) {
		entityMap.put(VERSION,version);
	}
	public void setMaxCacheSize(String maxcachesize) {
		entityMap.put(MAXCACHESIZE, maxcachesize);
	}
	public void setRemoveCacheSizeAtTime(String removecachesizeattime) {
		entityMap.put(REMOVECACHESIZEATTIME, removecachesizeattime);
	}
}
