/*
 * Footer panel that sums the state of every cached transfer task into an overall progress bar and
 * six labelled values. updateTotalPanelData pulls the tasks from TransferTaskCache and the speed
 * from TransferControl, then computes totals, remaining time and percent and writes them into the
 * labels and the bar. getProgress, getRateNumber and getTotalInfo read those values back, and
 * SysTray uses them for its icon and tooltip.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferStatus;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class TotalInfoPanel extends JPanel
{

	private static final int PROGRESS_HEIGHT=18;
	private static final int PERCENT_100=100;//进度百分比是100%
	
	private static final int PANEL_LAYOUT_COLUMNS = 6;
	private static final int PANEL_LAYOUT_ROWS = 1;
	
	/**
	 serialVersionUID
	 */
	private static final long serialVersionUID = -7034762700731888697L;
	
	//组件
	private JPanel inner;
	private LabelPanel items;
	private LabelPanel lefttime;
	private LabelPanel rate;
	private LabelPanel size;
	private LabelPanel time;
	private JProgressBar totalProgress;
	private LabelPanel transfer;
	
	/**
	 * The six labels sit in one row below the progress bar; init must run before addComponent,
	 * which adds the components init creates.
	 */
	public TotalInfoPanel(){
		GridLayout gridLayout = new GridLayout(PANEL_LAYOUT_ROWS,PANEL_LAYOUT_COLUMNS);
		this.inner = new JPanel();
		this.inner.setLayout(gridLayout);
		
		this.setName("gridviewfooterpanel");
		this.setLayout(new BorderLayout());
		
		this.setBorder(BorderFactory.createCompoundBorder(
		  		BorderFactory.createTitledBorder(""),
		  		BorderFactory.createEmptyBorder(0, 1, 0, 1)));
		
		this.init();
		this.addComponent();
	}
	
	
	/**
	 * 清理操作
	 */
	public void destory(){
		
		// Empties the label row and the panel, leaving the panel with no children.
		this.inner.removeAll();
		this.removeAll();
	}
	
	public int getProgress()
	{
		return totalProgress.getValue();
	}
	
	/**
	 * Returns the number taken from the speed label's visible text, so it reflects the last
	 * update.
	 */
	public  float getRateNumber( )
	{
		return this.rate.getVisibleTextNum();
	}
	
	//回填时间
	private  long elapsedSeconds=0;
	/**
	 * 更新界面的数据
	 */
	public void updateTotalPanelData(){
		// The task label shows the cache's queue size, counted separately from the beans summed
		// below.
		int taskNum=TransferTaskCache.getTransferBeanQueueSize();
		
		items.updateText(taskNum);
		
		TransferBean[] beans=TransferTaskCache.getAllTransferTask();
		
		double totalSpeed=0.0d;
		double totalProcess=0.0d;
		long totalTransferred=0;
		long totalSize=0;
		long totalLeftSize=0;
		long totalLeftTransferSize=0;
		
		//至少有一个在传
		if(beans!=null&&beans.length>0)
		{
			//说明至少一个任务
			totalSpeed=TransferControl.getTransferSpeed();
			
			for(TransferBean tb:beans)
			{
				// Only transferring, retransferring, waiting or resuming tasks count toward the
				// remaining size, so queued work is included; every task counts toward transferred
				// and total size.
				if(totalLeftSizeCondition(tb))
				{
					totalLeftSize+=tb.getTotalSize();
					totalLeftTransferSize+=tb.getHasTransferredSize();
				}
				
				totalTransferred+=tb.getHasTransferredSize();
				totalSize+=tb.getTotalSize();
			}
		
			//总的
			totalProcess=totalTransferred*1d/totalSize;
			
			//计算剩余时间
			if(totalTransferred>0&&totalSize>0&&totalSpeed>0)
			{
				// Remaining time is the untransferred bytes of active tasks divided by total
				// speed, rounded; 10,000,000 active bytes with 4,000,000 done at 1,000,000 per
				// unit gives 6. When nothing has transferred or the speed is zero, the time and
				// remaining-time labels keep their last text, and elapsedSeconds advances only on
				// updates that reach here.
				String remainTime=StringUtil.timeDigitalParser(Math.round((totalLeftSize-totalLeftTransferSize)/totalSpeed));
				
				lefttime.updateText(remainTime);
				
				//设置运行的时间
				time.updateText(StringUtil.timeDigitalParser(elapsedSeconds++));
			}
		}
		
		// With no tasks, speed, transferred and size all show zero.
		rate.updateText(StringUtil.speedStringParser(totalSpeed+""));
		transfer.updateText(StringUtil.fileSizeParser(totalTransferred+""));
		size.updateText(StringUtil.fileSizeParser(totalSize+""));
		
		// Truncates to a whole percent, e.g. 0.456 gives 45; with no tasks the result is 0, and if
		// all sizes sum to 0 the 0/0 division gives NaN, which the int cast turns into 0.
		int p=(int)(totalProcess*100);//计算百分比
		
		// The maximum is set on every update so the value is always read as a percentage.
		totalProgress.setMaximum(PERCENT_100);
		totalProgress.setValue(p);
	}
	
	/***
	 * 加组件
	 */
	private void addComponent(){
		
		//以网格包的形式加入需要显示的信息
		this.inner.add(items);
		this.inner.add(time);
		this.inner.add(rate);
		this.inner.add(lefttime);
		this.inner.add(transfer);
		this.inner.add(size);
		
		this.add(totalProgress,BorderLayout.CENTER);
		this.add(inner,BorderLayout.SOUTH);
	}
	
	/**
	 * 初始化组件
	 */
	private void init(){
		this.totalProgress=new JProgressBar();
		this.totalProgress.setPreferredSize(new Dimension(0,PROGRESS_HEIGHT));
		this.totalProgress.setForeground(Color.BLUE);
		this.totalProgress.setStringPainted(true);
		this.totalProgress.setMinimum(0);
		this.totalProgress.setBackground(Color.white);
		
		this.time=new LabelPanel(AppletProviderFasade.getLanguageValue("TOTALINFOPANEL_LABEL_TIME"));
		this.items=new LabelPanel(AppletProviderFasade.getLanguageValue("TOTALINFOPANEL_LABEL_TASK"));
		this.rate=new LabelPanel(AppletProviderFasade.getLanguageValue("TOTALINFOPANEL_LABEL_SPEED"));
		this.lefttime=new LabelPanel(AppletProviderFasade.getLanguageValue("TOTALINFOPANEL_LABEL_LEFTTIME"));
		this.transfer=new LabelPanel(AppletProviderFasade.getLanguageValue("TOTALINFOPANEL_LABEL_TRANSFERRED"));
		this.size=new LabelPanel(AppletProviderFasade.getLanguageValue("TOTALINFOPANEL_LABEL_SIZE"));
	}

	/**
	 * 判断任务是否计入剩余大小
	 * @param tb
	 * @return
	 */
	private boolean totalLeftSizeCondition(TransferBean tb)
	{
		if(tb.getTransferStatus()==TransferStatus.TRANSFERRING
				||tb.getTransferStatus()==TransferStatus.RETRANSFER
				||tb.getTransferStatus()==TransferStatus.WAITING
				||tb.getTransferStatus()==TransferStatus.RESUME)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * 汇总信息文本
	 * @return
	 */
	public String getTotalInfo()
	{
		// Joins five labels, one per line, for the tray tooltip; the elapsed-time label is left
		// out.
		StringBuilder sb=new StringBuilder();
		sb.append(this.items.getFullText());
		sb.append("\n");
		sb.append(this.size.getFullText());
		sb.append("\n");
		sb.append(this.transfer.getFullText());
		sb.append("\n");
		sb.append(this.lefttime.getFullText());
		sb.append("\n");
		sb.append(this.rate.getFullText());
		
		return sb.toString();
	}
	
}
