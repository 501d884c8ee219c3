/*
 * Keeps back and forward stacks of folder paths for navigation, with the newest entry at the end
 * of each list. goRegister records the path being left and empties the forward stack, while goBack
 * and goForward pop one stack and, when add is true, push the current path onto the other.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import java.util.LinkedList;
import java.util.List;

public class VisitHistory {

	public static VisitHistory getHistoryInstance(){
		return new VisitHistory();
	}

	private List<String> forwardhistory = new LinkedList<String>();
	private List<String> backwardhistory = new LinkedList<String>();

	/**
	 * Returns null and changes neither stack when there is nothing to go back to.
	 */
	public synchronized String goBack(String currentpath ,boolean add) {
		int latestIndex = backwardhistory.size() - 1;
		if (latestIndex >= 0) {
			String path = backwardhistory.get(latestIndex);
			backwardhistory.remove(latestIndex);
			if(add)
				forwardhistory.add(currentpath);
			return path;
		}
		return null;
	}

	public synchronized String goForward(String currentpath ,boolean add) {
		int latestIndex = forwardhistory.size() - 1;
		if (latestIndex >= 0) {
			String path = forwardhistory.get(latestIndex);
			forwardhistory.remove(latestIndex);
			if(add)
				backwardhistory.add(currentpath);
			return path;
		}
		return null;
	}
	
	public synchronized void goRegister(String beforepath) {
		forwardhistory.clear();
		backwardhistory.add(beforepath);
	}

	public synchronized  List<String>  getBackList(){	
		return backwardhistory;	
	}
	public synchronized  List<String>  getForwardList(){	
		return forwardhistory;
	}
}
