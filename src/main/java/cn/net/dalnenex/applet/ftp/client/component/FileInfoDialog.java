/*
 * Shows a single modal dialog that lists the file records from a FileInfoDialogAction in a
 * check-box table. The resume button hands the selected rows to addFileTransfer on a worker thread
 * and then disposes the dialog. The remove button passes them to removeFileRecord and drops them
 * from the model. startFileInfoDialog builds the model, stores the new instance in the static
 * field and sets the model before initComponents, which reads both.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.renderer.FileInfoRenderer;
import cn.net.dalnenex.applet.ftp.client.data.CheckBoxTableDataModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/**
 * 文件管理界面
 * 
 *
 */
public class FileInfoDialog extends JDialog {

	private static final long serialVersionUID = -5018303920851378897L;

	private JTable fileCacheJt;
	
	private CheckBoxTableDataModel dm;
	
	private JButton loadJb;

	private JButton removeJb;

	private JPanel buttonJp;

	private JScrollPane scrollPane;

	/**
	 * 右键菜单动作
	 */
	private FileInfoDialogAction action;
	
	public Point start;

	public Point end; 
	
	/**
	 * Single shared dialog; startFileInfoDialog returns early while it is showing.
	 */
	static FileInfoDialog dialog=null;
	
	private FileInfoDialog(FileInfoDialogAction action){
		this.action=action;
	}
	
	public static void startFileInfoDialog(FileInfoDialogAction action){
		List<String[]> recordList=action.getFileRecord();
		// Nothing is shown when the action has no records.
		if(recordList==null||recordList.size()==0)
			return;
		if(dialog!=null&&dialog.isVisible())
			return;
		String[] title={
				AppletProviderFasade.getLanguageValue("FILEINFODATAMODEL_TITLE_TYPE"),
				AppletProviderFasade.getLanguageValue("FILEINFODATAMODEL_TITLE_CLUSTER"),
				AppletProviderFasade.getLanguageValue("FILEINFODATAMODEL_TITLE_SRC"),
				AppletProviderFasade.getLanguageValue("FILEINFODATAMODEL_TITLE_TARGET"),
				AppletProviderFasade.getLanguageValue("FILEINFODATAMODEL_TITLE_DATE")
		};
		CheckBoxTableDataModel dm=CheckBoxTableDataModel.getDataModel(title);
		dm.setValue(recordList,true);
		FileInfoDialog f=new FileInfoDialog(action);
		// Assigned before initComponents, because the button listeners call methods on this static
		// field rather than on their own instance.
		dialog=f;
		f.setDataModel(dm);
		f.initComponents();
	}

	private void setDataModel(CheckBoxTableDataModel dm){
		this.dm=dm;
	}
	
	/**
	 * 创建文件管理表格
	 * 
	 * @return
	 */
	private JTable getFileCacheJTable() {
		return new JTable() {
			private static final long serialVersionUID = 1L;

			public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
				// Every column, whatever its class, gets a fresh FileInfoRenderer.
				return new FileInfoRenderer();
			}
		};
	}
	
	/**
	 * 初始化界面
	 */
	private void initComponents() {
		fileCacheJt = getFileCacheJTable();
		fileCacheJt.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		loadJb = new JButton(AppletProviderFasade.getLanguageValue("FILEINFODIALOG_TITLE_BUTTON_RESUME"));
		removeJb = new JButton(AppletProviderFasade.getLanguageValue("FILEINFODIALOG_TITLE_BUTTON_REMOVE"));
		// Marks the check box in row 0 before the model is attached to the table.
		dm.setValueAt(true,0,0);
		fileCacheJt.setModel(dm);
		ColumnHeaderListener columnHeaderListener = new ColumnHeaderListener();
		// The listener is registered on the table body, not on its header, so resizing works on
		// the cells' column borders.
		fileCacheJt.addMouseListener(columnHeaderListener);
		fileCacheJt.addMouseMotionListener(columnHeaderListener);
		scrollPane = new JScrollPane(fileCacheJt);
		buttonJp = new JPanel(new FlowLayout(FlowLayout.CENTER));
		addButtonListener();
		buttonJp.add(loadJb);
		buttonJp.add(removeJb);
		add(buttonJp, BorderLayout.SOUTH);
		add(scrollPane, BorderLayout.CENTER);
		// 设置标题
		this.setTitle(AppletProviderFasade.getLanguageValue("FILEINFODIALOG_TITLE_TIPS"));
		// Follows the applet's orientation, for example right to left.
		this.setComponentOrientation(AppletProviderFasade.getAppletComponent().getComponentOrientation());
		this.setSize(500, 300);
		setLocationRelativeTo(null);
		toFront();
		// Because the dialog is modal, setVisible(true) blocks the caller of startFileInfoDialog
		// until the dialog is hidden.
		this.setModal(true);
		this.setFocusableWindowState(true);
		this.setAlwaysOnTop(true);
		this.setVisible(true);
	}

	/**
	 * 添加按钮监听
	 */
	public void addButtonListener() {
		this.loadJb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	// The transfer runs off the event thread; the dialog is hidden at once and, once
            	// the worker has handed the selection over, disposed on the event thread.
            	Thread t=new Thread(){
            		public void run(){
            			List<String[]> list = dm.getAllSelectedRow();
            			action.addFileTransfer(list);
            			SwingUtilities.invokeLater(new Runnable(){
            				public void run(){
            					dm.removeAllSelectedRow();
            					FileInfoDialog.this.removeAll();
            					FileInfoDialog.this.dispose();
            				}
            			});
            		}
            	};
            	t.start();
            	// Hiding the dialog ends the modal block at once, while the worker may still be
            	// running.
            	dialog.setVisible(false);
                
            }
        });
		this.removeJb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	List<String[]> list = dm.getAllSelectedRow();
            	// The action receives the selection before the rows are removed from the model.
            	action.removeFileRecord(list);
    			dm.removeAllSelectedRow();
                // The dialog closes once only row 0, the header row, is left.
                if(dm.getRowCount()==1){
                	dialog.setVisible(false);
                	dialog.removeAll();
         			dialog.dispose();
                }
             	
            }
        });
	}
}
