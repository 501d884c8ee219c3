/*
 * Renders a file table in which row 0 serves as a header and the first two model columns get
 * special components: a check box for model column 0 and a toolbar of direction and file icons for
 * model column 1. Other cells use the default label, centred and greyed in row 0. The check box
 * and toolbar are built fresh on every call.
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

public class FileInfoRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 2750111051164047886L;

	public FileInfoRenderer() {
		super();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		Component c = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		// Row 0 acts as a header row: grey background and centred text in every column.
		// The check box and icon columns are found by their model index, wherever they were moved.
		if (table.convertColumnIndexToModel(column) == 0) {
			JCheckBox jcb = new JCheckBox();
			jcb.setHorizontalAlignment(JCheckBox.CENTER);
			jcb.setSelected((Boolean) value);
			jcb.setBackground(Color.WHITE);
			// Uses the same grey as the header labels in the other columns.
			if (row == 0) {
				jcb.setBackground(new Color(206, 206, 206));
			}

			return jcb;
		} else {
			// The header test comes before the icon column test, so row 0 of model column 1 shows
			// a plain grey label rather than the icon toolbar.
			if (row == 0) {
				((JLabel)c).setHorizontalAlignment(JLabel.CENTER);
				c.setBackground(new Color(206, 206, 206));
			} else if (table.convertColumnIndexToModel(column) == 1){
				final Icon uploadIcon = ImageIconFactory.getUploadImageIcon();
				final Icon downloadIcon = ImageIconFactory.getDownloadloadImageIcon();
				Icon fileIcon = ImageIconFactory.getFileImageIcon();
				JLabel l1 = null;
				JLabel l2 = null;
				JToolBar tb1 = new JToolBar();
				tb1.setBackground(Color.WHITE);
				tb1.setFloatable(false);
				// Only "upload", ignoring case, picks the upload icon; all other text picks
				// download.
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
			}
			return c;
		}

	}
}
