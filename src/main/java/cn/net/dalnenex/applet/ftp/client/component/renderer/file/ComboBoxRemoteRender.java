/*
 * Draws each entry of the remote server combo box as the default renderer would, then adds the
 * icon from ImageIconFactory.getMonitorImageIcon.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer.file;

import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * 远程服务器下拉框渲染: each registered server name with the server icon.
 */
public class ComboBoxRemoteRender extends DefaultListCellRenderer {

	private static final long serialVersionUID = -3184946375436417128L;

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		JLabel label = (JLabel) super.getListCellRendererComponent(list, value,
				index, isSelected, cellHasFocus);
		// Set on every call because the same label is reused for every row the list paints.
		label.setIcon(ImageIconFactory.getMonitorImageIcon());
		return label;
	}
}
