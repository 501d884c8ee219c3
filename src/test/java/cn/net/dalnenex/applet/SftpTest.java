package cn.net.dalnenex.applet;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import stubs.LocalServers;

/** serverclass=SftpTool against the local SFTP server. */
public class SftpTest {

    @Test
    public void connectsListsUploadsAndDownloads() throws Exception {
        File home = Gui.folder("sftp");
        byte[] remote = FtpsTest.bytes(3000);
        Files.write(new File(home, "remote.bin").toPath(), remote);
        int port = LocalServers.startSftp(0, Gui.USER, Gui.PASSWD, home, Gui.hostKey());
        FtpsTest.connectsListsUploadsAndDownloads("sftp", "SftpTool", port, home, remote);
    }
}
