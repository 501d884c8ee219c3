/*
 * Starts local FTPS and SFTP servers (plus a plain FTP one through Gui.ftp), launches the applet
 * with a wrong password, then registers the other two servers through setParameter and
 * finishSetParameter. It waits until each server's status label reports a refused login. Finally
 * it points a new SFTP server with a different host key at a known_hosts entry holding the first
 * key, and expects the same failure even with the right password.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.PublicKey;

import javax.swing.JLabel;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import stubs.LocalServers;

/** A wrong password on FTP, FTPS and SFTP: the status line shows the failure and its cause. */
public class WrongPasswordTest {

    @Test
    public void statusLineShowsTheRefusedLoginOnEachProtocol() throws Exception {
        File keystore = Gui.trustedKeystore();
        File home = Gui.folder("home");
        // Port 0 lets each server take any free port; the returned actual port is what the applet
        // is given.
        int ftps = LocalServers.startFtps(0, Gui.USER, Gui.PASSWD, home, keystore);
        int sftp = LocalServers.startSftp(0, Gui.USER, Gui.PASSWD, home, Gui.hostKey());

        FtpClientApplet.main(new String[] {"host=127.0.0.1", "port=" + Gui.ftp(home), "user=test", "passwd=wrong",
                "servername=FtpTool", "dlgtype=upload", "home=/", "language=en_US"});
        // further servers as a page adds them: parameters, then finishSetParameter
        FtpClientApplet applet = FtpClientApplet.getInitiatedApplet();
        // Each pair is a server name and its port; the name is used as both servername and
        // serverclass.
        for (String[] server : new String[][] {{"FtpsTool", "" + ftps}, {"SftpTool", "" + sftp}}) {
            applet.setParameter("servername", server[0]);
            applet.setParameter("serverclass", server[0]);
            applet.setParameter("port", server[1]);
            applet.finishSetParameter();
            // Waits until the pool manager knows this server before the next server's parameters
            // are set.
            Gui.waitFor(server[0] + " registered", 30, () -> ClientPoolsManager.getRegisteredServer(server[0]) != null);
        }
        for (String name : new String[] {"FtpTool", "FtpsTool", "SftpTool"}) {
            // A matching label looks like "Server:FtpTool connection failed, reason: ... can't
            // login."
            String failed = "Server:" + name + " connection failed, reason:";
            Gui.waitFor(name + " failure", 90, () -> find(l -> l.startsWith(failed) && l.endsWith("can't login.")));
        }

        // the right password, but a host key other than the one known_hosts holds for that host
        int other = LocalServers.startSftp(0, Gui.USER, Gui.PASSWD, home, new File(Gui.folder("key"), "other.ser"));
        // Reads the first SFTP server's host key, so the pinned key differs from the one other.ser
        // makes the new server present.
        PublicKey known = new SimpleGeneratorHostKeyProvider(Gui.hostKey().toPath()).loadKeys(null).iterator().next().getPublic();
        File knownHosts = new File(System.getProperty("user.home"), ".ssh/known_hosts");
        knownHosts.getParentFile().mkdirs();
        // "[host]:port key" is the OpenSSH known_hosts form for a non-default port; APPEND keeps
        // earlier entries.
        Files.writeString(knownHosts.toPath(), "[127.0.0.1]:" + other + " " + PublicKeyEntry.toString(known) + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        // No serverclass is set for this server, unlike the two in the loop.
        applet.setParameter("servername", "changedkey");
        applet.setParameter("port", "" + other);
        applet.setParameter("passwd", Gui.PASSWD);
        applet.finishSetParameter();
        Gui.waitFor("changedkey failure", 90,
                () -> find(l -> l.startsWith("Server:changedkey connection failed, reason:") && l.endsWith("can't login.")));
        assertTrue(applet.isShowing());
    }

    /**
     * Wraps checked exceptions so the check can run inside a waitFor lambda; it is true when any
     * JLabel with non-null text matches.
     */
    private static boolean find(java.util.function.Predicate<String> text) {
        try {
            return Gui.find(JLabel.class, l -> l.getText() != null && text.test(l.getText())) != null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
