/*
 * Callable form of the timed reflective call. It disables an optional component during the call,
 * reports timeouts and other failures through ShowInfo, and returns what the ReflectCall holds
 * afterwards. SwingTaskExcutor.executeHasTimoutHasReturn wraps it in a FutureTask and hands that
 * future back to the caller.
 */
package cn.net.dalnenex.applet.ftp.client.action;

import cn.net.dalnenex.applet.ftp.client.component.ShowInfo;
import cn.net.dalnenex.applet.ftp.client.component.file.ReflectCall;
import cn.net.dalnenex.applet.trans.client.ex.TimeoutException;

import java.awt.Component;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

/**
 * 把方法作为了,同时类名/参数列表/参数值列表都一样的误定为同一方法,
 * 这样做是为了防止用户频繁点击某一命令,令命令堆频繁执行
 *
 */
class ExecuteMethodHasTimoutHasReturn implements Callable<Object>{
	String failure;
	int timeout;
	Object targetObject;
	String methodName;
	Class[] parameterTypes;
	Object[] values;
	Component c;
	ReflectCall<Object> rc;
	
	public ExecuteMethodHasTimoutHasReturn(Component c,String failure,int timeout,Object targetObject,String methodName,Class[] parameterTypes,Object[] values){
		this.failure = failure;
		this.timeout =timeout;
		this.targetObject = targetObject;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.values = values;
		this.c = c;
	}
	@Override
	public Object call() throws Exception {
		// the component is disabled, not hidden, while the call runs; on the event thread
		if(c!=null){
			SwingUtilities.invokeLater(new Runnable(){public void run(){c.setEnabled(false);}});
		}
		rc = new ReflectCall<Object> ();
		try {
			// Failures are caught and shown here rather than rethrown, so the future's get does
			// not raise ExecutionException for them.
			rc.callMethodSetTimeOut(timeout, targetObject, methodName, parameterTypes,values);
		} catch(TimeoutException e){
			ShowInfo.showError(c, failure+":timeout");
		}catch (Exception e) {
			ShowInfo.showError(c, failure);
		} 
		// The re-enable is posted after the disable on the event queue, so the component ends
		// enabled after a success or a caught Exception.
		if(c!=null){
			SwingUtilities.invokeLater(new Runnable(){public void run(){c.setEnabled(true);}});
		}
		// The result is returned right after the enable is posted, so the caller may see it before
		// the component is visibly enabled again.
		return rc.getReturn();
	}
	
	private String getFieldsKey(){
		String key = targetObject.getClass().getName()+"|";
		for(Class c:parameterTypes){
			 key +=c.getName().toString()+"|";
		}
		for(Object o:values){
			 key +=o.toString()+"|";
		}
		return key;
	}
	@Override
	public int hashCode(){
		return getFieldsKey().hashCode();
	}
	@Override
	public boolean equals(Object o){
		if(o instanceof ExecuteMethodHasTimoutHasReturn){
			return getFieldsKey().equals(((ExecuteMethodHasTimoutHasReturn)o).getFieldsKey());
		}
		return false;
	}
}
