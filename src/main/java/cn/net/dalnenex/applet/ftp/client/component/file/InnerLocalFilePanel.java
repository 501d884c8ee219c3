/*
 * Shows a toolbar of Add, Close and Explore buttons above a tabbed pane of local file panels, each
 * created by LocalFilePanel.getFilePanel with this panel passed as the SelectedTab callback. The
 * constructor opens the first tab, titled with the last name element of the default local path and
 * with the full path as tooltip. lastTitle and lastTip keep the title and tooltip most recently
 * applied, and refreshData compares lastTip with a folder to decide whether to refresh the
 * selected tab. Closing by button or by double-click never removes the last remaining tab.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JPanel;

public class InnerLocalFilePanel extends JPanel implements SelectedTab {
	
	private static final long serialVersionUID = 5321536491071051524L;
	/**
	 * Inside the anonymous listeners below, this would be the listener, so this field is what
	 * hands the outer panel to each new file panel.
	 */
	SelectedTab tab = this;
    HashMap<Integer, String> map = new HashMap<Integer, String>();
    public InnerLocalFilePanel() {
        initComponents();
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jButton_Add = new ToolButton();
        jButton_Explorer = new ToolButton();
        jButton_Close = new ToolButton();
        jTabbedPane_File = new javax.swing.JTabbedPane();

        Icon addIcon = ImageIconFactory.getAddImageIcon();
        Icon minusIcon = ImageIconFactory.getMinusImageIcon();
        Icon diskIcon = ImageIconFactory.getDiskImageIcon();
        
        jButton_Add.setIcon(addIcon);
        jButton_Add.setText(AppletProviderFasade.getLanguageValue("INNERLOCALFILEPANEL_BUTTON_ADD"));
        jButton_Add.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel1.add(jButton_Add);

        jButton_Close.setIcon(minusIcon);
        jButton_Close.setText(AppletProviderFasade.getLanguageValue("INNERLOCALFILEPANEL_BUTTON_CLOSE"));
        jButton_Close.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel1.add(jButton_Close);

        jButton_Explorer.setIcon(diskIcon);
        jButton_Explorer.setText(AppletProviderFasade.getLanguageValue("INNERLOCALFILEPANEL_BUTTON_EXPLORE"));
        jButton_Explorer.setMargin(new java.awt.Insets(0, 0, 0, 0));
        jPanel1.add(jButton_Explorer);

        // The listeners attach to the buttons and to jTabbedPane_File, so this call must come
        // after all of them are created.
        addActionListener();

        jPanel_FilePanel = LocalFilePanel.getFilePanel(tab);
        // The tab is selected before the setters below run, because those setters only write to a
        // tab when the selected index is at least 0.
        jTabbedPane_File.add(jPanel_FilePanel, 0);
        jTabbedPane_File.setSelectedIndex(0);
        
        setCurrentTabTip(AppletProviderFasade.getDefaultLocalFilePath());
        // The title is the path's last element, for example "/home/user/ftp" gives "ftp", while
        // the tooltip keeps the full path.
        setCurrentTabTitle(new File(AppletProviderFasade.getDefaultLocalFilePath()).getName());
       

        // Both rows stretch horizontally; the toolbar keeps its preferred height of 35 and the tab
        // pane takes the remaining height.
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

    /**
     * Written by setCurrentTabTitle, setCurrentTabTip and the Add handler, and still set even when
     * no tab is selected.
     */
    String lastTitle=null;
    String lastTip=null;
    private javax.swing.JButton jButton_Add;
    private javax.swing.JButton jButton_Close;
    private javax.swing.JButton jButton_Explorer;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JTabbedPane jTabbedPane_File;
    private javax.swing.JPanel jPanel_FilePanel;

    public void addActionListener() {

        jButton_Explorer.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                //Open windows explorer, falling back to nautilus
                String currentPath = ((LocalFilePanel) jTabbedPane_File.getSelectedComponent()).getCurrentPath();
                try {
					// The command is passed as an array, so a path containing spaces stays one
					// argument; an IOException here means the program could not be started, which
					// triggers the second attempt.
					Runtime.getRuntime().exec(new String[]{"explorer.exe", currentPath});
				} catch (IOException exx) {
					try {
						Runtime.getRuntime().exec(new String[]{"nautilus", currentPath});
					} catch (IOException ex) {
						// An error dialog is shown only when neither program could be launched.
						ShowInfo.showError(InnerLocalFilePanel.this, AppletProviderFasade
								.getLanguageValue("FILEPANEL_OPERATOR_FAILED"));
					}
				}
            }
        });

        jButton_Add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                //Add a tab
                int lastIndex = -1;
                // The selected tab's title and tooltip are saved before adding, because the new
                // tab is given the same values. For example, if the selected tab 0 shows "ftp"
                // with tip "/home/u/ftp", the new tab 1 is selected and also gets "ftp" and
                // "/home/u/ftp", and tab 0 is re-set to its own values.
                if(jTabbedPane_File.getTabCount()>0){
                 lastIndex = jTabbedPane_File.getSelectedIndex();
                 lastTitle=jTabbedPane_File.getTitleAt(lastIndex);
                 lastTip=jTabbedPane_File.getToolTipTextAt(lastIndex);
                }else{
                	// With no tabs, the default local path supplies both the title and the
                	// tooltip.
                	lastTitle=new File(AppletProviderFasade.getDefaultLocalFilePath()).getName();
                	lastTip = AppletProviderFasade.getDefaultLocalFilePath();
                }

                // add returns the component it inserted, so the new tab becomes selected and the
                // setters below apply to it.
                jTabbedPane_File.setSelectedComponent(jTabbedPane_File.add(cn.net.dalnenex.applet.ftp.client.component.file.LocalFilePanel.getFilePanel(tab)));
                if (lastIndex != -1) {
                    jTabbedPane_File.setTitleAt(lastIndex, lastTitle);
                    jTabbedPane_File.setToolTipTextAt(lastIndex, lastTip);
                }
                setCurrentTabTitle(lastTitle);
                setCurrentTabTip(lastTip);

            }
        });

        jButton_Close.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {

                // At least one tab is kept, so the other handlers' lookups of the selected tab
                // still have a tab to act on.
                if (jTabbedPane_File.getTabCount() > 1) {
                    //Remove a tab
                    int index = jTabbedPane_File.getSelectedIndex();
                    jTabbedPane_File.remove(index);
                }

            }
        });


        jTabbedPane_File.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {

                // Swing delivers a click with count 1 before the one with count 2, so a
                // double-click refreshes the selected tab and then closes it.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                    //Remove a tab
                    int index = jTabbedPane_File.getSelectedIndex();
                    if (jTabbedPane_File.getTabCount() > 1) {
                        jTabbedPane_File.remove(index);
                    }
                }else if(e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1){           	
                    AbstractFilePanel filePanel = ((AbstractFilePanel)jTabbedPane_File.getSelectedComponent());
                    filePanel.refreshData(true,true);
                }

            }
        });

    }

    public AbstractFilePanel getCurrentSelectedPanel() {
        return (AbstractFilePanel) jTabbedPane_File.getSelectedComponent();
    }

    /**
     * The title is stored even when nothing is selected, and it is applied only to the tab that is
     * currently selected.
     */
    public void setCurrentTabTitle(String title) {

        this.lastTitle = title;
        if (jTabbedPane_File.getSelectedIndex() >= 0) {
            jTabbedPane_File.setTitleAt(jTabbedPane_File.getSelectedIndex(), lastTitle);
        }
    }

    public void setCurrentTabTip(String tip) {
        this.lastTip = tip;
        if (jTabbedPane_File.getSelectedIndex() >= 0) {
            jTabbedPane_File.setToolTipTextAt(jTabbedPane_File.getSelectedIndex(), lastTip);
        }
    }

    public String getCurrentTabTip() {
        return lastTip;
    }

	@Override
	public void refreshData(String folder,Boolean focusable) {
		
		// The refresh happens only when folder equals the tooltip path last set, and it passes
		// false as the first argument, whereas a tab click passes true.
		if(lastTip.equals(folder)){
			((LocalFilePanel)jTabbedPane_File.getSelectedComponent()).refreshData(false,focusable);
		}
	}
}
