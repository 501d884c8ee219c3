/*
 * Runs one upload-and-download scenario against a local explicit-FTPS server whose certificate the
 * JVM is told to trust before the server and the program start. The scenario is a package-visible
 * static method taking the server name, server class and port, so another test can run the same
 * steps against a different server type. It uploads a 4000-byte file through the startup chooser
 * and waits for the remote pane to list remote.bin. It then downloads that file through
 * showDownloadDialog, and both transfers are checked byte for byte.
 */
package cn.net.dalnenex.applet;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import stubs.LocalServers;

/** serverclass=FtpsTool against the local explicit-FTPS server, its certificate trusted by the JVM. */
public class FtpsTest {

    @Test
    public void connectsListsUploadsAndDownloads() throws Exception {
        // The trust store system properties must be set before any TLS connection is made, so this
        // runs first.
        File keystore = Gui.trustedKeystore();
        File home = Gui.folder("ftps");
        byte[] remote = bytes(3000);
        Files.write(new File(home, "remote.bin").toPath(), remote);
        int port = LocalServers.startFtps(0, Gui.USER, Gui.PASSWD, home, keystore);
        connectsListsUploadsAndDownloads("ftps", "FtpsTool", port, home, remote);
    }

    /** Uploads through the chooser, lists remote.bin in the remote pane, downloads it back. */
    static void connectsListsUploadsAndDownloads(String name, String serverClass, int port, File home, byte[] remote)
            throws Exception {
        File up = new File(Gui.folder("local"), "up.bin");
        byte[] local = bytes(4000);
        Files.write(up.toPath(), local);

        FtpClientApplet.main(Gui.args(port, "servername=" + name, "serverclass=" + serverClass, "dlgtype=upload",
                "home=/", "language=en_US", "enableextend=1", "rootpath=/", "defaultpath=/").toArray(new String[0]));
        // The status label reading "Server:<name> connected" shows the connection has been made
        // before the chooser is used.
        Gui.await("connected status", JLabel.class, l -> ("Server:" + name + " connected").equals(l.getText()));

        Gui.choose(up);
        File uploaded = new File(home, "up.bin");
        Gui.waitFor("upload", 60, () -> same(uploaded, local));

        FtpClientApplet applet = FtpClientApplet.getInitiatedApplet();
        Gui.click("File browser");
        Gui.await("remote listing", JTable.class, t -> lists(t, "remote.bin")
                && SwingUtilities.isDescendingFrom(t, applet.getFrameRootPanel().getjPanel_CenterRight()));

        // The files parameter names the remote file, and invokeLater keeps the test thread free
        // while the download dialog's chooser is open.
        applet.setParameter("files", "/remote.bin");
        SwingUtilities.invokeLater(applet::showDownloadDialog);
        File saveDir = Gui.folder("save");
        Gui.choose(saveDir);
        File downloaded = new File(saveDir, "remote.bin");
        Gui.waitFor("download", 60, () -> same(downloaded, remote));
    }

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // The seed is the length, so the same size always yields the same bytes, and the 3000- and
        // 4000-byte files never match each other.
        new Random(n).nextBytes(b);
        return b;
    }

    private static boolean same(File f, byte[] expected) {
        try {
            // The cheap length check comes first; a file that is missing or still being written
            // counts as not yet equal.
            return f.length() == expected.length && Arrays.equals(Files.readAllBytes(f.toPath()), expected);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean lists(JTable t, String name) {
        for (int r = 0; r < t.getRowCount(); r++) {
            if (name.equals(t.getValueAt(r, 0))) {
                return true;
            }
        }
        return false;
    }
}
