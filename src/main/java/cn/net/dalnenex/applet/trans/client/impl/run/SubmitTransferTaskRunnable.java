/*
 * Queues a batch of FTP uploads or downloads for one configured server as transfer tasks. run
 * borrows one pooled client, then records a history entry for every selected path, walks folders
 * depth first and turns each file into a TransferBean kept in TransferTaskCache. A file with no
 * clash goes straight to ThreadManager. A file whose target already exists goes to a shared
 * single-thread chooser, which asks the user to rename, resume, overwrite or cancel; an answer for
 * all is kept in doTypeAll for the clashes asked about later. Skipped and invalid paths collect in
 * message lists that are shown once submission ends, and the client is logged out at the end.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.FileType;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.ex.FtpClientPoolException;
import cn.net.dalnenex.applet.trans.client.ex.FtpErrorCode;
import cn.net.dalnenex.applet.trans.client.ex.FtpException;
import cn.net.dalnenex.applet.trans.client.ex.SccFtpClientException;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.SccFtpClient;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.ServerFile;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

/**
 * 将传输任务提交到执行线程池的过程，可以选择更多参数进行传输过程中的控制和文件覆盖选择
 */
public class SubmitTransferTaskRunnable implements Runnable{
	/**
	 * Labels offered in the existing-file dialogs. A choice is matched back with equals in a fixed
	 * order, so if two keys resolve to the same text, the earlier branch wins.
	 */
	public static final String ALL_CANCEL=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_ALLCANCEL");
	public static final String ALL_DOWNLOAD_COVER=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_ALLDOWNLOADCOVER");
	public static final String ALL_RESUME=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_ALLRESUME");
	public static final String ALL_UPLOAD_COVER=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_ALLUPLOADCOVER");
	public static final String CANCEL=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_CANCEL");
	public static final String DOWNLOAD=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_DOWNLOAD");
	public static final String DOWNLOADCOVER=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_DOWNLOADCOVER");
	public static final String RENAME=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_RENAME");
	public static final String RESUME=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_RESUME");
	public static final String UPLOAD=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_UPLOAD");
	public static final String UPLOADCOVER=AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_UPLOADCOVER");
	//用来做一个窗口提示
	public Component showComponent;
	/**
	 * Values for doTypeAll: CHECKALL asks about each clashing file, and the other three apply one
	 * answer, without asking, to every clashing file this instance handles afterwards.
	 */
	public static final int CANCELALL=1;//取消全部
	public static final int COVERALL=2;//覆盖全部
	public static final int RESUMEALL=3;//恢复全部，续传
	public static final int CHECKALL=0;//检测并手动选择是否
	/**
	 * Set by the constructor and changed on the chooser thread when the user picks an all option;
	 * read only in optionDownloadTask and optionUploadTask.
	 */
	private int doTypeAll;//执行类型
	//need transfer beans list
	private List<TransferBean> currentTaskList=new ArrayList<TransferBean>();
	//任务选择对话的执行实现线程池,暂时没加资源清理机制
	private static ExecutorService chooserExecutor=Executors.newSingleThreadExecutor();
	//server name
	private String serverName;
	//remote path
	private String remotePath;
	//local path
	private String localPath;
	
	//local file list
	private List<String> localFileList;
	//remote file list
	private List<String> remoteFileList;
	
	/**
	 * Selects which pair of path fields the constructor fills and which branch run takes.
	 */
	private boolean isUpload;//是否是上传
	//提示信息列表，用于显示覆盖等信息
	private List<String> taskMessageList;
	//task error message list
	private List<String> taskErrorMessageList;
	/**
	 * When false, the notices for tasks already transferring are not shown after submission; error
	 * notices are shown either way.
	 */
	private boolean showWarnning;
	/**
	 * Pool client borrowed in run and used for every listing, folder check and mkdir on the
	 * submitting thread; run's finally block logs it out.
	 */
	private SccFtpClient ftpClient;
	//是否是直接传输
	private boolean isDirectTransfer;
	public SubmitTransferTaskRunnable(String serverName,boolean isUpload,List<String> selectedFileList,String destPathRoot,Component showComponent){
		// Defaults: ask about each clashing file, show warnings, not a direct transfer.
		this(serverName,isUpload,selectedFileList,destPathRoot,showComponent,CHECKALL,true,false);
	}
	public SubmitTransferTaskRunnable(String serverName,boolean isUpload,List<String> selectedFileList,String destPathRoot,Component showComponent,Boolean isDirectTransfer){
		// The Boolean is unboxed here, so passing null throws a NullPointerException.
		this(serverName,isUpload,selectedFileList,destPathRoot,showComponent,CHECKALL,true,isDirectTransfer);
	}
	public SubmitTransferTaskRunnable(String serverName,boolean isUpload,List<String> selectedFileList,String destPathRoot,Component showComponent,int doTypeAll,boolean showWarnning,boolean isDirectTransfer){
		this.serverName=serverName;
		this.isUpload=isUpload;
		// Parent for the error and notice dialogs; the choice dialogs are shown with no parent.
		this.showComponent=showComponent;
		// The selected list and the destination root fill the local or the remote pair, depending
		// on direction. The other pair stays null, so only the matching upload or download path
		// can run.
		if(this.isUpload){
			this.localFileList=selectedFileList;
			this.remotePath=destPathRoot;
		}else{
			this.remoteFileList=selectedFileList;
			this.localPath=destPathRoot;
		}
		this.doTypeAll=doTypeAll;
		this.showWarnning=showWarnning;
		this.isDirectTransfer=isDirectTransfer;
	}
	/**
	 * 初始化下载任务到传输记录中
	 * @throws FtpException illegal input
	 */
	private void initDownloadRecordHistory() throws FtpException{
		// A null or empty selection is rejected with an FtpException before any history is
		// written.
		if (remoteFileList  == null || remoteFileList.size() == 0) {
			AppletProviderFasade.err("download function input remoteFileList is null or no elements");
			throw new FtpException(new Exception("illegal input error"),FtpErrorCode.ILLEGAL_INPUT_ERROR);
		} 
		//init local path
		localPath=FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(localPath);
		for(String remoteFile:remoteFileList){
			// The key combines the server, the normalized local folder and the remote path as
			// selected, and each key gets the current date text as its history entry.
			String taskCode=FilePathParser.packetDownloadTaskKey(serverName, localPath, remoteFile);
			//add history record
			AppletProviderFasade.addHistoryRecord(taskCode,StringUtil.getDateText());
		}
	}
	
