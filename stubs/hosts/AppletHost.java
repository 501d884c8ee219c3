/*
 * Stand-in for the browser that runs FtpClientApplet in a page (no browser here runs applets).
 * It does the browser's part and no more: the page's <param>s arrive as name=value arguments and
 * reach the applet through an AppletStub (the applet asks for no AppletContext, so there is
 * none); the applet sits in a page window; init() and start() are called; lines on standard input
 * reach the applet's public methods as the page's script would (ExecuteInvoke, one <Request> line
 * each). The page window the applet reaches through JSObject (document.cookie) is the stand-in
 * in stubs/src, taken with --patch-module jdk.jsobject=target/jsobject. Not part of the program.
 *
 * java --patch-module jdk.jsobject=target/jsobject -cp target/test-classes:target/classes:$(cat target/classpath.txt) \
 *     stubs.AppletHost host=127.0.0.1 port=2121 user=test passwd=test dlgtype=upload home=/ language=en_US
 */
package stubs;

import cn.net.dalnenex.applet.ftp.client.ExecuteInvoke;
import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JFrame;

@SuppressWarnings("removal")
public final class AppletHost implements AppletStub {
    private final Map<String, String> params = new HashMap<>();
    private boolean active;

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq > 0) host.params.put(arg.substring(0, eq).toLowerCase(), arg.substring(eq + 1));
        }
        FtpClientApplet applet = new FtpClientApplet();
        applet.setStub(host);
        JFrame page = new JFrame("page");
        page.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        page.add(applet);
        page.setSize(300, 100);
        applet.init();
        host.active = true;
        applet.start();
        page.setVisible(true);
        ExecuteInvoke.startExecuteMonitor(page);
    }

    public String getParameter(String name) {
        return params.get(name.toLowerCase());
    }

    public boolean isActive() {
        return active;
    }

    public URL getDocumentBase() {
        return null;
    }

    public URL getCodeBase() {
        return null;
    }

    public AppletContext getAppletContext() {
        return null;
    }

    public void appletResize(int width, int height) {
    }
}
