/*
 * Shows the two buttons handed in by the caller, in that order, using JPanel's default flow
 * layout.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * 功能按钮面板
 * 
 *
 */
public class ButtonPanel extends JPanel {

	private static final long serialVersionUID = -7243372742097234530L;

	private JButton fileBrowserButton;

	private JButton testConnectButton;

	/**
	 * Constructor
	 */
	public ButtonPanel(JButton fileBrowserButton,JButton testConnectButton){
		this.fileBrowserButton=fileBrowserButton;
		this.testConnectButton=testConnectButton;
		// The fields must be set before addComponent runs, because it adds them directly.
		initComponent();
		addComponent();
	}

	/**
	 * Initialize Components 
	 */
	private void initComponent(){

	}

	/**
	 *Add Buttons Into Panel 
	 */
	private void addComponent(){
		add(fileBrowserButton);
		add(testConnectButton);
	}
}
