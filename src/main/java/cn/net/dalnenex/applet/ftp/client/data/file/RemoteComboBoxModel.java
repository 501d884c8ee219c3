/*
 * Combo box model listing the registered server names from ClientPoolsManager, filled at
 * construction and by reload, with addItem and removeItem changing the list in place and the
 * selection held apart from the list.
 */
package cn.net.dalnenex.applet.ftp.client.data.file;

import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

public class RemoteComboBoxModel extends AbstractListModel implements ComboBoxModel {

	private static final long serialVersionUID = 3970628989220155869L;

	public RemoteComboBoxModel(){
		Set<String> set = ClientPoolsManager.getAllRegisteredServerNames();
		for(String key : set){
			serverList.add(key);
		}
		fireContentsChanged(this, 0, serverList.size()-1);
	}

	/**
	 * Field initializers run before the constructor body, so this list exists when the constructor
	 * fills it even though it is declared below.
	 */
	private ArrayList<String> serverList = new ArrayList<String>();
	
	public void reload(){
		Set<String> set = ClientPoolsManager.getAllRegisteredServerNames();
		serverList.clear();
		for(String key : set){
			serverList.add(key);
		}
		fireContentsChanged(this, 0, serverList.size()-1);
	} 
	
	public void addItem(String key){
		serverList.add(key);
		fireContentsChanged(this, 0, serverList.size()-1);
	}
	
	public void removeItem(String key){
		// Removes only the first equal entry; addItem does not check for duplicates.
		serverList.remove(key);
		fireContentsChanged(this, 0, serverList.size()-1);
	}
	
	public Object getElementAt(int index) {
		return serverList.get(index);
	}

	public int getSize() {
		return serverList.size();
	}

	private String selectedItem;

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object anItem) {
		// Any item that is not a String throws ClassCastException here.
		this.selectedItem = (String)anItem;
		fireContentsChanged(this, 0, serverList.size()-1);
	}

}
