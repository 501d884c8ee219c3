/*
 * Puts a tray icon for the client window in the system tray and animates it with the overall
 * transfer progress. addSysTray builds the icon, its left-click handler and a two-item popup menu
 * (display, exit), and adds it to the tray. Only after that does it start refreshTray, which once
 * a second reads the running applet's totals panel to pick a progress image, tooltip and frame
 * icon.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;

import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class SysTray
{
    /**
     * Shared by addSysTray and the scheduled refresh task.
     */
    private static TrayIcon trayIcon;
    
    /**
     * Single background thread that runs the periodic refresh.
     */
    private static  ScheduledExecutorService es=Executors.newSingleThreadScheduledExecutor();
    
    private static void refreshTray(final JFrame windowFrame)
    {
    	long initialDelay = 1000;
    	long delay = 1000;
    	
    	TimeUnit unit=TimeUnit.MILLISECONDS;
    	
    	// The first run starts after one second, and each later run starts one second after the
    	// previous one ends, so runs never overlap.
    	es.scheduleWithFixedDelay(new Runnable()
{
        	int currentProgressNum=0;
			public void run() {
				
				//计算当前的图片id
				int progress=FtpClientApplet.getInitiatedApplet().getMainPanel().getTotalInfoPanel().getProgress();
				float rateNumber=FtpClientApplet.getInitiatedApplet().getMainPanel().getTotalInfoPanel().getRateNumber();
				
				// Quarter steps of progress give an image index from 0 to 4; for example, 60
				// percent gives 2.
				int num=progress/25;
				
				//如果相等，那么增加一个
				if(num!=currentProgressNum||progress==100||progress==0||rateNumber==0)
				{
					currentProgressNum=num;
				}
				else
				{
					currentProgressNum=num+1;
				}
				
				// Full progress gets its own image, index 5.
				if(progress==100)
				{
					currentProgressNum=5;
				}
				
				Image image=((ImageIcon)ImageIconFactory.getProgressImageIcon(currentProgressNum)).getImage();
				trayIcon.setImage(image);
				trayIcon.setToolTip(FtpClientApplet.getInitiatedApplet().getMainPanel().getTotalInfoPanel().getTotalInfo());
				
				windowFrame.setIconImage(image);
			}
}, initialDelay, delay, unit);
    }
    
    
    public static void addSysTray(final JFrame windowFrame)
    {
        // Without tray support nothing is created and no refresh runs.
        if (SystemTray.isSupported())
        {
            // load an image
            ImageIcon icon=(ImageIcon)ImageIconFactory.getUploadImageIcon();
            Image image = icon.getImage();
            
            trayIcon = new TrayIcon(image);
            // A left click raises the window, restores it from a minimized state and shows it
            // again.
            trayIcon.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // 单击左键显示
                   if(e.getButton()==MouseEvent.BUTTON1)
                    {
                        windowFrame.toFront();
                
                        //调整窗口到原始大小
                        windowFrame.setState(JFrame.NORMAL);
                        
                        windowFrame.setVisible(true);
                    }
                }
            });
            trayIcon.setToolTip(AppletProviderFasade.getLanguageValue( "EXECUTEINVOKE_ADDSYSTRAY_TOOLTIP"));
            
            // create a popup menu
            PopupMenu popupMenu = new PopupMenu();
            
            //exit item
            MenuItem exit = new MenuItem(AppletProviderFasade.getLanguageValue("EXECUTEINVOKE_ADDSYSTRAY_EXIT"));
            
           
            
            exit.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Ends the whole JVM, not just the window.
                    System.exit(0);
                }
            });
            
            //display item
            MenuItem display = new MenuItem(AppletProviderFasade.getLanguageValue("EXECUTEINVOKE_ADDSYSTRAY_DISPLAY"));
            
            
            display.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    
                    windowFrame.toFront();
                    //调整窗口到原始大小
			        windowFrame.setState(JFrame.NORMAL);
			        
			        windowFrame.setVisible(true);
                    
                }
            });
            
            popupMenu.add(display);
            popupMenu.add(exit);
            
            trayIcon.setPopupMenu(popupMenu);
            
            SystemTray systemTray = SystemTray.getSystemTray();
            
            // add the place holder for the icon to the system tray
            try
            {
                systemTray.add(trayIcon);
                
                // The refresh is scheduled only after the icon is in the tray; if adding fails,
                // the exception is printed and no refresh starts.
                refreshTray(windowFrame);
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            }
        }
    }
}
