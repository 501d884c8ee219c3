/*
 * Lets the user resize table columns with the mouse. Moving near a column's right border shows a
 * resize cursor, and pressing there records the column, its width and the pointer's x. Dragging
 * and releasing then set the width to the old width plus the distance moved. A left double click
 * sizes a column to the clicked cell's text. The three int fields carry state from press through
 * drag to release, and release resets them to -1.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * 文件移动时列头的监听
 * 
 * 
 */
class ColumnHeaderListener extends MouseAdapter {

	/**
	 * 移动过程中的坐标
	 */
	int xIndex = -1;
	/**
	 * 移动过程中的列
	 */
	int xCol = -1;
	/**
	 * 移动过程中列的实际宽度
	 */
	int xColWidth = -1;
	/**
	 * 默认的光标
	 */
	Cursor defaultCursor = new Cursor(Cursor.HAND_CURSOR);
	/**
	 * 移动列宽是的光标
	 */
	Cursor moveCursor = new Cursor(Cursor.E_RESIZE_CURSOR);

	/**
	 * 设置列头的宽度
	 * 
	 * @param table
	 * @param vcol
	 * @param width
	 */
	private void setWidth(JTable table, int vcol, int width) {
		// Widths under 10 become 10, and setting min, max and preferred to one value pins the
		// column at that width.
		if (width < 10)
			width = 10;
		// 动态设置列头宽度
		table.getColumnModel().getColumn(vcol).setMinWidth(width);
		table.getColumnModel().getColumn(vcol).setMaxWidth(width);
		table.getColumnModel().getColumn(vcol).setPreferredWidth(width);
		return;
	}

	/**
	 * 根据坐标获得实际的列
	 * 
	 * @param evt
	 * @return
	 */
	private int getColumnIndexIfCanMove(MouseEvent evt) {
		JTable table = (JTable) evt.getSource();
		TableColumnModel colModel = table.getColumnModel();
		int x = evt.getX();
		int columnCount = colModel.getColumnCount();
		// 检测X坐标可以定位在第几列
		for (int column = 0; column < columnCount; column++) {
			// For widths 100 and 80 and a pointer at x=183, x is 83 after column 0 and 3 after
			// column 1, so the column at x 178, column 1, is returned.
			x -= colModel.getColumn(column).getWidth();
			// 在+-5 象素之间
			if ((x <= 5) && (x >= -5)) {
				if (x < 0) {
					return colModel.getColumnIndexAtX(evt.getX());
				} else {
					return colModel.getColumnIndexAtX(evt.getX() - 5);
				}
			}
		}
		return -1;
	}

	/**
	 * 鼠标按下时触发
	 */
	public void mousePressed(MouseEvent evt) {
		JTable table = (JTable) evt.getSource();
		xCol = getColumnIndexIfCanMove(evt);
		// Column 0 is never resized: a match on column 0, or -1, leaves xIndex at -1, so release
		// does nothing.
		if (xCol > 0) {
			// 保存列值
			xColWidth = table.getColumnModel().getColumn(xCol).getWidth();
			xIndex = evt.getX();
		}
		return;
	}

	public void mouseReleased(MouseEvent evt) {
		if (xIndex == -1) {
			return;
		}
		int xnewIndex = evt.getX();
		int grow = xnewIndex - xIndex;
		JTable table = (JTable) evt.getSource();
		setWidth(table, xCol, xColWidth + grow);
		xCol = -1;
		xIndex = -1;
		xColWidth = -1;
		return;
	}

	public void mouseMoved(MouseEvent evt) {
		JTable table = (JTable) evt.getSource();
		int mCol = getColumnIndexIfCanMove(evt);
		if (mCol > 0) {
			table.setCursor(moveCursor);
		} else {
			table.setCursor(defaultCursor);
		}
		return;
	}

	public void mouseDragged(MouseEvent evt) {
		if (xCol > 0) {
			int xnewIndex = evt.getX();
			int grow = xnewIndex - xIndex;
			JTable table = (JTable) evt.getSource();
			setWidth(table, xCol, xColWidth + grow);
		}
		return;
	}

	public void mouseClicked(MouseEvent evt) {
		JTable table = (JTable) evt.getSource();
		TableColumnModel colModel = table.getColumnModel();
		if (!(evt.getButton() == MouseEvent.BUTTON1 && evt.getClickCount() >= 2)) {
			return;
		}
		// The index of the column at the clicked position.
		int vColIndex = colModel.getColumnIndexAtX(evt.getX());
		int mColIndex = table.convertColumnIndexToModel(vColIndex);

		int y = evt.getY();
		table.convertRowIndexToModel(y);
		if (mColIndex == 0 || vColIndex == -1) {
			return;
		}
		// Assumes every row has the same height, so y=45 with a row height of 16 gives row 2.
		int rowIndex = evt.getY() / table.getRowHeight();
		String text = (String) table.getModel().getValueAt(rowIndex, mColIndex);
		// Estimates 8 px per byte in the default encoding: "abc" gives 24 px. Double clicks on
		// the check box column, wherever it was moved, are ignored above.
		int width = text.getBytes().length * 8;
		setWidth(table, vColIndex, width);
		return;
	}
}