	/**
	 * 下载远程文件
	 * @throws Exception 下载出错，传递错误内容
	 */
	public void download() throws Exception{
		//1.准备历史
		initDownloadRecordHistory();
		//2.启动下载任务
		startDownloadTasks();
	}
	/**
	 * 启动下载任务
	 * @throws Exception 下载出错
	 * @throws SccFtpClientException ftp client error
	 * @throws FtpClientPoolException ftp client pool error
	 * @throws FtpException illegal parameter
	 */
	private void startDownloadTasks() throws FtpException,SccFtpClientException,FtpClientPoolException, Exception{
		// The same input check repeats here, so this method also rejects a null or empty selection
		// by itself.
		if (remoteFileList  == null || remoteFileList.size() == 0) {
			AppletProviderFasade.err("download function input remoteFileList is null or no elements");
			throw new FtpException(new Exception("illegal input error"),FtpErrorCode.ILLEGAL_INPUT_ERROR);
		} 
		//init local path
		localPath=FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(localPath);
		for(String remoteFile:remoteFileList){
			// Each selected path is first checked as a folder with the shared client. Folders are
			// expanded recursively; anything else is listed so its real path and size come from
			// the server.
			boolean remoteFolder=TransferHelp.isRemoteFolderWithClient(ftpClient,remoteFile);
			if(remoteFolder){
				//remote folder to local folder
				downloadFolder(serverName, remoteFile, localPath);
				// A folder is handled entirely by downloadFolder, so the single-file listing below
				// is skipped for it.
				continue;
			}
			ServerFile[] serverFiles=TransferHelp.getRemoteFileListWithClient(ftpClient, remoteFile);
			//当前远程要下载的文件信息
			if(serverFiles!=null && serverFiles.length==1){
				// Exactly one listing entry means the path names a single existing file.
				downloadFile(serverName,serverFiles[0],localPath);
			}else{
			  // A null, empty or multi-entry listing gets a FAILED bean with zero sizes, placed in
			  // the cache so the path still shows in the task list; no transfer is queued for it.
			  TransferBean tb=FilePathParser.getDownloadTransferBean(this.serverName,FileType.FILETYPE,remoteFile, localPath,false);
			  tb.setTransferStatus(TransferStatus.FAILED);
			  tb.setDescription(TransferString.FAILED+" file not exist");
			  tb.setTotalSize(0l);
			  tb.setHasTransferredSize(0l);
			  TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
			}
		}
	}
	/**
	 * Borrows a ready client for the server and submits the upload or download batch. Any escaping
	 * exception is reported in a dialog over showComponent, and the client is released whether or
	 * not submission failed.
	 */
	public void run(){
		AppletProviderFasade.out("start to SubmitTransferTaskRunnable");
		try{
	     // If getReadyFtpClient throws, the field is not assigned, and the finally block releases
	     // the client only when it is non-null.
	     ftpClient= ClientPoolsManager.getReadyFtpClient(this.serverName);
			if(isUpload){        
				this.runUpload();
			}else{
				this.runDownload();
			}
		}catch(Exception e){
			// The stack trace is printed only in debug mode.
			if(AppletProviderFasade.ifDebug()){
			   e.printStackTrace();
			}
			 // Only the message reaches the user. The batch stops at the first exception that
			 // escapes runUpload or runDownload, and tasks submitted before it are not withdrawn
			 // here.
			 JOptionPane.showMessageDialog(this.showComponent, "Transfer task meets error: "+e.getMessage());
		}finally{
			//quit for use release
			if(ftpClient!=null){
				try{
					// Logout is tried first; if it fails with SccFtpClientException, the
					// connection is dropped instead.
					ftpClient.logout();
				}catch(SccFtpClientException sfe){
					ftpClient.disconnect();
				}
			}
			AppletProviderFasade.out("SubmitTransferTaskRunnable ftpClient.logout()");
			// Submission does not wait for the chooser, so choice tasks from this run can still be
			// pending on the chooser thread when these lists are dropped.
			currentTaskList=null;
			taskMessageList=null;
			taskErrorMessageList=null;
		}
	}
	
