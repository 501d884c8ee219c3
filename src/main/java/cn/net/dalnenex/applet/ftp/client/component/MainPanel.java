/*
 * Builds the transfer-queue panel: a header holding a status filter combo box and toolbar buttons,
 * the task table from ViewTablePanel in the center, and a bottom area with the totals panel and
 * one label per connecting server. A single-thread scheduler started by startMonitor refreshes the
 * table, the totals and the row-count label, with one second between the end of one run and the
 * start of the next, until shutTimerDown or destroy stops it. Right-clicks and Ctrl+A on the table
 * store the task keys that the popup menu acts on in selectedTaskKeyOfPopupMenu, and
 * actionPerformed sends each menu command to TransferControl for those keys. The constructor must
 * build the components before wiring listeners, because addEventListener reads popupMenu, the
 * buttons and the table.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;
import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
import cn.net.dalnenex.applet.ftp.client.data.TransferTaskTableModel;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ClientPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * 页面主功能逻辑所在
 */
public class MainPanel extends JPanel implements ActionListener {

	/**
	 * Preferred size of the toolbar menu bar; the header's one-row GridLayout gives each half
	 * equal width, so the 23-pixel height is what counts here.
	 */
	private static final int MENUBAR_INIT_WIDTH = 0;
	private static final int MENUBAR_INIT_HEIHT = 23;

	private static final long serialVersionUID = 1327269301834800735L;

	// 捆绑的事件(通过右键菜单)
	public JMenuItem getCancelItem() {
		return cancelItem;
	}

	public JMenuItem getPauseItem() {
		return pauseItem;
	}

	public JMenuItem getPropItem() {
		return propItem;
	}

	public JMenuItem getRemoveItem() {
		return removeItem;
	}

	public JMenuItem getResumeItem() {
		return resumeItem;
	}

	public JMenuItem getRetransferItem() {
		return retransferItem;
	}

	/**
	 * Returns the field's current list itself, and right-click and Ctrl+A replace that list with a
	 * new one, so a caller that keeps the returned reference will not see later selections.
	 */
	public List<String> getSelectedTaskKeyOfPopupMenu() {
		return selectedTaskKeyOfPopupMenu;
	}

	public JMenuItem getCheckItem() {
		return checkItem;
	}

	public JMenuItem getUnCheckItem() {
		return unCheckItem;
	}
	
	// 记录 popup menu出现时所在行号
	private int rowOfPopupMenuShowAt = -1;
	// 右键菜单时获取所选记录
	private List<String> selectedTaskKeyOfPopupMenu = new ArrayList<String>();

	/**
	 * Created in the constructor and set to null by shutTimerDown, so startMonitor has to be
	 * called before shutTimerDown or destroy.
	 */
	private ScheduledExecutorService scheduExec;

	/**
	 * Assigned from viewTablePanel in addEventListener; actionPerformed, the Ctrl+A action and the
	 * mouse listener all read it through this field.
	 */
	private JTable table;
	/**
	 * Number of connection labels added so far; it sets the row count of connectPanel's
	 * GridLayout.
	 */
	private int titlecount;
	/**
	 * Maps a server name to its connection label; a repeated name replaces the entry, so getTitle
	 * returns the latest label.
	 */
	private Map<String, JLabel> titleMap = new HashMap<String, JLabel>();

	/**
	 * Reference to this panel for the anonymous and inner classes, where this would mean the inner
	 * object.
	 */
	private MainPanel mainPanel;
	private TotalInfoPanel totalInfoPanel;

	private ViewTablePanel viewTablePanel = new ViewTablePanel();

	private JComboBox statusComboBox;

	private JLabel filterCountLabel;

	private JMenuBar menuBar;
	private JMenuBar statusBar;
	private JButton aboutBtn;
	private JButton clearBtn;
	private JButton compressedBtn;
	private JButton controlBtn;

	// 右键菜单
	private JPopupMenu popupMenu;

	private JMenuItem pauseItem;
	private JMenuItem resumeItem;

	private JMenuItem cancelItem;

	private JMenuItem removeItem;
	private JMenuItem propItem;

	private JMenuItem retransferItem;
	private JMenuItem checkItem;
	private JMenuItem unCheckItem;
	private JMenuItem explorerItem;
	private JPanel header;
	private JPanel bottomPanel;
	private JPanel connectPanel;

