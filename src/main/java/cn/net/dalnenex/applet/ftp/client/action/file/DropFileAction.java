/*
 * Implements the drop target for a file panel: a drop of a Java file list either moves files
 * within the local disk or collects names for one transfer through FileSubmitBridge. On a local
 * panel, dropped File objects are moved straight into the panel's current directory, and strings
 * carrying the "|REMOTE|" marker are gathered for a download. On a remote panel, dropped File
 * paths and plain strings are gathered for an upload to the panel's server key. After every drop
 * the event is completed and panel.doDrag() is called.
 */
package cn.net.dalnenex.applet.ftp.client.action.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.file.AbstractFilePanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * 拖放文件时候的放下动作
 * 
 * 
 */
public class DropFileAction implements DropTargetListener {

	/**
	 * Supplies both the destination directory and the local or remote mode that decides how each
	 * dropped item is handled.
	 */
	private AbstractFilePanel panel;

	/**
	 * Constructor
	 * 
	 * @param panel
	 */
	public DropFileAction(AbstractFilePanel panel) {
		this.panel = panel;
	}

	public void dragEnter(DropTargetDragEvent event) {
		int action = event.getDropAction();
		// A drag is checked for rejection here only when the drop action has the copy, move and
		// link bits all set.
		if ((action & DnDConstants.ACTION_COPY) != 0 && (action & DnDConstants.ACTION_MOVE) != 0) {
			if ((action & DnDConstants.ACTION_LINK) != 0) {
				if (!isDragAcceptable(event)) {
					event.rejectDrag();
					return;
				}
			}
		}
	}

	public void dragExit(DropTargetEvent event) {

	}

	public void dragOver(DropTargetDragEvent event) {

	}

	public void dropActionChanged(DropTargetDragEvent event) {
		if (!isDragAcceptable(event)) {
			event.rejectDrag();
			return;
		}
	}

	public void drop(DropTargetDropEvent event) {
		if (!isDropAcceptable(event)) {
			event.rejectDrop();
			return;
		}

		// The drop is accepted before the transferable is read, because Swing drag and drop
		// expects acceptDrop before getTransferData.
		event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		boolean success = true;
		Transferable tr = event.getTransferable();
		DataFlavor[] flavors = tr.getTransferDataFlavors();
		// Only javaFileListFlavor is handled, and any other flavor offered by the source is
		// skipped.
		for (int i = 0; i < flavors.length; i++) {
			DataFlavor flavor = flavors[i];

			try {
				if (flavor.equals(DataFlavor.javaFileListFlavor)) {
					List fileList = (List) tr.getTransferData(flavor);
					Iterator iterator = fileList.iterator();
					// Stays null unless a marked string is seen, and the last marked string wins.
					String serverName = null;
					List<String> filelist = new ArrayList<String>();
					while (iterator.hasNext()) {
						Object o = iterator.next();
						if (o instanceof File) {
							File f = (File) o;
							// For example, current path "/home/u" and file "a.txt" give
							// "/home/u/a.txt".
							File targetFile = new File(panel.getCurrentPath()
									+ File.separator + f.getName());
							if (panel.isLocal()) {
								if (targetFile.exists()) {
									// Any answer but yes skips this file and keeps the existing
									// target.
									int code = ShowInfo.showConfirm(panel,"if cover?");
									if (code != JOptionPane.YES_OPTION)
										continue;
									// Once the user confirms, the file is renamed over the existing
									// target in one step, so a move that fails leaves the target as it was.
									boolean result;
									try {
										Files.move(f.toPath(), targetFile.toPath(), StandardCopyOption.ATOMIC_MOVE);
										result = true;
									} catch (IOException e) {
										result = false;
									}
									if (result == false) {
										ShowInfo.showError(panel," move failure");
										continue;
									} else {
										panel.refreshData(false,true);
										continue;
									}
								} else {
									// With no existing target, a plain rename is tried, and the
									// panel is refreshed after each successful move.
									boolean result = f.renameTo(targetFile);
									if (result == false) {
										ShowInfo.showError(panel," move failure");
										continue;
									} else {
										panel.refreshData(false,true);
										continue;
									}
								}
							} else {
								filelist.add(f.getAbsolutePath());
							}
						} else if (!(o instanceof String)) {
							continue;
						} else {
							String fileStr = (String) o;
							int first = fileStr
									.indexOf("|REMOTE|");
							// For example, "a.txt|REMOTE|srv1" adds "a.txt" to the list and sets
							// serverName to "srv1".
							if (first != -1) {
								if (panel.isLocal()) {
									serverName = fileStr
											.substring(first
													+ "|REMOTE|"
															.length());
									String fileName = fileStr.substring(0,
											first);
									filelist.add(fileName);
									continue;
								}
							} else {
								if (!panel.isLocal()) {
									String fileName = fileStr.substring(0, fileStr
											.length());
									filelist.add(fileName);
									continue;
								}
							}
							// A string that does not suit the panel's side ends the item loop, but
							// names gathered so far are still transferred.
							break;
						}
					}
					// With nothing gathered, the flavor loop ends and success stays true.
					if (filelist.size() == 0)
						break;
					if (panel.isLocal()) {
						FileSubmitBridge.download(serverName,panel.getCurrentPath(), filelist);
					} else {
						serverName = panel.getFtpServerKey();
						FileSubmitBridge.upload(serverName, filelist, panel
								.getCurrentPath());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
				ShowInfo.showError(panel, AppletProviderFasade
						.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
			}
		}
		event.dropComplete(success);
		panel.doDrag();
	}

	/**
	 * 判断是否允许拖动
	 * 
	 * @param event
	 * @return
	 */
	public boolean isDragAcceptable(DropTargetDragEvent event) {
		// Either the copy or the move bit suffices, so an action of link alone is refused.
		if ((event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 判断是否允许放下
	 * 
	 * @param event
	 * @return
	 */
	public boolean isDropAcceptable(DropTargetDropEvent event) {
		if ((event.getDropAction() & DnDConstants.ACTION_COPY_OR_MOVE) != 0) {
			return true;
		}
		return false;
	}
}
