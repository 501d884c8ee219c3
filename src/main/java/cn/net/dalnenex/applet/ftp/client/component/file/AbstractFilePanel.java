/*
 * Base panel for a file list table (jtFile) shared by the local and remote views; subclasses
 * supply the table, the file operations, the popup menu and path handling.
 * registerDefaultMouseAndKeyListener must run once jtFile is set: it makes this panel the table's
 * mouse and key listener, binds keys to actions and sets up drag and drop. lastSelIndexs remembers
 * the last multi-row selection so a press on one of those rows, or a drag, can restore it.
 * currentKeyEvent is non-null while a key is held, which tells a click to keep the table's own
 * modifier-key selection. The parent-directory "up" row is kept out of select-all, right-click
 * handling and recorded selections.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.action.file.DragFileAction;
import cn.net.dalnenex.applet.ftp.client.action.file.DropFileAction;
import cn.net.dalnenex.applet.ftp.client.data.file.AbstractFileModel;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class AbstractFilePanel extends JPanel implements MouseListener, KeyListener
{

	private static final long serialVersionUID = 5571303945487999408L;

	/**
	 * Assigned by subclasses; every method here uses it, so it must be set before the listeners
	 * are registered or any selection method runs.
	 */
	protected JTable jtFile;

	public AbstractFilePanel(BorderLayout borderLayout)
	{
		super(borderLayout);
	}

	public abstract FileOperator getFileOperator();

	public abstract ArrayList<String> getSelectedString();

	public abstract String getCurrentPath();

	public abstract boolean isLocal();

	public abstract String getFtpServerKey();

	public abstract void refreshData(Boolean readCache, Boolean focusable);

	public abstract String getFileSeperator();

	public abstract void gotoFilePath(String filePath, int type);

	public abstract String getParentPath(String filePath);

	public abstract JPopupMenu getPopupMenu();

	public void requestTableFocus()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				jtFile.requestFocusInWindow();
			}
		});
	}

	/**
	 * Forgets the remembered selection and clears the table's selection; an empty table gives a
	 * last index of -1, so clearing is skipped.
	 */
	public void removeLastSelection()
	{
		lastSelIndexs = null;
		int lastRowIndex = jtFile.getRowCount() - 1;
		if (lastRowIndex >= 0)
		{
			jtFile.removeRowSelectionInterval(0, lastRowIndex);
		}
	}

	/**
	 * Label of the parent-directory row, taken from AbstractFileModel and compared by isUpRow.
	 */
	public final String upText = AbstractFileModel.getUpText();

	public void registerDefaultMouseAndKeyListener()
	{
		jtFile.addMouseListener(this);
		jtFile.addKeyListener(this);

		// A no-op bound to Enter in the table's focused input map, which is checked before the
		// table's default Enter action of moving to the next row. Opening on Enter is done in
		// keyPressed instead.
		Action handleEnter = new AbstractAction()
		{
			private static final long serialVersionUID = -7678738058912090476L;

			@Override
			public void actionPerformed(ActionEvent e)
			{

			}
		};
		Action handleAllSelect = new AbstractAction()
		{
			private static final long serialVersionUID = -7678738058912090476L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (jtFile.getRowCount() > 0)
				{
					// Ctrl+A leaves out the up row. With 5 rows and the up row first, rows 1 to 4
					// are selected; the up row alone leaves nothing to select.
					if (isUpRow(0))
					{
						if (jtFile.getRowCount() > 1)
							setRowSelection(1, jtFile.getRowCount() - 1);
					}
					else
						setRowSelection(0, jtFile.getRowCount() - 1);
				}
			}
		};
		Action handleDownload = new AbstractAction()
		{
			private static final long serialVersionUID = -7678738058912090476L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				getFileOperator().download();
			}
		};
		Action handleUpload = new AbstractAction()
		{
			private static final long serialVersionUID = -7678738058912090476L;

			@Override
			public void actionPerformed(ActionEvent e)
			{
				getFileOperator().upload();
			}
		};

		// Enter Key
		jtFile.getInputMap().put(KeyStroke.getKeyStroke("ENTER"), "handleEnter");
		jtFile.getActionMap().put("handleEnter", handleEnter);

		// Select All
		KeyStroke keyWinA = KeyStroke.getKeyStroke(KeyEvent.VK_A, java.awt.event.InputEvent.CTRL_DOWN_MASK);
		jtFile.getInputMap().put(keyWinA, "handleallselect");
		jtFile.getActionMap().put("handleallselect", handleAllSelect);

		// download
		KeyStroke keyWinLeft = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, java.awt.event.InputEvent.ALT_DOWN_MASK);
		jtFile.getInputMap().put(keyWinLeft, "handledownload");
		jtFile.getActionMap().put("handledownload", handleDownload);

		// upload
		KeyStroke keyWinRight = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, java.awt.event.InputEvent.ALT_DOWN_MASK);
		jtFile.getInputMap().put(keyWinRight, "handleupload");
		jtFile.getActionMap().put("handleupload", handleUpload);

		// register drag and drop
		DragSource dragSource = DragSource.getDefaultDragSource();
		dragSource.createDefaultDragGestureRecognizer(jtFile, DnDConstants.ACTION_COPY_OR_MOVE, new DragFileAction(this, jtFile));
		new DropTarget(this, new DropFileAction(this));

	}

	/**
	 * Every click first returns focus to the table. A double left click opens the selection
	 * through the FileOperator, but only when the click came from the table.
	 */
	@Override
	public void mouseClicked(MouseEvent e)
	{
		requestTableFocus();
		if (e.getButton() == MouseEvent.BUTTON1)
		{
			if (e.getClickCount() == 1)
			{
				// Row index comes from the click height, e.g. y = 45 with a row height of 20 gives
				// row 2.
				int row = e.getY() / jtFile.getRowHeight();

				if (currentKeyEvent == null)
				{

					// With no key held, a single click selects exactly that row and records it.
					// With a key such as Ctrl or Shift held, the table's own selection is kept and
					// recorded by setCurrentRowSelection.
					setRowSelection(row, row);
				}
				else
				{
					setCurrentRowSelection();
				}
			}
			else if (e.getClickCount() == 2)
			{
				if (e.getSource() instanceof JTable)
				{
					this.getFileOperator().open();
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Last recorded selection (row indexes). It is null after removeLastSelection and is replaced
	 * by setRowSelection, setCurrentRowSelection and mousePressed.
	 */
	private int[] lastSelIndexs;

	@Override
	public void mousePressed(MouseEvent e)
	{
		// A left press with several rows selected remembers them. If the selection now holds one
		// row that was part of the remembered set, the others are added back, so pressing on a
		// selected row to start a drag keeps the whole group. A single row outside the set
		// replaces it.
		if (e.getButton() == MouseEvent.BUTTON1 &&

		e.getClickCount() == 1)
		{
			int[] indexs = jtFile.getSelectedRows();

			if (indexs.length > 1)
			{
				lastSelIndexs = indexs;
			}
			else if (indexs.length == 1)
			{
				int sel = jtFile.getSelectedRow();

				if (lastSelIndexs == null || lastSelIndexs.length == 0)
				{
					return;
				}

				boolean inclusive = false;
				for (int i = 0; i < lastSelIndexs.length; i++)
				{
					if (sel == lastSelIndexs[i])
					{
						inclusive = true;
						break;
					}
				}

				if (inclusive)
				{
					for (int i = 0; i < lastSelIndexs.length; i++)
					{
						addRowSelection(lastSelIndexs[i], lastSelIndexs[i]);
					}

				}
				else
				{
					lastSelIndexs = indexs;
				}
			}
		}

		if (e.getButton() == MouseEvent.BUTTON3)
		{
			// For a right press, a row whose first cell is empty clears the selection and still
			// gets the menu, and the up row gets no menu. Otherwise the clicked row is selected
			// alone unless it was already selected, in which case the selection is kept so the
			// menu acts on all of it.
			int row = e.getY() / jtFile.getRowHeight();
			jtFile.getRowCount();

			Object cell = jtFile.getValueAt(row, 0);
			if (cell == null)
			{
				if (jtFile.getRowCount() > 0)
				{
					jtFile.removeRowSelectionInterval(0, jtFile.getRowCount() - 1);
				}
				// no file data in this row: clear the selection and still show the menu
				JPopupMenu lm = getPopupMenu();
				lm.show(e.getComponent(), e.getX(), e.getY());

				return;
			}

			if (isUpRow(row))
				return;

			int[] indexs = jtFile.getSelectedRows();

			if (indexs != null)
			{
				boolean include = false;
				for (int i = 0; i < indexs.length; i++)
				{
					if (indexs[i] == row)
					{
						include = true;
						break;
					}
				}
				if (!include)
					jtFile.setRowSelectionInterval(row, row);
			}
			else
			{
				jtFile.setRowSelectionInterval(row, row);
			}

			JPopupMenu lm = getPopupMenu();
			lm.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{

	}

	// actions
	@Override
	public void keyPressed(KeyEvent e)
	{
		// Marks a key as held until keyReleased. Enter opens only when exactly one row is
		// selected.
		currentKeyEvent = e;
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			if (jtFile.getSelectedRowCount() == 1)
			{
				this.getFileOperator().open();
			}
		}
		else if (e.getKeyCode() == KeyEvent.VK_DELETE)
		{
			this.getFileOperator().delete();
			// The key's release went to the question box, so no key is held any more.
			currentKeyEvent = null;
		}
	}

	/**
	 * Restores the remembered selection before a drag by clearing every row and then adding each
	 * remembered row back; with nothing remembered the selection is left unchanged.
	 */
	public void doDrag()
	{
		if (lastSelIndexs != null)
		{
			jtFile.removeRowSelectionInterval(0, jtFile.getRowCount() - 1);
			for (int i = 0; i < lastSelIndexs.length; i++)
			{
				addRowSelection(lastSelIndexs[i], lastSelIndexs[i]);
			}

		}
		else
		{
			return;
		}
	}

	/**
	 * Non-null between keyPressed and keyReleased; mouseClicked checks it.
	 */
	private KeyEvent currentKeyEvent;

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Type-ahead on release: it jumps to the next row whose first-column name starts with the
		// typed character. An uppercase letter matches case-sensitively; for any other key the
		// name is lowercased first, so typing a matches "Apple".
		currentKeyEvent = null;

		String keyStr = String.valueOf(e.getKeyChar());
		boolean islower = true;
		if (keyStr.matches("[A-Z]"))
			islower = false;

		int select = jtFile.getSelectedRow();
		int index = -1;
		for (int i = 0; i < jtFile.getRowCount(); i++)
		{
			String fileName = (String) jtFile.getModel().getValueAt(i, 0);
			if (islower)
				fileName = fileName.toLowerCase();
			if (fileName.indexOf(keyStr) == 0)
			{
				// A match after the current row wins, otherwise it wraps to the first match before
				// it, and the current row itself is skipped. For example, with rows apple(0),
				// bob(1), avocado(2), typing a at row 1 gives row 2, and at row 2 gives row 0.
				if (i < select && index == -1)
					index = i;
				else if (i > select)
				{
					index = i;
					break;
				}
			}
		}

		if (index >= 0)
		{
			setRowSelection(index, index);
			jtFile.scrollRectToVisible(jtFile.getCellRect(index, 0, true));
		}
	}

	@Override
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Applies only when last is below the row count, otherwise nothing changes. It selects the
	 * range, scrolls its first row into view and records every index, e.g. (1, 4) records [1, 2,
	 * 3, 4].
	 */
	public void setRowSelection(int first, int last)
	{
		if (jtFile.getRowCount() > last)
		{
			jtFile.setRowSelectionInterval(first, last);
			jtFile.scrollRectToVisible(jtFile.getCellRect(first, 0, true));
			int[] rowSels = new int[last + 1 - first];
			for (int i = first, j = 0; i <= last; i++, j++)
			{
				rowSels[j] = i;
			}
			lastSelIndexs = rowSels;
		}

	}

	/**
	 * Adds to the selection without updating lastSelIndexs, so the remembered set stays as it was.
	 */
	public void addRowSelection(int first, int last)
	{
		if (jtFile.getRowCount() > last)
		{
			jtFile.addRowSelectionInterval(first, last);
		}

	}

	/**
	 * Records the table's current selection. When several rows including the up row are selected,
	 * the up row is dropped, e.g. [0, 2, 3] is recorded as [2, 3].
	 */
	public void setCurrentRowSelection()
	{
		int[] selIndexs = jtFile.getSelectedRows();
		// drop the up-text row from the selection
		if (selIndexs.length > 1 && selIndexs[0] == 0 && isUpRow(0))
		{
			int[] newSelIndexs = new int[selIndexs.length - 1];
			for (int i = 1; i < selIndexs.length; i++)
			{
				jtFile.removeRowSelectionInterval(0, 0);
				newSelIndexs[i - 1] = selIndexs[i];
			}
			lastSelIndexs = newSelIndexs;
		}
		else
		{
			lastSelIndexs = selIndexs;
		}

	}

	/**
	 * The up row is recognised by content: upText in column 0 and empty strings in columns 1 to 3,
	 * so the table needs at least four columns.
	 */
	public boolean isUpRow(int row)
	{
		if (jtFile.getValueAt(row, 0).toString().equals(upText) &&
				jtFile.getValueAt(row, 1).toString().equals("") &&
				jtFile.getValueAt(row, 2).toString().equals("") && jtFile.getValueAt(row, 3).toString().equals(""))
			return true;

		return false;
	}

}
