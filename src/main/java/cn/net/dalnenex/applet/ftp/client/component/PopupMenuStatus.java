/*
 * Works out which items of the main panel's task popup menu may be enabled, from the transfer
 * status of every selected task. updatePopupMeunStatus reads the selected keys from MainPanel and
 * looks each one up in TransferTaskCache. It folds TransferBean's per-status checks into the flags
 * with a logical AND, and setItemEnabled then pushes the flags onto the panel's menu items.
 */
package cn.net.dalnenex.applet.ftp.client.component;

import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;

import java.util.List;

public class PopupMenuStatus
{
	/**
	 * 主面板
	 */
	private MainPanel panel;

	
	/**
	 * One flag per menu item; every update rewrites them, so they hold only the result of the
	 * latest call.
	 */
	private boolean canCheck;
	private boolean canUnCheck;
	private boolean canCancel;
	private boolean canPause;
	private boolean canRemove;
	private boolean canResume;
	private boolean canRetransfer;
	private boolean canProp;
	
	List<String> selectedTaskKeyOfPopupMenu;
	
	public PopupMenuStatus(MainPanel panel)
	{
		this.panel=panel;
	}
	
	/**
	 * 根据选中的项更新每个按钮是否可用
	 * won't be reentrant
	 */
	public  void updatePopupMeunStatus()
	{
		// Locks the MainPanel class object, so this update is serialized against any other code
		// synchronizing on that same class.
		synchronized (MainPanel.class)
		{
			selectedTaskKeyOfPopupMenu = panel.getSelectedTaskKeyOfPopupMenu();
			if (selectedTaskKeyOfPopupMenu == null || selectedTaskKeyOfPopupMenu.size() == 0)
			{
				initStatus(false);
			}
			else
			{
				// Flags start true and each task can only clear them, so one task that disallows
				// an action disables it for the whole selection. canUnCheck and canProp are not
				// touched by the loop and keep this value.
				initStatus(true);
				// 如果多个选择，只要有一个不具备，则不能执行这个操作
				for (String taskKey : selectedTaskKeyOfPopupMenu)
				{
					TransferBean tb=TransferTaskCache.getTransferBean(taskKey);
					if(tb==null)
					{
						// A key missing from the cache disables every item and stops the scan.
						initStatus(false);
						break;
					}
					
					int status = tb.getTransferStatus();
					
					canCheck=canCheck&&TransferBean.canCheck(status);
					canPause=canPause&&TransferBean.canPause(status);
					canResume=canResume&&TransferBean.canResume(status);
					canCancel=canCancel&&TransferBean.canCancel(status);
					canRetransfer=canRetransfer&&TransferBean.canRetransfer(status);
					canRemove=canRemove&&TransferBean.canRemove(status);
				}
			}
			setItemEnabled();
		}
	}
	
	/**
	 * 把所有状态标志设为同一个值
	 * @param status
	 */
	private void initStatus(boolean status)
	{
		canCheck=status;
		canPause=status;
		canResume=status;
		canCancel=status;
		canRetransfer=status;
		canRemove=status;
		canProp=status;
		canUnCheck=status;
	}
	
	/**
	 * 根据各项属性值，设定菜单项的可用性
	 */
	private  void setItemEnabled()
	{
		panel.getCheckItem().setEnabled(canCheck);
		panel.getUnCheckItem().setEnabled(canUnCheck);
		panel.getPauseItem().setEnabled(canPause);
		panel.getRemoveItem().setEnabled(canRemove);
		panel.getResumeItem().setEnabled(canResume);
		panel.getCancelItem().setEnabled(canCancel);
		panel.getRetransferItem().setEnabled(canRetransfer);
		// Properties depends only on the selection size: it is enabled for exactly one key, even
		// if that task was not found, and disabled otherwise.
		if(selectedTaskKeyOfPopupMenu!=null&&selectedTaskKeyOfPopupMenu.size()==1)
		{
			panel.getPropItem().setEnabled(true);
		}
		else
		{
			panel.getPropItem().setEnabled(false);
		}
	}
}
