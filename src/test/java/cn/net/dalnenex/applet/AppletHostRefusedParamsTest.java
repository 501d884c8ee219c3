/*
 * Starts the applet host against a local FTP server with some parameters it must refuse, then
 * checks that each refusal is reported on standard error while the remaining parameters still take
 * effect and the server is still registered and its pool made ready.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.AppletParameter;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import stubs.AppletHost;

/** A page whose params the applet partly refuses: its own start. */
public class AppletHostRefusedParamsTest {

    @Test
    public void refusedParamsAreReportedAndTheOthersStillLoad() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream console = System.err;
        // Every byte goes to the real console and to the buffer, so the reports stay visible while
        // they are checked.
        System.setErr(new PrintStream(new OutputStream() {
            public synchronized void write(int b) {
                console.write(b);
                err.write(b);
            }
        }, true));
        int port = Gui.ftp(Gui.folder("home"));
        AppletHost.main(Gui.args(port, "servername=bad", "dlgtype=sideways", "language=fr", "serverclass=Gopher",
                "home=/up", "show_browser=true").toArray(new String[0]));

        String reports = err.toString();
        assertTrue(reports, reports.contains("Params does not pass language parameters"));
        assertTrue(reports, reports.contains("Params does not pass SERVER_CLASS parameters"));
        assertTrue(reports, reports.contains("Params does not pass APPLET_DIGTYPE parameters"));
        // Refused values are not stored at all.
        assertNull(AppletParameter.getParameter("language"));
        assertNull(AppletParameter.getParameter("dlgtype"));
        assertEquals("/up", AppletParameter.getParameter("home"));
        // Registration and pool setup may finish after main returns, hence the polling.
        Gui.waitFor("server registered", 30, () -> ClientPoolsManager.getRegisteredServer("bad") != null);
        FtpServerInfo server = ClientPoolsManager.getRegisteredServer("bad");
        assertEquals(port, server.getRemoteServerPort());
        // The refused serverclass leaves the default FtpTool in place.
        assertEquals("FtpTool", server.getServerClass());
        Gui.waitFor("pool ready", 30, () -> ClientPoolsManager.isFtpClientPoolReady("bad"));
    }
}
