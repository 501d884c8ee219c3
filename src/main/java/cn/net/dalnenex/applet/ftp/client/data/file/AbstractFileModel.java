/*
 * Base table model for a file listing whose rows are Object arrays, one per file, with column
 * titles, types and sort flags supplied by subclasses. When the subclass reports that the shown
 * path is not the root, a synthetic first row reading up sits above the data, so getRowCount adds
 * one and getValueAt shifts row indices down by one. The constructor calls the three init methods
 * before any subclass constructor body runs, so they must not read subclass fields.
 */
package cn.net.dalnenex.applet.ftp.client.data.file;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

public abstract class AbstractFileModel extends AbstractTableModel {

	private static final long serialVersionUID = 4792837702397046491L;

	private static final String upText="up";

	public static String getUpText() {
		return upText;
	}

	ArrayList<Object[]> data;

	String[] titles;
	
	Boolean[] asc;
	
	Class[] types;
	
	JLabel jlPath;
	
	public AbstractFileModel(JLabel jlPath){
		this.jlPath = jlPath;
		initTitles();
		initTypes();
		initAscs();
	}
	
	/**
	 * 点击的排序改变
	 * @param i
	 * @return
	 */
	public boolean getAsc(int i){
		// Flips the column's flag and returns the new value, so each call alternates the sort
		// direction.
		return asc[i] = !asc[i];
	}

	abstract public void initTitles();
	
	abstract public void initTypes();
	
	abstract public void initAscs();
	
	public void refreshFileData(ArrayList<Object[]> data){
		this.data = data;
		fireTableDataChanged();
	}
	
	public ArrayList<Object[]> getFileData(){
		return this.data;
	}	
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	public String getColumnName(int c) {
		return titles[c];
	}
	
	public Class getColumnClass(int c) {
		return types[c];
	}
	
	public int getColumnCount() {
		return titles.length;
	}
	
	public int getRowCount() {
		if(data==null){
			return 0;
		}else if(!checkRootPath()){
			// Example: three files outside the root give four rows, row 0 being the up row.
			return data.size()+1;
		}else{
			return data.size();
		}
	}
	
	/**
	 *  数据为空时加个空Object
	 */
	public void addEmpty(){
		if(data==null || data.size()==0){
			data = new ArrayList<Object[]>();
			// The placeholder has one empty string per title so every column has a value.
			Object[] empty = new Object[titles.length];
			for(int i=0;i<empty.length;i++){
				empty[i]="";
			}
			data.add(empty);
		}
	}	

		public Object getValueAt(int rowIndex, int columnIndex) {
			
			if(!checkRootPath()){
				
				if(rowIndex==0){
					if(columnIndex==0){
						return upText;
					}else{
						return "";
					}
				}else
					
				if(data!=null && data.size()>0 && rowIndex<=data.size()){
					// Row 1 maps to data index 0; e.g. with three files, row 3 reads data.get(2).
					return data.get(rowIndex-1)[columnIndex];
				}else{
					return null;
				}
				
			}else{
				
				if(data!=null && data.size()>0 && rowIndex<data.size()){
					return data.get(rowIndex)[columnIndex];
				}else{
					return null;
				}
			}
		}

	/**
	 * 检查是否为根目录
	 * @return
	 */
	abstract public boolean checkRootPath();
	
	/**
	 * 添加文件列表到列表
	 * @param path
	 * @param readCache
	 * @return
	 */
	abstract public boolean loadFileData(String path, Boolean readCache);
	
}
