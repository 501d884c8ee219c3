/*
 * Shows one local directory as a file table with back, forward, up and refresh buttons, an
 * editable path box, and a file count below. The path box lists each root plus the chain of
 * folders down to the current one. For a folder, gotoFilePath first has enterAction record the
 * folder being left, then calls listFiles. listFiles sets currentPath, rebuilds the path box,
 * updates the tab title and tip, and reloads the table through refreshData and callLoadFileData.
 * Every action reads currentPath, and the operator from getFileOperator builds its paths from it
 * and the selected row names, then relists.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.action.SwingTaskExcutor;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;
import cn.net.dalnenex.applet.ftp.client.component.renderer.file.FileRender;
import cn.net.dalnenex.applet.ftp.client.data.file.AbstractFileModel;
import cn.net.dalnenex.applet.ftp.client.data.file.LocalTableModel;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.JTableHeader;

public class LocalFilePanel extends AbstractFilePanel implements
		ActionListener {
	private static final long serialVersionUID = 7076784854102452299L;
	private JButton jbBwd;
	private JButton jbFwd;

	private JButton jbUp;

	private JButton jbRefresh;
	private JComboBox<String> jcbPath;
	public AbstractFileModel dtmFile;
	private JLabel jlLocal;

	private JLabel jlLocalAmount;

	private JLabel jlLocalText;

	private String path;

	/**
	 * The folder shown now. Apart from the constructor, listFiles is the one place in this file
	 * that sets it, and every path the panel builds starts from it.
	 */
	public String currentPath;

	private boolean init = false;
	private SelectedTab tab;

	private JScrollPane jScroll;

	/**
	 * Holds back and forward navigation; the panel reads only the sizes of its back and forward
	 * lists, to enable the two arrow buttons.
	 */
	private VisitHistory history = VisitHistory.getHistoryInstance();

	public static JPanel getFilePanel(SelectedTab tab) {
		return new LocalFilePanel(tab);
	}

	public LocalFilePanel(SelectedTab tab) {
		super(new BorderLayout());
		JPanel jpb = new JPanel(new FlowLayout());
		jbBwd = new ToolButton(ImageIconFactory.getBackwardImageIcon());
		jbBwd.setMargin(new Insets(0, 0, 0, 0));
		jbBwd.setEnabled(false);

		jbBwd.addActionListener(this);

		jbFwd = new ToolButton(ImageIconFactory.getForewardImageIcon());
		jbFwd.setEnabled(false);
		jbFwd.setMargin(new Insets(0, 0, 0, 0));
		jbFwd.addActionListener(this);

		jbUp = new ToolButton(ImageIconFactory.getUpwardImageIcon());
		jbUp.setMargin(new Insets(0, 0, 0, 0));
		jbUp.addActionListener(this);

		jbRefresh = new ToolButton(ImageIconFactory.getRefreshImageIcon());

		jbRefresh.setMargin(new Insets(0, 0, 0, 0));
		jbRefresh.addActionListener(this);
		jpb.add(jbBwd);
		jpb.add(jbFwd);
		jpb.add(jbUp);
		jpb.add(jbRefresh);

		JPanel jp = new JPanel(new BorderLayout());
		jcbPath = new JComboBox<String>();
		jcbPath.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {

				// This fires both when an item is chosen and when the popup is cancelled.
				// Comparing with currentPath keeps a cancel, or a re-pick of the shown folder,
				// from reloading and adding a history entry.
				String item = (String) jcbPath.getSelectedItem();
				if (!currentPath.equals(item)) {
					gotoFilePath(item, FileType.DIRECTORYTYPE);

				}
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

			}
		});
		jcbPath.setRenderer(new DefaultListCellRenderer() {

			private static final long serialVersionUID = 9207706436186932250L;

			@Override
			public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				JLabel cmp = (JLabel) super.getListCellRendererComponent(list,
						value, index, isSelected, cellHasFocus);
				FileSystemView fsv = FileSystemView.getFileSystemView();
				String folderPath = (String) value;
				// indent each entry by its depth in the path
				int sepertorlen = folderPath.split(
						"\\" + File.separator).length;
				// Example: C:\data\logs splits into three parts, giving a 10 pixel left inset,
				// while a drive root such as C:\ gives one part and no inset.
				int leftspace = (sepertorlen - 1) * 5;
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				panel.setAlignmentX(LEFT_ALIGNMENT);
				Icon icon = ImageIconFactory.getSystemFolderIcon(folderPath);
				cmp.setBorder(BorderFactory.createEmptyBorder(0, leftspace, 0,
						0));
				cmp.setText(fsv.getSystemDisplayName(new File(folderPath)));
				cmp.setIcon(icon);
				panel.add(cmp);
				return panel;

			}

		});

		jcbPath.getEditor().getEditorComponent()
				.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						if (e.getKeyCode() == KeyEvent.VK_ENTER) {
							// The typed text is taken as a folder path as it stands.
							String item = (String) jcbPath.getEditor().getItem();
							if (!currentPath.equals(item)) {
								gotoFilePath(item, FileType.DIRECTORYTYPE);

							}
						}
					}
				});

		jp = new JPanel(new BorderLayout());
		jp.add(jpb, BorderLayout.EAST);
		jp.add(jcbPath, BorderLayout.CENTER);
		jcbPath.setEditable(true);

		jlLocal = new JLabel("\u672c\u5730\u72b6\u6001", JLabel.CENTER);
		jlLocal.setVisible(false);
		jlLocalText = new JLabel(AppletProviderFasade
				.getLanguageValue("FILEPANEL_TEXT_TOTAL"), JLabel.LEFT);
		jlLocalAmount = new JLabel("0", JLabel.LEFT);
		JPanel jlP = new JPanel(new FlowLayout());
		jlP.add(jlLocal);
		jlP.add(jlLocalText);
		jlP.add(jlLocalAmount);

		dtmFile = new LocalTableModel(jlLocal, this);

		jtFile = new JTable(dtmFile);
		jtFile.setBorder(null);
		jtFile.setIntercellSpacing(this.getMinimumSize());
		jtFile.setDefaultRenderer(Object.class, new FileRender(this,
				2, 0));
		jtFile.setDefaultRenderer(Long.class, new FileRender(this,
				2, 0));
		jtFile.setShowGrid(false);
		jtFile.setBorder(null);
		registerDefaultMouseAndKeyListener();
		jtFile.setRowHeight(17);

		jtFile.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.tab = tab;
		// A tab that already has a tip reopens that folder; otherwise the default local path from
		// the facade is used.
		path = tab.getCurrentTabTip();
		if (path == null) {
			path = AppletProviderFasade.getDefaultLocalFilePath();
		}
		currentPath = path;

		JTableHeader header = jtFile.getTableHeader();
		header.setUpdateTableInRealTime(true);
		header.addMouseListener(new ColumnListener(jtFile, dtmFile));
		header.setReorderingAllowed(false);

		jScroll = new JScrollPane(jtFile);
		jScroll.addMouseListener(this);
		this.add(jp, BorderLayout.NORTH);
		this.add(jScroll, BorderLayout.CENTER);

		this.add(jlP, BorderLayout.SOUTH);

		// Comes last because listFiles uses jcbPath, tab and jtFile, which must all exist by now.
		listFiles(path);

		init = true;
	}

	public void setListAmount(String amount) {
		jlLocalAmount.setText(amount);
	}

	@Override
	public String getParentPath(String path) {
		// Example: /home/user gives /home. A root such as / or C:\ has no parent and is returned
		// unchanged, so Up at a root relists the same folder.
		File parentFile = new File(path).getParentFile();
		if (parentFile != null) {
			return parentFile.getAbsolutePath();
		} else { // already at a root
			return path;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		requestTableFocus();
		if (e.getSource() == jbUp) {
			gotoFilePath(this.getParentPath(this.currentPath), FileType.DIRECTORYTYPE);
			return;
		} else if (e.getSource() == jbBwd) {
			goBackwardAction();
		} else if (e.getSource() == jbFwd) {
			goForwardAction();
		} else if (e.getSource() == jbRefresh) {
			int[] indexs=jtFile.getSelectedRows();
			for(int i=0;i<indexs.length;i++){
				System.err.println(jtFile.getValueAt(indexs[i], 0));
			}
			listFiles(this.currentPath);
			return;
		}
		if (!init) {
			return;
		}

	}

	public boolean checkPath(String path) {
		File f = new File(path);
		if (f.exists()) {
			return true;
		} else
			return false;
	}

	/**
	 * Fills the path box from the root down to currentFile by recursing to the parent before
	 * adding. Example: root / and /home/user add /, /home, /home/user in that order. A root that
	 * isn't a prefix of the current path, such as D:\ while in C:\data, adds only itself.
	 */
	private void addItem(File root, File currentFile) {
		if (currentFile.getAbsolutePath().startsWith(
				root.getAbsolutePath())) {
			if (root.getAbsolutePath().length() == currentFile
					.getAbsolutePath().length()) {
				jcbPath.addItem(root.getAbsolutePath());
			} else {
				File parent = currentFile.getParentFile();
				addItem(root, parent);
				jcbPath.addItem(currentFile.getAbsolutePath());
			}

		} else {
			jcbPath.addItem(root.getAbsolutePath());
		}
	}

	private void goBackwardAction() {
		// listFiles is called directly, not gotoFilePath, so moving back records no new history
		// entry; the flag passed says whether the model currently holds file data.
		String newpath = history.goBack(currentPath, dtmFile
				.getFileData() != null);
		List<String> blist = history.getBackList();
		jbBwd.setEnabled(blist.size() > 0);
		List<String> flist = history.getForwardList();
		jbFwd.setEnabled(flist.size() > 0);
		if (newpath != null)
			listFiles(newpath);
	}

	private void goForwardAction() {
		String newpath = history.goForward(currentPath, dtmFile
				.getFileData() != null);

		List<String> blist = history.getBackList();
		jbBwd.setEnabled(blist.size() > 0);
		List<String> flist = history.getForwardList();
		jbFwd.setEnabled(flist.size() > 0);
		if (newpath != null)
			listFiles(newpath);
	}

	private void enterAction() {
		// With no file data loaded, the folder being left is not recorded and both buttons keep
		// their state.
		if (dtmFile.getFileData() == null) {
			return;
		}
		history.goRegister(currentPath);
		List<String> blist = history.getBackList();
		jbBwd.setEnabled(blist.size() > 0);
		List<String> flist = history.getForwardList();
		jbFwd.setEnabled(flist.size() > 0);
	}

	/**
	 * Returns false only for a null path; any other path, existing or not, becomes current and is
	 * loaded.
	 */
	public boolean listFiles(String path) {
		if (path == null) {
			return false;
		}
		removeLastSelection();

		currentPath = path;

		currentPath = FilePathParser
				.replaceWindowsFileSeparator2NormalFileSeparator(currentPath);
		init = false;
		jcbPath.removeAllItems();

		File[] roots = File.listRoots();

		for (int i = 0; i < roots.length; i++) {

			if (roots[i].exists()) {
				addItem(roots[i], new File(currentPath));
			}
		}

		// The box is editable, so this path shows even when it isn't among the added items.
		jcbPath.setSelectedItem(currentPath);

		init = true;

		// readCache false reads the listing afresh, and focusable true moves focus to the table
		// after loading.
		refreshData(false,true);

		jlLocal.setText(currentPath);
		String title = new File(currentPath).getName();
		// Example: /home/user titles the tab user; a root like C:\ has an empty name, so the whole
		// path becomes the title.
		tab.setCurrentTabTitle(title.equals("")?currentPath:title);
		tab.setCurrentTabTip(currentPath);
		AppletProviderFasade.setLocalUploadCookieDir(currentPath);
		return true;
	}

	public void createNewFolder() {
		// A cancelled dialog returns null, which skips everything.
		String folder = JOptionPane.showInputDialog(
				this,
				AppletProviderFasade
						.getLanguageValue("FILEPANEL_INPUT_NEWFOLDER"));
		if (folder != null) {
			try {
				boolean success = false;
				// Inserts a separator unless currentPath already ends in one. Example: "/data"
				// and "new" give "/data/new".
				if (currentPath.lastIndexOf(File.separator) < currentPath.length() - 1) {
					File file = new File(currentPath + File.separator + folder);
					// mkdir creates one level only and returns false if the folder exists or its
					// parent is missing. The false result is turned into an exception so the
					// single catch shows the failure message.
					success = file.mkdir();
				} else {
					File file = new File(currentPath + folder);
					success = file.mkdir();
				}
				if (!success) {
					throw new Exception();
				} else {
					listFiles(currentPath);
				}
			} catch (Exception ex) {
				JOptionPane
						.showMessageDialog(this, AppletProviderFasade
								.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
			}
		}

	}

	@Override
	public String getFtpServerKey() {
		return null;
	}

	@Override
	public ArrayList<String> getSelectedString() {
		// Returns null when nothing is selected, and also when only the up row is selected, since
		// the list is created at the first real row. Each entry is currentPath, a separator and
		// the name in column 0.
		ArrayList<String> list = null;
		int[] indexs = jtFile.getSelectedRows();
		if (indexs.length == 0) {
			return null;
		} else {
			for (int i = 0; i < indexs.length; i++) {
				if (!this.isUpRow(indexs[i])) {
					if (list == null) {
						list = new ArrayList<String>();
					}
					list.add(this.currentPath + File.separator
							+ jtFile.getValueAt(indexs[i], 0));
				}
			}
			return list;
		}

	}

	@Override
	public String getCurrentPath() {
		return this.currentPath;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	@Override
	public void refreshData(Boolean readCache, Boolean focusable) {
		String failure = AppletProviderFasade
				.getLanguageValue("FILEPANEL_OPERATOR_FAILED");
		// The load is passed as the string callLoadFileData with Boolean.class parameter types, so
		// that method must keep its name and boxed parameters.
		SwingTaskExcutor.executeHasTimout(jtFile, failure, 120, this,
				"callLoadFileData", new Class[] { Boolean.class, Boolean.class },
				new Object[] { readCache, focusable });

	}

	/**
	 * Synchronized, so two loads on this panel run one after another, each reading currentPath
	 * when it starts.
	 */
	public synchronized void callLoadFileData(Boolean readCache, Boolean focusable) {
		removeLastSelection();
		dtmFile.loadFileData(currentPath, readCache);
		if (focusable) {
			requestTableFocus();
		}
	}

	@Override
	public void gotoFilePath(String path, int fileType) {
		// Type 2 is a folder: record the folder being left, then list the new one. Type 1 opens
		// the file with the desktop's associated application, and a failure to open it is shown.
		// Other values do nothing.
		if (fileType == FileType.DIRECTORYTYPE) {
			// This must come before listFiles, which overwrites currentPath; in the other order
			// the history would get the new folder instead of the one being left.
			this.enterAction();
			this.listFiles(path);
		} else if (fileType == FileType.FILETYPE) {
			Desktop d = Desktop.getDesktop();
			try {
				d.open(new File(path));
			} catch (IOException e) {
				ShowInfo.showError(this, AppletProviderFasade
						.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
			}
		}
	}

	@Override
	public String getFileSeperator() {
		return File.separator;
	}

	@Override
	public FileOperator getFileOperator() {
		final LocalFilePanel localFile = this;
		return new FileOperator() {

			@Override
			public void delete() {
				int code = ShowInfo
						.showConfirm(
								localFile,
								AppletProviderFasade
										.getLanguageValue("FILEPANEL_INPUT_DELETE"));
				// No, or the box closed with Esc or its close button, deletes nothing.
				if (code != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					// Selected rows are deleted one at a time. A failure shows a message and the
					// loop goes on, and the folder is relisted once at the end. The up row is
					// recognised by a name equal to upText with an empty type column, and is
					// skipped.
					int[] indexs = localFile.jtFile.getSelectedRows();
					for (int i = 0; i < indexs.length; i++) {
						String filename = localFile.dtmFile.getValueAt(
								indexs[i], 0).toString();
						String filetyple = localFile.dtmFile.getValueAt(
								indexs[i], 2).toString();
						if (filename.equals(localFile.upText)
								&& filetyple.equals("")) {
							continue;
						}
						String path = localFile.currentPath + File.separator
								+ filename;
						boolean success = TransferHelp
								.deleteLocalFileForcefully(path);
						if (!success) {
							ShowInfo
									.showMessage(
											localFile,
											AppletProviderFasade
													.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
						}
					}

					localFile.listFiles(localFile.currentPath);

				} catch (Exception ex) {
					ShowInfo.showError(localFile, AppletProviderFasade
							.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
				}

			}

			@Override
			public void mkfolder() {
				localFile.createNewFolder();
			}

			@Override
			public void refresh() {
				localFile.refreshData(false, true);
			}

			@Override
			public void rename() {

				String oldName = null;
				// getSelectedRow gives the first selected row, or -1 when none is selected;
				// LocalMenu enables rename only for a single selection.
				if (localFile.dtmFile.getValueAt(
						localFile.jtFile.getSelectedRow(), 2).equals(
						FileType.DIRECTORYTYPE)) {
					oldName = localFile.dtmFile.getValueAt(
							localFile.jtFile.getSelectedRow(), 0)
							.toString();
				} else {
					oldName = localFile.dtmFile.getValueAt(
							localFile.jtFile.getSelectedRow(), 0)
							.toString();
				}
				// The dialog starts with the old name; cancel returns null and nothing changes.
				String newName = JOptionPane
						.showInputDialog(
								localFile,
								AppletProviderFasade
										.getLanguageValue("FILEPANEL_INPUT_RENAME"),
								oldName);
				if (newName != null) {

					boolean success = false;

					// The separator is inserted only when currentPath doesn't already end with it.
					// Example: "C:\data" and "a.txt" give "C:\data\a.txt". Another file or folder
					// that already has the new name is not replaced: the rename fails.
					if (localFile.currentPath.lastIndexOf(File.separator) < localFile.currentPath
							.length() - 1) {
						File file = new File(localFile.currentPath
								+ File.separator + oldName);
						File target = new File(localFile.currentPath
								+ File.separator + newName);
						success = (target.equals(file) || !target.exists()) && file.renameTo(target);
					} else {
						File file = new File(localFile.currentPath + oldName);
						File target = new File(localFile.currentPath
								+ newName);
						success = (target.equals(file) || !target.exists()) && file.renameTo(target);
					}

					if (!success) {
						ShowInfo.showError(localFile, AppletProviderFasade
								.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
					} else {
						localFile.listFiles(localFile.currentPath);
					}
				}
			}

			@Override
			public void open() {
				int row = jtFile.getSelectedRow();
				String file = currentPath + File.separator
						+ jtFile.getValueAt(row, 0).toString();
				// The type column is compared with equals against the boxed DIRECTORYTYPE, so only
				// an Integer 2 there counts as a folder. The up row is tested next and goes to the
				// parent of currentPath; anything else opens as a file.
				if (jtFile.getValueAt(row, 2).equals(
						FileType.DIRECTORYTYPE)) {
					localFile.gotoFilePath(file,
							FileType.DIRECTORYTYPE);
				} else if (isUpRow(row)) {
					localFile.gotoFilePath(getParentPath(currentPath),
							FileType.DIRECTORYTYPE);
				} else {
					localFile.gotoFilePath(file, FileType.FILETYPE);
				}
			}

			@Override
			public void download() {
				AppletProviderFasade.startCurrentDownload();
			}

			@Override
			public void upload() {
				AppletProviderFasade.startCurrentUpload();
			}

		};
	}

	@Override
	public JPopupMenu getPopupMenu() {
		// A new menu is built on each call, so its enabled items match the table selection at that
		// moment.
		return new LocalMenu(this, this.getFileOperator());
	}

}
