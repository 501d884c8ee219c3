/*
 * Column model for the transfer queue table that fills itself, in index order, with the cached
 * columns from TableColumnUtil, passing the Vector on for the task ID renderer.
 */
package cn.net.dalnenex.applet.ftp.client.data;

import java.util.Vector;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * 传输队列列表列模型
 *
 */
public class TransferTaskTableColumnModel extends DefaultTableColumnModel {
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8595539365312212861L;
	private TableColumn[] tableColumn;
	
	/**
	 * Constructor
	 */
	public TransferTaskTableColumnModel(Vector v){
		super();
		
		//创建列
		TableColumnUtil tc = new TableColumnUtil(v);
		
		tableColumn = tc.getTableColumns();
		
		if (tableColumn == null || tableColumn.length == 0) {
			return;
		}
		
		for(TableColumn column : tableColumn){
			addColumn(column);
		}
	}
}
