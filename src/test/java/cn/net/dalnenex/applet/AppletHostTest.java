/*
 * Drives one applet page from start to destroy: openPage builds local and server folders, starts a
 * local FTP server and the applet host, feeds the page's script through a pipe on standard input
 * and collects standard output. The jobs run in name order and share that one applet, so each
 * depends on what the earlier ones left: the folder picked in job1 kept in the cookie, the chooser
 * reopened in job2, and destroyjs, which must come last because it unregisters the server.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.js.JsOperate;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.beans.FtpServerInfo;
import netscape.javascript.JSObject;
import stubs.AppletHost;

/** The applet started by the browser stand-in: one page, its jobs in order (destroyjs last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppletHostTest {

    /**
     * Copy of everything written to standard output; call searches it for response lines under the
     * buffer's lock, since the applet writes from other threads.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    /**
     * Write end of the pipe installed as System.in; each request line written here is read by the
     * applet host.
     */
    private static PipedOutputStream script;
    private static File home;
    private static File folder;
    private static File plain;
    private static int port;

    @BeforeClass
    public static void openPage() throws Exception {
        home = Gui.folder("home");
        new File(home, "up").mkdirs();
        new File(home, "second").mkdirs();
        port = Gui.ftp(home);
        // A name with spaces, CJK characters and é, so the cookie has to use all three escape
        // forms.
        folder = new File(Gui.folder("local"), "my files 中文é");
        folder.mkdirs();
        Files.write(new File(folder, "a.txt").toPath(), new byte[3000]);
        plain = Gui.folder("plain");
        Files.write(new File(plain, "b.txt").toPath(), new byte[2000]);
        PipedInputStream in = new PipedInputStream();
        script = new PipedOutputStream(in);
        System.setIn(in);
        PrintStream console = System.out;
        // Each byte reaches the real console and OUT; the stream is UTF-8 so call can decode
        // responses with the same charset.
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true, "UTF-8"));
        AppletHost.main(Gui.args(port, "servername=page", "dlgtype=upload", "home=/up", "language=en_US")
                .toArray(new String[0]));
    }

    @Test
    public void job1InitReadsTheParamsOpensTheWindowAndTheChooserAndUploads() throws Exception {
        FtpServerInfo server = ClientPoolsManager.getRegisteredServer("page");
        assertEquals("127.0.0.1", server.getRemoteServerIp());
        assertEquals(port, server.getRemoteServerPort());
        Gui.await("connected status", JLabel.class, l -> l.getText() != null && l.getText().endsWith("page connected"));
        JFileChooser chooser = Gui.await("upload chooser", JFileChooser.class, c -> "upload".equals(c.getName()));
        assertTrue(chooser.isMultiSelectionEnabled());
        pick(new File(folder, "a.txt"));
        // 3000 bytes is the size written in openPage, so a complete upload is detected by length.
        Gui.waitFor("uploaded a.txt", 30, () -> new File(home, "up/a.txt").length() == 3000);
    }

    @Test
    public void job2TheChosenFolderIsKeptInTheCookieAndTheNextChooserOpensThere() throws Exception {
        // getWindow is called through reflection as a static method taking the applet; its
        // document.cookie holds the folder the upload was picked from.
        Object window = JSObject.class.getMethod("getWindow", Applet.class).invoke(null, FtpClientApplet.getInitiatedApplet());
        String cookie = (String) ((JSObject) ((JSObject) window).getMember("document")).getMember("cookie");
        // The path is stored escaped: spaces as %20, the two CJK characters as %u forms and é as
        // %E9, while getCookie gives back the plain absolute path.
        assertTrue(cookie, cookie.contains("/my%20files%20%u4E2D%u6587%E9"));
        assertEquals(folder.getAbsolutePath(), JsOperate.getCookie("uploaddir"));
        // the page opens the chooser again; the user looks elsewhere and cancels; the next one opens
        // at the cookie's folder, not where the chooser was left
        FtpClientApplet.getInitiatedApplet().startTransfer();
        JFileChooser chooser = Gui.await("chooser", JFileChooser.class, c -> true);
        Gui.onEdt(() -> {
            chooser.setCurrentDirectory(home);
            chooser.cancelSelection();
            return null;
        });
        Gui.waitFor("chooser closed", 30, () -> !chooser.isShowing());
        FtpClientApplet.getInitiatedApplet().startTransfer();
        Gui.await("next chooser", JFileChooser.class, c -> true);
        assertEquals(folder.getAbsoluteFile(), chooser.getCurrentDirectory());
        Gui.onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
    }

    @Test
    public void job3AFileTheScriptNamesIsSentOnlyOnceTheUserAgrees() throws Exception {
        String b = new File(plain, "b.txt").getAbsolutePath();
        // No comes first: the check at the top of the next pass proves the refused call sent
        // nothing before Yes is tried.
        for (String answer : new String[] {"No", "Yes"}) {
            assertFalse(new File(home, "third/b.txt").exists());
            call("directTransfer", "upload", b, "/third");
            // The question ends with the server's address and port, a newline and the local path,
            // which ties it to this call.
            JOptionPane ask = Gui.await("question", JOptionPane.class, o -> String.valueOf(o.getMessage()).endsWith("127.0.0.1:" + port + "\n" + b));
            Gui.click(answer);
            Gui.waitFor("question closed", 30, () -> !ask.isShowing());
        }
        Gui.waitFor("uploaded once agreed", 30, () -> new File(home, "third/b.txt").length() == 2000);
    }

    @Test
    public void job4ThePageCallsASecondTransferAndDestroys() throws Exception {
        assertEquals("1.0", call("getVersion"));
        call("setParameter", "home", "/second");
        call("finishSetParameter");
        assertEquals("true", call("startTransfer"));
        pick(new File(plain, "b.txt"));
        String b = new File(plain, "b.txt").getAbsolutePath();
        // Polled until the task reports 100; the parameters are server name, direction, local path
        // and remote folder.
        Gui.waitFor("100 percent", 30, () -> "100".equals(call("getTaskPercentage", "page", "upload", b, "/second")));
        assertEquals(2000, new File(home, "second/b.txt").length());
        // Before destroyjs some executor workers sit in these queues; after it they must all be
        // gone.
        assertNotEquals(0, threadsIn("ScheduledThreadPoolExecutor", "LinkedBlockingDeque"));
        call("destroyjs");
        // Unregistration is checked at once, while thread shutdown is waited for.
        assertNull(ClientPoolsManager.getRegisteredServer("page"));
        Gui.waitFor("monitors and pools stopped", 30, () -> threadsIn("ScheduledThreadPoolExecutor", "LinkedBlockingDeque") == 0);
    }

    /** As a user: goes to the file's folder, waits for its listing and picks it (no listing then clears the pick). */
    private static void pick(File file) throws Exception {
        JFileChooser chooser = Gui.await("file chooser", JFileChooser.class, c -> true);
        Gui.onEdt(() -> {
            chooser.setCurrentDirectory(file.getParentFile());
            return null;
        });
        Gui.waitFor("listing of " + file, 30, () -> ((BasicFileChooserUI) chooser.getUI()).getModel().contains(file));
        Gui.choose(file);
    }

    /** One line of the page's script on standard input; the success of its response line. */
    private static String call(String method, String... params) {
        // Parameters are joined with ||, the separator of the script format.
        String p = String.join("||", params);
        int from;
        synchronized (OUT) {
            // Only output after this point is searched, so an earlier response to the same method
            // cannot match.
            from = OUT.size();
        }
        try {
            script.write(("<Request><handler>t</handler><method>" + method + "</method><parameters>" + p
                    + "</parameters></Request>\n").getBytes(Charset.defaultCharset()));
            script.flush();
            Pattern response = Pattern.compile("<Response><handler>t</handler><method>" + method + "</method><parameters>"
                    + Pattern.quote(p) + "</parameters><success>(.*?)</success><error>(.*?)</error>");
            Matcher[] m = new Matcher[1];
            Gui.waitFor("response to " + method, 30, () -> {
                synchronized (OUT) {
                    m[0] = response.matcher(new String(OUT.toByteArray(), from, OUT.size() - from, StandardCharsets.UTF_8));
                }
                return m[0].find();
            });
            // The call must not fail; its success text is the result.
            assertEquals("", m[0].group(2));
            return m[0].group(1);
        } catch (Exception e) {
            // Checked exceptions are wrapped so call can run inside waitFor lambdas, as in job4's
            // percentage polling.
            throw new RuntimeException(e);
        }
    }

    /** The program's executor threads (default names) waiting in one of these queues. */
    private static long threadsIn(String... queues) {
        // Threads named pool-... come from default executor thread factories; a frame whose class
        // contains a queue name means the thread is waiting on that queue, e.g.
        // ScheduledThreadPoolExecutor$DelayedWorkQueue.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> e.getKey().getName().startsWith("pool-")
                && Arrays.stream(e.getValue()).anyMatch(f -> Arrays.stream(queues).anyMatch(q -> f.getClassName().contains(q))))
                .count();
    }
}
