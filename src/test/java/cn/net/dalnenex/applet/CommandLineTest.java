/*
 * Runs main in job mode with two files to upload and checks that the upload needs no dialog. It
 * then drives the running program through request lines on standard input and reads each Response
 * from standard output. job4 must run before job6 in name order, since job6 polls the tasks job4
 * waits on, clears and resets the parameters, and ends with destroyjs. Every request carries its
 * own handler id, and responses are found by that id in the whole collected output.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.net.dalnenex.applet.ftp.client.AppletParameter;
import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.properties.PropertiesWork;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.communication.Response;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;

/** main in job mode (module=job), then the commands main's monitor answers on standard input. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommandLineTest {

    /**
     * Never cleared, so every handler id used in the class must be unique or response would find
     * two lines.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    private static File home, local;
    private static int port;
    private static PipedOutputStream stdin;

    @BeforeClass
    public static void start() throws Exception {
        // Removed so the run starts without a resume log from an earlier run.
        new File(FtpClientApplet.DEFAULT_LOG_DIR_PATH, "resume.log").delete();
        home = Gui.folder("home");
        local = Gui.folder("local");
        port = Gui.ftp(home);
        for (String name : new String[] {"a.bin", "b.bin", "c.bin"}) {
            byte[] b = new byte[3000];
            // Seeded by the name, so each file's bytes are the same on every run and differ
            // between files.
            new Random(name.hashCode()).nextBytes(b);
            Files.write(new File(local, name).toPath(), b);
        }
        // A 64 KiB pipe buffer lets request lines be written without waiting for the reader.
        PipedInputStream in = new PipedInputStream(1 << 16);
        stdin = new PipedOutputStream(in);
        System.setIn(in);
        PrintStream console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (OUT) {
                    OUT.write(b);
                }
            }
        }, true));
        // files lists two local paths joined by a single |, and home=/new/dir is a remote folder
        // that does not exist yet.
        FtpClientApplet.main(Gui.args(port, "servername=local", "language=en_US", "module=job", "dlgtype=upload",
                "files=" + path("a.bin") + "|" + path("b.bin"), "home=/new/dir").toArray(new String[0]));
    }

    @Test
    public void job4UploadsIntoNewRemoteFolderWithoutDialog() throws Exception {
        awaitRemote("new/dir/a.bin", "a.bin");
        awaitRemote("new/dir/b.bin", "b.bin");
        for (String name : new String[] {"a.bin", "b.bin"}) {
            // Each file is a task of its own, found under the key the cache uses, and waited on
            // until its status reads 505.
            String key = FilePathParser.packetUploadTaskKey("local", path(name), "/new/dir");
            Gui.waitFor("completed " + name, 30, () -> TransferTaskCache.getTransferBean(key).getTransferStatus() == 505);
        }
        // Job mode must not open any chooser.
        assertNull(Gui.find(JFileChooser.class, c -> true));
    }

    @Test
    public void job6AnswersEachCommandLine() throws Exception {
        assertEquals(PropertiesWork.getGlobalPropertyEntity().getVersion(), ok(call("v", "getVersion", "")));
        Response missing = call("m", "noSuchMethod", "");
        assertEquals("", missing.getSuccess());
        assertFalse(missing.getError().isEmpty());
        // An unknown server name gives -1, not an error.
        assertEquals("-1", ok(call("p0", "getTaskPercentage", "nosuch||upload||" + path("a.bin") + "||/new/dir")));
        awaitRemote("new/dir/b.bin", "b.bin");
        String both = path("a.bin") + "|" + path("b.bin");
        // Handler ids take System.nanoTime so each poll's response has its own id; the files part
        // holds both paths joined by |, matching how the job was started.
        Gui.waitFor("100 percent", 30, () -> "100".equals(call("p" + System.nanoTime(), "getTaskPercentage", "local||upload||" + both + "||/new/dir").getSuccess()));

        ok(call("c", "clearParameters", ""));
        // clearParameters removes even home, so every parameter the download needs is set again
        // below.
        assertNull(AppletParameter.getParameter("home"));
        String[] params = {"servername||local", "host||127.0.0.1", "port||" + port, "user||" + Gui.USER, "passwd||" + Gui.PASSWD,
            "dlgtype||download", "files||/new/dir/a.bin"};
        for (String p : params) {
            // The id is s plus the parameter text, unique per line.
            ok(call("s" + p, "setParameter", p));
        }
        assertEquals("/new/dir/a.bin", AppletParameter.getParameter("files"));
        assertEquals("foo invalid", call("bad", "setParameter", "foo||x").getError()); // refused, not answered as done
        ok(call("f", "finishSetParameter", ""));
        // into the server root: the task is submitted and looked up under the key it is cached under
        ok(call("d", "directTransfer", "upload||" + path("c.bin") + "||/"));
        awaitRemote("c.bin", "c.bin");
        Gui.waitFor("100 percent at /", 30, () -> "100".equals(call("r" + System.nanoTime(), "getTaskPercentage", "local||upload||" + path("c.bin") + "||/").getSuccess()));

        // dlgtype is download now, so startTransfer opens a chooser for the target folder.
        assertEquals("true", ok(call("t", "startTransfer", ""))); // the download chooser of dlgtype
        File down = Gui.folder("down");
        Gui.choose(down);
        // The downloaded copy must equal the local a.bin it was uploaded from.
        awaitFile(new File(down, "a.bin"), "a.bin");

        // Sent without waiting: the reply is read only after the chooser is cancelled.
        send("u", "showUploadDialog", "");
        // Upload chooser: multiple selection of files and folders; the download chooser below
        // takes folders only.
        cancel(c -> c.isMultiSelectionEnabled() && c.getFileSelectionMode() == JFileChooser.FILES_AND_DIRECTORIES);
        ok(response("u"));
        send("w", "showDownloadDialog", "");
        cancel(c -> c.getFileSelectionMode() == JFileChooser.DIRECTORIES_ONLY);
        ok(response("w"));

        ok(call("z", "destroyjs", ""));
        // After destroyjs the tasks are no longer found, so the completed upload also reads -1.
        assertEquals("-1", ok(call("p2", "getTaskPercentage", "local||upload||" + both + "||/new/dir")));
    }

    private static String path(String name) {
        return new File(local, name).getAbsolutePath();
    }

    private static void awaitRemote(String remote, String name) throws Exception {
        awaitFile(new File(home, remote), name);
    }

    private static void awaitFile(File f, String name) throws Exception {
        byte[] want = Files.readAllBytes(new File(local, name).toPath());
        // Read errors, as when the file is still being written, count as not yet.
        Gui.waitFor(f.getPath(), 30, () -> {
            try {
                return f.isFile() && Arrays.equals(want, Files.readAllBytes(f.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static void cancel(java.util.function.Predicate<JFileChooser> mode) throws Exception {
        JFileChooser chooser = Gui.await("chooser", JFileChooser.class, c -> true);
        assertTrue(mode.test(chooser));
        Gui.onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
    }

    /**
     * Fails the test on any error text and returns the success text.
     */
    private static String ok(Response r) {
        assertEquals("", r.getError());
        return r.getSuccess();
    }

    private static void send(String id, String method, String params) {
        try {
            String line = "<Request><handler>" + id + "</handler><method>" + method + "</method><parameters>" + params
                    + "</parameters></Request>\n";
            stdin.write(line.getBytes(StandardCharsets.UTF_8));
            stdin.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Response call(String id, String method, String params) {
        send(id, method, params);
        return response(id);
    }

    /** The one Response line of that request. */
    private static Response response(String id) {
        // Refilled on each poll from the whole output, so a line is never counted twice.
        List<String> lines = new ArrayList<>();
        try {
            Gui.waitFor("response " + id, 30, () -> {
                lines.clear();
                String out;
                synchronized (OUT) {
                    out = new String(OUT.toByteArray(), StandardCharsets.UTF_8);
                }
                for (String line : out.split("\n")) {
                    // Matching the full handler tag keeps id d from matching lines whose ids only
                    // start with d.
                    if (line.startsWith("<Response><handler>" + id + "</handler>") && line.trim().endsWith("</Response>")) {
                        lines.add(line.trim());
                    }
                }
                return !lines.isEmpty();
            });
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // Exactly one line per id; a reused id fails here.
        assertEquals(1, lines.size());
        return Response.toInstance(lines.get(0), Response.class);
    }
}
