/*
 * Drives the program through main against one local FTP server whose root is the home folder. It
 * uploads from the file chooser into /in, downloads back into a chosen folder, checks that the
 * next start opens in the folders chosen last, and answers each choice of the "file exists"
 * dialog. The tests run in name order and build on each other: job2 downloads what job1 uploaded,
 * and job3 reads the folders that job1 and job2 chose. Each job restarts main after disposing the
 * windows of the run before it.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicFileChooserUI;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.net.dalnenex.applet.ftp.client.AppletProviderFasade;
import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.data.TransferTaskTableModel;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.beans.TransferString;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.SubmitTransferTaskRunnable;

/** Chooser upload and download, the remembered folder and the "file exists" choices, each through main. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferJobsTest {

    /**
     * These are set once in servers(), except down, which job2 sets and job3 reads.
     */
    private static File home, local, down;
    private static int port;

    @BeforeClass
    public static void servers() throws Exception {
        // a new user: no unfinished transfers left from an earlier run
        new File(FtpClientApplet.DEFAULT_LOG_DIR_PATH, "resume.log").delete();
        home = Gui.folder("home");
        new File(home, "in").mkdirs();
        local = Gui.folder("local");
        port = Gui.ftp(home);
        // All four files are made by bytes(3000), and bytes seeds Random with the length, so they
        // all have the same content.
        for (String name : new String[] {"a.bin", "b.bin", "dir/x.bin", "dir/sub/y.bin"}) {
            File f = new File(local, name);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), bytes(3000));
        }
    }

    @Test
    public void job1UploadsChosenFilesAndFolder() throws Exception {
        start("dlgtype=upload", "home=/in");
        JFileChooser chooser = Gui.await("chooser", JFileChooser.class, c -> true);
        Gui.onEdt(() -> { // Open with nothing chosen
            ((BasicFileChooserUI) chooser.getUI()).getApproveSelectionAction().actionPerformed(null);
            return null;
        });
        // The message for an empty choice must appear, and it is dismissed before real files are
        // chosen.
        press(pane(lang("FTPCLIENTAPPLET_FILECHOOSER_SELECTFILE_UNEXIST")), "OptionPane.okButtonText");
        Gui.choose(file("a.bin"), file("b.bin"));
        awaitCompleted("a.bin", "b.bin");
        // Uploads land under home/in because this start used home=/in.
        assertSame("in/a.bin", "a.bin");
        assertSame("in/b.bin", "b.bin");

        // showUploadDialog runs on a thread of its own so this thread can go on to work the
        // chooser it opens.
        background(() -> app().showUploadDialog());
        Gui.choose(file("dir"));
        // Choosing a folder brings up the FOLDER_OPTION question; after Yes its files arrive with
        // their subfolders kept, as the checks below show.
        press(pane(lang("FTPCLIENTAPPLET_FILECHOOSER_FOLDER_OPTION")), "OptionPane.yesButtonText");
        awaitCompleted("dir/x.bin", "dir/sub/y.bin");
        assertSame("in/dir/x.bin", "dir/x.bin");
        assertSame("in/dir/sub/y.bin", "dir/sub/y.bin");
    }

    @Test
    public void job2DownloadsIntoChosenFolder() throws Exception {
        // The remote files come from the files parameter, separated by |; both exist because job1
        // uploaded them.
        start("dlgtype=download", "files=/in/a.bin|/in/b.bin");
        down = Gui.folder("down");
        Gui.choose(down);
        // Download rows are matched by their local target path, which is absolute here.
        awaitCompleted(new File(down, "a.bin").getPath(), new File(down, "b.bin").getPath());
        assertArrayEquals(Files.readAllBytes(file("a.bin").toPath()), Files.readAllBytes(new File(down, "a.bin").toPath()));
        assertArrayEquals(Files.readAllBytes(file("b.bin").toPath()), Files.readAllBytes(new File(down, "b.bin").toPath()));

        // With the files parameter emptied, picking a folder must end in the REMOTEFILENULL
        // message instead of a transfer.
        app().setParameter("files", "");
        background(() -> app().showDownloadDialog());
        Gui.choose(down);
        press(pane(lang("FTPCLIENTAPPLET_TEXT_REMOTEFILENULL")), "OptionPane.okButtonText");
    }

    @Test
    public void job3NextStartOpensInTheFoldersChosenLast() throws Exception {
        start("dlgtype=upload", "home=/in");
        JFileChooser chooser = Gui.await("chooser", JFileChooser.class, c -> true);
        // The chooser must open in the local folder, the last one job1 uploaded from, and the
        // remembered download folder must be the one job2 chose.
        assertEquals(local.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
        assertEquals(down.getCanonicalPath(), new File(AppletProviderFasade.getLocalDownloadCookieDir()).getCanonicalPath());
        Gui.onEdt(() -> {
            chooser.cancelSelection();
            return null;
        });
    }

    /** The stall that the transfer timeout is measured against: the time since the last progress, however often checked. */
    @Test
    public void stallIsTheTimeSinceTheLastProgress() throws Exception {
        TransferBean tb = new TransferBean(true, "s", file("a.bin").getPath(), "/in/a.bin");
        long start = System.currentTimeMillis();
        // The stall clock starts at zero progress, and the stall is read three times after 300 ms.
        // The last value must still be no more than the time since start, which shows that
        // repeated reads do not add up the waits.
        tb.resetEyeTransferredSize(0);
        Thread.sleep(300);
        for (int i = 0; i < 3; i++) {
            tb.getEyeTransferredStopMillis();
        }
        assertTrue(tb.getEyeTransferredStopMillis() <= System.currentTimeMillis() - start);
    }

    @Test
    public void job5FileExistsChoices() throws Exception {
        // Each round below writes zero-filled remote copies of a given size, uploads a.bin and
        // b.bin into /in again, and answers the dialog for each path asked.
        byte[] a = Files.readAllBytes(file("a.bin").toPath()), b = Files.readAllBytes(file("b.bin").toPath());
        remote("in/a.bin", 1000);
        remote("in/b.bin", 500);
        upload();
        answer("/in/a.bin", SubmitTransferTaskRunnable.RENAME);
        press(pane(lang("SUBMITTRANSFERTASKRUNNABLE_TEXT_INPUTNEWWORD")), "OptionPane.okButtonText"); // new_a.bin
        answer("/in/b.bin", SubmitTransferTaskRunnable.RESUME);
        // The renamed upload gets all of a, while the 1000 zero bytes at in/a.bin stay untouched.
        awaitRemote("in/new_a.bin", a);
        // Resuming keeps the 500 bytes already there, so the result is b with its first 500 bytes
        // zero, which is the value resumed(500, b) builds.
        awaitRemote("in/b.bin", resumed(500, b));
        assertArrayEquals(new byte[1000], Files.readAllBytes(new File(home, "in/a.bin").toPath()));

        // b.bin is reset to 500 zeros, while a.bin still holds the 1000 zeros left from the round
        // before.
        remote("in/b.bin", 500);
        upload();
        answer("/in/a.bin", SubmitTransferTaskRunnable.UPLOADCOVER);
        answer("/in/b.bin", SubmitTransferTaskRunnable.CANCEL);
        awaitRemote("in/a.bin", a);
        // Cancel removes b's task and leaves the 500-byte remote copy as it was.
        awaitGone("b.bin");
        assertArrayEquals(new byte[500], Files.readAllBytes(new File(home, "in/b.bin").toPath()));

        remote("in/a.bin", 700);
        remote("in/b.bin", 800);
        upload();
        answer("/in/a.bin", SubmitTransferTaskRunnable.ALL_RESUME); // b is not asked
        // With ALL_RESUME each file keeps its own remote prefix: 700 bytes of a and 800 of b.
        awaitRemote("in/a.bin", resumed(700, a));
        awaitRemote("in/b.bin", resumed(800, b));

        remote("in/a.bin", 300);
        remote("in/b.bin", 300);
        upload();
        // ALL_UPLOAD_COVER, answered once, overwrites both copies with the full source.
        answer("/in/a.bin", SubmitTransferTaskRunnable.ALL_UPLOAD_COVER);
        awaitRemote("in/a.bin", a);
        awaitRemote("in/b.bin", b);

        remote("in/a.bin", 300);
        remote("in/b.bin", 300);
        upload();
        // ALL_CANCEL, answered once, drops both tasks and leaves both 300-byte copies in place.
        answer("/in/a.bin", SubmitTransferTaskRunnable.ALL_CANCEL);
        awaitGone("a.bin");
        awaitGone("b.bin");
        assertArrayEquals(new byte[300], Files.readAllBytes(new File(home, "in/a.bin").toPath()));
        assertArrayEquals(new byte[300], Files.readAllBytes(new File(home, "in/b.bin").toPath()));
    }

    private static void start(String... more) throws Exception {
        Gui.onEdt(() -> { // the previous start's windows go, as when that program ended
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
        // Every start shares the port and servername=local, and awaitGone builds its task keys
        // from that name.
        List<String> args = Gui.args(port, "servername=local", "language=en_US");
        args.addAll(Arrays.asList(more));
        FtpClientApplet.main(args.toArray(new String[0]));
    }

    private static FtpClientApplet app() {
        return FtpClientApplet.getInitiatedApplet();
    }

    /**
     * Texts come from the program's language values, so the panes are matched in whatever language
     * the en_US start loaded.
     */
    private static String lang(String key) {
        return AppletProviderFasade.getLanguageValue(key);
    }

    private static File file(String name) {
        return new File(local, name);
    }

    /**
     * The array is seeded with n, so the same length always gives the same bytes.
     */
    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        new Random(n).nextBytes(b);
        return b;
    }

    /**
     * For example, resumed(3, {9,8,7,6}) gives {0,0,0,6}: the source with the zero prefix that a
     * resume keeps on the remote side.
     */
    private static byte[] resumed(int kept, byte[] source) {
        byte[] r = source.clone();
        Arrays.fill(r, 0, kept, (byte) 0);
        return r;
    }

    /**
     * Runs a call on a new thread so that this one is free to work the dialogs the call opens.
     */
    private static void background(Runnable r) {
        new Thread(r).start();
    }

    /** A remote copy of that many zero bytes: a target that exists and differs from the source. */
    private static void remote(String path, int size) throws Exception {
        Files.write(new File(home, path).toPath(), new byte[size]);
    }

    /**
     * Opens the upload chooser off this thread and picks a.bin and b.bin.
     */
    private static void upload() throws Exception {
        background(() -> app().showUploadDialog());
        Gui.choose(file("a.bin"), file("b.bin"));
    }

    /**
     * Despite the JUnit-like name, this compares file contents: the local source against its copy
     * under home.
     */
    private static void assertSame(String remote, String localName) throws Exception {
        assertArrayEquals(Files.readAllBytes(file(localName).toPath()), Files.readAllBytes(new File(home, remote).toPath()));
    }

    private static void awaitRemote(String path, byte[] expected) throws Exception {
        File f = new File(home, path);
        // A failed read counts as not yet, and the wait goes on.
        Gui.waitFor(path, 30, () -> {
            try {
                return f.isFile() && Arrays.equals(expected, Files.readAllBytes(f.toPath()));
            } catch (Exception e) {
                return false;
            }
        });
    }

    /** Canceled: the task has left the transfer list. */
    private static void awaitGone(String name) throws Exception {
        // The key is built the same way as for the uploads here: server name local, absolute local
        // path and remote folder /in.
        String key = FilePathParser.packetUploadTaskKey("local", file(name).getAbsolutePath(), "/in");
        Gui.waitFor("task removed " + name, 30, () -> TransferTaskCache.getTransferBean(key) == null);
    }

    /** Every row of these local paths (relative ones under the local folder) shows status Completed. */
    private static void awaitCompleted(String... paths) throws Exception {
        // The status filter is the combo box whose last item is ALL; choosing ALL keeps finished
        // rows in the list.
        JComboBox<?> status = Gui.await("status filter", JComboBox.class, c -> c.getItemCount() > 0 && TransferString.ALL.equals(c.getItemAt(c.getItemCount() - 1)));
        Gui.onEdt(() -> {
            status.setSelectedItem(TransferString.ALL);
            return null;
        });
        JTable table = Gui.await("task table", JTable.class, t -> t.getModel() instanceof TransferTaskTableModel);
        List<String> want = new ArrayList<>();
        for (String p : paths) {
            // Relative paths are taken under the local folder, so upload rows and absolute
            // download paths compare alike.
            want.add(new File(p).isAbsolute() ? p : file(p).getPath());
        }
        Gui.waitFor("completed rows " + want, 60, () -> {
            try {
                // The model is read on the event thread, and the text 505 in the status column
                // marks a finished row.
                return Gui.onEdt(() -> {
                    List<String> done = new ArrayList<>();
                    for (int r = 0; r < table.getModel().getRowCount(); r++) {
                        if ("505".equals(table.getModel().getValueAt(r, TransferBean.TRANSFERSTATUS_COLUMN))) {
                            done.add((String) table.getModel().getValueAt(r, TransferBean.LOCALFILEPATH_COLUMN));
                        }
                    }
                    // containsAll lets extra completed rows from earlier transfers pass.
                    return done.containsAll(want);
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static JOptionPane pane(String text) throws Exception {
        // Waits for an option pane whose message, as text, contains the given text.
        return Gui.await("dialog " + text, JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(text));
    }

    /** Picks the choice in the "file exists" dialog of that remote path and presses OK. */
    private static void answer(String remotePath, String choice) throws Exception {
        // The trailing space keeps /in/a.bin from matching a longer path that starts with it.
        JOptionPane p = pane(lang("SUBMITTRANSFERTASKRUNNABLE_TEXT_REMOTEFILE") + " " + remotePath + " ");
        Gui.onEdt(() -> {
            inside(p, JComboBox.class, c -> true).setSelectedItem(choice);
            return null;
        });
        press(p, "OptionPane.okButtonText");
    }

    private static void press(JOptionPane p, String buttonKey) throws Exception {
        // The button text comes from UIManager in the pane's locale, the same key that option
        // panes use for their own buttons.
        String text = UIManager.getString(buttonKey, p.getLocale());
        Gui.onEdt(() -> {
            inside(p, AbstractButton.class, x -> text.equals(x.getText())).doClick();
            return null;
        });
    }

    /**
     * Searches the component tree depth-first; the first match wins, and null means there is none.
     */
    private static <T extends Component> T inside(Container c, Class<T> type, java.util.function.Predicate<T> match) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && match.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = inside((Container) child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
