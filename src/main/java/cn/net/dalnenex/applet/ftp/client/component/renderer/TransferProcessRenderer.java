/*
 * Draws a transfer's progress as a percentage bar followed by an estimated remaining time. The
 * cell value is a fraction of completion, and the constructor's column indexes point at the
 * transferred size, total size and speed in the model, which correct the percentage for empty
 * files and feed the time estimate.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import cn.net.dalnenex.applet.ftp.client.data.StringUtil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class TransferProcessRenderer extends JProgressBar implements
		TableCellRenderer {
	private static final int PROCESS_PERCENT_100 = 100;
	private static final long serialVersionUID = -6990528016771686291L;
	/**
	 * Model column indexes in order: transferred size, total size, speed; at least three must be
	 * given.
	 */
	private int[] infos;
	private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

	/**
	 * <p>
	 * Discription: a table progress bar cell render controller
	 * 
	 * @param infos
	 *            1.hasTransfer size in ftpTableModel's column<br>
	 *            2.total size in ftpTableModel's column<br>
	 *            3.current speed in ftpTableModel's column
	 */
	public TransferProcessRenderer(int... infos) {
		super();
		setOpaque(true);
		setBorder(noFocusBorder);
		setBackground(Color.WHITE);
		setStringPainted(true);
		setMaximum(0);
		this.infos = infos;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		String processString = (String) table.getValueAt(row, column);
		double process = new Double(processString.trim());
		// For example 0.457 gives 45 after truncation; anything above 1.0 is capped at 100.
		int p = (int) (process * 100);
		if (p > PROCESS_PERCENT_100) {
			p = PROCESS_PERCENT_100;
		}
		setMaximum(PROCESS_PERCENT_100);

		double transferred = Double.valueOf(table.getModel().getValueAt(row, infos[0])
				.toString());
		double totalSize = Double.valueOf(table.getModel().getValueAt(row, infos[1])
				.toString());
		float speed = Float.valueOf(table.getModel().getValueAt(row, infos[2]).toString());
		// With a zero total the fraction says nothing, so any transferred amount counts as 100%
		// and none as 0%.
		if (totalSize == 0) {
			if (transferred > 0) {
				p = PROCESS_PERCENT_100;
			} else {
				p = 0;
			}
		}

		setValue(p);
		long remainTimeInSec;
		String remainTime = "";
		if (transferred > 0 && totalSize > 0 && speed > 0 && p < PROCESS_PERCENT_100) {
			// Example: total 1000, transferred 400, speed 100 gives (1000 - 400) / 100 = 6
			// seconds, appended as " / " plus the parsed time.
			remainTimeInSec = Math.round((totalSize - transferred) / speed);
			remainTime = new StringBuilder(" / ").append(
					StringUtil.timeDigitalParser(remainTimeInSec)).toString();
		} else if (p == PROCESS_PERCENT_100) {
			remainTime = "";
		}
		setString(new StringBuilder(String.valueOf(p)).append("%")
				.append(remainTime).toString());
		return this;
	}
}
