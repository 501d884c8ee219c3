/*
 * Shows a server combo box and Add and Close buttons above a tabbed pane of remote file panels,
 * each made by RemoteFilePanel.getFilePanel for a server name with this panel as the SelectedTab
 * callback. The constructor reads the current server and then queues two event-thread tasks: one
 * builds the components, and the next adds the first tab and sets its title and tooltip. The combo
 * box and the Add button both open a new tab for the server selected in the combo box. Clicking a
 * tab sets the combo box back to that tab's server key.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;
import cn.net.dalnenex.applet.ftp.client.component.renderer.file.ComboBoxRemoteRender;
import cn.net.dalnenex.applet.ftp.client.data.file.RemoteComboBoxModel;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class InnerRemoteFilePanel extends JPanel implements RemoteSelectedInterface,SelectedTab {

	private static final long serialVersionUID = -4912490535538514757L;
	
	String serverName;
    FtpServerInfo serverInfo;
    
    SelectedTab tab = this;
    
    public InnerRemoteFilePanel() {
    	// This server supplies the name used for the combo box's initial selection and for the
    	// first tab.
    	serverInfo = AppletProviderFasade.getCurrentServer();
    	serverName = serverInfo.getServerName();
		// invokeLater runs tasks in the order they are queued, so initComponents finishes before
		// the second task uses jTabbedPane_File. Until both tasks have run, the component fields
		// are still null.
		EventQueue.invokeLater(new Runnable() {
            /**
             * @see java.lang.Runnable#run()
             */
            public void run() {
            	initComponents();
            }
        });
        
		EventQueue.invokeLater(new Runnable() {
			/**
			 * @see java.lang.Runnable#run()
			 */
			public void run() {
				jPanel_FilePanel = RemoteFilePanel.getFilePanel(serverName,tab);
		        jTabbedPane_File.add(jPanel_FilePanel);
		        
		        // When a JTabbedPane receives its first tab it selects that tab, so these setters
		        // apply to the tab just added.
		        setCurrentTabTip(serverInfo.getDefaultPath());
		        setCurrentTabTitle(serverName);
			}
		});
    }
    
    private javax.swing.JButton jButton_Add;
    private javax.swing.JButton jButton_Close;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTabbedPane jTabbedPane_File;
    private javax.swing.JComboBox jComboBox_Server;
    private JPanel jPanel_FilePanel;
    RemoteComboBoxModel model;
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jButton_Add = new ToolButton();
        jButton_Close = new ToolButton();
        jTabbedPane_File = new javax.swing.JTabbedPane();
        
        model= new RemoteComboBoxModel();
        jComboBox_Server = new javax.swing.JComboBox(model);
        jComboBox_Server.setRenderer(new ComboBoxRemoteRender());
        jComboBox_Server.setPreferredSize(new Dimension(80,28));
        jComboBox_Server.setSelectedItem(serverName);
        jPanel1.add(jComboBox_Server);
        
        jComboBox_Server.addPopupMenuListener(new PopupMenuListener() {
			// Holds the combo index recorded when the popup opened. A new tab is added only if the
			// index differs when the popup closes; for example, opening at 0 and choosing 2 adds a
			// tab, while choosing 0 again adds nothing.
			int selIndex = 0;
			
			public void popupMenuCanceled(PopupMenuEvent e) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				if(jComboBox_Server.getSelectedIndex() != selIndex)
				addTabbedPanel();
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				// The model is reloaded before the index is recorded, so selIndex reflects the
				// list as it stands after the reload.
				model.reload();
				selIndex = jComboBox_Server.getSelectedIndex();
			}
		});

        Icon addIcon = ImageIconFactory.getAddImageIcon();
        Icon minusIcon = ImageIconFactory.getMinusImageIcon();
        
        jButton_Add.setIcon(addIcon);
        jButton_Add.setText(AppletProviderFasade.getLanguageValue("INNERREMOTEFILEPANEL_BUTTON_ADD"));
        jButton_Add.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel1.add(jButton_Add);

        jButton_Close.setIcon(minusIcon);
        jButton_Close.setText(AppletProviderFasade.getLanguageValue("INNERREMOTEFILEPANEL_BUTTON_CLOSE"));
        jButton_Close.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel1.add(jButton_Close);

        addActionListener();

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(jTabbedPane_File, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 35, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jTabbedPane_File, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 259, Short.MAX_VALUE))
                );

    }
    
    public String getCurrentServerKey(){
    	
    	return ((RemoteFilePanel)jTabbedPane_File.getSelectedComponent()).getFtpServerKey();
    }
    
    public AbstractFilePanel getCurrentSelectedPanel() {
       return (AbstractFilePanel)jTabbedPane_File.getSelectedComponent();
    }

    /**
     * Unlike the local panel, the new tab is titled with the chosen server's name and given its
     * default path as tooltip; the previously selected tab has its own title and tooltip saved and
     * re-applied around the add.
     */
    private void addTabbedPanel() {
        //Add a tab	
    	String serverName =  (String) jComboBox_Server.getSelectedItem();
    	// The server's details are looked up by the combo box text; they supply the new tab's
    	// title and tooltip below.
    	serverInfo = ClientPoolsManager.getRegisteredServer(serverName);
        int lastIndex = -1;
        if(jTabbedPane_File.getTabCount()>0){
         lastIndex = jTabbedPane_File.getSelectedIndex();
         lastTitle=jTabbedPane_File.getTitleAt(lastIndex);
         lastTip=jTabbedPane_File.getToolTipTextAt(lastIndex);
        }
        // add returns the inserted component, so the new tab becomes selected before the setters
        // run.
        jTabbedPane_File.setSelectedComponent(jTabbedPane_File.add(cn.net.dalnenex.applet.ftp.client.component.file.RemoteFilePanel.getFilePanel(serverName,tab)));
        if (lastIndex != -1) {
            jTabbedPane_File.setTitleAt(lastIndex, lastTitle);
            jTabbedPane_File.setToolTipTextAt(lastIndex, lastTip);
        }
        setCurrentTabTitle(serverInfo.getServerName());
        setCurrentTabTip(serverInfo.getDefaultPath());
    }
    
    String lastTitle;
    String lastTip;
    public void addActionListener() {

        jButton_Add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

            	addTabbedPanel();

            }
        });

        jButton_Close.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                // At least one tab always remains, which the single-click handler and
                // getCurrentServerKey rely on for their casts of the selected tab.
                if (jTabbedPane_File.getTabCount() > 1) {
                    //Remove a tab
                    int index = jTabbedPane_File.getSelectedIndex();
                    jTabbedPane_File.remove(index);
                }

            }
        });
        jTabbedPane_File.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
            	// The index is read before either branch runs. A double-click first arrives as a
            	// click with count 1, so the combo box is synced and the tab refreshed before the
            	// tab is removed.
            	int index = jTabbedPane_File.getSelectedIndex();
				if ( e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1) {
					// Setting the selection in code does not open the popup, so the popup listener
					// adds no tab here.
					jComboBox_Server.setSelectedItem(getCurrentServerKey());
					((RemoteFilePanel)jTabbedPane_File.getSelectedComponent()).refreshData(true,true);

				} 
                if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2){
	            		if(jTabbedPane_File.getTabCount()>1){
	            		 jTabbedPane_File.remove(index);
	            		}
                }

            }

        });
    }


  
    /**
     * The title is stored even when no tab is selected, and it is written only to the selected
     * tab.
     */
    public void setCurrentTabTitle(String title) {

        this.lastTitle = title;
        if (jTabbedPane_File.getSelectedIndex() >= 0) {
            jTabbedPane_File.setTitleAt(jTabbedPane_File.getSelectedIndex(), title);
        }
    }

    public void setCurrentTabTip(String tip) {
        this.lastTip = tip;
        if (jTabbedPane_File.getSelectedIndex() >= 0) {
            jTabbedPane_File.setToolTipTextAt(jTabbedPane_File.getSelectedIndex(), tip);
        }
    }

	@Override
	public String getCurrentTabTip() {
		return null;
	}

	@Override
	public void refreshData(String folder,Boolean focusable) {
		((RemoteFilePanel)jTabbedPane_File.getSelectedComponent()).refreshData(false,focusable);
		
	}
}
