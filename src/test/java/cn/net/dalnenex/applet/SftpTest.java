/*
 * Runs the shared FTPS routine against a local SFTP server with serverclass SftpTool. It then
 * closes the tool's SFTP channel directly and checks that the next command still succeeds on the
 * same session.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.jcraft.jsch.Channel;

import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.impl.ftpmodel.SftpTool;
import stubs.LocalServers;

/** serverclass=SftpTool against the local SFTP server. */
public class SftpTest {

    @Test
    public void connectsListsUploadsAndDownloads() throws Exception {
        File home = Gui.folder("sftp");
        byte[] remote = FtpsTest.bytes(3000);
        Files.write(new File(home, "remote.bin").toPath(), remote);
        // Port 0 is passed in, and the port that comes back is the one the client is told to use.
        int port = LocalServers.startSftp(0, Gui.USER, Gui.PASSWD, home, Gui.hostKey());
        FtpsTest.connectsListsUploadsAndDownloads("sftp", "SftpTool", port, home, remote);

        // the sftp channel closes while the session stays up: the next command opens a new channel
        SftpTool tool = (SftpTool) ClientPoolsManager.getReadyFtpClient("sftp");
        // The private channel field is read by reflection so that the channel alone can be closed,
        // leaving the session open.
        Field channel = SftpTool.class.getDeclaredField("channel");
        channel.setAccessible(true);
        ((Channel) channel.get(tool)).disconnect();
        assertTrue(tool.cwd("/"));
        ((Channel) channel.get(tool)).disconnect();
        assertTrue(Arrays.stream(tool.listFiles("/")).anyMatch(f -> "remote.bin".equals(f.getFileName())));
        tool.logout();
    }
}
