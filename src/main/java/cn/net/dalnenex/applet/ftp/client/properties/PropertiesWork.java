/*
 * Loads the global properties when the class is first used and publishes them as a
 * GlobalPropertyEntity. Class initialisation first obtains the shared BasicPropertiesWork, then
 * the static block calls setEncoding(false), selects the "global" properties and runs init. init
 * reads each setting, trims it and stores it through the entity's setters. getGlobalPropertyEntity
 * therefore hands callers outside this class an entity already populated by init.
 */
package cn.net.dalnenex.applet.ftp.client.properties;

import cn.net.dalnenex.applet.ftp.client.BasicPropertiesWork;

public class PropertiesWork{
	/**
	 * Set before the static block runs because static initialisers execute in textual order;
	 * placed below the block it would still be null there.
	 */
	private static BasicPropertiesWork basicPropertiesWork = BasicPropertiesWork.getBasicPropertiesWorkInstance();
	/**
	 * Replaced by each init call, but the values live in the entity's static map, so an older
	 * reference still sees the newest values.
	 */
	private static GlobalPropertyEntity globalPropertyEntity;
	public static GlobalPropertyEntity getGlobalPropertyEntity(){
		return globalPropertyEntity;
	}
	static{
		basicPropertiesWork.setEncoding(false);
		// A failure here is only printed, and init still runs against whatever properties the
		// shared instance then holds.
		try {
			basicPropertiesWork.setPropertiesName("global");
		} catch (Exception e) {
			e.printStackTrace();
		}
		new PropertiesWork().init();
	}
	public void init() {
		globalPropertyEntity = new GlobalPropertyEntity();
		// Each value is trimmed so stray spaces in the file do not reach Integer.valueOf or
		// Boolean.valueOf, where " 5" would fail to parse and " true" would read as false.
		String showbrowser = basicPropertiesWork.getPropertyValue("show_browser").trim();
		String maxftpconn = basicPropertiesWork.getPropertyValue("max_ftp_conn").trim();
		String initftpconn = basicPropertiesWork.getPropertyValue("init_ftp_conn").trim();
		String maxidleftpconn = basicPropertiesWork.getPropertyValue("max_idle_ftp_conn").trim();
		String maxidletime = basicPropertiesWork.getPropertyValue("max_idle_time").trim();
		String maxwaittime = basicPropertiesWork.getPropertyValue("max_wait_time").trim();
		String periodicnooptime = basicPropertiesWork.getPropertyValue("periodic_noop_time").trim();
		String defaultLanguage = basicPropertiesWork.getPropertyValue("default_language").trim();
		String defaultProtocalTool = basicPropertiesWork.getPropertyValue("default_protocal_tool").trim();
		String  pathTranslate = basicPropertiesWork.getPropertyValue("path_translate").trim();
		String periodicTransferMonitorMillis = basicPropertiesWork.getPropertyValue("periodic_transfer_monitor_millis").trim();
		String transferTimeoutSecs = basicPropertiesWork.getPropertyValue("transfer_timeout_sec").trim();
		String periodicTransferCheckMillis = basicPropertiesWork.getPropertyValue("periodic_transfer_check_millis").trim();
		String firstPopupFileChooser = basicPropertiesWork.getPropertyValue("first_popup_filechooser").trim();
		String cookieExpirationDay = basicPropertiesWork.getPropertyValue("cookie_expiration_day").trim();
		String version = basicPropertiesWork.getPropertyValue("version").trim();
		String maxcachesize = basicPropertiesWork.getPropertyValue("max_cache_size").trim();
		String removecachesizeattime = basicPropertiesWork.getPropertyValue("remove_cache_size_at_time").trim();
		// Setter order does not matter, since each setter writes only its own key.
		globalPropertyEntity.setShowbrowser(showbrowser);
		globalPropertyEntity.setMaxftpconn(maxftpconn);
		globalPropertyEntity.setMaxidleftpconn(maxidleftpconn);
		globalPropertyEntity.setDefaultLanguage(defaultLanguage);
		globalPropertyEntity.setDefaultProtocalTool(defaultProtocalTool);
		globalPropertyEntity.setFirstPopupFileChooser(firstPopupFileChooser);
		globalPropertyEntity.setInitftpconn(initftpconn);
		globalPropertyEntity.setMaxidletime(maxidletime);
		globalPropertyEntity.setMaxwaittime(maxwaittime);
		globalPropertyEntity.setPathTranslate(pathTranslate);
		globalPropertyEntity.setPeriodicnooptime(periodicnooptime);
		globalPropertyEntity.setPeriodicTransferCheckMillis(periodicTransferCheckMillis);
		globalPropertyEntity.setPeriodicTransferMonitorMillis(periodicTransferMonitorMillis);
		globalPropertyEntity.setTransferTimeoutSecs(transferTimeoutSecs);
		globalPropertyEntity.setCookieExpirationDay(cookieExpirationDay);
		globalPropertyEntity.setVersion(version);
		globalPropertyEntity.setMaxCacheSize(maxcachesize);
		globalPropertyEntity.setRemoveCacheSizeAtTime(removecachesizeattime);
	}
}
