/*
 * Builds the FTP client's main window content. It is a toolbar above a vertical split, with
 * transfer and log tabs at the bottom. Once a server is current, the top holds the local file
 * panel, a column of arrow buttons and the remote file panel. initComponents must run first: it
 * creates the root panel returned by getFramePanel and wires the file-browser toggle. Selecting
 * the toggle calls showTopPanel, which builds the three-part browser once and afterwards only
 * reopens the divider, while deselecting the toggle collapses it. The arrow buttons take the
 * selection from one side and the current directory of the other and pass them to FileSubmitBridge
 * for download or upload.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.action.SwingTaskExcutor;
import cn.net.dalnenex.applet.ftp.client.action.file.FileSubmitBridge;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.file.AbstractFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.AccessFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.InnerLocalFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.InnerRemoteFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.LocalFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.RemoteFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;

public class FrameRootPanel implements AccessFilePanel {

	private javax.swing.JButton jButton_LeftArrow;

	private javax.swing.JButton jButton_RightArrow;

	private javax.swing.JLabel jLabel_FileOpen;

	/**
	 * Root panel handed out by getFramePanel; it stays null until initComponents has run.
	 */
	private javax.swing.JPanel jPanel1;

	/**
	 * Holds the local browser; the arrow listeners and getSelectedLocalFilePanel cast it to
	 * InnerLocalFilePanel, so a panel of another type given through the setter makes them throw
	 * ClassCastException.
	 */
	private javax.swing.JPanel jPanel_CenterLeft;

	/**
	 * Created only by showTopPanel; its being non-null is what marks the top browser as already
	 * built.
	 */
	private javax.swing.JPanel jPanel_CenterMid;

	/**
	 * Holds the remote browser; it is cast to InnerRemoteFilePanel in the same places as the local
	 * side, with the same ClassCastException if the setter supplies another type.
	 */
	private javax.swing.JPanel jPanel_CenterRight;

	/**
	 * Becomes the log tab's content with whatever it holds when initComponents runs; a later
	 * setjPanel_Info changes the field but not the tab.
	 */
	private javax.swing.JPanel jPanel_Info;

	/**
	 * Becomes the transfer tab's content in the same way, so setjPanel_Run only affects the tab if
	 * called before initComponents.
	 */
	private javax.swing.JPanel jPanel_Run;

	private javax.swing.JPanel jPanel_Top;

	private javax.swing.JToolBar.Separator jSeparator1;

	/**
	 * Vertical split with the file browser on top and the tabs below; its top starts as an empty
	 * panel.
	 */
	private javax.swing.JSplitPane jSplitPane2;

	private javax.swing.JTabbedPane jTabbedPane_Bottom;

	private javax.swing.JToggleButton jToggleButton_FileOpen;

	private javax.swing.JToggleButton jToggleButton_RunOpen;

	private javax.swing.JToolBar jToolBar1;

	/**
	 * Must run before showTopPanel, which lays out into the jPanel_Top and jSplitPane2 created
	 * here.
	 */
	public void initComponents() {
		SwingTaskExcutor.init();
		jPanel1 = new javax.swing.JPanel();
		jToolBar1 = new javax.swing.JToolBar();
		jLabel_FileOpen = new javax.swing.JLabel();
		jToggleButton_FileOpen = new javax.swing.JToggleButton();
		jSeparator1 = new javax.swing.JToolBar.Separator();

		jSplitPane2 = new javax.swing.JSplitPane();
		jPanel_Top = new javax.swing.JPanel();
		jTabbedPane_Bottom = new javax.swing.JTabbedPane();

		jToolBar1.setRollover(true);
		jToolBar1.setFloatable(false);
		jToolBar1.add(jLabel_FileOpen);

		jToggleButton_FileOpen.setIcon(ImageIconFactory.getOpenImageIcon());
		jToggleButton_FileOpen.setText(AppletProviderFasade.getLanguageValue("FRAMEROOTPANEL_TOGGLEBUTTON_FILEBROWSER"));
		jToggleButton_FileOpen.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jToggleButton_FileOpen.setFocusable(false);
		jToggleButton_FileOpen.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		// selecting the toggle shows the file browser, deselecting collapses it
		ItemListener itemListener = new ItemListener() {
			public void itemStateChanged(ItemEvent itemEvent) {
				final int state = itemEvent.getStateChange();
				if (state == ItemEvent.SELECTED) {
					FrameRootPanel.this.showTopPanel();
				} else {
					// 0.0 is a proportion: the divider moves to the top edge, so the browser gets
					// no height while its components stay built for the next showTopPanel.
					FrameRootPanel.this.jSplitPane2.setDividerLocation(0.0);
				}
			}
		};
		jToggleButton_FileOpen.addItemListener(itemListener);
		jToolBar1.add(jToggleButton_FileOpen);
		jToolBar1.add(jSeparator1);

		// The split starts disabled, without one-touch arrows and with an empty top, so the user
		// cannot drag the browser open before showTopPanel fills it and turns these back on.
		jSplitPane2.setDividerSize(-1);
		jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
		jSplitPane2.setOneTouchExpandable(false);
		jSplitPane2.setEnabled(false);

		jPanel_Top.setPreferredSize(null);
		jPanel_Top.setRequestFocusEnabled(false);

		jSplitPane2.setTopComponent(jPanel_Top);

		jTabbedPane_Bottom.addTab(AppletProviderFasade.getLanguageValue("FRAMEROOTPANEL_TAB_TRANSFER"),
				ImageIconFactory.getTransferImageIcon(), jPanel_Run); // NOI18N
		jTabbedPane_Bottom.addTab(AppletProviderFasade.getLanguageValue("FRAMEROOTPANEL_TAB_LOG"), ImageIconFactory
				.getInfoImageIcon(), jPanel_Info); // NOI18N
		jSplitPane2.setBottomComponent(jTabbedPane_Bottom);

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// Toolbar and split pane share the full width, preferred 644 px and free to grow;
		// vertically the toolbar is fixed at 26 px and the split pane takes the rest from a
		// preferred 520 px.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
						jToolBar1,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						644,
						Short.MAX_VALUE).add(
						jSplitPane2,
						org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
						644,
						Short.MAX_VALUE));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout
						.createSequentialGroup()
						.add(
								jToolBar1,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
								26,
								org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
								jSplitPane2,
								org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
								520,
								Short.MAX_VALUE)));
	}

	/**
	 * Does nothing while no server is current, so the toggle can end up selected without the
	 * browser opening.
	 */
	public void showTopPanel() {
		if (AppletProviderFasade.getCurrentServer() == null) {
			return;
		}

		// already built: just reopen the divider
		if (jPanel_CenterMid != null) {
			// Placing the divider 350 px from the top gives the browser that height, the same as
			// after the first build.
			jSplitPane2.setDividerLocation(350);
			return;
		}

		// Reached only on the first call with a current server; both side panels and both arrow
		// buttons are created here and never replaced by this method.
		jPanel_CenterMid = new javax.swing.JPanel();
		jButton_LeftArrow = new ToolButton();
		jButton_RightArrow = new ToolButton();
		jPanel_CenterRight = new InnerRemoteFilePanel();
		jPanel_CenterLeft = new InnerLocalFilePanel();

		jButton_LeftArrow.setIcon(ImageIconFactory.getLeft2ImageIcon());
		jButton_LeftArrow.setMargin(new java.awt.Insets(0, 2, 0, 2));
		jButton_LeftArrow.setActionCommand("jButton2"); // NOI18N

		jButton_RightArrow.setIcon(ImageIconFactory.getRight2ImageIcon());
		jButton_RightArrow.setMargin(new java.awt.Insets(0, 2, 0, 2));
		jButton_RightArrow.setActionCommand("jButton1"); // NOI18N
		// Listeners are attached only after both buttons exist, because addActionListener
		// dereferences them; each call adds another pair, so calling it again would make one click
		// start the transfer twice.
		this.addActionListener();

		jPanel_CenterMid.setLayout(new BorderLayout());
		JPanel arrowButtonPanel = new javax.swing.JPanel();
		arrowButtonPanel.setLayout(new GridBagLayout());
		// gridx 0 with gridy RELATIVE puts each added component in the next row of a single
		// column: left arrow, a 30 px spacer label, then the right arrow.
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = GridBagConstraints.RELATIVE;

		JLabel jLabel1 = new javax.swing.JLabel();
		jLabel1.setPreferredSize(new Dimension(50, 30));

		JLabel jLabel2 = new javax.swing.JLabel();
		jLabel2.setPreferredSize(new Dimension(50, 60));
		arrowButtonPanel.add(jButton_LeftArrow, gc);
		arrowButtonPanel.add(jLabel1, gc);
		arrowButtonPanel.add(jButton_RightArrow, gc);

		// The 60 px empty label in NORTH pushes the arrow column down from the top edge.
		jPanel_CenterMid.add(jLabel2, BorderLayout.NORTH);
		jPanel_CenterMid.add(arrowButtonPanel, BorderLayout.CENTER);

		GroupLayout jPanel_TopLayout = new GroupLayout(jPanel_Top);
		jPanel_Top.setLayout(jPanel_TopLayout);
		// The local and remote panels stretch to share the width while the arrow column keeps its
		// preferred width between them; vertically all three fill the top panel.
		jPanel_TopLayout.setHorizontalGroup(jPanel_TopLayout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
						jPanel_TopLayout
								.createSequentialGroup()
								.add(
										jPanel_CenterLeft,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(jPanel_CenterMid,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
								.add(
										jPanel_CenterRight,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));
		jPanel_TopLayout.setVerticalGroup(jPanel_TopLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(jPanel_CenterMid,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
				jPanel_CenterLeft,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				Short.MAX_VALUE).add(jPanel_CenterRight,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
				org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

		// With content in the top, the divider gets a 10 px handle and one-touch arrows and can be
		// dragged.
		jSplitPane2.setDividerSize(10);
		jSplitPane2.setDividerLocation(350);
		jSplitPane2.setOneTouchExpandable(true);
		jSplitPane2.setEnabled(true);
	}

	public JPanel getjPanel_CenterLeft() {
		return jPanel_CenterLeft;
	}

	public void setjPanel_CenterLeft(javax.swing.JPanel jPanel_CenterLeft) {
		this.jPanel_CenterLeft = jPanel_CenterLeft;
	}

	/**
	 * The side panels are read on every click rather than captured here, so swapping them through
	 * the setters changes which panels later clicks use.
	 */
	public void addActionListener() {
		// left arrow: download the selected remote files into the current local directory
		jButton_LeftArrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Takes the remote side's selection and server key; a null list aborts before the
				// local side is read, so nothing is downloaded.
				ArrayList<String> selectedPathList = ((InnerRemoteFilePanel) FrameRootPanel.this.jPanel_CenterRight)
						.getCurrentSelectedPanel().getSelectedString();
				String ftpServerKey = ((InnerRemoteFilePanel) FrameRootPanel.this.jPanel_CenterRight).getCurrentSelectedPanel().getFtpServerKey();
				if (selectedPathList == null) {
					return;
				}

				String currentLocalPath = ((InnerLocalFilePanel) FrameRootPanel.this.jPanel_CenterLeft).getCurrentSelectedPanel().getCurrentPath();

				// Argument order is server key, local target directory, remote paths; upload below
				// takes the paths before the target.
				FileSubmitBridge.download(ftpServerKey, currentLocalPath, selectedPathList);
			}
		});
		// right arrow: upload the selected local files into the current remote directory
		jButton_RightArrow.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// A null selection on the local side aborts before the remote side is consulted.
				ArrayList<String> selectedPathList = ((InnerLocalFilePanel) FrameRootPanel.this.jPanel_CenterLeft).getCurrentSelectedPanel().getSelectedString();

				if (selectedPathList == null) {
					return;
				}

				AbstractFilePanel currentSelectedPanel = ((InnerRemoteFilePanel) FrameRootPanel.this.jPanel_CenterRight).getCurrentSelectedPanel();
				String currentRemotePath = currentSelectedPanel.getCurrentPath();

				// The server key comes from the same remote panel that supplies the target
				// directory, so the upload goes to the server shown on the right.
				FileSubmitBridge.upload(currentSelectedPanel.getFtpServerKey(), selectedPathList, currentRemotePath);

			}
		});
	}

	public javax.swing.JButton getjButton_LeftArrow() {
		return jButton_LeftArrow;
	}

	public void setjButton_LeftArrow(javax.swing.JButton jButton_LeftArrow) {
		this.jButton_LeftArrow = jButton_LeftArrow;
	}

	public javax.swing.JButton getjButton_RightArrow() {
		return jButton_RightArrow;
	}

	public void setjButton_RightArrow(javax.swing.JButton jButton_RightArrow) {
		this.jButton_RightArrow = jButton_RightArrow;
	}

	public javax.swing.JPanel getjPanel_CenterMid() {
		return jPanel_CenterMid;
	}

	public void setjPanel_CenterMid(javax.swing.JPanel jPanel_CenterMid) {
		this.jPanel_CenterMid = jPanel_CenterMid;
	}

	public javax.swing.JPanel getjPanel_CenterRight() {
		return jPanel_CenterRight;
	}

	public void setjPanel_CenterRight(javax.swing.JPanel jPanel_CenterRight) {
		this.jPanel_CenterRight = jPanel_CenterRight;
	}

	public javax.swing.JPanel getjPanel_Info() {
		return jPanel_Info;
	}

	public void setjPanel_Info(javax.swing.JPanel jPanel_Info) {
		this.jPanel_Info = jPanel_Info;
	}

	public javax.swing.JPanel getjPanel_Run() {
		return jPanel_Run;
	}

	public void setjPanel_Run(javax.swing.JPanel jPanel_Run) {
		this.jPanel_Run = jPanel_Run;
	}

	public javax.swing.JToggleButton getjToggleButton_FileOpen() {
		return jToggleButton_FileOpen;
	}

	public void setjToggleButton_FileOpen(javax.swing.JToggleButton jToggleButton_FileOpen) {
		this.jToggleButton_FileOpen = jToggleButton_FileOpen;
	}

	public javax.swing.JToggleButton getjToggleButton_RunOpen() {
		return jToggleButton_RunOpen;
	}

	public void setjToggleButton_RunOpen(javax.swing.JToggleButton jToggleButton_RunOpen) {
		this.jToggleButton_RunOpen = jToggleButton_RunOpen;
	}

	/**
	 * Null until initComponents has run.
	 */
	public JPanel getFramePanel() {
		return jPanel1;
	}

	/**
	 * Works only once showTopPanel or the setter has supplied the left panel, since a null field
	 * throws NullPointerException; the current selected panel must also be a LocalFilePanel for
	 * the cast to pass.
	 */
	public LocalFilePanel getSelectedLocalFilePanel() {
		return (LocalFilePanel) ((InnerLocalFilePanel) this.jPanel_CenterLeft).getCurrentSelectedPanel();
	}

	/**
	 * Same preconditions on the right panel, whose current selected panel must be a
	 * RemoteFilePanel.
	 */
	public RemoteFilePanel getSelectedRemoteFilePanel() {
		return (RemoteFilePanel) ((InnerRemoteFilePanel) this.jPanel_CenterRight).getCurrentSelectedPanel();
	}

}
