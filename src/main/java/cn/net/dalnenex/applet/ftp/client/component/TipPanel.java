/*
 * Shows a small borderless, always-on-top notice in the bottom-right corner of the screen that
 * lists recently reported files, then fades it out. addTipPanel creates the single instance and
 * starts its run loop on a new thread. receiveMsg wraps file names as TipBeans for a single-thread
 * executor, which adds them under lockObject, shows the dialog and calls notifyAll. The run loop
 * waits on lockObject until a notice arrives, then shows the dialog, holds it while messages keep
 * coming or the mouse rests on it, and finally fades and hides it.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.component.Image.ImageIconFactory;
import cn.net.dalnenex.applet.ftp.client.component.renderer.ToolButton;
import cn.net.dalnenex.applet.trans.client.beans.TipBean;

import com.sun.awt.AWTUtilities;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;

/**
 * 提示消息窗口
 */
public class TipPanel implements Runnable
{
	private static String MORE_TEXT=AppletProviderFasade.getLanguageValue("TIP_FILE_MORE");
	private static String TITLE_TEXT=AppletProviderFasade.getLanguageValue("TIP_FILE_NOTICE");
	
	//最多展示文件数目
	private static final int MAX_FILE_LIST_DISPLAY=5;
	
	/**
	 * Milliseconds a notice stays fully opaque after the last message arrives.
	 */
	private static final int KEEP_SHOW_TIME=3000;
	
	private JDialog dialog;

	private JEditorPane editorPane1;

	private JButton jb;

	private GridBagLayout gridbag;

	private GridBagConstraints c;

	private int width;

	private int height;

	private String message = "";

	//要显示的消息数目
	private volatile int currentTipCount=0;
	
	//上次消息接收的时间
	private volatile long lastTipReciveTimeInMillis;
	
	//消息列表
	private List<TipBean> messageList=new ArrayList<TipBean>(MAX_FILE_LIST_DISPLAY);
	
	//用来执行显示消息的线程
	private ExecutorService executor=Executors.newSingleThreadExecutor();
	
	//同步对象
	private Object lockObject=new Object();

	//唯一
	private static TipPanel tip;

	//主窗口，用来传回前置用的
	JFrame windowFrame;
	
	//用户手动关闭后，不继续显示
	private volatile boolean keepClose;
	
	//鼠标是否在窗格停留
	boolean mouseEntented;
	
	public TipPanel(final JFrame windowFrame)
	{
		this.windowFrame=windowFrame;
		
	}

	/**
	 * 入口方法
	 * @param windowFrame
	 */
	public static void addTipPanel(final JFrame windowFrame)
	{
		tip = new TipPanel(windowFrame);
		
		//在单独的线程里面运行
		Thread thread=new Thread(tip);
		
		thread.start();
	}

	/**
	 * 接收消息
	 * @param message
	 * @param actionType
	 */
	public static  void receiveMsg(String[] message,int actionType)
	{
		// Messages that arrive before addTipPanel has run are dropped.
		if (tip == null)
		{
			return;
		}
		
		int len=message.length;
		
		TipBean[] tbs=new TipBean[len];
		
		for(int i=0;i<len;i++)
		{
			String str=message[i];
			
			TipBean tb=new TipBean(str, actionType);
			
			tbs[i]=tb;
		
		}
		
		tip.receiveNoticeMsg(tbs);
	}

