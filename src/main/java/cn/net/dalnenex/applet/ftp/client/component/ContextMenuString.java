/*
 * Holds the command strings of the context menu and the matching menu labels. The labels are
 * looked up in AppletProviderFasade's language values once, when the class is initialized, so
 * later language changes are not reflected. The class has no instance state.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.io.Serializable;

public class ContextMenuString implements Serializable   {

	/**
	 *   Constant Menu String
	 */
	public static final String MENU_CMD_CANCEL="cancel";  
	public static final String MENU_CMD_PAUSE="pause";
	public static final String MENU_CMD_PROPERTIES="property";
	public static final String MENU_CMD_CHECK="check";
	public static final String MENU_CMD_UNCHECK="uncheck";  
	public static final String MENU_CMD_REMOVE="remove";  
	public static final String MENU_CMD_RESUME="resume";  
	public static final String MENU_CMD_RETRANSFER="retransfer";
	public static final String MENU_WIN_EXPLORER="explorer";
	/**
	 * Each label reads its own language key at class initialization.
	 */
	public static final String MENU_TEXT_CANCEL=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_CANCEL");
	public static final String MENU_TEXT_PAUSE=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_PAUSE");
	public static final String MENU_TEXT_PROPERTIES=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_PROPERTIES");
	public static final String MENU_TEXT_REMOVE=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_REMOVE");
	public static final String MENU_TEXT_RESUME=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_RESUME");
	public static final String MENU_TEXT_RETRANSFER=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_RETRANSFER");
	public static final String MENU_TEXT_CHECK=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_CHECK");
	public static final String MENU_TEXT_UNCHECK=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_UNCHECK");
	public static final String MENU_TEXT_EXPLORER=AppletProviderFasade.getLanguageValue("MENUSTRING_TEXT_EXPLORER");
	
	/**
	 * Default Serial Version
	 */
	private static final long serialVersionUID = 748985682742154063L;
}
