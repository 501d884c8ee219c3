/*
 * Serializes a subclass's own declared fields into a flat tag string and builds a new instance
 * back from such a string, reaching values only through public get/set methods found by name.
 * toXml wraps each getter result in a tag named after the field, and wraps the whole in a tag
 * named after the class's simple name. toInstance finds that outer tag with
 * ProtocolHelper.getContext, then each field's tag, and calls the matching setter.
 */
package cn.net.dalnenex.applet.trans.client.communication;

import java.lang.reflect.Field;

public class Base {
    
    /**
     * 收集bean数据  封装收集数据
     * @return 
     */
    public String toXml(){
        Field[] fields = this.getClass().getDeclaredFields();
        StringBuffer sb = new StringBuffer();
        for (Field f : fields) {
            // The getter name is get plus the field name with its first letter upper-cased, e.g.
            // userName calls getUserName(); a field without such a public getter lands in the
            // catch and is written empty.
            String methodKey = "get" + f.getName().substring(0, 1).toUpperCase() + f.getName().substring(1);
            String fieldName = f.getName();
            Object value = null;
            String valueResult = "";
            try {
                value = this.getClass().getMethod(methodKey).invoke(this);
                if(value == null){
                    value = "";
                }
                valueResult = String.valueOf(value);
            } catch (Exception e) {
            	
            }
            sb.append(ProtocolHelper.getElement(fieldName, valueResult));
        }
        return ProtocolHelper.getElement(this.getClass().getSimpleName(), sb.toString());
    }
    
    /**
     * 解析bean数据  转换成协议bean
     * @param xml
     * @param type
     * @return 
     */
    @SuppressWarnings("unchecked")
	public static <T> T toInstance(String xml,Class<T> type){
        T v ;
        try {
            // The type needs an accessible no-argument constructor; otherwise null is returned.
            v = type.newInstance();
        } catch (Exception e1) {
            return null;
        }
        
        String content = ProtocolHelper.getContext(xml, v.getClass().getSimpleName());
        if(content == null){
            return null;
        }
        Field[] fields = v.getClass().getDeclaredFields();
        for (Field f : fields) {
            String fieldName = f.getName();
            String value = ProtocolHelper.getContext(content, fieldName);
            if(value == null){
            	value = "";
            }
           
            try {
                String valueResult = String.valueOf(value);
                String methodKey = "set" + f.getName().substring(0, 1).toUpperCase() + f.getName().substring(1);
                Object valueObj = valueResult;
                if(f.getType().equals(int.class)){
                    // An empty or non-numeric value makes Integer.valueOf throw, so the catch
                    // skips the setter and the int field keeps its default 0.
                    valueObj = Integer.valueOf(valueResult);
                }
                v.getClass().getMethod(methodKey,f.getType()).invoke(v, valueObj);
            } catch (Exception e) {
            	
            }
        }
        return v;
    }
}