	/**
	 * 接收到通知消息的处理
	 * @param tbs
	 */
	public void receiveNoticeMsg(final TipBean[] tbs)
	{
		//记录最后一次消息传递的时间
		lastTipReciveTimeInMillis=System.currentTimeMillis();
		
		//如果关闭了，那么重置tipCount为0重新计数
		if(keepClose)
		{
			// While the user has closed the notice, incoming messages are discarded and the count
			// restarts; destroy clears keepClose at the end of the current show cycle.
			currentTipCount=0;
			return;
		}
			
		executor.submit(new Runnable()
{

	public void run()
	{
	synchronized (lockObject)
	{
		// Counts calls, not files: one call carrying three names adds one.
		currentTipCount++;
		
		for(TipBean tb:tbs)
		{
			// Only the first five beans are kept until hide clears the list; later ones only raise
			// the count.
			if(messageList.size()<MAX_FILE_LIST_DISPLAY)
			{
				messageList.add(tb);
			}
			else
			{
				break;
			}
		}
		
		
		// print must come before loadMessage, because print creates editorPane1 on first use;
		// notifyAll wakes the run loop if it is waiting.
		print();
		
		lockObject.notifyAll();
		
		loadMessage();
	}
	}
	});
		
		
		
	}

	/**
	 * 把消息加载到窗口
	 */
	private void loadMessage()
	{
		String message="";
		
		for(TipBean tb:messageList)
		{
			message+=tb.toMessage()+"<br />";
		}
		
		// When more calls arrived than names are listed, a trailing line shows the count; for
		// example, seven single-file calls list five names plus a line with 7.
		if(currentTipCount>messageList.size())
		{
			message+="<font size=\"10px\">"+MORE_TEXT+" ("+" "+currentTipCount+" "+")"+" "+"</font>"+"<br />";
		}
		
		editorPane1.setText(message);
	}

