/*
 * Shows one registered FTP server's folder as a table, with a path box, back, forward, up and
 * refresh buttons, and a file count. Every move goes through listFiles, which checks the path
 * against the server root, rebuilds the path box from root down to the target and hands loading to
 * refreshData. refreshData runs callLoadFileData through SwingTaskExcutor, which fills the
 * RemoteTableModel. gotoFilePath records the folder being left in VisitHistory before listing, and
 * the back and forward actions read that history to pick a path and set their buttons. The
 * FileOperator built here carries out menu commands on the server through TransferHelp, then
 * reloads the table.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.action.SwingTaskExcutor;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;
import cn.net.dalnenex.applet.ftp.client.component.renderer.file.FileRender;
import cn.net.dalnenex.applet.ftp.client.data.file.AbstractFileModel;
import cn.net.dalnenex.applet.ftp.client.data.file.FileListCache;
import cn.net.dalnenex.applet.ftp.client.data.file.RemoteTableModel;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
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
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.JTableHeader;

public class RemoteFilePanel extends AbstractFilePanel implements
		ActionListener {

	private static final long serialVersionUID = 448582407663203538L;
	private JButton jbBwd;

	private JButton jbFwd;

	private JButton jbUp;

	private JButton jbNewFolder;

	private JButton jbRefresh;


	private JComboBox jcbPath;

	/**
	 * Table model for the listing; the delete, rename and refresh actions and the history calls
	 * read it directly.
	 */
	public AbstractFileModel dtmFile;

	private JLabel jlRemote;
	private JLabel jlRemoteAmount;
	private JLabel jlRemoteText;

	/**
	 * Folder shown now, with "/" separators; only listFiles sets it, after checkPath accepts the
	 * path, and every remote path built here is this plus "/" plus a name.
	 */
	public String currentPath;

	/**
	 * Cleared while listFiles rebuilds the path box and set again afterwards.
	 */
	private boolean init = false;
	/**
	 * Server root from FtpServerInfo; every listed path must be it or lie below it.
	 */
	private String root = null;;
	private FtpServerInfo ftpServer;
	private SelectedTab tab;
	/**
	 * Name the server was registered under; it is passed to every TransferHelp call and to
	 * FileListCache.
	 */
	String ftpServerKey;
	/**
	 * Taken from VisitHistory.getHistoryInstance rather than created per panel.
	 */
	private VisitHistory history;
    
	
	@Override
    public String getParentPath(String path){
        		// Cuts at the last "/": "/home/a" gives "/home", and "/home" gives "/".
        		return path.substring(0, Math.max(path.lastIndexOf("/"), 1));
        	}
	
	public static JPanel getFilePanel(String serverName,SelectedTab tab) {
		return new RemoteFilePanel(serverName,tab);
	}

	public RemoteFilePanel(String serverName,SelectedTab tab) {
		super(new BorderLayout());
		this.tab=tab;
		 history = VisitHistory.getHistoryInstance();
		JPanel jpb = new JPanel(new FlowLayout());
		jbBwd = new ToolButton(ImageIconFactory.getBackwardImageIcon());
		jbBwd.setMargin(new Insets(0, 0, 0, 0));
		jbBwd.addActionListener(this);

		jbFwd = new ToolButton(ImageIconFactory.getForewardImageIcon());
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
		jcbPath = new JComboBox();
		// Choosing an entry from the drop-down navigates once the list closes, and only when it
		// differs from the folder shown, so closing on the same entry does nothing.
		jcbPath.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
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
				// The text is the last name segment, and the indent grows by 5 pixels per level.
				// For root "/home" (split gives 2 parts) and "/home/a/b" (4 parts), the indent is
				// 10 pixels and the text is "b".
				String folderPath = (String) value;
				int sepertorlen = folderPath.split("\\/").length; // 当前项
				int rootlen = root.split("\\/").length;
				// indent each entry by its depth below the root
				int leftspace = (sepertorlen - rootlen) * 5;
				JPanel panel = new JPanel();
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
				panel.setAlignmentX(0.0F);
				Icon icon = ImageIconFactory.getSystemFolderIcon(folderPath);
				cmp.setBorder(BorderFactory.createEmptyBorder(0, leftspace, 0,
						0));
				cmp.setText(new File(folderPath).getName());
				cmp.setIcon(icon);
				panel.add(cmp);
				return panel;
			}
		});
		// Typing a path and pressing Enter goes there, again only if it differs from the folder
		// shown; a path outside the root ends in listFiles' failure dialog.
		jcbPath.getEditor().getEditorComponent().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					String item = (String) jcbPath.getEditor().getItem();
					if (!currentPath.equals(item)) {
						gotoFilePath(item,
								FileType.DIRECTORYTYPE);
					}
				}
			}
		});
		jcbPath.setEditable(true);
		jp = new JPanel(new BorderLayout());
		jp.add(jpb, BorderLayout.EAST);
		jp.add(jcbPath, BorderLayout.CENTER);
		ftpServerKey=serverName;
		// The server must already be registered under this name. Its root is read before the model
		// is built, because the model and the path renderer both use it.
		ftpServer = ClientPoolsManager.getRegisteredServer(serverName);
		root = ftpServer.getRootPath();
		jlRemote = new JLabel("服务器状态", JLabel.CENTER);
		jlRemote.setVisible(false);
		jlRemoteText = new JLabel(
				AppletProviderFasade.getLanguageValue("FILEPANEL_TEXT_TOTAL"),
				JLabel.LEFT);
		jlRemoteAmount = new JLabel("0", JLabel.LEFT);
		JPanel jrP = new JPanel(new FlowLayout());
		jrP.add(jlRemote);
		jrP.add(jlRemoteText);
		jrP.add(jlRemoteAmount);
		dtmFile = new RemoteTableModel(this,serverName, jlRemote, root);
		jtFile = new JTable(dtmFile);
		jtFile.setBorder(null);
		jtFile.setIntercellSpacing(getMinimumSize());
		jtFile.setDefaultRenderer(Object.class,
				new FileRender(this, 2, 0));
		jtFile.setDefaultRenderer(Long.class,
				new FileRender(this, 2, 0));

		jtFile.setRowHeight(17);
		jtFile.setShowGrid(false);
		jtFile.setBorder(null);

		registerDefaultMouseAndKeyListener();
		// 标题表单的点击事件
		JTableHeader header = jtFile.getTableHeader();
		header.setUpdateTableInRealTime(true);
		header.addMouseListener(new ColumnListener(jtFile, dtmFile));
		header.setReorderingAllowed(true);
		header.setReorderingAllowed(false);
		JScrollPane jscroll = new JScrollPane(jtFile);
		jscroll.addMouseListener(this);
		add(jp, BorderLayout.NORTH);
		add(jscroll, BorderLayout.CENTER);
		add(jrP, BorderLayout.SOUTH);
		init = true;
		// Runs last, once the table, model, labels and init flag exist, since listFiles uses all
		// of them. An invalid default path ends in the failure dialog with currentPath still null.
		listFiles(ftpServer.getDefaultPath());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Focus goes back to the table before any button is handled.
		requestTableFocus();
		/* 向上 */
		if (e.getSource() == jbUp) {
			// Going up from the root yields a path outside it, e.g. root "/home" gives "/", so
			// listFiles rejects it with a dialog.
			listFiles(getParentPath(currentPath));
			return;
		} else if (e.getSource() == jbNewFolder) {
			/* 新建文件夹 */
			createNewFolder();
			return;
		} else if (e.getSource() == jbRefresh) {
			/* 刷新 */
			refreshData(false,true);
			return;
		} else if (e.getSource() == jbBwd) {
			/* 返回 */
			goBackwardAction();
		} else if (e.getSource() == jbFwd) {
			/* 向前 */
			goForwardAction();
		}

		if (!init) {
			return;
		}
	}

	/**
	 * Accepts the root itself and any path below it that takes no ".." step, read with "/"
	 * separators as listFiles keeps it.
	 */
	public boolean checkPath(String path) {
		path = FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(path);
		// With root "/home", both "/home" and "/home/a" pass. "/homework" fails because the prefix
		// tested is "/home/". "/home/a/.." fails because "/home/a/../" contains "/../".
		if ((path.equals(root) || path.startsWith(root.endsWith("/") ? root : root + "/"))
				&& !(path + "/").contains("/../")) {
			return true;
		}
		return false;
	}

	/**
	 * Fills the path box from root down to currentFile: it recurses on getParentPath first and
	 * adds each path on return. Root "/home" with "/home/a/b" adds "/home", "/home/a" and
	 * "/home/a/b" in that order; a path not under root adds only root.
	 */
	private void addItem(String root, String currentFile) {
		if (currentFile.startsWith(root)) {
			if (root.length() == currentFile.length()) {
				jcbPath.addItem(root);
			} else {
				String parent = getParentPath(currentFile);
				addItem(root, parent);
				jcbPath.addItem(currentFile);
			}
		} else {
			jcbPath.addItem(root);
		}
	}

	/**
	 * Asks the history for the previous path, passing whether the model holds data, and enables
	 * each button only while its list is non-empty. A null result lists nothing; a returned path
	 * still goes through listFiles and its root check.
	 */
	private void goBackwardAction() {
		String newpath = history.goBack(currentPath,
				dtmFile.getFileData() != null);
		List<String> blist = history.getBackList();
		jbBwd.setEnabled(blist.size() > 0);
		List<String> flist = history.getForwardList();
		jbFwd.setEnabled(flist.size() > 0);
		if(newpath != null){
			listFiles(newpath);
		}
	}

	/**
	 * Same steps as goBackwardAction, in the forward direction.
	 */
	private void goForwardAction() {
		String newpath = history.goForward(currentPath,dtmFile.getFileData() != null);
		List<String> blist = history.getBackList();
		jbBwd.setEnabled(blist.size() > 0);
		List<String> flist = history.getForwardList();
		jbFwd.setEnabled(flist.size() > 0);
		if( newpath != null){
			listFiles(newpath);
		}
	}

    /**
     * Records currentPath, the folder being left, so it must run before listFiles changes
     * currentPath; gotoFilePath keeps that order.
     */
    private void enterAction() {
    		history.goRegister(currentPath);
    		List<String> blist = history.getBackList();
    		jbBwd.setEnabled(blist.size() > 0);
    		List<String> flist = history.getForwardList();
    		jbFwd.setEnabled(flist.size() > 0);
	}

	/**
	 * The order is check, store the normalized path, rebuild the path box, then load. Root is
	 * normalized too, so addItem's prefix test compares like separators. The status label and tab
	 * tip get the new path once the load is handed to refreshData.
	 */
	public boolean listFiles(String path) {// 加载远程目录并设置远程地址
		this.requestTableFocus();
		if (!checkPath(path)) {
			JOptionPane.showMessageDialog(
					this,
					AppletProviderFasade
							.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
			return false;
		}
		this.removeLastSelection();
		this.currentPath = FilePathParser
				.replaceWindowsFileSeparator2NormalFileSeparator(path);
		this.root = FilePathParser
				.replaceWindowsFileSeparator2NormalFileSeparator(root);
		init = false;
		jcbPath.removeAllItems();
		addItem(root, currentPath);
		jcbPath.setSelectedItem(currentPath);
		init = true;
		refreshData(true,true);
		jlRemote.setText(this.currentPath);
		tab.setCurrentTabTip(currentPath);
		return true;
	}

	public void createNewFolder() {
		String errortext=AppletProviderFasade
				.getLanguageValue("FILEPANEL_OPERATOR_FAILED");
		// Runs createNewFolder1 by name through SwingTaskExcutor, with a limit of 30 and errortext
		// as the failure message. The name and the RemoteFilePanel parameter type must match
		// createNewFolder1.
		SwingTaskExcutor.executeHasTimout(this,
				errortext, 30,this,
				"createNewFolder1", new Class[] {RemoteFilePanel.class}, new Object[] { this });

	}

	/**
	 * A null from the dialog means it was cancelled, and nothing happens. A false result from
	 * mkRemoteDir is turned into an exception, so both kinds of failure show the same message;
	 * success reloads without reading the cache.
	 */
	public void createNewFolder1(RemoteFilePanel rp) {
		String folder = JOptionPane
				.showInputDialog(
						rp,
						AppletProviderFasade
								.getLanguageValue("FILEPANEL_INPUT_NEWFOLDER"));
		if (folder != null) {
			try {
				boolean success = false;
				String remoteFolder = rp.currentPath + "/" + folder;
				success = TransferHelp.mkRemoteDir(ftpServerKey,remoteFolder);
				if (!success) {
					throw new Exception();
				}
				refreshData(false, true);
			} catch (Exception ex) {
				JOptionPane
						.showMessageDialog(
								rp,
								AppletProviderFasade
										.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
			}
		}
	}

	public void setListAmount(String amount) {
		jlRemoteAmount.setText(amount);
	}

	@Override
	public String getFtpServerKey() {
		return ftpServerKey;
	}

	/**
	 * Returns the full remote paths of the selected rows, skipping the up row. It returns null
	 * both when nothing is selected and when only the up row is selected, so callers check for
	 * null, not for an empty list.
	 */
	@Override
	public ArrayList<String> getSelectedString() {
		ArrayList<String> list = null;
		int[] indexs = jtFile.getSelectedRows();
		if (indexs.length == 0)
			return null;
		for (int i = 0; i < indexs.length; i++) {
			if (!isUpRow(indexs[i])) {
				if (list == null) {
					list = new ArrayList<String>();
				}
				list.add(currentPath + "/"
						+ jtFile.getValueAt(indexs[i], 0));
			}
		}
		return list;
	}

	@Override
	public String getCurrentPath() {
		return this.currentPath;
	}


	@Override
	public boolean isLocal() {
		return false;
	}

	/**
	 * Runs callLoadFileData by name through SwingTaskExcutor with a limit of 120, so that method
	 * must keep its (Boolean, Boolean) signature. readCache goes on to loadFileData; focusable
	 * decides whether the table takes focus.
	 */
	@Override
	public void refreshData(Boolean readCache,Boolean focusable) {
		String errortext=AppletProviderFasade
				.getLanguageValue("FILEPANEL_OPERATOR_FAILED");
		SwingTaskExcutor.executeHasTimout(jtFile,
				errortext, 120,this,
				"callLoadFileData", new Class[] { Boolean.class,Boolean.class }, new Object[] {readCache,focusable });
	}

	/**
	 * Synchronized, so loads on one panel run one at a time; each reads currentPath when it runs,
	 * not when it was requested.
	 */
	public synchronized void callLoadFileData(Boolean readCache,Boolean focusable) {
		this.removeLastSelection();
		this.dtmFile.loadFileData(currentPath, readCache);
		if(focusable){
			this.requestTableFocus();
		}
	}

	@Override
	public void gotoFilePath(String path, int fileType) {
		// Only type 2, a folder, navigates. Other types are ignored. A path that listFiles refuses
		// leaves the history as it was.
		if (fileType == FileType.DIRECTORYTYPE) {
			if (checkPath(path))
				enterAction();
			listFiles(path);
		}

	}

	@Override
	public String getFileSeperator() {
		return "/";
	}

	/**
	 * Builds a new FileOperator over this panel on each call, for the context menu.
	 */
	@Override
	public FileOperator getFileOperator() {
		final RemoteFilePanel remoteFilePanel = this;
		return new FileOperator() {
			@Override
			public void delete() {
				int code = ShowInfo
						.showConfirm(
								remoteFilePanel,
								AppletProviderFasade
										.getLanguageValue("FILEPANEL_INPUT_DELETE"));
				// No, or the box closed with Esc or its close button, deletes nothing.
				if(code!=JOptionPane.YES_OPTION){
					return;
				}
				// success turns false on any failed deletion, but the loop goes on with the
				// remaining rows; one error box shows at the end.
				boolean success = true;
				try {
					int[] indexs = remoteFilePanel.jtFile.getSelectedRows();
					for (int i = 0; i < indexs.length; i++) {
						String filename = remoteFilePanel.dtmFile.getValueAt(
								indexs[i], 0).toString();
						String filetyple = remoteFilePanel.dtmFile.getValueAt(
								indexs[i], 3).toString();
						// Skips only the up row, known by the upText name together with an empty
						// type column; a real entry with that name has a type and is still
						// deleted.
						if (!filename.equals(remoteFilePanel.upText)
								|| !filetyple.equals("")) {
							String path = remoteFilePanel.currentPath
									+ "/" + filename;
							boolean filesuc = TransferHelp.deleteForcefully(
									ftpServerKey, path);
							if (filesuc) {
								// Drops the deleted path from the server's listing cache, so the
								// reload through listFiles, which reads the cache, does not show
								// it.
								FileListCache.rmCacheServerFile(path,
										ftpServerKey);
							} else {
								success = filesuc;
							}
						}

					}
					if (!success) {
						ShowInfo
								.showError(
										remoteFilePanel,
										AppletProviderFasade
												.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
					}
					// Reloads even after failed deletions. An exception inside the loop jumps to
					// the catch instead, leaving the remaining rows and skipping the reload.
					remoteFilePanel.listFiles(remoteFilePanel.currentPath);
				} catch (Exception ex) {
					ShowInfo
							.showError(
									remoteFilePanel,
									AppletProviderFasade
											.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
				}
			}

			@Override
			public void mkfolder() {
				remoteFilePanel.createNewFolder();
			}

			// Loads on the calling thread, bypassing both the cache and SwingTaskExcutor.
			@Override
			public void refresh() {
				remoteFilePanel.dtmFile.loadFileData(
						remoteFilePanel.currentPath, false);
			}

			// Uses the first selected row. While the target exists as a file or folder, the dialog
			// repeats, prefilled with the last name tried and a notice. After one rename attempt
			// it returns, whether that attempt succeeded, failed or threw; success reloads without
			// the cache.
			@Override
			public void rename() {
				String oldName = remoteFilePanel.dtmFile.getValueAt(
						remoteFilePanel.jtFile.getSelectedRow(),
						0).toString();
				String tips=AppletProviderFasade
				.getLanguageValue("FILEPANEL_INPUT_RENAME");
				String changeName=oldName;
				while (true) {
					String newName = JOptionPane.showInputDialog(
							remoteFilePanel,tips,changeName);
					if (newName == null) {
						return;
					}
					String oldRemoteName = remoteFilePanel.currentPath + "/"
							+ oldName;
					String newRemoteName = remoteFilePanel.currentPath + "/"
							+ newName;
					try {
						if (TransferHelp.isRemoteFileExist(ftpServerKey,
								newRemoteName)
								|| TransferHelp.isRemoteFolder(ftpServerKey,
										newRemoteName)) {
							tips=newName+" existed，\n"+AppletProviderFasade
									.getLanguageValue("FILEPANEL_INPUT_RENAME");
							changeName=newName;
							continue;
						} else {
							boolean success = false;
							success = TransferHelp.rename(ftpServerKey,
									oldRemoteName, newRemoteName);
							if (!success) {
								ShowInfo
										.showError(
												remoteFilePanel,
												AppletProviderFasade
														.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
								return;
							}
							remoteFilePanel.dtmFile.loadFileData(
									remoteFilePanel.currentPath, false);
						}
					} catch (Exception ex) {
						ShowInfo
								.showError(
										remoteFilePanel,
										AppletProviderFasade
												.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
					}
					return;
				}
			}

			@Override
			public void open() {
				// Column 2 holds the type. A folder opens by appending its name to currentPath,
				// the up row goes to the parent, and any other file does nothing.
				int row = remoteFilePanel.jtFile.getSelectedRow();
				if (remoteFilePanel.jtFile.getValueAt(row,
						2)
						.equals(FileType.DIRECTORYTYPE)) {
					String file = currentPath
							+ "/"
							+ remoteFilePanel.jtFile.getValueAt(row,
									0).toString();
					gotoFilePath(file, FileType.DIRECTORYTYPE);
				} else if (isUpRow(row)) {
					gotoFilePath(getParentPath(currentPath),
							FileType.DIRECTORYTYPE);
				}
			}

			@Override
			public void download() {
				// Starts the transfer through AppletProviderFasade; this method does not read the
				// selection.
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
		return new RemoteMenu(this, getFileOperator());
	}

}