	/**
	 * 下载单个远程文件
	 * @param serverName config server name
	 * @param serverFile remote file
	 * @param localPath local save path
	 * @throws Exception load file error
	 */
	private void downloadFile(String serverName,ServerFile serverFile,String localPath) throws Exception{
		TransferBean tb =null;
		try{
			// The cache key uses the path reported by the server, not the path as the user
			// selected it.
			String remoteAbsoluteFilePath=serverFile.getFilePath();
			//FTP file name
			String remoteFileName=serverFile.getFileName();
			String taskCode=FilePathParser.packetDownloadTaskKey(serverName, localPath, remoteAbsoluteFilePath);
			//task status adjust
			if(TransferTaskCache.isContainTransferBean(taskCode)){
				// A bean already cached under this key is reused and reset by its state, so the
				// task list keeps one row per server, local folder and remote file.
				tb=TransferTaskCache.getTransferBean(taskCode);
				tb.setDirectTransfer(this.isDirectTransfer);
				// RESUME keeps its state, COMPLETED becomes WAITING, CANCELED becomes RETRANSFER
				// and any other state becomes RESUME. Progress, rate and total are zeroed in each
				// case, and the size is filled in again below.
				switch(tb.getTransferStatus()){
				case TransferStatus.RESUME:
					tb.setDescription(TransferString.WAITING);
					tb.setHasTransferredSize(0l);
					tb.setRate(0);
					tb.setTotalSize(0l);
					break;
				// A task that is still transferring is not submitted again; its path is kept for
				// the notice shown after submission.
				case TransferStatus.TRANSFERRING:
					if(taskMessageList==null){
						taskMessageList=new ArrayList<String>();
					}
					//ignore repeat set
					taskMessageList.add(remoteAbsoluteFilePath);
					return;
				case TransferStatus.COMPLETED:
					tb.setTransferStatus(TransferStatus.WAITING);
					tb.setDescription(TransferString.WAITING);
					tb.setHasTransferredSize(0l);
					tb.setRate(0);
					tb.setTotalSize(0l);
					break;
				case TransferStatus.CANCELED:
					tb.setTransferStatus(TransferStatus.RETRANSFER);
					tb.setDescription(TransferString.WAITING);
					tb.setHasTransferredSize(0l);
					tb.setRate(0);
					tb.setTotalSize(0l);
					break;
				default:
					tb.setTransferStatus(TransferStatus.RESUME);
					tb.setDescription(TransferString.WAITING);
					tb.setHasTransferredSize(0l);
					tb.setRate(0);
					tb.setTotalSize(0l);
					break;
				}
			}else{
			  // A new bean is cached at once, before name validation, so even an unsupported name
			  // leaves a visible row.
			  tb=FilePathParser.getDownloadTransferBean(serverName,FileType.FILETYPE,
						remoteAbsoluteFilePath,localPath,false);
			      TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
			}
			//system and ftp validate file name
			if(!FilePathParser.isFileNameValid(remoteFileName)){
				// A name that fails validation is marked unsupported and reported after
				// submission; nothing is queued for it.
				this.addFileValidErrorMessage(remoteAbsoluteFilePath);
				tb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
				tb.setDescription(TransferString.TASK_UNSUPPORT);
				return;
			}
			// The local target is the destination folder joined with the remote file name.
			String localAbsoluteFilePath=FilePathParser.concatLocalPath(localPath, FilePathParser.getRemoteFileName(remoteAbsoluteFilePath));
			    File local=new File(localAbsoluteFilePath);
			   //local file exists: let the user choose what to do
			   if(local.exists()){
			     // When the target exists, the bean gets zero progress and the remote size, and
			     // the choice is deferred to the chooser thread; this method returns without
			     // waiting for it.
			     initDownloandTransferBeanSize(tb, serverFile,local);
			     chooserExecutor.submit(getRunnableOptionDownloadTask(tb));
			   }else{
					// With no local file, the total comes from the listing and the task goes
					// straight to ThreadManager under the same key.
					initDownloandTransferBeanSize(tb, serverFile,null);
				    ThreadManager.submitTransferTask(taskCode);
			   }
		
		}catch(Exception e){
			// A failure while preparing the task marks the bean as a connection failure carrying
			// its message, with zeroed counters. The exception is not passed on, so the rest of
			// the batch continues.
			tb.setTransferStatus(TransferStatus.CONNECT_FAILED);
			tb.setDescription(TransferString.CONNECT_FAILED+"."+e.getMessage());
			tb.setHasTransferredSize(0l);
			tb.setRate(0);
			tb.setTotalSize(0l);
		}
	}
	/**
	 * 本地文件夹显示完成
	 * @param tb transfer bean
	 * @param localFolder save folder
	 */
	private void completeLocalFolder(TransferBean tb,String localFolder){
		// The folder is created here only if it is still missing; downloadFolder already tried to
		// make it before visiting children.
		if(!TransferHelp.isLocalFileExist(localFolder)){
			boolean isSuc=TransferHelp.mkLocalDirIfNotExist(localFolder);
			if(isSuc){
				// Progress of one out of one marks the folder row as finished.
				tb.setHasTransferredSize(1l);
				tb.setTotalSize(1l);
				tb.setTransferStatus(TransferStatus.COMPLETED);
				tb.setDescription(TransferString.COMPLETED);
			}else{
				tb.setTransferStatus(TransferStatus.FAILED);
				tb.setDescription(TransferString.CANNOT_CREATE_FILE);
			}
		}else{
			// Only this branch switches the bean to DIRECTORYTYPE.
			tb.setHasTransferredSize(1l);
			tb.setTotalSize(1l);
			tb.setFileType(FileType.DIRECTORYTYPE);
			tb.setTransferStatus(TransferStatus.COMPLETED);
			tb.setDescription(TransferString.COMPLETED);
		}
	}
	/**
	 * 下载文件夹
	 * @param serverName config server name
	 * @param remoteFolderPath remote absolute folder path
	 * @param localPath local absolute parent catalog
	 * @throws Exception error 
	 */
	private void downloadFolder(String serverName,String remoteFolderPath,String localPath) throws Exception{
		// The last path segment is both the name that gets validated and the name of the local
		// subfolder.
		String fileName=FilePathParser.getRemoteFileName(remoteFolderPath);
		if(!FilePathParser.isFileNameValid(fileName)){
			//create a error transfer bean item  
			TransferBean tb=FilePathParser.getDownloadTransferBean(serverName,FileType.FILETYPE,remoteFolderPath, localPath,false);
			 // An invalid folder name is reported and its bean marked unsupported; none of its
			 // children are visited.
			 this.addFileValidErrorMessage(remoteFolderPath);
			 tb.setDirectTransfer(this.isDirectTransfer);
			 tb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
			 tb.setDescription(TransferString.TASK_UNSUPPORT);
			 tb.setFileType(FileType.DIRECTORYTYPE);
			return;
		}
		TransferBean tb=FilePathParser.getDownloadTransferBean(serverName,FileType.FILETYPE,remoteFolderPath, localPath,false);
		tb.setDirectTransfer(this.isDirectTransfer);
		//current local folder is deepth
		String localFolder=FilePathParser.concatLocalPath(localPath, fileName);
		// The local folder is made before any child is visited, so nested downloads are pointed at
		// an existing directory.
		TransferHelp.mkLocalDirIfNotExist(localFolder);
		// Listing uses the shared client. For a remote folder /data/docs that holds sub and a.txt,
		// sub is downloaded recursively into the local docs folder and a.txt is queued there, in
		// listing order.
		ServerFile[] remoteFileList=TransferHelp.getRemoteFileListWithClient(ftpClient,remoteFolderPath);
		// Children are handled depth first in listing order. Entries that are neither folders nor
		// files are skipped; a listing that gives none (null) leaves the folder empty.
		for(ServerFile file:remoteFileList==null?new ServerFile[0]:remoteFileList){
			if(file.isDirectory()){
				this.downloadFolder(serverName, FilePathParser.concatRemotePath(remoteFolderPath, file.getFileName()), 
						FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(localFolder));
			}else	if(file.isFile()){
				this.downloadFile(serverName,file, FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(localFolder));
			}
		}
		// Folder completion is set once every child has been submitted, not when the child
		// transfers finish, since file transfers are handed off to ThreadManager or the chooser.
		completeLocalFolder(tb, localFolder);
	}


