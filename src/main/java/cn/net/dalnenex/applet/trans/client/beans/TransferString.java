/*
 * Holds the user-facing text for transfer states, errors and actions. Each value is looked up
 * once, by key, through AppletProviderFasade.getLanguageValue when the class is first initialized.
 * Callers read the public constants directly. Because they are static finals, later changes to the
 * language source do not alter the values already held.
 */
package cn.net.dalnenex.applet.trans.client.beans;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.io.Serializable;

/**
 * Has no instance state; the strings are static, so serializing an instance writes none of them.
 */
public class TransferString implements Serializable {

	/**
	 * Unlike most constants here, this key and CANNOT_CREATE_FILE lack the TRANSFERSTRING_TEXT_
	 * prefix, so they map to differently named entries in the language resource.
	 */
	public static final String TASK_UNSUPPORT = AppletProviderFasade.getLanguageValue("TASK_UNSUPPORT");
	
	public static final String CANNOT_CREATE_FILE = AppletProviderFasade.getLanguageValue("CANNOT_CREATE_FILE");
	
	/**
	 * The field name drops part of its key; edit translations under the key string, not the field
	 * name.
	 */
	public static final String UNKNOWN_TRANSFER_STATUS = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_UNKNOWN_TRANSFER_STATUS");
	
	public static final String TRANSFERSTRING_TEXT_UNFINISH = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_UNFINISH");	
         
	/**
	 * Label text only; the numeric wildcard used by the cache filter is TransferStatus.ALL.
	 */
	public static final String ALL = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_ALL");
	
	public static final String CANCEL_FAILED = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_CANCEL_FAILED");
	
	public static final String CANCELED = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_CANCELED");
	
	public static final String CANCELLING = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_CANCELLING");
	
	public static final String COMPLETED = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_COMPLETED");
	
	public static final String CONNECT_ERROR = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_CONNECT_ERROR");
	
	public static final String CONNECT_FAILED = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_CONNECT_FAILED");
	
	public static final String CONNECT_TIMEOUT = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_CONNECT_TIMEOUT");
	
	public static final String FAILED = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_FAILED");
	
	public static final String FILE_EMPTY = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_FILE_EMPTY");
	
	public static final String FTP_SERVER_COMMAND_RUNNING = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_FTP_SERVER_COMMAND_RUNNING");
	
	public static final String LOCAL_FILE_NOT_EXIST = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_LOCAL_FILE_NOT_EXIST");
	
	public static final String PAUSE = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_PAUSE");
	
	public static final String PAUSING = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_PAUSING");
	
	public static final String REMOTE_FILE_IOEXCEPTION = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_REMOTE_FILE_IOEXCEPTION");
	
	public static final String RESUME = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_RESUME");
	
	public static final String RETRANSFER = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_RETRANSFER");
	
	public static final String SUCCESS = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_SUCCESS");
	
	public static final String TRANSFER_SIZE_INCORRECT = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_TRANSFER_SIZE_INCORRECT");
	
	public static final String TRANSFERRING = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_TRANSFERRING");
	
	public static final String WAITING = AppletProviderFasade.getLanguageValue("TRANSFERSTRING_TEXT_WAITING");

	/**
	 * Fixed so that the serialized form stays compatible across rebuilds of this class.
	 */
	private static final long serialVersionUID = 8367382223874568854L;

}
