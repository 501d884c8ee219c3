/*
 * Shows a caption with a value label beside it that starts at "0", and can read a number back out
 * of the value text.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabelPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final static int LABEL_FONT_SIZE = 12;
	private final static int PANEL_LAYOUT_VGAP = 23;
	private final static int PANEL_LAYOUT_HGAP = 5;
	private JLabel label;
	private JLabel value;

	// 获取到数值
	private float number;

	public LabelPanel(String labelStr) {
		init(labelStr);

	}

	private void init(String labelStr) {
		label = new JLabel(labelStr);
		value = new JLabel("0");
		this.setLayout(new BorderLayout(PANEL_LAYOUT_HGAP, PANEL_LAYOUT_VGAP));
		this.setVisible(true);
		value.setFont(new Font("Serif", Font.PLAIN, LABEL_FONT_SIZE));
		add(label, BorderLayout.WEST);
		add(value, BorderLayout.CENTER);
	}

	public void updateText(String valueStr) {
		this.value.setText(valueStr);
	}

	public void updateText(int num) {
		updateText(String.valueOf(num));
	}

	public String getVisibleText() {
		return value.getText();
	}

	public String getFullText() {
		return label.getText() + value.getText();
	}

	/**
	 * Drops every character except digits, '.', '|' and '^', then parses: "12.5 KB" gives 12.5,
	 * while "" or "1.2.3" fails and returns the previous number.
	 */
	public float getVisibleTextNum() {

		String text = value.getText();
		if (text != null) {
			text = text.replaceAll("[^0-9|^.]", "");
			try {
				number = Float.parseFloat(text.trim());
			} catch (Exception e) {
				// 格式出错后不做任何操作
			}
		}
		return number;
	}
}
