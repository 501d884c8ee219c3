/*
 * Shows the current transfer tasks as a read-only Swing table and keeps the chosen rows selected
 * across refreshes. Rows live in the inherited data vector, and taskKeys is a parallel list, so
 * index i of taskKeys is the task of row i. Rebuilds and selection restores are queued with
 * invokeLater, so both lists change only on the event thread, and a restore queued after a rebuild
 * sees the new keys. Callers store the wanted keys with setTaskKeysSelected, and each later
 * showTransferTask re-selects those keys at their new row positions.
 */
package cn.net.dalnenex.applet.ftp.client.data;

import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

public class TransferTaskTableModel extends DefaultTableModel {


	private static final long serialVersionUID = -5735214437751922017L;

	private volatile List<String> taskKeys = new Vector<String>(); // 每行对应的任务ID
	
	private volatile List<String> taskKeysSelected; // 任务选择时的任务列表ID
	
	@Override
	public Vector getDataVector() {
		// Returns the live vector, not a copy, so changes made through it bypass table events and
		// leave taskKeys unchanged.
		return this.dataVector;
	}
	
	public String getTaskKey(int row){
		if(row < 0 && row > taskKeys.size()){
			return null;
		}
		// An index outside the list is reported as null through the caught exception rather than
		// thrown.
		try {
			return taskKeys.get(row);
		} catch (Exception e) {
			return null;
		}
	}
	
	public List<String> getTaskKeys(){
		return taskKeys;
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
	
	public void removeAllTransferTask(){
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				// Both lists are cleared together so row and key indices stay aligned.
				dataVector.clear();
				taskKeys.clear();
				fireTableDataChanged();
			}} );
	}
	
	/**
	 * 在更新数据前，清空已选的所有行
	 * 更新数据后调用Row选择方法
	 * @param table
	 * @param taskKeysSelected
	 */
	public void setTaskKeysSelected(JTable table, List<String> taskKeysSelected){
		this.taskKeysSelected = taskKeysSelected;
		setCurrentRowSelect(table);
	}
	
	/**
	 * The row rebuild, which fires the change event, and the selection restore are both queued on
	 * the event thread in this order, so the selection is matched against the new keys.
	 */
	public void showTransferTask(JTable table) {
		updateDataVector();
		setCurrentRowSelect(table);
	}

	private void updateDataVector() {
		// The task snapshot is taken on the calling thread; only the row rebuild runs on the event
		// thread.
		final TransferBean[] beans = TransferTaskCache.getAllCurrentTransferTask();
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				dataVector.clear();
				
				if(beans==null || beans.length==0){
					
					taskKeys.clear();
					fireTableDataChanged();
					
					return;
					
				}else{
					
					taskKeys.clear();
					for (TransferBean bean : beans) {
						taskKeys.add(bean.getTaskKey());
						List<String> data = new Vector<String>();
						// Each row holds the bean's display fields in the order toShowObject
						// returns them.
						for (String field : bean.toShowObject()) {
							data.add(field);
						}
						dataVector.add(data);
					}
					fireTableDataChanged();
					
				}
			} } );
	}
	
	private void setCurrentRowSelect(final JTable table){
		
		SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				// A null list leaves the current selection untouched; otherwise it is cleared and
				// rebuilt, e.g. selected keys [a, c] against new keys [c, b] select row 0 only and
				// a is dropped.
				if(taskKeysSelected==null){
					return;
				}else{
					table.clearSelection();
				}				
				for (String taskKeySelected : taskKeysSelected) {
					int row = taskKeys.indexOf(taskKeySelected);
					if (row > -1) {
						table.addRowSelectionInterval(row, row);
					}
				}
			} } );
	}
	
	/**
	 * 获取所有被选的任务
	 * @param table
	 * @return
	 */
	public List<String> getSelectedTaskKey(JTable table){
		List<String> selectedKeys = new ArrayList<String>();
		int[] rows = table.getSelectedRows();
		for (int i=0; i < rows.length; i++) {
			// Each selected row index is used directly as an index into taskKeys.
			selectedKeys.add(this.taskKeys.get(rows[i]));
		}
		return selectedKeys;
	}
	
}
