/*
 * Lists a remote FTP directory for the file table through the server's client pool, with
 * FileListCache in front. loadFileData either serves a cached listing or checks that the path is a
 * folder and fetches it, storing fresh listings in the cache; each file except . and .. becomes a
 * row of name, size, type and modified time. Failures set data to null and return false, and the
 * panel's count label shows 0 or the exception message. The root is the exact path text given at
 * construction.
 */
package cn.net.dalnenex.applet.ftp.client.data.file;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.file.RemoteFilePanel;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ServerFile;

import java.util.ArrayList;

import javax.swing.JLabel;

public class RemoteTableModel extends AbstractFileModel {

	String rootPath = "/";
	
	String serverKey = null;
	
	RemoteFilePanel remotePanel;
	
	public RemoteTableModel(RemoteFilePanel remotePanel, String serverKey, JLabel jlPath, String rootPath) {
		super(jlPath);
		this.rootPath = rootPath;
		this.serverKey = serverKey;
		this.remotePanel = remotePanel;
	}
	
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
		
		// hasReadCache keeps a listing that came from the cache from being written back; isFolder
		// gates the row build.
		boolean hasReadCache = false;
		boolean isFolder = false;
		
		ServerFile[] files = null;
		try {
			// Unboxing a null readCache throws NullPointerException.
			if(readCache){
				files = FileListCache.getCacheServerFile(path, serverKey);
				if(files != null){
					isFolder = true;
					hasReadCache = true;
				}else if(ClientPoolsManager.isFtpClientPoolReady(serverKey)){
					isFolder = TransferHelp.isRemoteFolder(serverKey, path);
					if(!isFolder){
						remotePanel.setListAmount("0");
						data = null;
						ShowInfo.showWarning(AppletProviderFasade.getAppletComponent(), 
								path+" has been removed or limited");
						return false;
					}else{
						files = TransferHelp.getRemoteFileList(serverKey, path);
					}
				}
			}else if(ClientPoolsManager.isFtpClientPoolReady(serverKey)){
				// With readCache false the cache is never read, and a missing folder is reported
				// as an error rather than the warning used on the cache path.
				isFolder = TransferHelp.isRemoteFolder(serverKey, path);
				if(!isFolder){
					remotePanel.setListAmount("0");
					data = null;
					ShowInfo.showError(AppletProviderFasade.getAppletComponent(), 
							path+" has been removed or limited");
					return false;
				}else{
					files = TransferHelp.getRemoteFileList(serverKey, path);
				}
			}
			
			this.data = new ArrayList<Object[]>();
			
			if(isFolder && files!=null){
				remotePanel.setListAmount(String.valueOf(files.length));
				if(!hasReadCache){
					// Only freshly fetched listings are cached, keyed by this path and server.
					FileListCache.putCacheServerFileList(path, serverKey, files);
				}
				for(ServerFile file : files){
					
					Object[] fileEntity = null;
					
					String name = file.getFileName();
					
					// The current and parent directory entries are skipped, so the count label
					// counts them while the rows do not.
					if(name.equals("..") || name.equals(".")) continue;
					
					fileEntity = new Object[]{name,file.getFileSize(),file.getFileType(),file.getModifiedTime()};
					
					this.data.add(fileEntity);
					
				}
				fireTableDataChanged();
				return true;
				
			}else{
				// Nothing was loaded, e.g. the pool is not ready and no cached listing was read.
				this.data = null;
				fireTableDataChanged();
				return false;
			}

		} catch (FtpClientPoolException e) {
			// Exception paths clear data without firing a table event; only the count label is
			// updated with the message.
			this.data = null;
			remotePanel.setListAmount(e.getMessage());
			return false;
		} catch (SccFtpClientException e) {
			this.data = null;
			remotePanel.setListAmount(e.getMessage());
			return false;
		}
	}

	/**
	 * 检查是否为根目录
	 * @return
	 */
	public boolean checkRootPath(){

		// Exact string comparison, so a rootPath of /data does not match /data/.
		if(!jlPath.getText().equals(rootPath)){
			return false;
		}else{
			return true;
		}
	
	}
	
}
