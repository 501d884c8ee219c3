/*
 * Lists a local directory for the file table: loadFileData reads the directory with
 * File.listFiles, turns each entry into a row of name, length, file-or-folder type and
 * last-modified time, and reports the entry count to the panel. A path that cannot be listed
 * clears the data, shows a message dialog and returns false. The root check splits the path label
 * by the platform separator.
 */
package cn.net.dalnenex.applet.ftp.client.data.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.file.LocalFilePanel;
import cn.net.dalnenex.applet.trans.client.beans.FileType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class LocalTableModel extends AbstractFileModel{

	private static final long serialVersionUID = -6417409459880433697L;

	public LocalTableModel(JLabel jlLocal, LocalFilePanel localPanel){
		super(jlLocal);
		this.localPanel = localPanel;
	}
	
	LocalFilePanel localPanel;
	
	/**
	 * The separator is escaped because String.split takes a regular expression, in which a lone
	 * Windows backslash would be read as an escape.
	 */
	String split = "\\"+File.separator;
	
	public void initTitles(){
		String fileName = AppletProviderFasade.getLanguageValue("FILEPANEL_TITLE_FILE_NAME");
		String fileSize = AppletProviderFasade.getLanguageValue("FILEPANEL_TITLE_FILE_SIZE");
		String fileType = AppletProviderFasade.getLanguageValue("FILEPANEL_TITLE_FILE_TYPE");
		String fileModif = AppletProviderFasade.getLanguageValue("FILEPANEL_TITLE_FILE_LASTDATE");	
		titles = new String[]{fileName,fileSize,fileType,fileModif};
	}
	
	public void initTypes(){
		types = new Class[]{String.class,Long.class,String.class,String.class};
	}
	
	public void initAscs(){
		asc = new Boolean[]{true,true,true,true};
	}
	
	
	public boolean loadFileData(String path, Boolean readCache) {
		
		this.data = new ArrayList<Object[]>();
		File curdir = new File(path);
		
		File[] files = null;
		files = curdir.listFiles();
		
		// listFiles returns null when the path is not a directory or cannot be read, which is the
		// one failure case handled here.
		if(files==null){
			this.data = null;
			JOptionPane.showMessageDialog(localPanel, "此路径不存在，或无此文件");
			localPanel.setListAmount("0");
			return false;
		}else{
			localPanel.setListAmount(String.valueOf(files.length));
		}
		for(File file : files){
			
			Object[] fileEntity = null;
			
			String name = file.getName();
			
			// 类型：2为文件夹，1为文件
			if(file.isDirectory()){	
				fileEntity = new Object[]{name,file.length(),FileType.DIRECTORYTYPE,new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()))};
			}else{
				fileEntity = new Object[]{name,file.length(),FileType.FILETYPE,new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(file.lastModified()))};
			}
			
			this.data.add(fileEntity);
		
		}
		fireTableDataChanged();
		
		return true;
	}

	/**
	 * 检查是否为根目录
	 * @return
	 */
	public boolean checkRootPath(){
		// Example on Windows: C:\dir splits into C: and dir, two parts, so it is not root; C:\
		// yields just C: because trailing empty strings are dropped, so it is root.
		if(jlPath.getText().split(split).length>1){
			return false;
		}else{
			return true;
		}
	}
	
}
