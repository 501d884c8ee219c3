/*
 * Drives a Swing file-transfer window that runs either as an applet in a page or as a standalone
 * program through main. Start-up runs initParameters (language bundle and parameters),
 * initComponent (main panel, file chooser, optional extended layout) and initService (monitors and
 * local caches), then initTransfer, which opens a chooser or starts a direct transfer. Server
 * registration runs on a background thread in setAppletInitParameters, and each transfer thread
 * polls until the server's client pool reports ready. The static applet reference and the shared
 * AppletParameter store link page calls, chooser callbacks and worker threads, and destroyjs stops
 * the monitors, thread pool, task cache and client pools.
 */
package cn.net.dalnenex.applet.ftp.client;

import cn.net.dalnenex.applet.ftp.client.component.FrameRootPanel;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.MainPanel;
import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.SysTray;
import cn.net.dalnenex.applet.ftp.client.component.TipPanel;
import cn.net.dalnenex.applet.ftp.client.component.file.InfoPanel;
import cn.net.dalnenex.applet.ftp.client.js.JsOperate;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.ftp.client.security.DesDecrypt;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import cn.net.dalnenex.applet.trans.client.beans.LifeStatus;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferHelp;
import cn.net.dalnenex.applet.trans.client.impl.ftp.TransferToolReflectInvoke;
import cn.net.dalnenex.applet.trans.client.impl.io.MapAccessFile;
import cn.net.dalnenex.applet.trans.client.impl.run.ClientConnectionMonitor;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.FixTransferScheduleExecutor;
import cn.net.dalnenex.applet.trans.client.impl.run.ThreadManager;
import cn.net.dalnenex.applet.trans.client.impl.run.checkTransferScheduleExecutor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class FtpClientApplet extends JApplet implements AppletInvokeInterface{


    private static final int TRANSFER_TIME_OUT = 30;

    /**
     * Longest watch time for the connection monitor in milliseconds (60 * 1000 = 60000, one
     * minute), applied in initComponent.
     */
    private static final int CONNECTION_MONITOR_WATCH_MILLIS = 60 * 1000;

    /**
     * Limit in seconds for the reflective terminateAllPools call in destroyjs; a failure or
     * timeout is only logged, so teardown still completes.
     */
    private static final int WAIT_DESTROY_CLIENT_POOL_SECONDS = 5;

    /**
     * Becomes true at the end of initComponent, once the components and listeners exist.
     */
    public static boolean canTestConnect = false;

    /**
     * Loaded from the global isShowbrowser property in initParameters; it shows or hides the
     * Browser button, picks its label and decides whether caught exceptions print stack traces.
     */
    public static boolean debug = false;

    /**
     * Set by the constructor and again by init, so it holds whichever instance was set up last;
     * static callers and the anonymous classes below reach the applet through it.
     */
    private static FtpClientApplet applet;

    private static final long serialVersionUID = -5302368840375183832L;

    private JButton fileBrowser;

    private JFileChooser fileChooser;

    private FrameRootPanel root;

    /**
     * Copied from the enableextend parameter; it chooses between the FrameRootPanel layout and the
     * plain two-part layout.
     */
    private boolean ifExtend;

    /**
     * True only when started through main: page parameters are then not read, the applet is placed
     * into the frame, and directTransfer skips its confirmation dialog.
     */
    public boolean isAppRun = false;

    /**
     * Text bundle for dialogs and titles, loaded first with the default language and reloaded if a
     * language parameter is present.
     */
    public BasicPropertiesWork languageBasicPropertiesWork = BasicPropertiesWork.getBasicPropertiesWorkInstance();

    /**
     * Holds the text "upload" or "download", not a boolean, and is updated whenever a chooser is
     * prepared for either mode.
     */
    private String isUpload = "upload";

    private MainPanel mainPanel;

    /**
     * Folder ssclogs under the user's home directory, which holds the visited-directory cache and
     * the per-user history file.
     */
    public final static String DEFAULT_LOG_DIR_PATH = new StringBuilder().append(System.getProperty("user.home")).append(File.separator).append("ssclogs").toString();

    /**
     * Cache of visited directories, opened on the file named visited inside DEFAULT_LOG_DIR_PATH
     * by initService.
     */
    private MapAccessFile visitedDirecotryFile = new MapAccessFile();

    /**
     * History cache, opened in initService on a file named after the portaluser parameter.
     */
    private HistoryRecord historyRecordFile = new HistoryRecord();



    /**
     * Registering the instance here lets main pass FtpClientApplet.applet to initComponent and
     * have it refer to this same object.
     */
    public FtpClientApplet(){
        FtpClientApplet.applet = this;
    }

    /**
     * Standalone entry point; each argument is a name=value pair. "module=job" selects a direct
     * transfer and is not stored, "port=21" is stored through setParameter, and "a=b=c" splits
     * into three parts and is skipped.
     */
    public static void main(String[] args) throws Exception{
        FtpClientApplet applet = new FtpClientApplet();
        applet.isAppRun = true;
        JFrame frame = new JFrame();
        
        try{
            // The Windows look and feel is tried only when the OS name contains WINDOWS; if
            // setting it fails the error is printed and the default look stays.
            if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1){
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
        } catch (Exception e){
            System.out.println("set WindowsLookAndFeel exception!");
            e.printStackTrace();
        }
        
        AppletProviderFasade.registerApplet(applet);
        // Stored parameters are cleared before the arguments are added, so only values from this
        // command line are seen.
        AppletParameter.clearAppletParameters();

        boolean isJob = false;

        for (String arg : args){
            String[] nameValue = arg.split("=");
            if (nameValue.length != 2){
                continue;
            }

            if ("module".equals(nameValue[0]) && "job".equals(nameValue[1]))
                isJob = true;
            else
                applet.setParameter(nameValue[0], nameValue[1]);
        }

        // This order matters: initComponent creates mainPanel, which initService then starts, and
        // both read parameters set by initParameters.
        applet.initParameters();
        applet.initComponent(FtpClientApplet.applet);
        applet.initService();


        // Sets TransferControl's maximum transfer speed to 10 before any transfer is started.
        TransferControl.setTransferMaxSpeedKB(10);

        // Job mode goes straight to a direct transfer; otherwise initTransfer decides from the
        // global property whether a chooser opens at all.
        if (isJob)
            applet.initDirectTranfser();
        else
            applet.initTransfer();

        applet.startWindowFrame(frame);
        frame.setVisible(true);
        ExecuteInvoke.startExecuteMonitor(frame);
        
        // polls the progress of a sample task until it reports 100 percent
        new Thread("progress thread") {
            @Override
            public void run() {
                // Polls every two seconds and swallows every exception; the loop ends only when
                // getTaskPercentage returns "100", so "-1" and "transfer_file_failed" keep it
                // running.
                while(true) {
                    try {
                        String files = "/home/linux/users/rdtest/sampleuser/_eojfei000/Test.java";
                        String targetPath = "/home/linux/users/rdtest/sampleuser/_eojfei000";
                        String progress = applet.getTaskPercentage("蜂鸟LinuxHPC", "download", files, targetPath);
                        System.out.println("download progress: " + progress);
                        if ("100".equals(progress)) {
                            break;
                        }
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Sets up the frame at 600 by 600 with icon, localized title and tip panel. When a system tray
     * exists, the frame starts hidden and HIDE_ON_CLOSE keeps the process alive in the tray after
     * closing; otherwise the frame is shown.
     */
    public void startWindowFrame(JFrame frame){
        frame.setSize(600, 600);
        frame.setIconImage(((ImageIcon)ImageIconFactory.getUploadImageIcon()).getImage());
        frame.setTitle(languageBasicPropertiesWork.getPropertyValue("EXECUTEINVOKE_ADDSYSTRAY_TOOLTIP"));
        frame.setLocationRelativeTo(null);

        TipPanel.addTipPanel(frame);

        // Only the standalone path puts the applet inside this frame; init builds its own
        // components into the frame it passes to initComponent.
        if (isAppRun) frame.getContentPane().add(applet);
        if (SystemTray.isSupported()){
            frame.setVisible(false);
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            SysTray.addSysTray(frame);
        } else{
            frame.setVisible(true);
        }

    }

    public void clearParameters(){
        AppletParameter.clearAppletParameters();
    }

    /**
     * Teardown of an applet is delegated to destroyjs so the page script and the applet lifecycle
     * share one path.
     */
    @Override
    public void destroy(){
    	this.destroyjs();
    }
    
    /**
     * Stops the background work in a privileged block in a fixed order: the connection monitor
     * first, then both schedule executors, the thread pool and the task cache, then the UI and
     * parameters, and last the client pools under a time limit. mainPanel comes from
     * initComponent, so that method must already have run.
     */
    public void destroyjs(){
        AccessController.doPrivileged(new PrivilegedAction<Boolean>(){
            public Boolean run(){
            	ClientConnectionMonitor.shutMoinitorDown();
                checkTransferScheduleExecutor.terminateCheckTransferMonitor();
                FixTransferScheduleExecutor.terminateFixTransferMonitor();
                ThreadManager.terminateThreadPool();
                TransferTaskCache.removeAllTaskCache();
                mainPanel.destroy();
                applet.removeAll();
                applet.clearParameters();
                
                TransferToolReflectInvoke rc = new TransferToolReflectInvoke();
                try{
                    // terminateAllPools is invoked by reflection with a
                    // WAIT_DESTROY_CLIENT_POOL_SECONDS (5) second limit, so a pool that will not
                    // close cannot hold up teardown beyond that.
                    rc.invokeNormalSetTimeOut(FtpClientApplet.WAIT_DESTROY_CLIENT_POOL_SECONDS, null, ClientPoolsManager.class, "terminateAllPools", null, null);
                } catch (Exception e){
                    AppletProviderFasade.err(new StringBuilder().append("rc invoke terminateAllPools failed or timeout.").append(e.getMessage()).toString());
                }
                AppletProviderFasade.err("destroyjs done");
                return true;
            }
        });
    }

    /**
     * Returns at once; a new thread waits for the pool of the servername parameter, asks for
     * confirmation, drops files whose tasks are transferring or completed, and uploads the rest.
     * localFilePath lists files separated by "|". Only type "upload", in any case, starts a
     * transfer.
     */
    public void directTransfer(String type, String localFilePath, String remoteFilePath){

        AppletProviderFasade.out(new StringBuilder().append("directTransfer ").append(localFilePath).append(" ").append(remoteFilePath).toString());
        final String serverName = (String)AppletParameter.getParameter("servername");

        AccessController.doPrivileged(new PrivilegedAction<Boolean>(){

            // Shared with the worker thread below; set when the upload throws and read in its
            // finally block to choose each task's final life status.
            private boolean isError;

            public Boolean run(){

                Thread t = new Thread(){
                    @Override
                    public void run(){
                        // There is no upper bound on this wait; it checks every 500 ms, and an
                        // interrupt is printed and the loop goes on.
                        while (!ClientPoolsManager.isFtpClientPoolReady(serverName)){

                            try{
                                Thread.sleep(500);
                            } catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }

                        // files named by the page's script go only where the user agrees
                        FtpServerInfo server = ClientPoolsManager.getRegisteredServer(serverName);
                        // The prompt names the server as ip:port and lists each local file on its
                        // own line, because every "|" is replaced by a line break.
                        String ask = new StringBuilder().append(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_DIRECTTRANSFER_CONFIRM")).append(" ").append(server.getRemoteServerIp()).append(":").append(server.getRemoteServerPort()).append("\n").append(localFilePath.replace("|", "\n")).toString();
                        if (!isAppRun && ShowInfo.showConfirm(applet, ask) != JOptionPane.YES_OPTION) return;

                        // "|" is escaped because split takes a regular expression; "a.txt|b.txt"
                        // yields two files.
                        String[] fileArray = localFilePath.split("\\|");
                        LinkedList<String> localFileList = new LinkedList<String>();

                        for (String localfile : fileArray){

                            // The key joins server, local file and remote path; the finally block
                            // and getTaskPercentage build the same key to find the same cached
                            // task.
                            String taskKey = FilePathParser.packetUploadTaskKey(serverName, localfile, remoteFilePath);
                            TransferBean tb = TransferTaskCache.getTransferBean(taskKey);

                            if (tb != null){

                                AppletProviderFasade.out(String.valueOf(new StringBuilder("localfile status : ").append(tb.getLifeStatus()).toString()));
                                // A file already transferring or completed is left out of this
                                // batch; any other cached task is set back to START before it is
                                // queued.
                                if ((tb.getTransferStatus() == TransferStatus.TRANSFERRING) || (tb.getTransferStatus() == TransferStatus.COMPLETED)) continue;
                                tb.setLifeStatus(LifeStatus.START);
                            }
                            // Files with no cached task are queued too, since the cache entry
                            // appears only once a transfer registers it.
                            localFileList.add(localfile);
                        }

                        try{
                            if (type.equalsIgnoreCase("upload")){
                                // The remote target is created when it is not a folder, so the
                                // upload goes into an existing directory.
                                if (!TransferHelp.isRemoteFolder(serverName, remoteFilePath)){
                                	TransferHelp.mkRemoteDir(serverName, remoteFilePath);
                                }

                            	AppletProviderFasade.upload(serverName, localFileList, remoteFilePath);
                            } 
                        } catch (Exception e){
                        	if (debug) e.printStackTrace();
                            isError = true;
                        } finally{
                            // Only queued files whose task now exists in the cache get a status:
                            // ERROR if the upload threw, RUNNING otherwise.
                            for (String localfile : localFileList){

                                String taskKey = FilePathParser.packetUploadTaskKey(serverName, localfile, remoteFilePath);
                                TransferBean tb = TransferTaskCache.getTransferBean(taskKey);

                                if (tb != null){
                                    if (isError)
                                        tb.setLifeStatus(LifeStatus.ERROR);
                                    else tb.setLifeStatus(LifeStatus.RUNNING);
                                }
                            }
                        }
                    }
                };
                t.start();
                return true;
            }
        });
    }

    /**
     * Registration runs on its own thread so a page call returns at once; any error appears in an
     * error dialog on the applet. Callers that follow, such as directTransfer and startTransfer,
     * wait for pool readiness in their own threads rather than on this one.
     */
    public void finishSetParameter(){
        AppletProviderFasade.out("finishSetParameter called");
        AccessController.doPrivileged(new PrivilegedAction<String>(){
            public String run(){
                final Thread t = new Thread(){
                    @Override
                    public void run(){
                        try{
                            FtpClientApplet.getInitiatedApplet().setAppletInitParameters();
                        } catch (Exception e){
                        	if (debug) e.printStackTrace();

                            ShowInfo.showError(applet, new StringBuilder().append("set parameters meet error:").append(e.getMessage()).toString());
                        }
                    }
                };
                t.start();
                return null;
            }
        });

        return;
    }


    /**
     * Returns "-1" when the pool is not ready or no task exists, "transfer_file_failed" when any
     * task has life status ERROR or a transfer status in FAILD_STATUS_LIST, and otherwise the
     * whole percentage of bytes moved across the tasks.
     */
    public String getTaskPercentage(String serverName, String type, String files, String targetPath){

        String NOTREADY = "-1";

        if (!ClientPoolsManager.isFtpClientPoolReady(serverName)) return NOTREADY;

        long totalTransfered = 0;
        long totalSize = 0;

        // This local flag shadows the isUpload field and depends only on the type argument.
        final boolean isUpload = "upload".equalsIgnoreCase(type) ? true : false;

        // Uploads look up each "|"-separated file by its task key, and any one missing task makes
        // the whole answer "-1".
        if (isUpload){

            String[] fileArray = files.split("\\|");
            for (String file : fileArray){
                String taskKey = FilePathParser.packetUploadTaskKey(serverName, file, targetPath);
                TransferBean tb = TransferTaskCache.getTransferBean(taskKey);
                if (tb == null) return NOTREADY;
                if (tb.getLifeStatus() == LifeStatus.ERROR) return "transfer_file_failed";
                if (TransferStatus.FAILD_STATUS_LIST.indexOf(Integer.valueOf(tb.getTransferStatus())) != -1) return "transfer_file_failed";
                totalTransfered += tb.getHasTransferredSize();
                totalSize += tb.getTotalSize();
            }
        } else{

            // Downloads ignore files and targetPath and add up every task in the cache, whatever
            // its server or direction.
            Iterator<Map.Entry<String, TransferBean>> iterator = TransferTaskCache.getTransferBeanIterator();

            boolean hasTasks = iterator.hasNext();

            if (!hasTasks) return NOTREADY;

            while (iterator.hasNext()){
                Map.Entry<String, TransferBean> entry = iterator.next();
                TransferBean tb = entry.getValue();
                if (tb.getLifeStatus() == LifeStatus.ERROR) return "transfer_file_failed";
                if (TransferStatus.FAILD_STATUS_LIST.indexOf(Integer.valueOf(tb.getTransferStatus())) != -1) return "transfer_file_failed";
                totalTransfered += tb.getHasTransferredSize();
                totalSize += tb.getTotalSize();
            }
        }

        int percentage = 0;
        // Multiplying before dividing keeps precision in long arithmetic: 30 of 100 bytes plus 20
        // of 100 gives 50 * 100 / 200 = 25. A zero total gives "0".
        if (totalSize != 0) percentage = (int)((100 * totalTransfered) / totalSize);

        return String.valueOf(percentage);
    }

    /**
     * Registers the server in the background, then starts a direct transfer with the dlgtype,
     * files and home parameters; exceptions are only logged.
     */
    public void initDirectTranfser(){
        try{
            applet.finishSetParameter();
            applet.directTransfer((String)AppletParameter.getAppletParameter("dlgtype"), (String)AppletParameter.getAppletParameter("files"), (String)AppletParameter.getAppletParameter("home"));

        } catch (Exception e){
            AppletProviderFasade.err(e.getMessage());
        }

    }

    /**
     * Registers the server in the background, then starts the thread that opens the chooser once
     * the pool is ready.
     */
    public void initTranfserFileChooser(){
        applet.finishSetParameter();

        applet.startTransfer();

    }

    /**
     * Runs only when the global firstPopupFileChooser property is set. module "job", in any case,
     * takes the direct path, and any other value, or an exception while reading it, takes the
     * chooser path.
     */
    public void initTransfer(){
        boolean firstPopupFileChooser = PropertiesWork.getGlobalPropertyEntity().isFirstPopupFileChooser();

        if (firstPopupFileChooser){
            try{
                String module = getParameter("module");

                if ("job".equalsIgnoreCase(module))
                    initDirectTranfser();
                else initTranfserFileChooser();

            } catch (Exception e){
                initTranfserFileChooser();
            }
        } else{
            System.out.println("firstPopupFileChooser disable");
        }
    }

    /**
     * Page entry point: sets the look and feel, records and registers this instance, then, under
     * privilege, runs the same set-up as main but builds the components into a new JFrame that
     * startWindowFrame then prepares.
     */
    public void init(){    
        try {
            if (System.getProperty("os.name").toUpperCase().indexOf("WINDOWS") != -1){
              UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
          }
      } catch (Exception e) {
            System.out.println("set WindowsLookAndFeel exception!");
          e.printStackTrace();
      }
        applet = this;
        AppletProviderFasade.registerApplet(applet);
        AccessController.doPrivileged(new PrivilegedAction<Boolean>(){
            public Boolean run(){
                JFrame frame = new JFrame();
                initParameters();
                initComponent(frame);
                initService();
                initTransfer();
                applet.startWindowFrame(frame);

                return true;
            }
        });
    }

    /**
     * Builds the main panel, the shared file chooser and the Browser button. The enableextend
     * parameter must hold a Boolean, because a null value fails when unboxed.
     */
    public void initComponent(Container appletFrame){

        appletFrame.setName("File Transfer Window");
        appletFrame.setLayout(new BorderLayout());
        mainPanel = new MainPanel();
        fileChooser = new JFileChooser();
        fileChooser.setLocation(new Point(400, 400));
        fileChooser.setName("FtpTransferFileChooser");
        fileChooser.setVisible(true);
        fileBrowser = new JButton("Browser");
        ifExtend = (Boolean)AppletParameter.getParameter("enableextend");

        // The extended layout puts the main panel and button into a run panel and hands it, with
        // an InfoPanel, to FrameRootPanel; the plain layout puts them straight into the container.
        if (ifExtend){

            JPanel jPanel_Run = new JPanel();
            jPanel_Run.setLayout(new BorderLayout());
            jPanel_Run.add(mainPanel, BorderLayout.CENTER);
            jPanel_Run.add(fileBrowser, BorderLayout.SOUTH);

            root = new FrameRootPanel();
            JPanel jPanel_Info = new InfoPanel();
            root.setjPanel_Info(jPanel_Info);
            root.setjPanel_Run(jPanel_Run);
            root.initComponents();
            appletFrame.add(root.getFramePanel());

        } else{
            appletFrame.add(mainPanel, BorderLayout.CENTER);
            appletFrame.add(fileBrowser, BorderLayout.SOUTH);
        }

        if (debug){

            applet.fileBrowser.setVisible(true);
        } else{

            applet.fileBrowser.setVisible(false);
        }
        // The listener is attached before JsOperate receives the applet, so the button works by
        // the time script calls can reach it.
        applet.addEventListener();
        JsOperate.setApplet(applet);
        
        canTestConnect = true;

        ClientConnectionMonitor.setWatchMaxTime(CONNECTION_MONITOR_WATCH_MILLIS);

    }

    /**
     * The default language loads first so texts exist even if later steps fail. In applet mode the
     * page parameters are then read, and a language parameter is stored again and its bundle
     * loaded over the default. Any exception is printed to standard error and start-up goes on.
     */
    public void initParameters(){
        try{
            languageBasicPropertiesWork.setPropertiesName(PropertiesWork.getGlobalPropertyEntity().getDefaultLanguage());
            languageBasicPropertiesWork.init();

            if (!this.isAppRun) AppletParameter.initAppletParameters(this);

            debug = PropertiesWork.getGlobalPropertyEntity().isShowbrowser();

            String language = (String)AppletParameter.getAppletParameter("language");
            if (language != null){
                this.setParameter("language", language);
                languageBasicPropertiesWork.setPropertiesName(language);
                languageBasicPropertiesWork.init();
            }
        } catch (Exception e){
            System.err.println(e.getMessage());
        }
    }

    /**
     * Needs mainPanel from initComponent. Both caches live under DEFAULT_LOG_DIR_PATH; a
     * portaluser of "u1" gives the history file "u1resume.log", with no separator between name and
     * suffix.
     */
    public void initService(){

        ClientConnectionMonitor.startMoinitor();

        mainPanel.startMonitor();

        visitedDirecotryFile.initCache(new StringBuilder().append(FtpClientApplet.DEFAULT_LOG_DIR_PATH).append(File.separator).append("visited").toString());

        historyRecordFile.initCache(new StringBuilder().append(FtpClientApplet.DEFAULT_LOG_DIR_PATH).append(File.separator).append((String)AppletParameter.getParameter("portaluser")).append("resume.log").toString());
    }

    /**
     * Places this applet in a frame that exits the program when closed, runs init and start, then
     * shows that frame; init also prepares a separate frame of its own through startWindowFrame.
     */
    public void run(int width, int height){

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(this);
        frame.setSize(width, height);
        init();
        start();
        frame.setVisible(true);
    }

    /**
     * Sets the chooser to pick a single directory as the download target, clears the previous
     * selection and opens the save dialog.
     */
    public void showDownloadDialog(){
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);

        fileChooser.setDialogTitle(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_FILECHOOSER_SAVE"));

        fileChooser.setName("download");
        isUpload = "download";
        fileChooser.setSelectedFile(null);

        executeOpenFolderChooser();

    }

    /**
     * Sets the chooser to pick several files or directories for upload and opens the open dialog.
     */
    public void showUploadDialog(){

        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setDialogTitle(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_FILECHOOSER_UPLOAD"));
        fileChooser.setName("upload");
        isUpload = "upload";

        executeOpenFileChooser();
    }

    public void start(){
        AppletProviderFasade.out("start function is called");
    }

    /**
     * Returns false when no servername parameter is set. Otherwise it starts
     * StartTransferTaskThread and returns true at once, before the chooser has appeared.
     */
    public boolean startTransfer(){

        final String serverName = (String)AppletParameter.getParameter("servername");
        if (serverName == null) return false;
        AppletProviderFasade.out("init Tranfser File Chooser");

        AccessController.doPrivileged(new PrivilegedAction(){

            public Object run(){
                Runnable r = new StartTransferTaskThread(serverName);
                new Thread(r).start();
                return null;

            }
        });

        return true;
    }

    /**
     * Waits on a worker thread until the server pool is ready, offers the history dialog, then
     * opens the matching chooser on the Swing event thread.
     */
    private final class StartTransferTaskThread implements Runnable{

        private final String serverName;

        /**
         * Delay between readiness checks, in milliseconds.
         */
        private final int waitUtilServerPoolReadyMillis = 500;

        private StartTransferTaskThread(String serverName){
            this.serverName = serverName;
        }

        public void run(){
            // Like directTransfer, this waits without an upper bound; an interrupt is logged and
            // waiting continues.
            while (!ClientPoolsManager.isFtpClientPoolReady(serverName)){
                try{
                    AppletProviderFasade.out("FtpClientPoolReady is not ready,sleep " + waitUtilServerPoolReadyMillis);
                    Thread.sleep(waitUtilServerPoolReadyMillis);
                } catch (InterruptedException e){
                    AppletProviderFasade.out(e.getMessage());
                }
            }


            // Runs on this worker thread, before the chooser is scheduled.
            AppletProviderFasade.openFileInfoDialogIfHistoryRecord();

            Runnable r = new Runnable(){
                public void run(){
                    startFileChooser();
                }
            };

            // The chooser is shown through invokeLater so that Swing work runs on the event
            // dispatch thread and not on this worker.
            SwingUtilities.invokeLater(r);
        }

        /**
         * Picks the mode from dlgtype in any case; any other value opens nothing. The last used
         * folder comes from the matching cookie, and a null cookie passes null, which makes
         * JFileChooser use its default directory.
         */
        private void startFileChooser(){
            if (((String)AppletParameter.getParameter("dlgtype")).equalsIgnoreCase("Upload")){
                String curDir = AppletProviderFasade.getLocalUploadCookieDir();
                File curfile = null;
                if (curDir != null) curfile = new File(curDir);
                fileChooser.setMultiSelectionEnabled(true);
                fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                fileChooser.setDialogTitle(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_FILECHOOSER_UPLOAD"));
                fileChooser.setName("upload");
                isUpload = "upload";
                fileChooser.setCurrentDirectory(curfile);
                executeOpenFileChooser();
            } else if (((String)AppletParameter.getParameter("dlgtype")).equalsIgnoreCase("download")){
                String curDir = AppletProviderFasade.getLocalDownloadCookieDir();
                File curfile = null;
                if (curDir != null) curfile = new File(curDir);
                fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                fileChooser.setMultiSelectionEnabled(false);
                fileChooser.setDialogTitle(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_FILECHOOSER_SAVE"));
                fileChooser.setName("download");
                isUpload = "download";
                fileChooser.setCurrentDirectory(curfile);
                executeOpenFolderChooser();
            }
        }
    }

    /**
     * Runs after the dialog is approved and branches on the chooser's name, not on isUpload.
     * Uploads save the current folder as the upload cookie and send every selected absolute path
     * to the home parameter path. Downloads save the chosen folder as the download cookie before
     * checking it, then fetch the "|"-separated files parameter into it.
     */
    protected void execute(){

        if (fileChooser.getName().equalsIgnoreCase("upload")){

            String dir = fileChooser.getCurrentDirectory().getAbsolutePath();
            AppletProviderFasade.setLocalUploadCookieDir(dir);

            File[] localFile = fileChooser.getSelectedFiles();
            // An approved dialog with nothing selected shows a fixed message and starts no upload.
            if (localFile.length == 0){
                JOptionPane.showMessageDialog(this, "select upload file list is null");
                return;
            }

            List<String> uploadFiles = new ArrayList<String>();
            for (File file : localFile){
                String path = file.getAbsolutePath();
                uploadFiles.add(path);
            }

            final String remotePath = (String)AppletParameter.getParameter("home");

            if ((uploadFiles == null) || (uploadFiles.size() == 0)){

                JOptionPane.showMessageDialog(this, AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_FILENULL"));
                return;
            }

            AppletProviderFasade.upload((String)AppletParameter.getParameter("servername"), uploadFiles, remotePath);

        } else{

            File saveDir = fileChooser.getSelectedFile();
            String dir = saveDir.getAbsolutePath();
            AppletProviderFasade.setLocalDownloadCookieDir(dir);
            String remoteFileStrings = (String)AppletParameter.getParameter("files");
            if ((remoteFileStrings == null) || remoteFileStrings.equals("")){
                JOptionPane.showMessageDialog(this, AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_REMOTEFILENULL"));
                return;
            }

            // "a|b" becomes two remote paths; the list order follows the parameter.
            String[] remoteFiles = remoteFileStrings.split("\\|");
            List<String> remoteFileList = new ArrayList<String>();
            for (String s : remoteFiles){

                remoteFileList.add(s);
            }

            // The download runs only when the chosen path exists and is a directory; download
            // exceptions are shown in a message dialog, not thrown.
            if (saveDir.exists() && saveDir.isDirectory()){
                String saveLocalDir = saveDir.getAbsolutePath();
                try{
                    AppletProviderFasade.download((String)AppletParameter.getParameter("servername"), remoteFileList, saveLocalDir);
                } catch (Exception e){

                    JOptionPane.showMessageDialog(this, e.getMessage());
                }
            } else{
                JOptionPane.showMessageDialog(this, AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_TEXT_LOCALDIRNULL"));
                return;
            }

        }
    }

    /**
     * The Browser button opens the upload dialog when dlgtype is "upload" in any case, and the
     * download dialog for any other value.
     */
    private void addEventListener(){
        fileBrowser.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e){
                if (((String)AppletParameter.getParameter("dlgtype")).equalsIgnoreCase("upload")){
                    applet.showUploadDialog();
                } else{
                    applet.showDownloadDialog();
                }
            }
        });
    }

    /**
     * Builds a server entry from the connection parameters and registers it only when none exists
     * under servername, so repeated calls keep the first entry. A non-numeric port throws
     * NumberFormatException, which finishSetParameter shows as an error.
     */
    private void setAppletInitParameters() throws Exception{

        String dlgtype = (String)AppletParameter.getParameter("dlgtype");
        if ((dlgtype != null) && debug){
            if (dlgtype.equalsIgnoreCase("upload"))
                fileBrowser.setText("Please select Upload Files");
            else fileBrowser.setText("Please select Save Dir");
        }

        String serverName = (String)AppletParameter.getParameter("servername");
        String remoteServerIp = (String)AppletParameter.getParameter("host");
        String remoteServerPort = (String)AppletParameter.getParameter("port");
        String userName = (String)AppletParameter.getParameter("user");
        String password = (String)AppletParameter.getParameter("passwd");
        String serverClass = (String)AppletParameter.getParameter("serverclass");
        String clientkey = (String)AppletParameter.getParameter("clientkey");
        String language = (String)AppletParameter.getParameter("language");
        String rootPath = (String)AppletParameter.getParameter("rootpath");
        String defaultPath = (String)AppletParameter.getParameter("defaultpath");
        // Read before the servername check, so a missing cipher value fails when unboxed even when
        // the method would return early.
        boolean cihperEnable = (Boolean)AppletParameter.getParameter("cipher");

        if (serverName == null){
            AppletProviderFasade.out("params haven't prepared.InitParameters has ignored");
            return;
        }

        FtpServerInfo findServer = ClientPoolsManager.getRegisteredServer(serverName);

        if (findServer == null){

            FtpServerInfo server = FtpServerInfo.getFtpServerInfo();
            server.setServerName(serverName);
            server.setRemoteServerIp(remoteServerIp);
            server.setRemoteServerPort(Integer.valueOf(remoteServerPort));
            server.setRootPath(rootPath);
            server.setDefaultPath(defaultPath);

            // With cipher on, user and password arrive encrypted and are decrypted with the
            // clientkey parameter; otherwise they are used as given.
            if (cihperEnable){

                server.setUserName(DesDecrypt.decrypt(userName, clientkey));

                server.setPassword(DesDecrypt.decrypt(password, clientkey));

            } else{

                server.setUserName(userName);
                server.setPassword(password);
            }

            server.setServerClass(serverClass);

            ClientPoolsManager.registerServer(server);
            // The connection is added to the monitor only after the server is registered, and the
            // monitor holds this applet as its owner.
            ClientConnectionMonitor.addConnection(serverName, this);
        }
    }

    private void test(){

        debug = true;

        try{
            setParameter("servername", "clusterA");
            setParameter("dlgtype", "download");
            setParameter("dlgtype", "upload");
            setParameter("host", "files.example");
            setParameter("user", "sampleuser");
            setParameter("passwd", "<password>");
            setParameter("port", "21");
            setParameter("serverclass", "FtpTool");
            setParameter("home", "/mpfs/a14/sampleuser/ssc_220");
            boolean cihperEnable = (Boolean)AppletParameter.getAppletParameter("cipher");
        } catch (Exception e1){
            e1.printStackTrace();
        }

        canTestConnect = true;

    	
    }

    /**
     * Loops by calling itself: it reopens when nothing is chosen, when a single chosen file does
     * not exist, or when the user declines to send a chosen folder and is moved into it. Several
     * files go straight to execute, and cancelling ends the loop.
     */
    private void executeOpenFileChooser(){

        fileChooser.setSelectedFile(new File(fileChooser.getCurrentDirectory() + "/ "));
        final int status = fileChooser.showOpenDialog(null);

        if (status == JFileChooser.APPROVE_OPTION){

            File[] files = fileChooser.getSelectedFiles();

            if (files == null || files.length == 0){

                executeOpenFileChooser();
            } else if (files.length > 1){

                applet.execute();
            } else if (files.length == 1){

                File selFile = files[0];

                if (!selFile.exists()){

                    ShowInfo.showError(null, new StringBuilder().append(selFile.getAbsolutePath()).append(AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_FILECHOOSER_SELECTFILE_UNEXIST")).toString());

                    executeOpenFileChooser();
                } else if (selFile.isDirectory()){

                    // A single folder makes the user decide: yes uploads the folder itself, and no
                    // opens the chooser again inside that folder.
                    int answer = ShowInfo.showConfirm(null, AppletProviderFasade.getLanguageValue("FTPCLIENTAPPLET_FILECHOOSER_FOLDER_OPTION"));

                    if (answer == JOptionPane.YES_OPTION){

                        applet.execute();
                    } else{

                        fileChooser.setCurrentDirectory(selFile.getAbsoluteFile());
                        executeOpenFileChooser();
                    }
                } else
                    applet.execute();
            }
        }
    }

    /**
     * The save dialog is parented on the applet, and execute runs only on approval.
     */
    private void executeOpenFolderChooser(){

        final int status = fileChooser.showSaveDialog(applet);

        if (status == JFileChooser.APPROVE_OPTION) applet.execute();
    }

    /**
     * Returns null until an instance has been constructed or initialised.
     */
    public static FtpClientApplet getInitiatedApplet(){
        return applet;
    }

    public MainPanel getMainPanel(){
        return mainPanel;
    }

    public JButton getFileBrowser(){
        return fileBrowser;
    }

    public String getIsUpload(){
        return isUpload;
    }

    public void setFileBrowserVisible(final boolean isVisible){
        this.fileBrowser.setVisible(isVisible);
    }

    public void setIsUpload(final String isUpload){
        this.isUpload = isUpload;
    }

    public MapAccessFile getVisitedDirecotryFile(){
        return visitedDirecotryFile;
    }
    
    public HistoryRecord getHistoryRecord(){
        return historyRecordFile;
    }

    public boolean isAppRun(){
        return this.isAppRun;
    }

    public FrameRootPanel getFrameRootPanel(){
        return root;
    }

    /**
     * The version comes from the global properties, not from parameters.
     */
    public String getVersion(){
        return PropertiesWork.getGlobalPropertyEntity().getVersion();
    }

    /**
     * Values are stored in the shared AppletParameter store that every other method reads;
     * setParameter("port", "21") logs " setParameter: port : 21".
     */
    public void setParameter(final String name, final String value) throws Exception{
        // credentials are not written to the log
        String logValue = ("passwd".equalsIgnoreCase(name) || "clientkey".equalsIgnoreCase(name)) ? "******" : value;
        AppletProviderFasade.out(new StringBuilder().append(" setParameter: ").append(name).append(" : ").append(logValue).toString());
        AppletParameter.setAppletParameter(name, value);
    }
}
