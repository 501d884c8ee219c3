/*
 * Tag helpers for the string protocol used by Base: getElement wraps a value in a named tag,
 * getContext pulls the text out of a tag, and getElementList splits repeated tags apart.
 */
package cn.net.dalnenex.applet.trans.client.communication;

import java.util.ArrayList;
import java.util.List;

public class ProtocolHelper {
	/** 获取数据段内容. **/
    public static final String getContext(String response,String mark){
    	if (response == null) {
            return null;
        }
        String elementStart = "<" + mark + ">";
        String elementEnd = "</" + mark + ">";
        int start = response.indexOf(elementStart);
        int contentStart = start + elementStart.length();
        int end = response.indexOf(elementEnd);
        if(start >= 0 && end >= 0) {
            // Takes the text between the first opening tag and the first closing tag, trimmed;
            // null when either tag is absent.
            return response.substring(contentStart,end).trim();
        }
    	return null;
    }
    
    /** 分割数据段. **/
    public static final List<String> getElementList(String response,String mark){
        List<String> list = new ArrayList<String>();
        String elementStart = "<" + mark + ">";
        String elementEnd = "</" + mark + ">";
        // Example: "<a>1</a><a>2</a>" splits into "", "1</a>" and "2</a>"; the empty piece has no
        // closing tag and is dropped, and the others get "<a>" put back in front.
        String[] rightSide = response.split(elementStart);
        for (String s : rightSide) {
            if (s != null && s.indexOf(elementEnd) != -1) {
                String element = elementStart + s;
                list.add(element);
            }
        }
        return list;
    }
    
    /** 获得某个数据段. **/
    @SuppressWarnings("unused")
	public static final String getElement(String elementName, Object data) {
        StringBuffer src = new StringBuffer();
        src.append("<").append(elementName).append(">");
        // A null data value is appended as the text null.
        src.append(data);
        src.append("</").append(elementName).append(">");
       

        return src.toString();
    }
}
