/*
 * Stand-in for the browser plug-in's netscape.javascript.JSObject (JsOperate calls it): the page
 * window of an applet, whose "document" member has a "cookie" member that behaves as a
 * browser's: setting "name=value; expires=..." stores that cookie, reading gives "a=1; b=2".
 * Cookies live for the run of the JVM. At run time JDK 17's own jdk.jsobject module must be
 * patched with this class alone (--patch-module jdk.jsobject=target/jsobject).
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JSObject {

    private static final Map<Applet, JSObject> WINDOWS = new HashMap<>();

    private final Map<String, Object> members = new HashMap<>();

    private final Map<String, String> cookies;

    private JSObject(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public static synchronized JSObject getWindow(Applet applet) {
        JSObject window = WINDOWS.get(applet);
        if (window == null) {
            window = new JSObject(null);
            window.members.put("document", new JSObject(new LinkedHashMap<>()));
            WINDOWS.put(applet, window);
        }
        return window;
    }

    public synchronized Object getMember(String name) {
        if (cookies != null && "cookie".equals(name)) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> c : cookies.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "; ").append(c.getKey()).append('=').append(c.getValue());
            }
            return sb.toString();
        }
        return members.get(name);
    }

    public synchronized void setMember(String name, Object value) {
        if (cookies != null && "cookie".equals(name)) {
            String pair = String.valueOf(value).split(";", 2)[0];
            int eq = pair.indexOf('=');
            cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        } else {
            members.put(name, value);
        }
    }
}
