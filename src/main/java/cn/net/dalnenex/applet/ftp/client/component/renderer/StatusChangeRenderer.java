package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.trans.client.beans.TransferString;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StatusChangeRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 3713104758573580907L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(table,
				value, isSelected, hasFocus, row, column);
		String statusString = label.getText();
		// The text must be an integer after trimming, or this throws NumberFormatException.
		int status = Integer.valueOf(statusString.trim());
		// Codes 500 to 514 and 520 get a label; any other code keeps its raw number.
		switch (status) {
		case 500:
			label.setText(TransferString.WAITING);
			break;
		case 501:
			label.setText(TransferString.PAUSE);
			break;
		case 502:
			label.setText(TransferString.RESUME);
			break;
		case 503:
			label.setText(TransferString.CANCELLING);
			break;
		case 504:
			label.setText(TransferString.TRANSFERRING);
			break;
		case 505:
			label.setText(TransferString.COMPLETED);
			break;
		case 506:
			label.setText(TransferString.FAILED);
			break;
		case 507:
			label.setText(TransferString.RETRANSFER);
			break;
		case 508:
			label.setText(TransferString.UNKNOWN_TRANSFER_STATUS);
			break;
		case 509:
			label.setText(TransferString.CANCEL_FAILED);
			break;
		case 510:
			label.setText(TransferString.CANCELED);
			break;
		case 511:
			label.setText(TransferString.CONNECT_ERROR);
			break;
		case 512:
			label.setText(TransferString.CONNECT_FAILED);
			break;
		case 513:
			label.setText(TransferString.CONNECT_TIMEOUT);
			break;
		case 514:
			label.setText(TransferString.PAUSING);
			break;
		case 520:
			label.setText(TransferString.TASK_UNSUPPORT);
		}
		return label;
	}
}
