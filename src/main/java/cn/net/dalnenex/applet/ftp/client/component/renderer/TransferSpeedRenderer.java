/*
 * Table cell renderer that shows a transfer speed value through StringUtil.speedStringParser
 * instead of its raw text.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.ftp.client.data.StringUtil;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TransferSpeedRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 5290126447816239713L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		// Null values and blank text are left as the default renderer drew them, so the parser
		// only sees non-empty text.
		if (value != null && label.getText().trim().length() > 0) {
			label.setText(StringUtil.speedStringParser(label.getText()));
		}
		return label;
	}
}
