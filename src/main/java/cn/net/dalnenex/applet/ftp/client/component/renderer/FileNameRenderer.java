/*
 * Shows either the source or destination path of a transfer row, picked by the fileType given at
 * construction and by the row's upload flag read from the table model. For an upload the local
 * path is the source and the remote path the destination; for a download it is the reverse.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.trans.client.beans.TransferBean;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FileNameRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 3665603344516184771L;
	/**
	 * Pass one of these to the constructor; any other value leaves the superclass text unchanged.
	 */
	public final int desType = 1;
	public final int srcType = 0;
	private int fileType;

	public FileNameRenderer(int fileType) {
		this.fileType = fileType;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel cmp = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);

		// Boolean.valueOf gives true only for the text "true" ignoring case, so any other stored
		// text is treated as a download.
		Boolean isUpload = Boolean.valueOf(table.getModel().getValueAt(row, TransferBean.UPLOAD_COLUMN).toString());
		switch (fileType) {

		case srcType:
			if (isUpload) {
				cmp.setText(table.getModel().getValueAt(row, TransferBean.LOCALFILEPATH_COLUMN).toString());
			} else {
				cmp.setText(table.getModel().getValueAt(row, TransferBean.REMOTEFILEPATH_COLUMN).toString());
			}
			break;
		case desType:
			if (isUpload) {
				cmp.setText(table.getModel().getValueAt(row, TransferBean.REMOTEFILEPATH_COLUMN).toString());
			} else {
				cmp.setText(table.getModel().getValueAt(row, TransferBean.LOCALFILEPATH_COLUMN).toString());
			}

			break;
		default:
			break;
		}
		return cmp;
	}

}
