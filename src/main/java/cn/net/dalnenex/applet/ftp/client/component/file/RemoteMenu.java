/*
 * Context menu for the remote panel whose items forward to the given FileOperator: open, new
 * folder, delete, rename, download and refresh. Which items are enabled is decided once, in the
 * constructor, from the table's row count and selection. It therefore reflects the table only at
 * the moment the menu is built, and getPopupMenu builds a fresh one each time.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RemoteMenu extends JPopupMenu implements
		ActionListener {
	JMenuItem jmiAdd;

	JMenuItem jmiModify;

	JMenuItem jmiDelete;

	JMenuItem jmiUpdate;

	/**
	 * Receives every menu command; the menu itself touches no files or server.
	 */
	FileOperator fileOperator;
	JMenuItem jmiOpen;
	JMenuItem jmiDownload;

	public RemoteMenu(RemoteFilePanel remoteFilePanel,FileOperator fileOperator) {
		this.fileOperator=fileOperator;
		jmiOpen = new JMenuItem(AppletProviderFasade
                .getLanguageValue("FILEPANEL_BUTTON_OPEN"));
		jmiOpen.addActionListener(this);
		jmiDownload = new JMenuItem(
				AppletProviderFasade
                .getLanguageValue("FILEPANEL_BUTTON_DOWNLOAD"));
		jmiDownload.addActionListener(this);
		jmiAdd = new JMenuItem(
				AppletProviderFasade
						.getLanguageValue("FILEPANEL_BUTTON_NEWFOLDER"));
		jmiAdd.addActionListener(this);
		jmiModify = new JMenuItem(AppletProviderFasade
				.getLanguageValue("FILEPANEL_BUTTON_RENAME"));
		jmiModify.addActionListener(this);

		jmiDelete = new JMenuItem(
				AppletProviderFasade
						.getLanguageValue("FILEPANEL_BUTTON_DELETE"));
		jmiDelete.addActionListener(this);

		jmiUpdate = new JMenuItem(AppletProviderFasade
                .getLanguageValue("FILEPANEL_BUTTON_REFRESH")
				);
		jmiUpdate.addActionListener(this);
		add(jmiOpen);
		add(jmiAdd);
		addSeparator();
		add(jmiDelete);
		add(jmiModify);
		add(jmiDownload);
		addSeparator();
		add(jmiUpdate);
		// Empty table: only new folder and refresh, as with no row. Several rows: no open or rename.
		// No row: only new folder and refresh. One row: all on.
		int selCount = remoteFilePanel.jtFile.getSelectedRowCount();
		if (remoteFilePanel.jtFile.getRowCount() == 0) {
			jmiOpen.setEnabled(false);
			jmiModify.setEnabled(false);
			jmiUpdate.setEnabled(true);
			jmiDelete.setEnabled(false);
			jmiAdd.setEnabled(true);
			jmiDownload.setEnabled(false);
		} else if (selCount > 1) {
			jmiOpen.setEnabled(false);
			jmiModify.setEnabled(false);
		} else if (selCount == 0) {
			jmiOpen.setEnabled(false);
			jmiDownload.setEnabled(false);
			jmiModify.setEnabled(false);
			jmiDelete.setEnabled(false);
		}else {
			jmiModify.setEnabled(true);
		}
		
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// Matches the event source by identity against the items created in the constructor.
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
		} else if (e.getSource() == jmiDownload) {
			fileOperator.download();
		}

	}

}
