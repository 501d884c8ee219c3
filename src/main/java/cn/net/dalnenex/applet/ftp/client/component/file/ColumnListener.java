/*
 * Sorts the file table's rows when a column header is clicked, then hands the sorted rows back to
 * the model to redisplay.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.data.file.AbstractFileModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JTable;

/**
 * 文件表格列头的点击排序: each click on a header flips that column's order.
 */
public class ColumnListener extends MouseAdapter {

	private JTable table;

	private AbstractFileModel model;

	public ColumnListener(JTable table, AbstractFileModel model) {
		this.table = table;
		this.model = model;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Clicks to the right of the last column give -1 and are ignored.
		int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
		if (viewColumn < 0) {
			return;
		}
		// Converted because the user may have dragged columns into another order, while the data
		// and the comparator use model indexes.
		int col = table.convertColumnIndexToModel(viewColumn);
		ArrayList<Object[]> data = model.getFileData();
		if (data == null) {
			return;
		}
		Collections.sort(data, new RowComparator(model.getAsc(col), col));
		model.refreshFileData(data);
	}
}