	/**
	 * 显示提醒信息
	 */
	private void print()
	{
		synchronized (lockObject)
		{
		// An existing dialog is reused: it is shown again if hidden and made fully opaque, which
		// also undoes a fade in progress.
		if (dialog != null)
		{
			if(!dialog.isVisible())
			{
				dialog.setVisible(true);
			}
			
			AWTUtilities.setWindowOpacity(dialog, 1f);
			
			return;
		}

		dialog = new JDialog();
		// The notice cannot take focus, so it does not pull keyboard input away from the user's
		// window.
		dialog.setFocusableWindowState(false);

		jb = new ToolButton(ImageIconFactory.getCrossImageIcon());

		JLabel label = new JLabel(TITLE_TEXT);

		label.setFont(new Font("Dialog", Font.BOLD, 12));

		width=250;
		height=180;
		
		editorPane1 = new JEditorPane();
		editorPane1.setEditable(false);
		editorPane1.setContentType("text/html");
		editorPane1.setText(message);

		dialog.setTitle(TITLE_TEXT);

		// Places the window 5 pixels inside the bottom-right corner of the usable screen; a
		// 1920x1080 screen with a 40-pixel bottom inset gives x 1665 and y 855.
		int x = Toolkit.getDefaultToolkit().getScreenSize().width
				- Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration()).right
				- this.width-5;

		int y = Toolkit.getDefaultToolkit().getScreenSize().height
				- Toolkit.getDefaultToolkit().getScreenInsets(dialog.getGraphicsConfiguration()).bottom
				- this.height-5;

		dialog.setBounds(x, y, this.width, this.height);
		
		// 窗口不带边框
		dialog.setUndecorated(true);
		dialog.getRootPane().setWindowDecorationStyle(JRootPane.NONE);
		dialog.setAlwaysOnTop(true);

		dialog.add(label);
		dialog.add(jb);
		dialog.add(editorPane1);
		
		this.addDefaultListener();

		gridbag = new GridBagLayout();
		c = new GridBagConstraints();

		c.fill = GridBagConstraints.BOTH;

		dialog.setLayout(gridbag);

		// The label stretches across the first row, and the zero-weight close button ends that row
		// at its own width; the editor pane below takes all spare space.
		c.weightx = 1.0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.RELATIVE;
		gridbag.setConstraints(label, c);

		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;

		gridbag.setConstraints(jb, c);

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.gridheight = 3;
		c.gridwidth = 2;

		gridbag.setConstraints(editorPane1, c);

		dialog.setVisible(true);
		}
	}

	/**
	 * 逐渐消失
	 */
	private void hide()
	{
		//能否消失，如果没有接收消息的话
		float opacity=100f; // 完全不透明
		
		// Must run while holding lockObject, as run does; each wait releases the lock so executor
		// tasks can add messages during the hold and the fade.
		while (opacity > 2f)
		{
			long costTime=System.currentTimeMillis()-lastTipReciveTimeInMillis;
			
			//还得显示
			if(costTime<KEEP_SHOW_TIME)
			{
				// A message within the last three seconds restores full opacity, so a new notice
				// during the fade brings the window back; the thread then waits out the rest of
				// the three seconds.
				opacity=100f;
				
				AWTUtilities.setWindowOpacity(dialog,opacity/100);
				
				try
				{
					lockObject.wait(KEEP_SHOW_TIME-costTime);
				}
				catch (InterruptedException e)
				{
					//中断了继续
				}
			}
				
			// costTime is measured before any wait, so after a hold wait this check is skipped and
			// the next pass recomputes it.
			if(costTime>=KEEP_SHOW_TIME)//时间到了没

			{
				//如果鼠标停留在了tip上面，那么不关闭
				if(this.mouseEntented)
				{
					opacity=100f;
				}
				else
				{
					// Once fading starts, the list and count are cleared so a later notice starts
					// fresh; opacity drops 2 per 20 ms step, about one second from 100 to the stop
					// at 2.
					currentTipCount=0;
					messageList.clear();
					opacity-=2f;
				}
				
				AWTUtilities.setWindowOpacity(dialog,opacity/100);
				
				try
				{
					lockObject.wait(20L);
				}
				catch (InterruptedException e)
				{
					//中断了继续
				}
			}
		}
	}

	/**
	 * 销毁提示窗口
	 */
	private void destroy()
	{
		// Clears keepClose so messages are accepted again after a user close.
		synchronized (lockObject)
		{
			//重置
			this.keepClose=false;
			
			dialog.setVisible(false);	
		}
	}

	public void run()
	{
		while (true)
		{
			
			synchronized (lockObject)
			{
				// Waits with the lock released until a task calls notifyAll; the outer loop then
				// checks the count again.
				if(this.currentTipCount==0)
				{
					try
					{
						lockObject.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					// A whole show cycle runs under lockObject, released only inside the waits of
					// hide.
					this.print();
					
					this.hide();
					
					this.destroy();
				}
			}
		}
		
	}

	public static void main(String[] args)
	{
		// Feeds receiveMsg one generated file name every 50 ms, and pauses for 10 seconds once,
		// when count reaches 200.
		new Thread()
{
			
			public void run()
			{
				int count=0;
				while(true)
				{
					count++;
					String[] files={"file"+System.currentTimeMillis()+".txt"};
					
					receiveMsg(files, 1);
					
					try
					{
						this.sleep(50L);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					if(count==200)
						{
						try
						{
							this.sleep(10000L);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						}
				}
			}
}.start();
	}
	
	
	
	/**
	 * 加入默认的监听器
	 */
	private void addDefaultListener()
	{
		// Clicking the message area restores and raises the main window; entering and leaving set
		// the hover flag that hide reads.
		editorPane1.addMouseListener(new MouseListener()
{

	public void mouseClicked(MouseEvent e)
	{
		windowFrame.toFront();
		//调整窗口到原始大小
        windowFrame.setState(Frame.NORMAL);
        
        windowFrame.setVisible(true);
	}

	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
		mouseEntented=true;
	}

	public void mouseExited(MouseEvent e)
	{
		mouseEntented=false;
	}
});
		
		dialog.addWindowListener(new WindowAdapter(){
			public  void windowClosing(WindowEvent e)
			{
				// Closing by the window or by the cross button only hides the dialog and marks it
				// closed; the run loop still finishes its current cycle.
				keepClose=true;
				dialog.setVisible(false);
			}
		});
		
		jb.addActionListener(new ActionListener()
{

	public void actionPerformed(ActionEvent e)
	{
		keepClose=true;
		dialog.setVisible(false);
	}
});
	}
}
