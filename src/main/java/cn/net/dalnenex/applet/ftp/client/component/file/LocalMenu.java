/*
 * Builds the context menu for the local file table and forwards each item's click to the panel's
 * FileOperator. Which items are enabled is decided once, from the table's row count and selection
 * when the menu is built. A fresh menu is therefore needed for each showing, and the panel's
 * getPopupMenu supplies one.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class LocalMenu extends JPopupMenu implements ActionListener {
	private static final long serialVersionUID = 7980952764203115266L;
	private LocalFilePanel localFile;
	private FileOperator fileOperator;
	JMenuItem jmiAdd;
	JMenuItem jmiModify;
	JMenuItem jmiDelete;
	JMenuItem jmiUpdate;
	JMenuItem jmiOpen;
	JMenuItem jmiUpload;

	/**
	 * Every item starts enabled, so the checks below mostly switch items off.
	 */
	public LocalMenu(LocalFilePanel filePanel, FileOperator fileOperator) {
		this.localFile = filePanel;
		this.fileOperator = fileOperator;
		jmiOpen = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_OPEN"));
		jmiOpen.addActionListener(this);
		jmiUpload = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_UPLOAD"));
		jmiUpload.addActionListener(this);
		jmiAdd = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_NEWFOLDER"));
		jmiAdd.addActionListener(this);
		jmiModify = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_RENAME"));
		jmiModify.addActionListener(this);
		jmiDelete = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_DELETE"));
		jmiDelete.addActionListener(this);
		jmiUpdate = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_REFRESH"));
		jmiUpdate.addActionListener(this);
		this.add(jmiOpen);
		this.add(jmiAdd);
		this.addSeparator();
		this.add(jmiDelete);
		this.add(jmiModify);
		this.add(jmiUpload);
		this.addSeparator();
		this.add(jmiUpdate);
		// Empty table: only new folder and refresh, as with no selection. More than one row: no open
		// or rename. No selection: only new folder and refresh.
		int selCount = filePanel.jtFile.getSelectedRowCount();
		if (filePanel.jtFile.getRowCount() == 0) {
			jmiOpen.setEnabled(false);
			jmiModify.setEnabled(false);
			jmiUpdate.setEnabled(true);
			jmiDelete.setEnabled(false);
			jmiAdd.setEnabled(true);
			jmiUpload.setEnabled(false);
		} else if (selCount > 1) {
			jmiOpen.setEnabled(false);
			jmiModify.setEnabled(false);
		} else if (selCount == 0) {
			jmiOpen.setEnabled(false);
			jmiModify.setEnabled(false);
			jmiDelete.setEnabled(false);
			jmiUpload.setEnabled(false);
		} else {
			jmiModify.setEnabled(true);
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The menu has no download item, so fileOperator.download is never called from here.
		if (e.getSource() == jmiAdd) {
			fileOperator.mkfolder();
		} else if (e.getSource() == jmiModify) {
			fileOperator.rename();
		} else if (e.getSource() == jmiDelete) {
			fileOperator.delete();
		} else if (e.getSource() == jmiUpdate) {
			fileOperator.refresh();
		} else if (e.getSource() == jmiOpen) {
			fileOperator.open();
		} else if (e.getSource() == jmiUpload) {
			fileOperator.upload();
		}
	}
}