	/**
	 * Delay in milliseconds between the end of one refresh and the start of the next; the initial
	 * delay of zero makes the first refresh run as soon as startMonitor is called.
	 */
	private final int delayTime = 1000;
	private final int initDelayTime = 0;
	private PopupMenuStatus popupMenuStatus;

	/**
	 * totalInfoPanel must exist before initComponent, which puts it into bottomPanel, and
	 * initComponent must run before addComponent, which lays out header and bottomPanel and
	 * registers listeners on the controls it created.
	 */
	public MainPanel() {
		totalInfoPanel = new TotalInfoPanel();
		initComponent();
		addComponent();
		if (scheduExec == null) {
			scheduExec = Executors.newScheduledThreadPool(1);
		}

		mainPanel = this;

		popupMenuStatus = new PopupMenuStatus(mainPanel);
	}

	/**
	 * 接收右键菜单信号, 处理逻辑
	 */
	@Override
	public void actionPerformed(final ActionEvent e) {
		// Registered only on the popup menu's items, so the source is always a JMenuItem; each
		// command acts on the keys stored by the last right-click or Ctrl+A.
		String cmd = e.getActionCommand();
		JMenuItem item = (JMenuItem) e.getSource();

		final TransferTaskTableModel tttm = (TransferTaskTableModel) table
				.getModel();

		if ("pause".equals(cmd)) {
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.pause(taskcode);
			}
			return;
		} else if ("cancel".equals(cmd)) {
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.cancelTransTask(taskcode);
			}
			return;
		} else if ("property".equals(cmd)) {
			StringBuilder sb = new StringBuilder();
			// Only the first selected task is shown; a right-click that opens the menu stores at
			// least one key, because a click on a blank row returns before the menu is shown.
			TransferBean tb = TransferTaskCache.getTransferBean(selectedTaskKeyOfPopupMenu.get(0));

			sb.append("Taskkey : ").append(tb.getTaskKey()).append("\n\n");
			sb.append("Transfer is : ").append(
					tb.isUpload() ? "Upload" : "Download").append("\n");
			sb.append(AppletProviderFasade
					.getLanguageValue("TABLECOLUMN_HEAD_SERVER")
					+ " : ").append(tb.getServerName()).append("\n");
			sb.append(AppletProviderFasade
					.getLanguageValue("TABLECOLUMN_HEAD_FILENAME")
					+ " : ").append(tb.getLocalFilePath())
					.append("\n");
			sb
					.append(
							AppletProviderFasade
									.getLanguageValue("TABLECOLUMN_HEAD_REMOTEFILENAME")
									+ " : ").append(tb.getRemoteFilePath())
					.append("\n");
			sb.append(AppletProviderFasade
					.getLanguageValue("TABLECOLUMN_HEAD_STATUS")
					+ " : ").append(tb.getTransferStatus()).append("\n");
			sb
					.append(
							AppletProviderFasade
									.getLanguageValue("TABLECOLUMN_HEAD_DESCRIPTION")
									+ " : ").append(tb.getDescription()).append(
							"\n");

			// The dialog is positioned relative to the menu item that was clicked.
			JOptionPane.showMessageDialog(item, sb.toString());
		} else if ("remove".equals(cmd)) {
			// Every selected task is removed through TransferControl; the next refresh drops the
			// rows together with their keys.
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.removeTransTask(taskcode);
			}
			return;
		} else if ("resume".equals(cmd)) {
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.resume(taskcode);
			}
			return;
		} else if ("retransfer".equals(cmd)) {
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.reTransferTask(taskcode);
			}
			return;
		} else if ("check".equals(cmd)) {
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.checkTask(taskcode);
			}
			return;
		} else if ("uncheck".equals(cmd)) {
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.unCheckTask(taskcode);
			}
			return;
		} else if ("explorer".equals(cmd)) {
			// 只打开第一个所选任务
			for (String taskcode : selectedTaskKeyOfPopupMenu) {
				TransferControl.openExplorer(taskcode);
				break;
			}
			return;
		}
	}

	/**
	 * 初始化连接过程中的提示
	 * 
	 * @param serverName
	 */
	public void addMenuClusterBar(String serverName) {

		JMenuBar menuBar = new JMenuBar();

		JLabel title = new JLabel("Try to connect... wait");
		menuBar.add(title);

		// The label is stored under the server name so callers can later change its text through
		// getTitle.
		titleMap.put(serverName, title);

		// Each call adds one grid row, and index 0 puts the newest label on top; after three
		// servers the layout is GridLayout(3, 1) with the third server first.
		titlecount++;
		connectPanel.setLayout(new GridLayout(titlecount, 1));
		connectPanel.add(title, 0);

		this.updateUI();
	}

	/**
	 * 聚合调用所有组件的销毁方法
	 */
	public void destroy() {
		// The refresh is stopped first so no further run is scheduled against the table and totals
		// panel while they are being torn down.
		this.shutTimerDown();
		this.header.removeAll();
		this.viewTablePanel.destroy();
		this.totalInfoPanel.destory();

		this.removeAll();
	}

	public JLabel getTitle(String serverName) {
		return titleMap.get(serverName);
	}

	public TotalInfoPanel getTotalInfoPanel() {
		return totalInfoPanel;
	}

	/**
	 * 关闭scheduExec资源
	 */
	public void shutTimerDown() {
		// shutdownNow also interrupts a refresh in progress; once the field is null, a second call
		// does nothing.
		if (scheduExec != null && !scheduExec.isShutdown())
			scheduExec.shutdownNow();
		scheduExec = null;
	}

	/**
	 * 定时刷新传输队列表格及合计数据
	 */
	public void startMonitor() {

		// Runs on the scheduler thread rather than the Swing event thread; only updateData moves
		// its work onto the event thread.
		scheduExec.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				try {
					mainPanel.viewTablePanel.showTransferTask();

					totalInfoPanel.updateTotalPanelData();

					mainPanel.updateData();
				} catch (Exception e) {
					AppletProviderFasade.err(e.getMessage());
				}
			}
		}, initDelayTime, delayTime, TimeUnit.MILLISECONDS);

	}

	/**
	 * 显示合计数
	 */
	protected void updateData() {
		// The label is set on the event thread and shows the model's row count at the moment the
		// runnable runs; five rows give " : 5".
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			filterCountLabel.setText(" : "
					+ String.valueOf(mainPanel.viewTablePanel
							.getDataModel().getRowCount()));
			}
		});
	}

	/**
	 * 如果task大范围status改变, 作刷新处理
	 * 
	 * @param tb
	 */
	public void updatePopupMenuStatus(TransferBean tb) {
		// Menu states are recomputed only while the menu is visible and the changed task is one of
		// those it acts on; failures are printed rather than passed back to the caller.
		if (popupMenu.isShowing()
				&& selectedTaskKeyOfPopupMenu.contains(tb.getTaskKey()))
			try {
				popupMenuStatus.updatePopupMeunStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * 将控件添加到页面中
	 */
	private void addComponent() {
		this.setOpaque(true);
		this.setLayout(new BorderLayout());
		this.add(header, BorderLayout.NORTH);
		this.add(viewTablePanel, BorderLayout.CENTER);
		this.add(bottomPanel, BorderLayout.SOUTH);
		addEventListener();
	}

	/**
	 * 设置数据压缩比
	 * 
	 * @param level
	 */
	private void setCompressionLevel(int level) {
		// Writes the same level into the server info of every registered pool; with no registered
		// pools nothing changes.
		ClientPool[] clientPool = ClientPoolsManager.getAllRegisteredServer();
		for (ClientPool pool : clientPool) {
			pool.getServerInfo().setCompressionLevel(level);
		}
	}

	/**
	 * 添加事件触发
	 */
	private void addEventListener() {
		// Ctrl+A 全选
		Action handleAllSelect = new AbstractAction() {

			private static final long serialVersionUID = -7678738058912090476L;

			@Override
			public void actionPerformed(final ActionEvent e) {

				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						// An empty table leaves the selection and the stored keys as they were.
						if (table.getRowCount() > 0) {
							TransferTaskTableModel tttm = (TransferTaskTableModel) table
									.getModel();
							// After every row is selected, the keys are read back from the model
							// and stored, so menu commands that follow Ctrl+A act on all rows.
							table.setRowSelectionInterval(0, table.getRowCount() - 1);
							List<String> selected = tttm.getSelectedTaskKey(table);
							selectedTaskKeyOfPopupMenu = selected;
							tttm.setTaskKeysSelected(table, selected);
						}
					}
				});
			}
		};

		table = viewTablePanel.getViewTable();
		// The binding goes into the table's focused-state input map, so Ctrl+A works only while
		// the table has focus.
		table.getInputMap().put(
				KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK),
				"handleallselect");
		table.getActionMap().put("handleallselect", handleAllSelect);

		table.addMouseListener(new MenuMouseListener());
		// Every menu item is sent to actionPerformed; separators are skipped by the instanceof
		// check.
		int count = popupMenu.getComponentCount();
		for (int i = 0; i < count; i++) {
			Component c = popupMenu.getComponent(i);
			if (c instanceof JMenuItem) {
				JMenuItem menuItem = (JMenuItem) c;
				menuItem.addActionListener(this);
			}
		}

		controlBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				String in = JOptionPane
						.showInputDialog(AppletProviderFasade
								.getLanguageValue("MAINPANEL_TEXT_CTRLSPEED"));
				// 点击取消则不作任何动作
				if (in == null)
					return;
				// 容错处理
				if (!"".equals(in.trim())) {
					try {
						// Surrounding spaces are dropped. Non-numbers, along with zero, negative
						// values and blank input, all clear the limit.
						// The limit is given in KB, and the label is built from bytes: 100 becomes
						// 102400.
						Integer input = Integer.valueOf(in.trim());
						if (input.intValue() > 0) {
							TransferControl.setTransferMaxSpeedKB(input);
							controlBtn
									.setText(StringUtil.speedStringParser(String
											.valueOf(input.intValue() * 1024)));
						} else
							cancelTransferControl();
					} catch (Exception ex) {
						cancelTransferControl();
					}
				} else
					cancelTransferControl();
			}

			// Passing null removes the speed limit, and the button goes back to its default
			// caption.
			private void cancelTransferControl() {
				TransferControl.setTransferMaxSpeedKB(null);
				controlBtn
						.setText(AppletProviderFasade
								.getLanguageValue("MAINPANEL_BUTTON_CTRLSPEED"));
			}
		});

		aboutBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(mainPanel, AppletProviderFasade
						.getLanguageValue("MAINPANEL_TEXT_POWERED"));
			}

		});

		// The caption shows what the next click will do; initComponent turns compression on and
		// sets the "disable" caption, so the two start in step.
		compressedBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// 当前未压缩状态, 设置压缩
				if (!TransferControl.isCompressionEnable()) {
					TransferControl.setCompressionEnable(true);
					JOptionPane.showMessageDialog(mainPanel,
							AppletProviderFasade
									.getLanguageValue("MAINPANEL_TEXT_SETCOMPRESSION"));
					compressedBtn
							.setText(AppletProviderFasade
									.getLanguageValue("MAINPANEL_BUTTON_COMPRESSED_DISABLE"));
				} else {
					TransferControl.setCompressionEnable(false);
					JOptionPane.showMessageDialog(mainPanel,
							AppletProviderFasade
									.getLanguageValue("MAINPANEL_TEXT_UNSETCOMPRESSION"));
					compressedBtn
							.setText(AppletProviderFasade
									.getLanguageValue("MAINPANEL_BUTTON_COMPRESSED"));
				}
			}
		});

		clearBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The model is cleared at once as well, so the table empties without waiting for
				// the next scheduled refresh.
				TransferControl.removeAllTransTask();
				viewTablePanel.getDataModel()
						.removeAllTransferTask();
			}
		});

		// Selecting an entry fires DESELECTED for the old entry and SELECTED for the new one; only
		// SELECTED changes the filter.
		statusComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				JComboBox cb = (JComboBox) evt.getSource();
				Object item = evt.getItem();

				if (evt.getStateChange() == ItemEvent.SELECTED) {
					if (TransferString.ALL.equals(item)) {
						TransferTaskCache.setTransferTaskCacheFilterStatus(TransferStatus.ALL);
					} else if (TransferString.FAILED.equals(item)) {
						// The failed filter covers six statuses, the pause filter two and the
						// canceled filter two; the unfinished entry passes no status at all, and
						// TransferTaskCache decides what an empty set means.
						TransferTaskCache.setTransferTaskCacheFilterStatus(
								TransferStatus.CANCEL_FAILED, TransferStatus.CONNECT_ERROR, TransferStatus.CONNECT_FAILED,
								TransferStatus.CONNECT_TIMEOUT, TransferStatus.TASK_UNSUPPORT, TransferStatus.FAILED);
					} else if (TransferString.COMPLETED.equals(item)) {
						TransferTaskCache
								.setTransferTaskCacheFilterStatus(TransferStatus.COMPLETED);
					} else if (TransferString.PAUSE.equals(item)) {
						TransferTaskCache
								.setTransferTaskCacheFilterStatus(TransferStatus.PAUSE, TransferStatus.PAUSING);
					} else if (TransferString.TRANSFERRING.equals(item)) {
						TransferTaskCache
								.setTransferTaskCacheFilterStatus(TransferStatus.TRANSFERRING);
					} else if (TransferString.CANCELED.equals(item)) {
						TransferTaskCache.setTransferTaskCacheFilterStatus(TransferStatus.CANCELLING,
								TransferStatus.CANCELED);
					} else if (TransferString.TRANSFERSTRING_TEXT_UNFINISH
							.equals(item)) {
						TransferTaskCache.setTransferTaskCacheFilterStatus();
					}

					// Redraws straight away with the new filter instead of waiting up to a second
					// for the scheduler.
					TransferTaskTableModel tttm = (TransferTaskTableModel) table.getModel();
					tttm.showTransferTask(table);
					mainPanel.updateData();

				} else if (evt.getStateChange() == ItemEvent.DESELECTED) {
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initComponent() {

		menuBar = new JMenuBar();
		statusBar = new JMenuBar();

		// The glue is added first, so the buttons added later sit at the right end of the bar.
		menuBar.add(Box.createHorizontalGlue());
		menuBar.setPreferredSize(new Dimension(MENUBAR_INIT_WIDTH, MENUBAR_INIT_HEIHT));

		// toolbar上的按钮
		clearBtn = new ToolButton();
		aboutBtn = new ToolButton();
		compressedBtn = new ToolButton(ImageIconFactory
				.getCompressedImageIcon());
		// Compression starts enabled, which matches the "disable" caption set on compressedBtn
		// below.
		TransferControl.setCompressionEnable(true);
		controlBtn = new ToolButton();

		clearBtn.setIcon(ImageIconFactory.getBroomImageIcon());
		aboutBtn.setIcon(ImageIconFactory.getPersonImageIcon());
		controlBtn.setIcon(ImageIconFactory.getSpeedImageIcon());

		clearBtn.setToolTipText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_TEXT_CLEAR_TIP"));
		clearBtn.setText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_BUTTON_REMOVEALL"));

		aboutBtn.setToolTipText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_TEXT_POWERED"));
		aboutBtn.setText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_BUTTON_ABOUT"));

		compressedBtn.setText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_BUTTON_COMPRESSED_DISABLE"));
		compressedBtn.setToolTipText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_TEXT_SETCOMPRESSION"));

		controlBtn.setToolTipText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_TEXT_CTRLSPEED_TIP"));
		controlBtn.setText(AppletProviderFasade
				.getLanguageValue("MAINPANEL_BUTTON_CTRLSPEED"));

		// statusBar
		statusComboBox = new JComboBox<String>(new String[] {
				TransferString.TRANSFERSTRING_TEXT_UNFINISH,
				TransferString.COMPLETED, TransferString.PAUSE,
				TransferString.FAILED, TransferString.CANCELED,
				TransferString.TRANSFERRING, TransferString.ALL });

		// The maximum size stops the combo box from stretching across the whole status bar.
		statusComboBox.setMaximumSize(new Dimension(200, 23));
		statusBar.add(new JLabel(" "
				+ AppletProviderFasade.getLanguageValue("MAINPANEL_LABEL_STATUS") + " "));
		statusBar.add(statusComboBox);

		filterCountLabel = new JLabel("");
		statusBar.add(filterCountLabel);

		menuBar.add(compressedBtn);
		menuBar.add(controlBtn);
		menuBar.add(clearBtn);
		menuBar.add(aboutBtn);

		header = new JPanel();
		header.setLayout(new GridLayout(1, 2));
		header.add(statusBar);
		header.add(menuBar);

		// Keeps its default layout until the first addMenuClusterBar call replaces it with a
		// GridLayout.
		connectPanel = new JPanel();
		bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(totalInfoPanel, BorderLayout.NORTH);
		bottomPanel.add(connectPanel, BorderLayout.SOUTH);

		// 右键菜单添加
		popupMenu = new JPopupMenu("ContextMenu");
		pauseItem = new JMenuItem(ContextMenuString.MENU_TEXT_PAUSE);
		pauseItem.setActionCommand("pause");
		cancelItem = new JMenuItem(ContextMenuString.MENU_TEXT_CANCEL);
		cancelItem.setActionCommand("cancel");
		removeItem = new JMenuItem(ContextMenuString.MENU_TEXT_REMOVE);
		removeItem.setActionCommand("remove");
		propItem = new JMenuItem(ContextMenuString.MENU_TEXT_PROPERTIES);
		propItem.setActionCommand("property");
		resumeItem = new JMenuItem(ContextMenuString.MENU_TEXT_RESUME);
		resumeItem.setActionCommand("resume");
		retransferItem = new JMenuItem(ContextMenuString.MENU_TEXT_RETRANSFER);
		retransferItem.setActionCommand("retransfer");
		checkItem = new JMenuItem(ContextMenuString.MENU_TEXT_CHECK);
		checkItem.setActionCommand("check");
		unCheckItem = new JMenuItem(ContextMenuString.MENU_TEXT_UNCHECK);
		unCheckItem.setActionCommand("uncheck");
		explorerItem = new JMenuItem(ContextMenuString.MENU_TEXT_EXPLORER);
		explorerItem.setActionCommand("explorer");

		popupMenu.add(pauseItem);
		popupMenu.add(resumeItem);
		popupMenu.addSeparator();
		popupMenu.add(cancelItem);
		popupMenu.add(retransferItem);
		popupMenu.addSeparator();
		popupMenu.add(checkItem);
		popupMenu.add(unCheckItem);
		popupMenu.addSeparator();
		popupMenu.add(removeItem);
		popupMenu.add(propItem);
		popupMenu.addSeparator();
		popupMenu.add(explorerItem);

	}

	/**
	 * table对鼠标点击的监听
	 * 
	 */
	private final class MenuMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void mouseExited(MouseEvent e) {
		}

		/**
		 * 相应鼠标点击事件, 记录表格中的点击行, 作为选中的标识传递给右键菜单使用
		 * 
		 * @param e
		 */
		public void mousePressed(final MouseEvent e) {
			// The lock only covers queuing the runnable; the runnable itself runs later on the
			// event thread, outside the lock.
			synchronized (MainPanel.class) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {

						if (e.getButton() == MouseEvent.BUTTON3) {
							// The row is found by dividing y by the row height, which assumes
							// every row has the same height; y = 47 with 16-pixel rows gives row
							// 2.
							rowOfPopupMenuShowAt = e.getY()
									/ table.getRowHeight();
							TransferTaskTableModel tttm = (TransferTaskTableModel) table
									.getModel();
							// A null key means the click landed below the last row.
							String key = tttm
									.getTaskKey(rowOfPopupMenuShowAt);
							// 返回空则默认点中是空白记录
							if (key == null)
								return;

							List<String> posibleSelected = tttm
									.getSelectedTaskKey(table);
							// A right-click inside a multi-row selection keeps the whole
							// selection; a right-click outside it selects only the clicked row and
							// stores that single key.
							if (posibleSelected.contains(key)) {
								selectedTaskKeyOfPopupMenu = posibleSelected;
							} else {
								List<String> selected = new ArrayList<String>(
										1);
								selected.add(key);
								posibleSelected = selected;
								selectedTaskKeyOfPopupMenu = selected;
								tttm.setTaskKeysSelected(table, selected);
							}

							AppletProviderFasade
									.err(new StringBuilder(
											"@@@@@@@@rightclick@@@@@@@@@")
											.append(key)
											.toString());

							// Item states are updated before pack and show, so the menu is sized
							// and drawn with the current enabled states.
							popupMenuStatus.updatePopupMeunStatus();

							popupMenu.pack();
							// 根据鼠标所在位置来显示popupMenu
							popupMenu.show(e.getComponent(), e.getX(), e
									.getY());

						} else {
							// For other buttons the table's current selection is copied into the
							// model; a click below the last row returns first and changes nothing.
							rowOfPopupMenuShowAt = e.getY()
									/ table.getRowHeight();
							TransferTaskTableModel tttm = (TransferTaskTableModel) table
									.getModel();
							String key = tttm
									.getTaskKey(rowOfPopupMenuShowAt);
							// 返回空则默认点中是空白记录
							if (key == null)
								return;

							List<String> posibleSelected = tttm
									.getSelectedTaskKey(table);
							tttm.setTaskKeysSelected(table, posibleSelected);
						}
					}
				});
			}
		}

		public void mouseReleased(MouseEvent e) {
		}
	}

}
