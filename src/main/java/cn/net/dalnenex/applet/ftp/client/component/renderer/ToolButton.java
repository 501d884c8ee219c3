/*
 * A toolbar button that never takes keyboard focus, so clicking it leaves focus on the component
 * that had it.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * 工具栏按钮
 */
public class ToolButton extends JButton {

	private static final long serialVersionUID = -2415311270612962735L;

	public ToolButton() {
		this(null);
	}

	public ToolButton(Icon icon) {
		super(icon);
		setFocusable(false);
	}
}
