/*
 * Starts the program once, with the t4 server and standard input taken from a pipe, and then works
 * its transfer list the way a user would. It covers context-menu actions on running, paused and
 * finished uploads, folder checks, the status filter and a column move, the speed, compression,
 * clear and about buttons, the totals panel and tip pop-up, the tray icon, and retrying after the
 * server comes back. The tests run in name order and share the one table and the tasks left in it,
 * so a filter or speed limit set in one test stays for the next.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.component.TotalInfoPanel;
import cn.net.dalnenex.applet.ftp.client.data.StringUtil;
import cn.net.dalnenex.applet.ftp.client.data.TransferTaskTableModel;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.beans.TransferBean;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import cn.net.dalnenex.applet.trans.client.impl.run.FixTransferScheduleExecutor;
import cn.net.dalnenex.applet.trans.client.impl.run.checkTransferScheduleExecutor;
import stubs.LocalServers;

/** The transfer list: its menu, filter, buttons, totals, tip and tray, and auto-retry; one program start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TransferListTest {

    private static File home, local;
    private static int port;
    /**
     * upload() writes here, and the program reads it as its standard input.
     */
    private static PipedOutputStream commands;
    private static Process tray;
    /**
     * The transfer list table, found once at start and used by every test.
     */
    private static JTable table;
    /**
     * The model's row count at its last change event; it stays -1 until job2 adds the listener.
     */
    private static final AtomicInteger told = new AtomicInteger(-1);

    @BeforeClass
    public static void start() throws Exception {
        try { // a tray for the tray icon test, where the display has none and trayer is installed
            tray = new ProcessBuilder("trayer", "--edge", "bottom", "--align", "right").start();
            // The wait gives the tray up to 10 seconds to appear; if the tray program cannot start
            // or never shows a tray, the tests go on and job4TrayIcon is skipped.
            Gui.waitFor("tray", 10, SystemTray::isSupported);
        } catch (Throwable noTray) {
            System.out.println("no system tray: " + noTray);
        }
        // Deleted so that no resume dialog from an earlier run comes up before the chooser.
        new File(FtpClientApplet.DEFAULT_LOG_DIR_PATH, "t4resume.log").delete();
        home = Gui.folder("home");
        local = Gui.folder("local");
        port = Gui.ftp(home);
        PipedInputStream in = new PipedInputStream();
        commands = new PipedOutputStream(in);
        // Set before main so that the program's standard input is the pipe that upload() writes
        // to.
        System.setIn(in);
        FtpClientApplet.main(Gui.args(port, "servername=t4", "portaluser=t4", "dlgtype=upload", "home=/",
                "language=en_US").toArray(new String[0]));
        Gui.waitFor("pool ready", 30, () -> ClientPoolsManager.isFtpClientPoolReady("t4"));
        table = Gui.await("transfer list", JTable.class, t -> t.getModel() instanceof TransferTaskTableModel);
        // The chooser opened by the dlgtype=upload start is canceled so the tests begin from the
        // main window.
        JFileChooser chooser = Gui.await("file chooser", JFileChooser.class, c -> true);
        Gui.onEdt(() -> { chooser.cancelSelection(); return null; });
    }

    @AfterClass
    public static void stop() throws Exception {
        LocalServers.stopAll();
        if (tray != null) {
            // Every icon is removed before the tray process ends.
            for (TrayIcon i : SystemTray.isSupported() ? SystemTray.getSystemTray().getTrayIcons() : new TrayIcon[0]) {
                SystemTray.getSystemTray().remove(i);
            }
            tray.destroy();
        }
    }

    /** The fix monitor started on its own, before any failure, still retries a failed task when called. */
    @Test
    public void fixMonitorStartedAloneRunsWhenCalled() throws Exception {
        TransferBean tb = FilePathParser.getCustomUploadTransferBean("t4", 1, new File(local, "fix.bin").getPath(), "/fix.bin");
        // The bean is marked with status 506 and a fix start status of 501, so a retry shows as
        // the status turning to 501.
        tb.setFixStartTransferStatus(501);
        tb.setTransferStatus(506);
        TransferTaskCache.putTransferBean(tb.getTaskKey(), tb);
        // The monitor is started directly, with no failure having called for it.
        FixTransferScheduleExecutor.initFixTransferMonitor();
        try {
            Thread.sleep(1000); // its first run has begun
            FixTransferScheduleExecutor.callFix();
            Gui.waitFor("failed task retried", 30, () -> tb.getTransferStatus() == 501);
        } finally {
            // The bean is removed and the monitor ended even when the test fails, so later tests
            // see neither.
            TransferTaskCache.removeTransferBean(tb.getTaskKey());
            FixTransferScheduleExecutor.terminateFixTransferMonitor();
        }
    }

    @Test
    public void job1ContextMenu() throws Exception {
        File b1 = file("b1.bin", 8 << 20), b2 = file("b2.bin", 8 << 20);
        // A 1 KB/s limit keeps both 8 MiB uploads running while the menu is worked; status 504 is
        // awaited as running.
        speed("1");
        upload(b1, b2);
        waitStatus(b1, 504);
        waitStatus(b2, 504);
        menu(b1); // one running task: items enabled as PopupMenuStatus says
        on(true, "Pause", "Check for updates", "Stop checking for updates", "Properties", "Open folder");
        on(false, "Resume", "Cancel", "Retransfer", "Remove");
        Gui.onEdt(() -> { // Ctrl+A through the table's own key binding: the menu then acts on every row
            Object name = table.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
            table.getActionMap().get(name).actionPerformed(null);
            return null;
        });
        // Both rows must be selected, and with more than one row Properties is disabled.
        Gui.waitFor("all rows selected", 30, () -> table.getSelectedRowCount() == 2);
        menu(b1);
        on(false, "Properties");
        act("Pause");
        // Pause acts on both selected rows, turning each to 501, which the list shows as Paused.
        waitStatus(b1, 501);
        waitStatus(b2, 501);
        Gui.waitFor("shown paused", 30, () -> "Paused".equals(shown(b1)));
        long paused = bean(b1).getHasTransferredSize();
        // The remote copy must stop at the size the bean counts, so no bytes are written after the
        // pause.
        Gui.waitFor("stopped on the server", 30, () -> remote(b1).length() == paused);

        click(b2, MouseEvent.BUTTON1); // a click selects this row alone
        Gui.waitFor("b2 alone selected", 30, () -> table.getSelectedRowCount() == 1 && table.getSelectedRow() == row(b2));
        // The limit is lifted here, so the Resume below runs at full speed.
        speed("");
        menu(b2); // Remove takes the row and its resume record away
        on(true, "Resume", "Cancel", "Retransfer", "Remove");
        on(false, "Pause");
        assertTrue(record(b2));
        act("Remove");
        // Remove must drop the cache entry, the table row and the resume record.
        Gui.waitFor("b2 removed", 30, () -> bean(b2) == null && row(b2) < 0 && !record(b2));

        menu(b1); // Resume goes on from where it stopped
        act("Resume");
        // Tracks the smallest transferred size seen during the resume; a restart from 0 would push
        // it below the paused size.
        long[] least = {paused};
        Gui.waitFor("b1 resumed to the end", 60, () -> {
            least[0] = Math.min(least[0], bean(b1).getHasTransferredSize());
            return status(b1) == 505;
        });
        assertTrue("restarted below " + paused, least[0] >= paused);
        assertTrue(same(b1));
        // A completed upload leaves no resume record.
        assertFalse(record(b1));

        filter("All"); // the default filter hides finished tasks
        menu(b1);
        act("Properties");
        // The Properties text must begin with the task key line.
        assertTrue(message().startsWith("Taskkey : " + key(b1) + "\n"));

        menu(b1); // Check sends the file again when its source changes
        act("Check for updates");
        // Appending 5000 bytes changes the source, and with the check on it is sent again until
        // the remote copy matches.
        append(b1);
        Gui.waitFor("changed source sent", 60, () -> status(b1) == 505 && same(b1));
        menu(b1);
        act("Stop checking for updates");
        Gui.waitFor("unchecked", 30, () -> !bean(b1).getCheckUpdate());
        long sent = remote(b1).length();
        append(b1);
        Thread.sleep(8000); // more than the check monitor's period
        // With the check off, the appended bytes must not be sent.
        assertEquals(sent, remote(b1).length());

        try (RandomAccessFile r = new RandomAccessFile(remote(b1), "rw")) {
            int first = r.read();
            r.seek(0);
            r.write(~first); // only a transfer from 0 mends the first byte
        }
        menu(b1);
        act("Retransfer");
        // Retransfer must restore the flipped first byte, which a resume after the remote length
        // would leave as it is.
        Gui.waitFor("sent again from 0", 60, () -> status(b1) == 505 && same(b1));

        menu(b1); // Cancel on a finished task deletes its target
        act("Cancel");
        // Canceling a finished task must show it as Canceled and delete the remote file.
        Gui.waitFor("b1 canceled", 30, () -> "Canceled".equals(shown(b1)) && !remote(b1).exists());

        menu(b1); // hands the folder to the desktop; one without a file manager is ignored
        JMenuItem open = item("Open folder");
        // The open menu is closed before the click; this step only needs not to throw.
        Gui.onEdt(() -> { MenuSelectionManager.defaultManager().clearSelectedPath(); open.doClick(); return null; });
    }

    /** Folders under check: new files are sent, and those sent before, in that folder or a sibling, stay. */
    @Test
    public void job1FolderCheckKeepsTheFilesSentBefore() throws Exception {
        filter("All"); // the check then sees the finished tasks too
        File d = new File(local, "d"), x = new File(home, "d/x.bin"), y = new File(home, "d/y.bin");
        for (String dir : new String[] {"m1", "m2", "d"}) {
            new File(local, dir).mkdirs();
            new File(home, dir).mkdirs();
        }
        File a = file("m1/a.bin", 3000), c = file("m2/c.bin", 3000);
        Files.write(x.toPath(), new byte[3000]);
        // Three folder tasks, two uploads from m1 and m2 and one download of /d into local d, are
        // marked for update checks and put into the cache by hand.
        TransferBean[] folders = {FilePathParser.getCustomUploadTransferBean("t4", 2, a.getParent(), "/m1"),
            FilePathParser.getCustomUploadTransferBean("t4", 2, c.getParent(), "/m2"),
            FilePathParser.getCustomDownloadTransferBean("t4", 2, "/d", d.getPath())};
        for (TransferBean f : folders) {
            f.setCheckUpdate(true);
            TransferTaskCache.putTransferBean(f.getTaskKey(), f);
        }
        // callCheck runs a check at once instead of waiting for the monitor.
        checkTransferScheduleExecutor.callCheck();
        // These are the keys of the per-file tasks the check should create, one for each file
        // found.
        String[] keys = {FilePathParser.packetUploadTaskKey("t4", a.getPath(), "/m1"),
            FilePathParser.packetUploadTaskKey("t4", c.getPath(), "/m2"), FilePathParser.packetDownloadTaskKey("t4", d.getPath(), "/d/x.bin")};
        Gui.waitFor("folders sent", 60, () -> same(a, new File(home, "m1/a.bin")) && same(c, new File(home, "m2/c.bin"))
                && same(x, new File(d, "x.bin")) && Arrays.stream(keys).allMatch(k -> TransferTaskCache.getTransferBean(k) != null));
        // The file tasks are kept so their identities can be compared after the next check.
        TransferBean[] sent = Arrays.stream(keys).map(TransferTaskCache::getTransferBean).toArray(TransferBean[]::new);

        File b = file("m1/b.bin", 3000);
        // A new local file in m1 and a new remote file in /d give the second check something to
        // send.
        Files.write(y.toPath(), new byte[2000]);
        checkTransferScheduleExecutor.callCheck();
        Gui.waitFor("new files sent", 60, () -> same(b, new File(home, "m1/b.bin")) && same(y, new File(d, "y.bin")));
        for (int i = 0; i < keys.length; i++) {
            // The same bean objects must still be cached, showing that the second check did not
            // replace the earlier file tasks.
            assertSame(keys[i], sent[i], TransferTaskCache.getTransferBean(keys[i]));
        }
        assertTrue(same(a, new File(home, "m1/a.bin")) && same(c, new File(home, "m2/c.bin")) && same(x, new File(d, "x.bin")));
        for (TransferBean f : folders) {
            // Stops checking the folders so that later tests see no further check transfers.
            TransferControl.unCheckTask(f.getTaskKey());
        }
    }

    @Test
    public void job2StatusFilter() throws Exception {
        File s1 = file("s1.bin", 3000), s2 = file("s2.bin", 3000);
        // The listener records the row count at each model change, for shows() to compare.
        table.getModel().addTableModelListener(e -> told.set(table.getModel().getRowCount()));
        upload(s1, s2);
        waitStatus(s1, 505);
        waitStatus(s2, 505);
        // Completed must show only status 505, Canceled only 503 or 510, and Unfinished every task
        // except 505 and 510.
        shows("Completed", s -> s == 505);
        shows("Canceled", s -> s == 503 || s == 510);
        shows("All", s -> true);
        Gui.onEdt(() -> { // the source column dragged further right: each column still shows its own value
            // After column 2 moves to view index 7, the cells are rendered by their new view
            // indexes, and each must still show its own column's value.
            table.moveColumn(2, 7);
            int r = row(s1), f = table.convertColumnIndexToView(2), p = table.getColumnModel().getColumnIndex("process");
            assertEquals(s1.getAbsolutePath(), ((JLabel) table.prepareRenderer(table.getCellRenderer(r, f), r, f)).getText());
            // The progress bar of the finished task must read 100%.
            assertEquals("100%", ((JProgressBar) table.prepareRenderer(table.getCellRenderer(r, p), r, p)).getString());
            table.moveColumn(7, 2);
            return null;
        });
        shows("Unfinished", s -> s != 505 && s != 510);
    }

    @Test
    public void job3Buttons() throws Exception {
        File b3 = file("b3.bin", 8 << 20);
        speed("20");
        // A 20 KB/s limit is shown on the button as 20.00KB/S.
        assertEquals("20.00KB/S", speedButton().getText());
        upload(b3);
        waitStatus(b3, 504);
        Thread.sleep(3000); // past the start, then a 6 s window
        long t0 = System.nanoTime(), s0 = bean(b3).getHasTransferredSize();
        Thread.sleep(6000);
        // This is bytes per second over the measured window; the bound 1.5 × 20000 = 30000 allows
        // timing slack above the 20 KB/s limit.
        double rate = (bean(b3).getHasTransferredSize() - s0) / ((System.nanoTime() - t0) / 1e9);
        System.out.println("upload rate under a 20 KB/s limit: " + rate);
        assertTrue("rate " + rate, rate > 0 && rate < 1.5 * 20000);
        speed("");
        // An empty input lifts the limit, and the button goes back to its plain text.
        assertEquals("Speed limit", speedButton().getText());
        waitStatus(b3, 505);
        speed("5");
        // A limit of 0 also ends the limit set by 5.
        speed("0");
        assertEquals("Speed limit", speedButton().getText());

        // Each compression button reports the new state in a message box and sets the flag in
        // TransferControl.
        press("Disable compression");
        assertEquals("Compressed transfer is off.", message());
        assertFalse(TransferControl.isCompressionEnable());
        press("Enable compression");
        assertEquals("Compressed transfer is on.", message());
        assertTrue(TransferControl.isCompressionEnable());

        press("Clear all"); // also under the default filter, which hides the finished tasks
        // Every task with status 505 or 510 must leave the cache.
        Gui.waitFor("finished tasks cleared", 30, () -> count(s -> s == 505 || s == 510) == 0);
        press("About");
        assertEquals("File transfer client (FTP, FTPS and SFTP)", message());
    }

    /** The full-speed setter ends a KB limit set before it. */
    @Test
    public void job3FullSpeedEndsTheKbLimit() throws Exception {
        speed("20");
        AbstractButton limit = speedButton();
        Gui.waitFor("limit set", 30, () -> "20.00KB/S".equals(limit.getText()));
        // Called directly after the speed button set a 20 KB/s limit.
        TransferControl.setTransferMaxSpeed();
        File f = file("f.bin", 4 << 20); // 200 s at 20 KB/s
        upload(f);
        // waitStatus gives up after 60 seconds, far less than the time at 20 KB/s, so completing
        // shows that the KB limit has ended.
        waitStatus(f, 505);
    }

    @Test
    public void job4TotalsAndTip() throws Exception {
        File b4 = file("b4.bin", 4 << 20);
        // The limit keeps the 4 MiB upload running long enough for the totals to change.
        speed("20");
        upload(b4);
        waitStatus(b4, 504);
        String elapsed = total("Elapsed:");
        // Elapsed must move on, Speed must not start with 0.00, and Time left must read neither 0
        // nor 0s.
        Gui.waitFor("running totals", 30, () -> !total("Elapsed:").equals(elapsed)
                && !total("Speed:").startsWith("0.00") && !total("Time left:").matches("0s?"));
        tipClosed(); // a new round of tips lists the completion first
        speed("");
        waitStatus(b4, 505);
        // The tip pop-up must list the completion of b4.bin.
        JEditorPane text = tip("[Completed]b4.bin");
        JDialog tip = (JDialog) SwingUtilities.getWindowAncestor(text);
        Insets in = Toolkit.getDefaultToolkit().getScreenInsets(tip.getGraphicsConfiguration());
        // The tip sits 5 pixels in from the right and bottom edges of the usable screen area.
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().width - in.right - 5, tip.getX() + tip.getWidth());
        assertEquals(Toolkit.getDefaultToolkit().getScreenSize().height - in.bottom - 5, tip.getY() + tip.getHeight());
        JFrame frame = frame();
        Gui.onEdt(() -> {
            frame.setVisible(false);
            // A click on the tip text must bring back the hidden main window.
            text.dispatchEvent(new MouseEvent(text, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            return frame.isVisible();
        });
        assertTrue(frame.isVisible());

        TotalInfoPanel totals = FtpClientApplet.getInitiatedApplet().getMainPanel().getTotalInfoPanel();
        Gui.waitFor("totals of the list", 30, () -> {
            long done = 0, size = 0;
            for (TransferBean b : TransferTaskCache.getAllTransferTask()) {
                done += b.getHasTransferredSize();
                size += b.getTotalSize();
            }
            // Tasks shows the queue size and the sizes pass through fileSizeParser; progress is
            // done / size × 100 cut to an int, so 3 MB done of 4 MB gives 75.
            return total("Tasks:").equals("" + TransferTaskCache.getTransferBeanQueueSize())
                    && total("Transferred:").equals(StringUtil.fileSizeParser("" + done))
                    && total("Total size:").equals(StringUtil.fileSizeParser("" + size))
                    && totals.getProgress() == (int) (done * 1d / size * 100);
        });
    }

    @Test
    public void job4TrayIcon() throws Exception {
        Assume.assumeTrue("no system tray on this display", SystemTray.isSupported());
        // Index 0 takes the program's icon as the only one in the tray.
        TrayIcon icon = SystemTray.getSystemTray().getTrayIcons()[0];
        TotalInfoPanel totals = FtpClientApplet.getInitiatedApplet().getMainPanel().getTotalInfoPanel();
        // The icon's tooltip must carry the same totals text as the panel.
        Gui.waitFor("totals in the tray", 30, () -> totals.getTotalInfo().equals(icon.getToolTip()));
        assertTrue(icon.getToolTip().startsWith("Tasks:"));
        MenuItem display = icon.getPopupMenu().getItem(0), exit = icon.getPopupMenu().getItem(1);
        assertEquals("Show window", display.getLabel());
        JFrame frame = frame();
        Gui.onEdt(() -> { frame.setVisible(false); return null; });
        // The menu item's action is fired by dispatching an ActionEvent to it.
        display.dispatchEvent(new ActionEvent(display, ActionEvent.ACTION_PERFORMED, ""));
        Gui.waitFor("window shown", 30, frame::isVisible);
        System.setSecurityManager(new SecurityManager() { // keeps this JVM alive through Exit
            @Override
            public void checkPermission(java.security.Permission p) {
            }

            @Override
            public void checkExit(int status) {
                // Turns System.exit into an exception whose message carries the status, so the
                // test can check for exit code 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.dispatchEvent(new ActionEvent(exit, ActionEvent.ACTION_PERFORMED, ""));
            fail("Exit did not end the program");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later code can exit normally.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void job5AutoRetry() throws Exception {
        File b5 = file("b5.bin", 8 << 20);
        // The 1 KB/s limit keeps the upload running until it is paused.
        speed("1");
        upload(b5);
        waitStatus(b5, 504);
        filter("Unfinished");
        menu(b5); // the server goes away between a pause and the resume
        act("Pause");
        waitStatus(b5, 501);
        // Stopping the server while the task is paused makes the resume fail.
        LocalServers.stop(port);
        speed("");
        tipClosed();
        menu(b5);
        act("Resume");
        // The tip must report the failure before the server is started again on the same port.
        tip("[Failed]b5.bin");
        LocalServers.startFtp(port, Gui.USER, Gui.PASSWD, home);
        // No user action follows, so finishing within the 120 s wait shows the automatic retry.
        Gui.waitFor("retried to the end", 120, () -> status(b5) == 505 && same(b5));
    }

    private static File file(String name, int size) throws Exception {
        byte[] b = new byte[size];
        // Seeding by the name's hash gives each file its own content, so same() can tell files
        // apart.
        new Random(name.hashCode()).nextBytes(b);
        return Files.write(new File(local, name).toPath(), b).toFile();
    }

    private static void append(File f) throws Exception {
        Files.write(f.toPath(), new byte[5000], StandardOpenOption.APPEND);
    }

    private static File remote(File f) {
        // Uploads here go to /, so the remote copy sits directly under home with the local file's
        // name.
        return new File(home, f.getName());
    }

    private static boolean same(File f) {
        return same(f, remote(f));
    }

    /**
     * A missing or unreadable file counts as not the same.
     */
    private static boolean same(File f, File copy) {
        try {
            return Arrays.equals(Files.readAllBytes(f.toPath()), Files.readAllBytes(copy.toPath()));
        } catch (Exception notThere) {
            return false;
        }
    }

    private static String key(File f) {
        return FilePathParser.packetUploadTaskKey("t4", f.getAbsolutePath(), "/");
    }

    private static TransferBean bean(File f) {
        return TransferTaskCache.getTransferBean(key(f));
    }

    private static int status(File f) {
        TransferBean b = bean(f);
        // 0 stands for no task in the cache.
        return b == null ? 0 : b.getTransferStatus();
    }

    private static void waitStatus(File f, int status) throws Exception {
        Gui.waitFor(f.getName() + " status " + status, 60, () -> status(f) == status);
    }

    private static boolean record(File f) {
        return FtpClientApplet.getInitiatedApplet().getHistoryRecord().getValue(key(f)) != null;
    }

    private static long count(IntPredicate status) {
        TransferBean[] all = TransferTaskCache.getAllTransferTask();
        // A null array counts as no tasks.
        return all == null ? 0 : Arrays.stream(all).filter(b -> status.test(b.getTransferStatus())).count();
    }

    /** Asks for the upload chooser through a standard-input command and picks the files. */
    private static void upload(File... files) throws Exception {
        // One request per line, naming handler t and method showUploadDialog with no parameters.
        commands.write("<Request><handler>t</handler><method>showUploadDialog</method><parameters></parameters></Request>\n"
                .getBytes());
        commands.flush();
        Gui.choose(files);
    }

    private static AbstractButton speedButton() throws Exception {
        // The button is found by its tooltip, since its text changes with the limit.
        return Gui.await("speed button", AbstractButton.class, b -> "Limit the transfer speed".equals(b.getToolTipText()));
    }

    private static void speed(String kb) throws Exception {
        AbstractButton b = speedButton();
        // The click goes through invokeLater so that the modal input box it opens does not hold up
        // this thread.
        SwingUtilities.invokeLater(b::doClick);
        JTextField f = Gui.await("speed input", JTextField.class, t -> SwingUtilities.getAncestorOfClass(JOptionPane.class, t) != null);
        Gui.onEdt(() -> { f.setText(kb); return null; });
        Gui.click("OK");
        Gui.waitFor("speed dialog closed", 30, () -> !f.isShowing());
    }

    private static void press(String text) throws Exception {
        AbstractButton b = Gui.await(text, AbstractButton.class, x -> text.equals(x.getText()));
        // Pressed later on the event thread, since a button may open a modal message that
        // message() then reads.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** The text of the showing message box, which is then closed with OK. */
    private static String message() throws Exception {
        // Takes whichever option pane is showing.
        JOptionPane p = Gui.await("message", JOptionPane.class, o -> true);
        String m = String.valueOf(p.getMessage());
        Gui.click("OK");
        Gui.waitFor("message closed", 30, () -> !p.isShowing());
        return m;
    }

    private static JFrame frame() {
        return (JFrame) SwingUtilities.getWindowAncestor(table);
    }

    private static int row(File f) {
        // Returns the model row index, or -1 when the task is not listed; click() uses it as the
        // view row.
        return ((TransferTaskTableModel) table.getModel()).getTaskKeys().indexOf(key(f));
    }

    /** The status as the list shows it. */
    private static String shown(File f) {
        try {
            return Gui.onEdt(() -> {
                // The status column is found by identifier and its cell is rendered as the list
                // shows it; the result is null when the task has no row.
                int r = row(f), c = table.getColumnModel().getColumnIndex("status");
                return r < 0 ? null : ((JLabel) table.prepareRenderer(table.getCellRenderer(r, c), r, c)).getText();
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Right-clicks the task's row and waits for the context menu. */
    private static void menu(File f) throws Exception {
        click(f, MouseEvent.BUTTON3);
        // Pause is on the menu whatever its enabled state, so its appearance shows that the menu
        // is up.
        item("Pause");
    }

    private static void click(File f, int button) throws Exception {
        Gui.waitFor(f.getName() + " listed", 30, () -> row(f) >= 0);
        Gui.onEdt(() -> {
            // Closes any menu still open from the step before.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            // y is the vertical middle of the task's row.
            int y = row(f) * table.getRowHeight() + table.getRowHeight() / 2;
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                // A press and a release are sent with the button's mask; for the right button both
                // are marked as popup triggers, the flag a popup listener reads.
                table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), InputEvent.getMaskForButton(button),
                        50, y, 1, button == MouseEvent.BUTTON3, button));
            }
            return null;
        });
    }

    private static JMenuItem item(String text) throws Exception {
        return Gui.await(text, JMenuItem.class, i -> text.equals(i.getText()));
    }

    private static void on(boolean enabled, String... items) throws Exception {
        for (String i : items) {
            // The item text is the assertion message, so a failure names the item.
            assertEquals(i, enabled, item(i).isEnabled());
        }
    }

    private static void act(String text) throws Exception {
        JMenuItem i = item(text);
        // A disabled item would do nothing, so act() fails on it first.
        assertTrue(text, i.isEnabled());
        // Run later on the event thread, since an action such as Properties opens a modal message
        // box.
        SwingUtilities.invokeLater(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            i.doClick();
        });
    }

    private static void filter(String item) throws Exception {
        // The status filter is the combo box with seven items.
        JComboBox<?> c = Gui.await("status filter", JComboBox.class, b -> b.getItemCount() == 7);
        Gui.onEdt(() -> { c.setSelectedItem(item); return null; });
    }

    /** Chooses the filter item and waits until the list and its count show just the tasks of its statuses. */
    private static void shows(String item, IntPredicate status) throws Exception {
        filter(item);
        // the table is told of the rows the filter leaves once they are in, not before
        int[] rows = Gui.onEdt(() -> new int[] {table.getModel().getRowCount(), told.get()});
        assertEquals(item, rows[0], rows[1]);
        Gui.waitFor(item, 30, () -> {
            long n = count(status);
            TransferTaskTableModel m = (TransferTaskTableModel) table.getModel();
            // The wait also requires the count label, shown as " : n".
            return m.getRowCount() == n && m.getTaskKeys().stream().allMatch(k -> status.test(
                    TransferTaskCache.getTransferBean(k).getTransferStatus()))
                    && find(JLabel.class, l -> (" : " + n).equals(l.getText())) != null;
        });
    }

    /** The text of the tip pop-up once it lists the message. */
    private static JEditorPane tip(String message) throws Exception {
        Predicate<JEditorPane> shows = p -> p.getText().contains(message)
                && "Transfer notice".equals(((JDialog) SwingUtilities.getWindowAncestor(p)).getTitle());
        Gui.waitFor(message, 90, () -> find(JEditorPane.class, shows) != null);
        return find(JEditorPane.class, shows);
    }

    private static void tipClosed() throws Exception {
        Gui.waitFor("tip closed", 30, () -> find(JDialog.class, d -> "Transfer notice".equals(d.getTitle())) == null);
    }

    private static <T extends Component> T find(Class<T> type, Predicate<T> match) {
        try {
            return Gui.find(type, match);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The value beside a caption of the totals panel. */
    private static String total(String caption) {
        // The value label is the second child of the caption's parent.
        return ((JLabel) find(JLabel.class, x -> caption.equals(x.getText())).getParent().getComponent(1)).getText();
    }
}
