/*
 * Starts a drag from a file table on a drag gesture. The panel's selection is read once, turned
 * into a list of entries, and offered as the drag's only payload under the Java file-list flavor.
 */
package cn.net.dalnenex.applet.ftp.client.action.file;

import cn.net.dalnenex.applet.ftp.client.component.file.AbstractFilePanel;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * 拖动文件时候的拖起动作: a local panel drags java.io.File objects, a remote panel drags
 * "path|REMOTE|server" strings, both as a file list that DropFileAction accepts.
 */
public class DragFileAction implements DragGestureListener {

	private AbstractFilePanel panel;

	private JTable jtFile;

	public DragFileAction(AbstractFilePanel panel, JTable jtFile) {
		this.panel = panel;
		this.jtFile = jtFile;
	}

	public void dragGestureRecognized(DragGestureEvent event) {
		// With nothing selected no drag starts, so the panel is never asked for its selection.
		if (jtFile.getSelectedRowCount() == 0) {
			return;
		}
		panel.doDrag();
		List<String> selected = panel.getSelectedString();
		if (selected == null) {
			return;
		}
		// Built before startDrag and captured by the Transferable, so a drop receives the
		// selection as it stood when the drag began.
		final List<Object> files = new ArrayList<Object>();
		for (String path : selected) {
			if (panel.isLocal()) {
				files.add(new File(path));
			} else {
				// Remote entries are plain strings; for example, path /pub/a.txt on server key k
				// becomes /pub/a.txt|REMOTE|k.
				files.add(path + "|REMOTE|" + panel.getFtpServerKey());
			}
		}
		// A null cursor leaves the drag cursor to the default drag handling.
		event.startDrag(null, new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return files;
			}
		});
	}
}
