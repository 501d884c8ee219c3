package cn.net.dalnenex.applet.ftp.client.component.file;

/**
 * Callback for the tab holder; tab changes push the title and tip here, and the tip is read back
 * as a path.
 */
public interface SelectedTab {

	/**
	 * if the selcted tab is changed,the UI state should be set accordingtly
	 */
	public void setCurrentTabTitle(String title);

	/**
	 * if the selcted tab is changed,the UI state should be set accordingtly
	 */
	public void setCurrentTabTip(String tip);
	
	/**
	 * get remote path when change the tab by drag the file to it
	 */
	public String getCurrentTabTip();

	public void refreshData(String folder, Boolean focusable);
}
