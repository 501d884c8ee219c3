/*
 * Turns the numeric transfer status held in a cell into display text from TransferString, with one
 * case per TransferStatus constant. The cell's string form is parsed as an int, so the column must
 * hold a status number.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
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
		// Surrounding whitespace is trimmed first; an empty or non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		int status = Integer.valueOf(statusString.trim());
		// A status matching no case keeps the raw number as its text, since the label already
		// holds the value set by the superclass.
		switch (status) {
		case TransferStatus.WAITING:
			label.setText(TransferString.WAITING);
			break;
		case TransferStatus.PAUSE:
			label.setText(TransferString.PAUSE);
			break;
		case TransferStatus.RESUME:
			label.setText(TransferString.RESUME);
			break;
		case TransferStatus.CANCELLING:
			label.setText(TransferString.CANCELLING);
			break;
		case TransferStatus.TRANSFERRING:
			label.setText(TransferString.TRANSFERRING);
			break;
		case TransferStatus.COMPLETED:
			label.setText(TransferString.COMPLETED);
			break;
		case TransferStatus.FAILED:
			label.setText(TransferString.FAILED);
			break;
		case TransferStatus.RETRANSFER:
			label.setText(TransferString.RETRANSFER);
			break;
		case TransferStatus.UNKNOWN:
			label.setText(TransferString.UNKNOWN_TRANSFER_STATUS);
			break;
		case TransferStatus.CANCEL_FAILED:
			label.setText(TransferString.CANCEL_FAILED);
			break;
		case TransferStatus.CANCELED:
			label.setText(TransferString.CANCELED);
			break;
		case TransferStatus.CONNECT_ERROR:
			label.setText(TransferString.CONNECT_ERROR);
			break;
		case TransferStatus.CONNECT_FAILED:
			label.setText(TransferString.CONNECT_FAILED);
			break;
		case TransferStatus.CONNECT_TIMEOUT:
			label.setText(TransferString.CONNECT_TIMEOUT);
			break;
		case TransferStatus.PAUSING:
			label.setText(TransferString.PAUSING);
			break;
		// This is the last case, so a case added after it needs a break here, or TASK_UNSUPPORT
		// would fall through into it.
		case TransferStatus.TASK_UNSUPPORT:
			label.setText(TransferString.TASK_UNSUPPORT);
		}
		return label;
	}
}
