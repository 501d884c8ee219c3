/*
 * Thin static wrappers over JOptionPane for modal confirm, error, plain and warning dialogs, each
 * parented to a given component.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ShowInfo
{

	/**
	 * Returns the option the user chose, such as YES_OPTION, NO_OPTION or CLOSED_OPTION.
	 */
	public static int showConfirm(Component c, String msg)
	{
		return JOptionPane.showConfirmDialog(c, msg, "", JOptionPane.YES_NO_OPTION);
	}
	
	
	public static void showError(Component c, String msg)
	{
		JOptionPane.showMessageDialog(c, msg,"Error", JOptionPane.ERROR_MESSAGE);
	}
	
	
	public static void showMessage(Component c, String msg)
	{
		JOptionPane.showMessageDialog(c, msg);
	}

	public static void showWarning(Component c, String msg)
	{
		JOptionPane.showMessageDialog(c, msg, "Warning", JOptionPane.WARNING_MESSAGE);
	}
	
}
