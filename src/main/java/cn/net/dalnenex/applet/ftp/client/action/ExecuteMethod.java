/*
 * Wraps one reflective call as a Runnable whose equality depends on the target's class, the
 * parameter types and the argument values, so that equal instances can be found in a work queue.
 */
package cn.net.dalnenex.applet.ftp.client.action;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;

import java.lang.reflect.Method;

/**
 * 把方法作为了,同时类名/参数列表/参数值列表都一样的误定为同一方法,
 * 这样做是为了防止用户频繁点击某一命令,令命令堆频繁执行
 *
 */
class ExecuteMethod implements Runnable{
	int timeout;
	Object targetObject;
	String methodName;
	Class[] parameterTypes;
	Object[] values;
	public ExecuteMethod(int timeout,Object targetObject,String methodName,Class[] parameterTypes,Object[] values){
		this.timeout =timeout;
		this.targetObject = targetObject;
		this.methodName = methodName;
		this.parameterTypes = parameterTypes;
		this.values = values;
	}
	@Override
	public void run() {
		try {
			// getDeclaredMethod finds only methods declared on the target's own class, not
			// inherited ones. Any failure is swallowed and printed only in debug mode.
			Method calledmethod = targetObject.getClass().getDeclaredMethod(methodName, parameterTypes);
			calledmethod.invoke(targetObject,values);
		} catch (Exception e) {
			if(AppletProviderFasade.ifDebug())e.printStackTrace();
		} 
	}
	private String getFieldsKey(){
		// Example: a target of class a.B with one String parameter whose value is "x" gives
		// "a.B|java.lang.String|x|". Every value must be non-null for toString.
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
		if(o instanceof ExecuteMethod){
			return getFieldsKey().equals(((ExecuteMethod)o).getFieldsKey());
		}
		return false;
	}
}
