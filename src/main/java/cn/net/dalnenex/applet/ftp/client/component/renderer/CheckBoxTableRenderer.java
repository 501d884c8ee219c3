/*
 * Renders table cells by view column position: column 0 as a centred check box, column 1 as a
 * small toolbar with a direction icon and a file icon, and any other column as the default label.
 * Components for the first two columns are created anew on every call.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

public class CheckBoxTableRenderer extends DefaultTableCellRenderer {
	public CheckBoxTableRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		if (column == 0) {
			// Expects a Boolean value in this column; the cast and unboxing throw for any other
			// type, including null.
			JCheckBox jcb = new JCheckBox();
			jcb.setHorizontalAlignment(JCheckBox.CENTER);
			jcb.setSelected((Boolean) value);
			jcb.setBackground(Color.WHITE);
			return jcb;
		} else if (column == 1) {
			final Icon uploadIcon = ImageIconFactory.getUploadImageIcon();
			final Icon downloadIcon = ImageIconFactory.getDownloadloadImageIcon();
			Icon fileIcon = ImageIconFactory.getFileImageIcon();
			JLabel l1 = null;
			JLabel l2 = null;
			JToolBar tb1 = new JToolBar();
			tb1.setBackground(Color.WHITE);
			tb1.setFloatable(false);
			// The text is the value's string form as set by the superclass; only "upload" in any
			// case selects the upload icon, and anything else, including empty text, gets the
			// download icon.
			if (((JLabel) c).getText().equalsIgnoreCase("upload")) {
				l1 = new JLabel(uploadIcon);
				l1.setToolTipText(((JLabel)c).getText());
				tb1.add(l1);
			} else {
				l1 = new JLabel(downloadIcon);
				l1.setToolTipText(((JLabel)c).getText());
				tb1.add(l1);
			}
			l2 = new JLabel(fileIcon);
			tb1.add(l2);
			return tb1;
		} else
			return c;
	}
}
