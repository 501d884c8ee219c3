/*
 * Renders the cells of a file listing table. The file type column is turned into a readable type
 * description, column 0 gets an icon chosen by row kind, and any Long value is shown as a
 * right-aligned size. Each cell is read alongside its row's type and name cells, found through the
 * table using the column indexes given to the constructor. Icon paths are built from the panel's
 * current path and separator. The same label is reused for every cell, so icon and alignment are
 * set again on each call to clear what the previous cell left.
 */
package cn.net.dalnenex.applet.ftp.client.component.renderer.file;

import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.file.AbstractFilePanel;
import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
import cn.net.dalnenex.applet.ftp.client.data.file.AbstractFileModel;
import cn.net.dalnenex.applet.trans.client.beans.FileType;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * 文件表格渲染类
 * 
 */
public class FileRender extends DefaultTableCellRenderer {
	
	//文件类型所在列
	private int fileTypeIndex = -1;
	//文件名所在列
	private int fileNameIndex = -1;
	
	/**
	 * Read once at construction; the parent directory row is recognized by comparing a cell's text
	 * with this value.
	 */
	private String upText = AbstractFileModel.getUpText();
	
	/**
	 * Supplies the current path and path separator used to build full paths for icon lookups.
	 */
	private AbstractFilePanel filePanel;

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 7680788788081136298L;
	
	/**
	 * Constructor
	 * @param filePanel
	 * @param fileTypeIndex
	 * @param fileNameIndex
	 */
	public FileRender(AbstractFilePanel filePanel,int fileTypeIndex,int fileNameIndex) {
		super();
		
		this.fileTypeIndex = fileTypeIndex;
		this.fileNameIndex = fileNameIndex;
		
		this.filePanel = filePanel;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		
		
		// DefaultTableCellRenderer is itself a JLabel, so this returns the renderer, already
		// carrying the value's text and the selection colours.
		JLabel cmp = (JLabel) super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
		
		// Captured before the type branch below can overwrite the label text; the icon branches
		// later put this text back.
		String text = cmp.getText();
	
		//设置文件类型
		if(column == fileTypeIndex){
			//文件夹
			if(value.equals(FileType.DIRECTORYTYPE)){
				cmp.setText("文件夹");
			}else if(value.equals(FileType.FILETYPE)){ //文件
			
				//FileSystemView类的getSystemTypeDescription(File f)用于访问文件类型的描述
				//但有个特性，该方法不支持对于一个不存在的文件的描述的获取，因此如果在一个不存在的文件调用该方法，会返回null，					
				//尤其在nt中，会抛出异常，这里做了处理，创建一个fso临时文件，拿到该文件类型名称后，删除临时文件
				try {
					// The file name is the temp file's suffix, so the extension survives and the
					// system can describe it; for example, the name a.txt gives a temp file ending
					// in a.txt.
					File tmpFile = File.createTempFile("Icon", (String)table.getValueAt(row, fileNameIndex));
					cmp.setText(FileSystemView.getFileSystemView()
							.getSystemTypeDescription(tmpFile));
					// The temp file is only needed for the description lookup, so it is removed
					// right after.
					tmpFile.delete();
				} catch (IOException e) {
					String fileName = (String)table.getValueAt(row, fileNameIndex);
					// Fallback used when the temp file can't be created, deriving the type from
					// the extension.
					int lastIndex = fileName.lastIndexOf(".");
					String ext = "文件";
					// Only a dot with at least one character after it counts; report.pdf gives
					// "pdf 文件", while notes. and README stay "文件".
					if(lastIndex>=0 && lastIndex<fileName.length()-1){
						ext = fileName.substring(lastIndex+1)+" "+ext;
					}
					cmp.setText(ext);
				}
				
			}else{
				//为上一级时，设置为空
				cmp.setText("");
			}
		}
		
		//显示文件图标
		if(row == 0 && column == 0 && text.equals(upText)){ //上一级
			
			// Only the cell at row 0, column 0 whose text equals upText gets the up icon, so a
			// file with that name in another row is not affected.
			Icon upIcon = ImageIconFactory.getUpPathImageIcon();
			
			cmp.setIcon(upIcon);
			
			cmp.setText(upText);
		}else if(column == 0 && 
				table.getValueAt(row, fileTypeIndex) != null && 
				 table.getValueAt(row, fileTypeIndex).equals(FileType.DIRECTORYTYPE)){ //文件夹
			
			//得到文件路径
			String path = filePanel.getCurrentPath() + filePanel.getFileSeperator() + (String) table.getValueAt(row,fileNameIndex);
			
			// For a directory, the icon is looked up by its full path, for example the current
			// path plus the separator plus the directory name.
			Icon folderIcon = ImageIconFactory.getSystemFolderIcon(path);
			
			cmp.setIcon(folderIcon);
			cmp.setText(text);
			
		}else if(column == 0 && table.getValueAt(row, fileTypeIndex) != null && !table.getValueAt(row, fileTypeIndex).equals(FileType.DIRECTORYTYPE)){ // 文件

			//得到文件路径
			String path = filePanel.getCurrentPath() + filePanel.getFileSeperator() + (String) table.getValueAt(row,fileNameIndex);
			
			// Any row with a non-null type that is not a directory is treated as a file here, not
			// only FILETYPE rows.
			Icon fileIcon = ImageIconFactory.getSystemFileIcon(path);
			
			cmp.setIcon(fileIcon);
			cmp.setText(text);
			
		}else{
			// Clears any icon left on the reused label by an earlier cell.
			cmp.setIcon(null);
		}
		
		//处理文件大小
		if(value instanceof Long){
			// Size cells are found by the Long value type, not by column index, and the row's type
			// cell decides whether a size is shown.
			Object v = table.getValueAt(row, fileTypeIndex);
			//不为文件夹时设置大小
			if(v !=null && !table.getValueAt(row, fileTypeIndex).equals(FileType.DIRECTORYTYPE)){
				// For example, 2048 becomes "2.00KB" through StringUtil.fileSizeParser.
				cmp.setText(StringUtil.fileSizeParser(String.valueOf(value)));
			}else{
				// Directory rows, and rows with no type, show a blank size.
				cmp.setText("");
			}
			
			this.setHorizontalAlignment(SwingConstants.RIGHT);
		}else{
			this.setHorizontalAlignment(SwingConstants.LEADING);
		}
		
		
		return cmp;
	}
	
	
}
