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
	Object ClassObject;
	String methodName;
	Class[] fields;
	Object[] values;
	public ExecuteMethod(int timeout,Object ClassObject,String methodName,Class[] fields,Object[] values){
		this.timeout =timeout;
		this.ClassObject = ClassObject;
		this.methodName = methodName;
		this.fields = fields;
		this.values = values;
	}
	@Override
	public void run() {
		try {
			Method calledmethod = ClassObject.getClass().getDeclaredMethod(methodName, fields);
			calledmethod.invoke(ClassObject,values);
		} catch (Exception e) {
			if(AppletProviderFasade.ifDebug())e.printStackTrace();
		} 
	}
	private String getFieldsKey(){
		String key = ClassObject.getClass().getName()+"|";
		for(Class c:fields){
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
