/*
 * Formats the transferred-size cell through StringUtil.fileSizeParser, first reading the row's
 * transferred and total sizes from the model to spot an empty file.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class HasTransferredRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = -7504570178479115152L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		String hasTransferSize = label.getText();
		double hasTransferredSize = Double.valueOf(table.getModel().getValueAt(row, TransferBean.HASTRANSFERREDSIZE_COLUMN)
				.toString());
		double totalSize = Double.valueOf(table.getModel().getValueAt(row, TransferBean.TOTALSIZE_COLUMN).toString());
		// A transferred size of exactly 1 with a total of 0 is shown as the parsed "0"; for
		// example such a row displays zero rather than one. Both model values must parse as
		// numbers or Double.valueOf throws.
		if (hasTransferredSize == 1.0 && totalSize == 0.0) {
			label.setText(StringUtil.fileSizeParser("0"));
		} else {
			label.setText(StringUtil.fileSizeParser(hasTransferSize));
		}
		return label;
	}
}
