/*
 * Reads and writes the page's document.cookie through the JSObject bridge of the applet stored by
 * setApplet, which must be called before any cookie access. The public getCookie(name) fetches the
 * whole cookie string through the private getter, finds that one name and returns its unescaped
 * value. The public setCookie escapes a value, adds an expiry built from the global
 * cookie_expiration_day setting and hands the result to the private setter. Bridge failures come
 * back as null or false.
 */
package cn.net.dalnenex.applet.ftp.client.js;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;

import java.applet.Applet;
import java.util.Calendar;

import netscape.javascript.JSObject;

public class JsOperate {
	private static final String COOKIE_VALUE_SPLIT = ";";
	private static final String COOKIE_EQUAL_MARK = "=";
	private static final String DOM_COOKIE = "cookie";
	private static final String DOM_DOCUMENT = "document";
	/**
	 * Applet whose browser window supplies the JavaScript document; it is shared by every call, so
	 * it is set once for the whole class.
	 */
	private static Applet applet;
	public static void setApplet(Applet applet) {
		JsOperate.applet=applet;
	}
	
	/**
	 * 获得Cookie
	 * @return Cookie
	 */
	private static String getCookie(){	 
		try {
			JSObject myBrowser = JSObject.getWindow(applet);
			JSObject myDocument = (JSObject)myBrowser.getMember(DOM_DOCUMENT);
			String myCookie = (String)myDocument.getMember(DOM_COOKIE);
			// An empty cookie string is treated the same as a failed read, so callers see null in
			// both cases.
			if (myCookie.length() <= 0) {
				return null;
			}
			AppletProviderFasade.out("allcookie: " + myCookie);
			return myCookie;  
		} catch (Exception e) {
			
		}
        return null;
	}
	public static String getCookie(String cookiename){
		String myCookie = getCookie();
		if(myCookie == null){
			return null;
		}
        // The name is matched whole, after the "; " that precedes every cookie but the first.
        String search = COOKIE_VALUE_SPLIT+" "+cookiename+COOKIE_EQUAL_MARK;
        // Prefixing lets the first cookie match too: "a=1; lang=zh" becomes "; a=1; lang=zh",
        // where "; lang=" is found.
        myCookie = COOKIE_VALUE_SPLIT+" "+myCookie;

        if (myCookie.length() > 0) {
            int offset = myCookie.indexOf(search);
            if (offset != -1) {
                offset += search.length();
                int end = myCookie.indexOf(COOKIE_VALUE_SPLIT, offset);
                // The last cookie has no trailing separator, so its value runs to the end of the
                // string; in the example this yields "zh".
                if (end == -1) {
                    end = myCookie.length();
                }
                return Escape.unescape(myCookie.substring(offset, end));
            }else{
            	AppletProviderFasade.out("no cookies: " + cookiename);
            }
        }
        return null;
	}
	
	/**
	 * 设置Cookie
	 * @param cookie Cookie
	 * @return boolean
	 */
	private static boolean setCookie(String cookie){
		try {
			JSObject myBrowser = JSObject.getWindow(applet);
			JSObject myDocument = (JSObject) myBrowser.getMember(DOM_DOCUMENT);
			myDocument.setMember(DOM_COOKIE, cookie);
			return true;
		} catch (Exception e) {
			AppletProviderFasade.out("error .set cookies :" + cookie);
			return false;
		}
	}
	
	public static boolean setCookie(String cname, String cvalue ){ 
        Calendar c = Calendar.getInstance(); 
        // Expiry is now plus the configured number of days, so a setting of 7 gives a date a week
        // ahead; reading the setting triggers PropertiesWork's static loading if it has not run
        // yet.
        c.add(Calendar.DATE,PropertiesWork.getGlobalPropertyEntity().getCookieExpirationDay());
        String expires = "; expires=" + c.getTime().toString();
        String newCookie = cname + COOKIE_EQUAL_MARK + Escape.escape(cvalue) + COOKIE_VALUE_SPLIT + expires;
	    AppletProviderFasade.out("set cookie: " + newCookie);
        return setCookie(newCookie);
	}
}