	/**
	 * The choice step is wrapped for chooserExecutor, a static single-thread executor shared by
	 * every instance, so dialogs from all batches appear one at a time in submission order.
	 */
	private Runnable getRunnableOptionDownloadTask(final TransferBean tb){
		return new Runnable(){
			public void run(){
				optionDownloadTask(tb);
			}
		};
	}
	/**
	 * The upload counterpart of the wrapper above, also run on the shared chooser thread.
	 */
	private Runnable getRunnableOptionUploadTask(final TransferBean tb){
		return new Runnable(){
			public void run(){
				optionUploadTask(tb);
			}
		};
	}
	/**
	 * 本地文件已存在时选择重命名、续传、覆盖或取消，然后提交下载任务
	 */
	private void optionDownloadTask(TransferBean tb){
			//now task first push to task cache and then wait to choose for action for exist
			TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
			//对任务tb 进行处理
			try{
				// The cache put above makes sure the bean is present under its key before the user
				// decides.
				String localFileLocation=tb.getLocalFilePath();
				//当本地存在此文件时才会出现选择的交互
				if(TransferHelp.isLocalFileExist(localFileLocation)){
					// The command label lets a cancelled rename prompt return to the choice
					// dialog; otherwise the loop body runs only once.
					boolean isCommand=true;
					command:
					while(isCommand){
						isCommand=false;
						// An earlier all choice answers without a dialog. With RESUMEALL, progress
						// starts at the current local length, so a 4096-byte partial copy of a
						// 10000-byte remote file resumes from byte 4096.
						if(doTypeAll==RESUMEALL){
							long localFileLength=TransferHelp.getLocalFileSize(localFileLocation);
					    	tb.setHasTransferredSize(localFileLength);
					    	tb.setFixStartTransferStatus(TransferStatus.RESUME);
							tb.setTransferStatus(TransferStatus.RESUME);
							tb.setDescription(TransferString.WAITING);
						}else if(doTypeAll==COVERALL){
							tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
							tb.setTransferStatus(TransferStatus.RETRANSFER);
							tb.setDescription(TransferString.WAITING);
						}else if(doTypeAll==CANCELALL){
							removeTask(tb);
						}else{
					    // The default option is rename. Closing the dialog returns null and is
					    // handled like cancel.
					    String [] options = new String[]{RENAME,RESUME,DOWNLOADCOVER, CANCEL, 
					    		ALL_RESUME, ALL_DOWNLOAD_COVER, ALL_CANCEL};
					      String retStr=(String)JOptionPane.showInputDialog(null, AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_LOCALFILE")+" "+localFileLocation+" "+AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FILEEXIST"),AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_LOCALFILEEXIST"), 
					    		JOptionPane.INFORMATION_MESSAGE, null, options, options[0]); 
					      if(retStr==null){
					    	  removeTask(tb);
					      }else if(retStr.equals(RENAME)){
								String oldFilePath=localFileLocation;
								String oldParentPath=FilePathParser.getParentPath(localFileLocation);
								String oldFileName=FilePathParser.getLocalFileName(localFileLocation);
								// The suggested name adds a new_ prefix to the current name. Each
								// clash adds another prefix and lists the path already tried, so
								// a.txt is offered as new_a.txt, then new_new_a.txt.
								String	result="new_"+oldFileName;
								String newlocalFileLocation;
								//重命名后仍然存在同名则重新输入
								while(true){
								   result=JOptionPane.showInputDialog(null, AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_LOCALFILEEXIST")+" : \n> "+ 
								    		  oldFilePath+
								    		  " \n  "+AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_INPUTNEWWORD"), 
								    		  result);
								  //用户取消时回到选择对话框
								  if(result==null){
									  // Cancelling the rename prompt restarts the outer loop,
									  // which checks doTypeAll again and shows the choice dialog
									  // again.
									  isCommand=true;
									  continue command;
								  }
								  //结果为空时重新输入
								  if("".equals(result.trim())){
									  // Blank input asks again, with that blank text as the
									  // suggestion.
									  continue;
								  }
								  newlocalFileLocation=FilePathParser.concatLocalPath(oldParentPath, result);
								  if(!TransferHelp.isLocalFileExist(newlocalFileLocation)){
									  break;
								  }
							       oldFilePath+="\n> "+newlocalFileLocation;
								 result="new_"+result;
						   	  }
									AppletProviderFasade.out( localFileLocation+" change to "+newlocalFileLocation);
									// The old bean is retired and a new one, keyed on the renamed
									// local path, is cached and submitted. The return skips the
									// shared submission below, which would otherwise queue the
									// retired key.
									tb.setTransferStatus(TransferStatus.COMPLETED);
									 TransferTaskCache.removeTransferBean(tb.getTaskKey());
									TransferBean  newtb=FilePathParser.getCustomDownloadTransferBean(tb.getServerName(),tb.getFileType(), tb.getRemoteFilePath(),
											newlocalFileLocation);
									TransferTaskCache.putTransferBean(newtb.getTaskKey(), newtb);
									String taskCode=newtb.getTaskKey();
									AppletProviderFasade.out("rename new taskCode"+taskCode);
									ThreadManager.submitTransferTask(taskCode);
							return;
					      }else if(retStr.equals(RESUME)){
								// Resume starts progress at the existing local length; overwrite
								// leaves progress as the preparation step set it.
								long localFileLength=TransferHelp.getLocalFileSize(localFileLocation);
						    	tb.setHasTransferredSize(localFileLength);
						    	tb.setFixStartTransferStatus(TransferStatus.RESUME);
								tb.setTransferStatus(TransferStatus.RESUME);
								tb.setDescription(TransferString.WAITING);
					      }else if(retStr.equals(DOWNLOADCOVER)){
								tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
								tb.setTransferStatus(TransferStatus.RETRANSFER);
								tb.setDescription(TransferString.WAITING);
					      }else if(retStr.equals(CANCEL)){
					    	  removeTask(tb);
					    	  AppletProviderFasade.out("cancel");
					      }else if(retStr.equals(ALL_RESUME)){
					    	  // An all option is stored in doTypeAll, so later clashing files of
					    	  // this instance are answered without asking.
					    	  doTypeAll=RESUMEALL;
								long localFileLength=TransferHelp.getLocalFileSize(localFileLocation);
						    	tb.setHasTransferredSize(localFileLength);
						    	tb.setFixStartTransferStatus(TransferStatus.RESUME);
								tb.setTransferStatus(TransferStatus.RESUME);
								tb.setDescription(TransferString.WAITING);
					      }else if(retStr.equals(ALL_DOWNLOAD_COVER)){
					    	  doTypeAll=COVERALL;
								tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
								tb.setTransferStatus(TransferStatus.RETRANSFER);
								tb.setDescription(TransferString.WAITING);
					      }else{
					    	  // Any other result, in practice the all-cancel label, cancels this
					    	  // file and every later clashing file.
					    	  doTypeAll=CANCELALL;
					    	  removeTask(tb);
					    	  AppletProviderFasade.out("isCancelAll");
					      }
				      }
					}
				}
				// Every outcome except rename ends here and submits the bean's key to
				// ThreadManager.
				String taskCode=tb.getTaskKey();
				AppletProviderFasade.out("taskCode"+taskCode);
				ThreadManager.submitTransferTask(taskCode);
			}catch(Exception e){
				// A failure marks the bean FAILED and adds an error entry that names the
				// destination root, not the full local file path.
				tb.setTransferStatus(TransferStatus.FAILED);
				tb.setDescription(e.getMessage());
				if(taskErrorMessageList==null){
					taskErrorMessageList=new ArrayList<String>();
				}
				taskErrorMessageList.add(new StringBuilder("\n").
					append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_DOWNLOAD")).
					append("\n       ").
					append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FROM")).
					append("\n     ").
					append(tb.getRemoteFilePath()).
					append("\n        ").
					append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_TO")).
					append("\n        ").
					append(localPath).
					append("\n").
					append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FILEFAILED")).
					append(e.getMessage()).toString());
			}
	}
	
	/**
	 * Marks the bean completed and drops it from the cache; every cancel outcome in both choice
	 * methods goes through here.
	 */
	private void removeTask(TransferBean tb) {
		tb.setTransferStatus(TransferStatus.COMPLETED);
		tb.setDescription(TransferString.COMPLETED);
		TransferTaskCache.removeTransferBean(tb.getTaskKey());
		
	}
	
	/**
	 * Runs the upload choice step directly on the calling thread for each bean in currentTaskList,
	 * in list order.
	 */
	private void executeUploadTask(){
		for(TransferBean tb:currentTaskList){
			optionUploadTask(tb);
		}
	}
	/**
	 * 远程文件已存在时选择重命名、续传、覆盖或取消，然后提交上传任务
	 */
	private void optionUploadTask(TransferBean tb) {
			//now task first push to task cache and then wait to choose for action for exist
			TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
			try{
				// Unlike downloads, the clash is not checked again here; the dialog is shown
				// whenever no all choice is set.
				String remoteFileLocation=tb.getRemoteFilePath();
					boolean isCommand=true;
					command:
					while(isCommand){
						isCommand=false;
						// Resume leaves progress untouched; uploadFile already zeroed it when it
						// found the remote file and sent the task here.
						if(doTypeAll==RESUMEALL){
					    	tb.setFixStartTransferStatus(TransferStatus.RESUME);
							tb.setTransferStatus(TransferStatus.RESUME);
							tb.setDescription(TransferString.WAITING);
						}else if(doTypeAll==COVERALL){
							tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
							tb.setTransferStatus(TransferStatus.RETRANSFER);
							tb.setDescription(TransferString.WAITING);
						}else if(doTypeAll==CANCELALL){
							removeTask(tb);
						}else{
	                     //支持多文件的处理
					    String [] options = new String[]{RENAME,RESUME,UPLOADCOVER, CANCEL, 
					    		ALL_RESUME, ALL_UPLOAD_COVER, ALL_CANCEL};
				      // The same seven choices as for downloads, with overwrite meaning the remote
				      // copy; closing the dialog counts as cancel.
				      String retStr=(String)JOptionPane.showInputDialog(null, AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_REMOTEFILE")+" "+remoteFileLocation+" "+AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FILEEXIST"),AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_REMOTEFILEEXIST"), 
				    		  JOptionPane.INFORMATION_MESSAGE, null, options, options[0]); 
				      if(retStr==null){
				    	  AppletProviderFasade.out("no");
				    	  removeTask(tb);
					  }else if(retStr.equals(RENAME)){
							String oldFilePath=remoteFileLocation;
							String oldParentPath=FilePathParser.getParentPath(remoteFileLocation);
							String oldFileName=FilePathParser.getRemoteFileName(remoteFileLocation);
							String	result="new_"+oldFileName;
							String newRemoteFileLocation;
								//重命名后仍然存在同名则重新输入
								while(true){
								   result=JOptionPane.showInputDialog(null, AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_REMOTEFILEEXIST")+" : \n> "+ 
								    		  oldFilePath+
								    		  " \n  "+AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_INPUTNEWWORD"), 
								    		  result);
								  // 如果用户取消则回到选择对话框
								  if(result==null){
									  isCommand=true;
									  continue command;
								  }
								  // 如果结果是空则重新输入
								  if("".equals(result.trim())){
									  continue;
								  }
								  // Clashes for the new name are checked through the server name,
								  // not the shared client. This code runs on the chooser thread,
								  // possibly after run has released that client.
								  newRemoteFileLocation=FilePathParser.concatRemotePath(oldParentPath, result);
								  if(!TransferHelp.isRemoteFileExist(tb.getServerName(),newRemoteFileLocation)){
									  break;
								  }
							       oldFilePath+="\n> "+newRemoteFileLocation;
								 result="new_"+result;
							}	
									AppletProviderFasade.err( remoteFileLocation+" change to "+newRemoteFileLocation);
									tb.setTransferStatus(TransferStatus.COMPLETED);
									TransferTaskCache.removeTransferBean(tb.getTaskKey());
									// The replacement bean keeps the server, type and local path
									// but targets the new remote path; it is cached and submitted
									// under its own key.
									TransferBean  newtb=FilePathParser.getCustomUploadTransferBean(tb.getServerName(),tb.getFileType(), tb.getLocalFilePath(),
											newRemoteFileLocation);
									newtb.setDirectTransfer(this.isDirectTransfer);
									TransferTaskCache.putTransferBean(newtb.getTaskKey(), newtb);
									String taskCode=newtb.getTaskKey();
									AppletProviderFasade.out("new rename taskCode"+taskCode);
									ThreadManager.submitTransferTask(taskCode);

							return;					
					  }else if(retStr.equals(RESUME)){
								tb.setFixStartTransferStatus(TransferStatus.RESUME);
								tb.setTransferStatus(TransferStatus.RESUME);
								tb.setDescription(TransferString.WAITING);
					  }else if(retStr.equals(UPLOADCOVER)){
								tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
								tb.setTransferStatus(TransferStatus.RETRANSFER);
								tb.setDescription(TransferString.WAITING);
					  }else if(retStr.equals(CANCEL)){
				    	      removeTask(tb);
					  }else if(retStr.equals(ALL_RESUME)){
						  doTypeAll=RESUMEALL;
								tb.setFixStartTransferStatus(TransferStatus.RESUME);
								tb.setTransferStatus(TransferStatus.RESUME);
								tb.setDescription(TransferString.WAITING);
					  }else if(retStr.equals(ALL_UPLOAD_COVER)){
						  doTypeAll=COVERALL;
								tb.setFixStartTransferStatus(TransferStatus.RETRANSFER);
								tb.setTransferStatus(TransferStatus.RETRANSFER);
								tb.setDescription(TransferString.WAITING);
					  }else{
						  // Any other result, which covers the all-cancel label, cancels this file
						  // and every later clashing file.
						  doTypeAll=CANCELALL;
				    	      removeTask(tb);
					  }
				     }
					}
			
		// Every outcome except rename reaches this submission.
		String taskCode=tb.getTaskKey();
		AppletProviderFasade.out("taskCode"+taskCode);
		ThreadManager.submitTransferTask(taskCode);
		
		}catch(Exception e){
			// The error entry names the remote root folder, not the full remote file path.
			tb.setTransferStatus(TransferStatus.FAILED);
			tb.setDescription(e.getMessage());
			if(taskErrorMessageList==null){
				taskErrorMessageList=new ArrayList<String>();
			}
			taskErrorMessageList.add(new StringBuilder("\n").
				append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_UPLOAD")).
				append("\n       ").
				append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FROM")).
				append("\n     ").
				append(tb.getLocalFilePath()).
				append("\n        ").
				append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_TO")).
				append("\n        ").
				append(remotePath).
				append(" \n").
				append(AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FILEFAILED")).
				append(e.getMessage()).toString());
		}
	}
	private void runDownload() throws Exception {
		   // History is written for every selected path before any task is built, and the notices
		   // follow only after the whole batch is submitted.
		   this.download();
		   this.showDownloadMessage();
	}
	private void runUpload() throws Exception {
		   // Same two-step order as for downloads: build and submit every task, then show the
		   // collected notices.
		   this.upload();
		   this.showUploadMessage();
	}
	/**
	 * Each path that was already transferring gets its own confirm dialog, and answering No skips
	 * the rest of that list. Error entries follow the same pattern and are shown even when
	 * showWarnning is false.
	 */
	private void showDownloadMessage() {
		if(this.showWarnning){
		  if(this.taskMessageList!=null){
			   for(String remoteFilePath:taskMessageList){
			   int result=0;
			   result=ShowInfo.showConfirm(showComponent, ("\n")
						+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_DOWNLOAD")
						+ "\n       "
					+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FROM")
						+ "\n     "
						+ remoteFilePath
						+ "\n        "
						+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_TO")
						+ "\n        "
						+ localPath
						+ "\n" 
					+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_HASEXIST")
						+ " " + "\n"
						+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_CONTINUE"));
			   if(result==JOptionPane.NO_OPTION){
				  break;   
			   } 
		     }
		    }
		  }
		  if(this.taskErrorMessageList!=null){
			  for(String msg:taskErrorMessageList){
			    int result=0;
				result=ShowInfo.showConfirm(showComponent,msg+AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_CONTINUE"));
				if(result==JOptionPane.NO_OPTION){
				 break;   
			    }	
			  }
		    }
	}
	/**
	 * Same sequence as the download notices, naming each local file and the remote root.
	 */
	private void showUploadMessage() {
		 if(this.showWarnning){
		  if(this.taskMessageList!=null){
				for(String localFile:taskMessageList){
					int result=0;
					result=ShowInfo.showConfirm(showComponent, ("\n") 
							+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_UPLOAD")
							+ "\n       "+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_FROM")
							+ "\n" 
							+ "     "
							+ localFile
							+ "\n        "
							+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_TO")
							+ "\n        "
							+ remotePath
							+ "\n"
							+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_HASEXIST")
							+ " " + "\n"
							+ AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_CONTINUE"));
					if(result==JOptionPane.NO_OPTION){
						break;   
					} 
				}
			}
		 }
			if(this.taskErrorMessageList!=null){
				for(String msg:taskErrorMessageList){
					int result=0;
					result=ShowInfo.showConfirm(showComponent,
							msg+AppletProviderFasade.getLanguageValue("SUBMITTRANSFERTASKRUNNABLE_TEXT_CONTINUE"));
					if(result==JOptionPane.NO_OPTION){
						break;   
					}	
				}
			}
	}
	private void initUploadRecordHistory() throws Exception{
		if (localFileList  == null || localFileList.size() == 0) {
			AppletProviderFasade.err("upload function input localFileList is null or no elements");
			throw new FtpException(new Exception("illegal input error"),FtpErrorCode.ILLEGAL_INPUT_ERROR);
		} 
		for(String mLocalFile:localFileList){
			// Separators are normalized before the absolute path is taken. The key is built from
			// that path and the remote root just as uploadFile builds it for a top-level file, so
			// the history and cache entries share a key.
			String localFile = FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(mLocalFile);
			File currentfile=new File(localFile);
			String localAbsoluteFilePath=currentfile.getAbsolutePath();
			String taskCode=FilePathParser.packetUploadTaskKey(serverName, localAbsoluteFilePath, remotePath);
			//add history record
			AppletProviderFasade.addHistoryRecord(taskCode,StringUtil.getDateText());
		}
	}
	/**
	 * 启动上传任务
	 * @throws Exception
	 */
	private void startUploadTasks() throws Exception{
		// The same input check as in initUploadRecordHistory, so this method also rejects a null
		// or empty selection by itself.
		if (localFileList  == null || localFileList.size() == 0) {
			AppletProviderFasade.err("upload function input localFileList is null or no elements");
			throw new FtpException(new Exception("illegal input error"),FtpErrorCode.ILLEGAL_INPUT_ERROR);
		} 
		for(String mLocalFile:localFileList){
			//change separator mode
			String localFile = FilePathParser.replaceWindowsFileSeparator2NormalFileSeparator(mLocalFile);
			File currentfile=new File(localFile);
			// Folders are walked recursively and timed for the log; any other path is handed to
			// uploadFile.
			if(currentfile.isDirectory()){
				   long sTime=System.currentTimeMillis();
			   uploadFolder(serverName, currentfile,remotePath);
			   long eTime=System.currentTimeMillis();
			   AppletProviderFasade.out("taskExecutor.submit finish "+eTime+" duration:"+(eTime-sTime));
			}else{
		    	uploadFile(serverName, currentfile,remotePath);
			  }
		}
	}
	/**
	 * 上传文件和文件夹,过程分为两步，上传信息准备，启动上传任务
	 * @throws Exception if all sys errors
	 */
	private void upload() throws Exception{
		// History is written for every selected path before any task is built.
		AppletProviderFasade.out("start upload transfer task submit "+this.getClass());
		//1.准备历史
		initUploadRecordHistory();
		//2.启动上传任务
		startUploadTasks();
	}
	
	/**
	 * 添加文件名没有通过验证信息
	 * @param filePath unpassed file path
	 */
	private void addFileValidErrorMessage(String filePath){
		// The list is created on first use and is shared with failures from the choice steps.
		if(taskErrorMessageList==null){
			taskErrorMessageList=new ArrayList<String>(); 
		}
		taskErrorMessageList.add(AppletProviderFasade.getLanguageValue("VSFTPSERVERIMPI_TEXT_FILEPATHUNSUPPORT")+"\n"+filePath+"\n"+AppletProviderFasade.getLanguageValue("VSFTPSERVERIMPI_TEXT_CONTINUE"));
	}
	/**
	 * upload file to remote filesystem,and can choose if user select force upload or not
	 * @param serverName config server name
	 * @param localFile local file 
	 * @param remotePath remote file system parent path
	 * @throws Exception 
	 */
	private void uploadFile(String serverName,File localFile,String remotePath) throws Exception{
		TransferBean tb =null;
		String localAbsoluteFilePath=localFile.getAbsolutePath();
		// The key is built from the local absolute path and the remote root folder, matching the
		// history entry.
		String taskCode=FilePathParser.packetUploadTaskKey(serverName, localAbsoluteFilePath, remotePath);
		try{
		//task status adjust
		if(TransferTaskCache.isContainTransferBean(taskCode)){
			// An existing bean is reused. RESUME and COMPLETED both continue as RESUME, CANCELED
			// restarts as RETRANSFER and other states become RESUME. Progress and rate are zeroed,
			// and the total is left for the size step below.
			tb=TransferTaskCache.getTransferBean(taskCode);
			tb.setDirectTransfer(this.isDirectTransfer);
			switch(tb.getTransferStatus()){
			case TransferStatus.RESUME:
				tb.setDescription(TransferString.WAITING);
				tb.setHasTransferredSize(0l);
				tb.setRate(0);
				break;
			// A task that is still transferring is only noted for the notice and not submitted
			// again.
			case TransferStatus.TRANSFERRING:
				if(taskMessageList==null){
					taskMessageList=new ArrayList<String>();
				}
				taskMessageList.add(localAbsoluteFilePath);
				return;
			case TransferStatus.COMPLETED:
				tb.setTransferStatus(TransferStatus.RESUME);
				tb.setDescription(TransferString.WAITING);
				tb.setHasTransferredSize(0l);
				tb.setRate(0);
				break;
			case TransferStatus.CANCELED:
				tb.setTransferStatus(TransferStatus.RETRANSFER);
				tb.setDescription(TransferString.WAITING);
				tb.setHasTransferredSize(0l);
				tb.setRate(0);
				break;
			default:
				tb.setTransferStatus(TransferStatus.RESUME);
				tb.setDescription(TransferString.WAITING);
				tb.setHasTransferredSize(0l);
				tb.setRate(0);
				break;
			}
		}else{
			tb=FilePathParser.getUploadTransferBean(serverName,FileType.FILETYPE,
			 			localAbsoluteFilePath,remotePath,false);
		}
		//step 0 : add transferTb to transfertask cache
		  TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
		  //step 00: check if system and ftp server supported
		  if(!FilePathParser.isFilePathValid(tb.getRemoteFilePath())){
			// Validation checks the bean's remote path. On failure, the local path goes to the
			// error list and the local size is kept as the total for display.
			this.addFileValidErrorMessage(localAbsoluteFilePath);
			tb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
			tb.setDescription(TransferString.TASK_UNSUPPORT);
			tb.setTotalSize(localFile.length());
			return;
		   }
			// The remote target is the remote root joined with the local file name; exactly one
			// listing entry is taken to mean it already exists.
			String remoteAbsoluteFilePath=FilePathParser.concatRemotePath(remotePath, localFile.getName());
			ServerFile serverFile=null;
			ServerFile[] serverFiles=TransferHelp.getRemoteFileListWithClient(ftpClient, remoteAbsoluteFilePath);
			//当前远程已存在的文件信息
			if(serverFiles!=null && serverFiles.length==1){
			 serverFile=serverFiles[0];
			}
			//tb add file size init
			initUploadTransferBeanSize(tb,serverFile,localFile);
			//remote file exists: let the user choose what to do, otherwise upload right away
			if(serverFile!=null){
				// An existing remote file defers the choice to the chooser thread; otherwise the
				// task is queued right away.
				chooserExecutor.submit(this.getRunnableOptionUploadTask(tb));
			}else{
				//push into  upload thread pool and wait for run
				ThreadManager.submitTransferTask(taskCode);
			}
		}catch(Exception e){
			// A failure while preparing the task is recorded on the bean and not passed on, so the
			// rest of the batch continues.
			tb.setTransferStatus(TransferStatus.CONNECT_FAILED);
			tb.setDescription(TransferString.CONNECT_FAILED+"."+e.getMessage());
			tb.setHasTransferredSize(0l);
			tb.setRate(0);
			tb.setTotalSize(0l);
		}
	}


	/**
	 * 上传文件夹,递归提交子文件和子文件夹
	 */
	private void uploadFolder(String serverName,File localFolderFile,String remotePath) throws Exception{
		//step 0 : first init a transferTb
		TransferBean tb=FilePathParser.getUploadTransferBean(serverName,FileType.DIRECTORYTYPE,
				localFolderFile.getAbsolutePath(),remotePath,false);
		// The remote folder joins the given remote parent with the local folder's name, and
		// children are uploaded beneath it.
		String remoteFolder=FilePathParser.concatRemotePath(remotePath, localFolderFile.getName());
		 //step  00 : validate remote folder 
		  if(!FilePathParser.isFilePathValid(remoteFolder)){
			 // An invalid remote folder is reported and marked unsupported, and none of its
			 // contents are uploaded.
			 this.addFileValidErrorMessage(remoteFolder);
			 tb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
			  return;
		  } 
		 //step  1 : mk remote folder if not exist
		 if(!TransferHelp.isRemoteFolderWithClient(ftpClient, remoteFolder)){
			// A failed mkdir is only printed. The children are still submitted, and
			// completeRemoteFolder tries the mkdir again.
			boolean isSuc=TransferHelp.mkRemoteDirWithClient(ftpClient,remoteFolder);
			 if(!isSuc){
			   System.err.println("TransferHelp.mkRemoteDir error");
			  }
		 }
		 //step  2: submit child folders and files (none where the folder cannot be read)
		 File[] children=localFolderFile.listFiles();
		 // A null listing, as from an unreadable folder, is treated as empty; every child that is
		 // not a directory goes to uploadFile.
		 for(File file:children==null?new File[0]:children){
			if(file.isDirectory()){
				long sTime=System.currentTimeMillis();
				this.uploadFolder(serverName, file,remoteFolder);
				long eTime=System.currentTimeMillis();
				System.out.println("taskExecutor.submit finish "+file.getAbsolutePath()+" "+eTime+" duration:"+(eTime-sTime));
			}else{
				this.uploadFile(serverName,file,remoteFolder);
			}
		} 
		 
		 //step 3: complete tb of folder and show
	       completeRemoteFolder(tb,remoteFolder);
	}
	/**
	 * Validates the bean's remote path again and makes the folder once more if it is still
	 * missing. Success, or a folder that already exists, records progress of one out of one as
	 * completed.
	 */
	private void completeRemoteFolder(TransferBean tb, String remoteFolder) throws FtpClientPoolException,SccFtpClientException {
		//Step 0: validate file name and remote path
		  if(!FilePathParser.isFilePathValid(tb.getRemoteFilePath())){
			  this.addFileValidErrorMessage(tb.getLocalFilePath());
			  tb.setTransferStatus(TransferStatus.TASK_UNSUPPORT);
			  tb.setDescription(TransferString.TASK_UNSUPPORT);
			  return;
		   } 
		if(!TransferHelp.isRemoteFolderWithClient(ftpClient, remoteFolder)){
			boolean isSuc=TransferHelp.mkRemoteDirWithClient(ftpClient,remoteFolder);
			if(isSuc){
				tb.setHasTransferredSize(1l);
				tb.setTotalSize(1l);
				tb.setTransferStatus(TransferStatus.COMPLETED);
				tb.setDescription(TransferString.COMPLETED);
			}else{
				tb.setTransferStatus(TransferStatus.FAILED);
				tb.setDescription(TransferString.CANNOT_CREATE_FILE);
			}
		}else{
			tb.setHasTransferredSize(1l);
			tb.setTotalSize(1l);
			tb.setTransferStatus(TransferStatus.COMPLETED);
			tb.setDescription(TransferString.COMPLETED);
		}
	}
	/**
	 * Download sizes: progress is zeroed only when a local file is passed, which happens when the
	 * target already exists. The total is the listed remote size, for example 10000 for a
	 * 10000-byte remote file.
	 */
	private void initDownloandTransferBeanSize(TransferBean tb,ServerFile serverFile,File localFile) throws Exception {
		 if(localFile!=null){
			tb.setHasTransferredSize(0l);
		  }
		  if(serverFile!=null){
		    tb.setTotalSize(serverFile.getFileSize());
		  }
	}
	/**
	 * Upload sizes: progress is zeroed only when the remote file already exists, and the total is
	 * the local length, for example 2048 for a 2048-byte file. A null local file leaves the total
	 * unchanged.
	 */
	private void initUploadTransferBeanSize(TransferBean tb,ServerFile serverFile,File localFile) throws Exception {
		 if(serverFile!=null){
			tb.setHasTransferredSize(0l);
		  }
		  if(localFile!=null){
		    tb.setTotalSize(localFile.length());
		  }
	}
}
