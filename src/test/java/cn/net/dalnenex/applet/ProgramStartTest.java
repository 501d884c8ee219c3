/*
 * Starts the program through main against a local FTP server that serves the home folder. It then
 * checks that the server named by servername was registered with the loopback address and that
 * port, that its client pool becomes ready, and that a status label reports the connection.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import javax.swing.JLabel;

import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;

public class ProgramStartTest {

    @Test
    public void mainRegistersTheServerFromItsArgumentsAndConnects() throws Exception {
        File home = Gui.folder("home");
        int port = Gui.ftp(home);
        FtpClientApplet.main(Gui.args(port, "servername=local", "dlgtype=upload", "home=/", "language=en_US")
                .toArray(new String[0]));

        FtpServerInfo server = ClientPoolsManager.getRegisteredServer("local");
        assertNotNull(server);
        assertEquals("127.0.0.1", server.getRemoteServerIp());
        assertEquals(port, server.getRemoteServerPort());
        Gui.waitFor("pool ready", 30, () -> ClientPoolsManager.isFtpClientPoolReady("local"));
        // The label is matched only by its ending, so any text before the server name is allowed.
        Gui.await("connected status", JLabel.class, l -> l.getText() != null && l.getText().endsWith("local connected"));
    }
}
