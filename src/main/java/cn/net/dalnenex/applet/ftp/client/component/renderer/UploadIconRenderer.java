/*
 * Renders a transfer row's type cell as a toolbar of icons: upload or download direction, then a
 * file or folder icon, and a monitor icon when the row is monitored, which also turns the
 * background pink. Row details come from the data vector given at construction rather than the
 * table model, each element being a list of strings indexed by TransferBean column constants.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;

import java.awt.Color;
import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableCellRenderer;

public class UploadIconRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 2429566857405504728L;
	private final Icon uploadIcon = ImageIconFactory.getUploadImageIcon();
	private final Icon downloadIcon = ImageIconFactory
			.getDownloadloadImageIcon();
	private Icon fileIcon = ImageIconFactory.getFileImageIcon();
	private Icon folderIcon = ImageIconFactory.getFolderImageIcon();
	private final Icon monitorIcon = ImageIconFactory.getMonitorImageIcon();
	/**
	 * Element i is read as the data of the row rendered at index i, so it must stay in step with
	 * the table's rows.
	 */
	private Vector dataVector;

	public UploadIconRenderer(Vector dataVector) {
		super();
		this.dataVector = dataVector;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel cmp = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		String isUpload = cmp.getText().toLowerCase();
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		JLabel l1 = null;
		List<String> data = (List) dataVector.get(row);

		if ("true".equals(isUpload)) {
			l1 = new JLabel(uploadIcon);
			l1.setToolTipText(cmp.getText());
			toolbar.add(l1);
		} else {
			l1 = new JLabel(downloadIcon);
			l1.setToolTipText(cmp.getText());
			toolbar.add(l1);
		}
		if (Integer.valueOf(data.get(TransferBean.FILETYPE_COLUMN)).intValue() == FileType.FILETYPE) {
			// The icon is looked up from the local path on each call and stored in the field,
			// replacing the one loaded at construction.
			fileIcon = ImageIconFactory.getSystemFileIcon(data.get(TransferBean.LOCALFILEPATH_COLUMN));
			l1 = new JLabel(fileIcon);
			l1.setToolTipText("File");
			toolbar.add(l1);
		} else {
			l1 = new JLabel(folderIcon);
			l1.setToolTipText("folder");
			toolbar.add(l1);
		}
		// Boolean.valueOf treats any text other than "true" ignoring case, including null, as not
		// monitored.
		if (Boolean.valueOf(data.get(TransferBean.CHECKMONITOR_COLUMN)).booleanValue()) {
			l1 = new JLabel(monitorIcon);
			l1.setToolTipText("Monitor");
			toolbar.setBackground(Color.pink);
			toolbar.add(l1);
		} else {
			toolbar.setBackground(Color.white);
		}
		return toolbar;
	}
}
