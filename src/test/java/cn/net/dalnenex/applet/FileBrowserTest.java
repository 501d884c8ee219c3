/*
 * Starts the FTP client once against a local FTP server whose home is a fresh folder, opens its
 * two-pane file browser, and drives the local and remote panes with synthetic Swing events. The
 * tests cover navigation, sorting, type-ahead, new folder, rename, delete, menu, keyboard and
 * button transfers, drag and drop, a second server with a narrower rootpath, and the log. Every
 * action is posted to the EDT with later, and the test then polls with Gui.waitFor, reading
 * component state on the EDT through call. All tests share one program instance and one server
 * home, so each test works in its own subfolders. await uses the shared CHANGED timestamps so that
 * the next action waits until a listing has stopped reloading.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.action.file.DragFileAction;
import cn.net.dalnenex.applet.ftp.client.component.FrameRootPanel;
import cn.net.dalnenex.applet.ftp.client.component.file.AbstractFilePanel;
import cn.net.dalnenex.applet.ftp.client.component.file.RemoteMenu;
import cn.net.dalnenex.applet.ftp.client.component.renderer.file.ComboBoxRemoteRender;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;

/** The two-pane file browser (enableextend), driven through its Swing components. */
public class FileBrowserTest {

    /**
     * The FTP server's home folder, shared by every test: remote paths such as "/rp" are folders
     * under it, so tests create remote files by writing here directly.
     */
    private static File home;

    /**
     * The order matters: old log files are deleted before main, the pool must be ready before the
     * startup chooser is awaited, and the chooser is cancelled through invokeLater so that the
     * test thread never waits while it is open.
     */
    @BeforeClass
    public static void start() throws Exception {
        // a new user: no resume records or visited folders left by an earlier run
        File[] old = new File(FtpClientApplet.DEFAULT_LOG_DIR_PATH).listFiles();
        // listFiles returns null when the folder does not exist yet; the empty array makes the
        // loop a no-op then.
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
        home = Gui.folder("ftp");
        mkfile(home, "docs/x.txt", "sub/s.txt", "top.txt");
        int port = Gui.ftp(home);
        // dlgtype=upload makes the program open a file chooser at start, which is cancelled below;
        // enableextend=1 turns on the file browser.
        FtpClientApplet.main(Gui.args(port, "servername=main", "dlgtype=upload", "home=/", "language=en_US",
                "enableextend=1", "rootpath=/", "defaultpath=/").toArray(new String[0]));
        Gui.waitFor("pool ready", 30, () -> ClientPoolsManager.isFtpClientPoolReady("main"));
        JFileChooser chooser = Gui.await("file chooser", JFileChooser.class, c -> true);
        later(chooser::cancelSelection);
        Gui.click("File browser");
        // Any exception thrown while the frame is still being built counts as "not yet" rather
        // than failing the setup.
        Gui.waitFor("both panes", 30, () -> {
            try {
                return remote() != null && local() != null;
            } catch (Exception notYet) {
                return false;
            }
        });
    }

    @Test
    public void localPane() throws Exception {
        File dir = Gui.folder("local");
        // Each name has its own role below: a1/b/c are for sorting, type-ahead and rename,
        // open.zq9 for an unopenable file, and u1 to u3 for the three upload routes.
        mkfile(dir, "a1.txt", "b.txt", "c.txt", "open.zq9", "u1.txt", "u2.txt", "u3.txt", "sub/in.txt");
        new File(dir, "empty").mkdir();
        Container inner = root().getjPanel_CenterLeft();
        JTabbedPane tabs = in(inner, JTabbedPane.class, t -> true);
        // Opening and then closing a tab checks both buttons and leaves a single tab, so local()
        // refers to that tab's panel afterwards.
        later(() -> button(inner, "New tab").doClick());
        Gui.waitFor("second tab", 30, () -> tabs.getTabCount() == 2);
        later(() -> button(inner, "Close tab").doClick());
        Gui.waitFor("one tab", 30, () -> tabs.getTabCount() == 1);

        AbstractFilePanel p = local();
        String path = dir.getAbsolutePath();
        go(p, path, "sub");
        click(p, "sub", 2, 1);
        await(p, path + "/sub", "in.txt");
        // Row 0 of a non-root folder is the "up" row, so a double click on it returns to the
        // parent.
        click(p, 0, 2, 1); // the "up" row
        await(p, path, "sub");
        nav(p, 0); // back
        await(p, path + "/sub", "in.txt");
        nav(p, 1); // forward
        await(p, path, "sub");
        nav(p, 2); // up
        // Up from the test folder lands in its parent, which lists the folder by name.
        await(p, dir.getParent(), dir.getName());
        nav(p, 0);
        await(p, path, "sub");
        go(p, path + "/empty", null); // the "up" row alone: select-all has nothing to select
        // A row count of 1 means only the "up" row is present, which is the case the select-all
        // action must survive.
        Gui.waitFor("empty folder", 30, () -> call(() -> (path + "/empty").equals(p.getCurrentPath()) && rows(p) == 1));
        call(() -> {
            // The table's own "handleallselect" action is invoked directly with a null event; the
            // test passes as long as this does not throw.
            table(p).getActionMap().get("handleallselect").actionPerformed(null);
            return null;
        });
        nav(p, 0);
        await(p, path, "sub");
        mkfile(dir, "fresh.txt");
        nav(p, 3); // refresh
        await(p, path, "fresh.txt");
        click(p, "open.zq9", 2, 1); // a file goes to the desktop, which opens none here: the folder stays
        // This dismisses the message shown because the file cannot be opened.
        answer(null, "OK");
        assertEquals(path, call(() -> p.getCurrentPath()));

        header(p); // sorting: first click descending, second ascending
        Gui.waitFor("descending", 30, () -> sorted(names(p), -1));
        header(p);
        Gui.waitFor("ascending", 30, () -> sorted(names(p), 1));
        // Selecting a row first keeps the type-ahead key on a table with a selection; 'c' then
        // moves to the first name starting with c, which is c.txt in the ascending order set just
        // above.
        click(p, "sub", 1, 1);
        key(table(p), KeyEvent.VK_C, 0, 'c'); // type-ahead
        Gui.waitFor("c.txt selected", 30, () -> call(() -> "c.txt".equals(selected(p))));

        // An index equal to the row count points one row past the end, so the right-click lands on
        // empty space and opens the folder menu rather than a row's menu.
        click(p, rows(p), 1, 3); // below the last row
        menu("New folder");
        answer("made", "OK");
        Gui.waitFor("new folder", 30, () -> new File(dir, "made").isDirectory());
        await(p, path, "made");
        click(p, "b.txt", 1, 3);
        menu("Rename");
        answer("b2.txt", "OK");
        Gui.waitFor("renamed", 30, () -> new File(dir, "b2.txt").isFile() && !new File(dir, "b.txt").exists());
        await(p, path, "b2.txt");
        click(p, "c.txt", 1, 3);
        menu("Rename");
        answer("a1.txt", "OK"); // a name in use: refused, and that file kept
        // This dismisses the error about the taken name. mkfile wrote each file's name as its
        // content, so a1.txt still reading "a1.txt" proves that it was not overwritten.
        answer(null, "OK");
        assertEquals("a1.txt", Files.readString(new File(dir, "a1.txt").toPath()));
        click(p, "made", 1, 1);
        // Ctrl+click adds b2.txt to the selection, so the Delete key below acts on two rows.
        click(p, "b2.txt", 1, InputEvent.CTRL_DOWN_MASK);
        later(() -> table(p).dispatchEvent(new KeyEvent(table(p), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED))); // its release goes to the question box
        // "No" must keep both files; the next plain click narrows the selection to "made" alone.
        answer(null, "No");
        click(p, "made", 1, 1); // then a plain click selects that row alone
        key(table(p), KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
        answer(null, "Yes");
        Gui.waitFor("deleted by key", 30, () -> !new File(dir, "made").exists());
        // b2.txt survives because only "made" was selected when the second Delete was pressed.
        assertTrue(new File(dir, "b2.txt").isFile());
        await(p, path, "b2.txt");
        click(p, "b2.txt", 1, 3);
        menu("Delete");
        answer(null, "Yes");
        Gui.waitFor("deleted by menu", 30, () -> !new File(dir, "b2.txt").exists());

        AbstractFilePanel r = remote();
        // The remote pane is set to "/" so that uploads land directly in home, where arrived looks
        // for them.
        go(r, "/", "top.txt");
        // This re-waits on the local pane so that its listing has settled before rows are clicked
        // by name.
        await(p, path, "u1.txt");
        click(p, "u1.txt", 1, 3);
        menu("Upload");
        arrived(new File(home, "u1.txt"));
        click(p, "u2.txt", 1, 1);
        // Alt+Right uploads the selection, Alt+Left (in remotePane) downloads it, and the arrow
        // buttons do the same.
        key(table(p), KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
        arrived(new File(home, "u2.txt"));
        click(p, "u3.txt", 1, 1);
        later(() -> root().getjButton_RightArrow().doClick());
        arrived(new File(home, "u3.txt"));
    }

    @Test
    public void remotePane() throws Exception {
        // Files written into home appear in the remote pane after its next load; rp/del/deep gives
        // a folder with nested content to delete.
        mkfile(home, "rp/a.txt", "rp/b.txt", "rp/d1.txt", "rp/d2.txt", "rp/d3.txt", "rp/del/deep/f.txt", "docs2/y.txt");
        File dir = Gui.folder("down");
        AbstractFilePanel p = remote();
        go(p, "/", "docs");
        click(p, rows(p), 1, 3); // just below the last row at the root (no "up" row)
        // This only checks that a RemoteMenu pops up for a click on empty space, then hides it
        // without choosing anything.
        JPopupMenu popup = Gui.await("remote menu", JPopupMenu.class, m -> m instanceof RemoteMenu);
        Gui.onEdt(() -> {
            popup.setVisible(false);
            return null;
        });
        click(p, "docs", 2, 1);
        await(p, "/docs", "x.txt");
        // Up from "/docs" must land on "/" itself.
        nav(p, 2); // up from a first-level folder
        await(p, "/", "docs");
        click(p, "docs", 2, 1);
        await(p, "/docs", "x.txt");
        click(p, 0, 2, 1); // the "up" row
        await(p, "/", "docs");
        nav(p, 0);
        await(p, "/docs", "x.txt");
        nav(p, 1);
        await(p, "/", "docs");

        go(p, "/rp", "a.txt");
        // The file is created behind the program's back, so it is listed only after the refresh
        // button.
        mkfile(home, "rp/fresh.txt");
        nav(p, 3);
        await(p, "/rp", "fresh.txt");
        header(p);
        Gui.waitFor("descending", 30, () -> sorted(names(p), -1));
        header(p);
        Gui.waitFor("ascending", 30, () -> sorted(names(p), 1));

        click(p, rows(p), 1, 3);
        menu("New folder");
        answer("made", "OK");
        Gui.waitFor("new folder", 30, () -> new File(home, "rp/made").isDirectory());
        await(p, "/rp", "made");
        click(p, "a.txt", 1, 3);
        menu("Rename");
        answer("b.txt", "OK"); // taken: asked again
        // A taken name re-opens the prompt with a message naming the clash instead of renaming.
        JOptionPane again = Gui.await("second rename prompt", JOptionPane.class,
                o -> String.valueOf(o.getMessage()).contains("b.txt existed"));
        assertNotNull(again);
        answer("c.txt", "OK");
        Gui.waitFor("renamed", 30, () -> new File(home, "rp/c.txt").isFile() && !new File(home, "rp/a.txt").exists());
        await(p, "/rp", "c.txt");
        click(p, "del", 1, 1);
        key(table(p), KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
        JOptionPane ask = Gui.await("delete question", JOptionPane.class, o -> true);
        // The delete question is closed with WINDOW_CLOSING, as its title-bar button would do,
        // instead of with one of its buttons.
        Gui.onEdt(() -> { // closed with its close button: nothing is deleted
            Window w = SwingUtilities.getWindowAncestor(ask);
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        Gui.waitFor("question closed", 30, () -> !ask.isShowing());
        // An empty EDT call returns only after the events queued before it have run, so the file
        // check below sees the outcome of closing the question.
        Gui.onEdt(() -> null);
        assertTrue(new File(home, "rp/del/deep/f.txt").isFile());
        // "del" is still selected, so the second Delete asks again and "Yes" removes the folder
        // with its content.
        key(table(p), KeyEvent.VK_DELETE, 0, KeyEvent.CHAR_UNDEFINED);
        answer(null, "Yes");
        Gui.waitFor("folder and content deleted", 30, () -> !new File(home, "rp/del").exists());

        AbstractFilePanel l = local();
        // name is null because the download folder is still empty, so there is no name to wait
        // for.
        go(l, dir.getAbsolutePath(), null);
        // This re-waits on the remote pane so that its listing is settled before d1.txt is
        // clicked.
        await(p, "/rp", "d1.txt");
        click(p, "d1.txt", 1, 3);
        menu("Download");
        arrived(new File(dir, "d1.txt"));
        click(p, "d2.txt", 1, 1);
        key(table(p), KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK, KeyEvent.CHAR_UNDEFINED);
        arrived(new File(dir, "d2.txt"));
        click(p, "d3.txt", 1, 1);
        later(() -> root().getjButton_LeftArrow().doClick());
        arrived(new File(dir, "d3.txt"));

        // a second server, registered through the program's own commands, below a non-root rootpath
        FtpClientApplet applet = FtpClientApplet.getInitiatedApplet();
        // Parameters set one by one take effect only at finishSetParameter, which registers a
        // server "sub" whose root is /docs and whose start folder is /docs/sub.
        applet.setParameter("servername", "sub");
        applet.setParameter("rootpath", "/docs");
        applet.setParameter("defaultpath", "/docs/sub");
        mkfile(home, "docs/sub/s2.txt");
        applet.finishSetParameter();
        Gui.waitFor("second pool ready", 30, () -> ClientPoolsManager.isFtpClientPoolReady("sub"));
        Container inner = root().getjPanel_CenterRight();
        JTabbedPane tabs = in(inner, JTabbedPane.class, t -> true);
        @SuppressWarnings("unchecked")
        JComboBox<Object> servers = in(inner, JComboBox.class, c -> c.getRenderer() instanceof ComboBoxRemoteRender);
        Gui.onEdt(() -> {
            servers.showPopup();
            List<String> listed = new ArrayList<>();
            for (int i = 0; i < servers.getItemCount(); i++) {
                listed.add(String.valueOf(servers.getItemAt(i)));
            }
            // The items are sorted before comparing because the order of the combo entries is not
            // fixed by this test.
            assertEquals(List.of("main", "sub"), listed.stream().sorted().toList());
            assertEquals("sub", ((JLabel) servers.getRenderer().getListCellRendererComponent(
                    new JList<>(), "sub", 1, false, false)).getText());
            // Choosing "sub" opens a second tab for that server, which becomes the selected remote
            // panel.
            servers.setSelectedItem("sub");
            servers.hidePopup();
            return null;
        });
        Gui.waitFor("tab of the second server", 30, () -> tabs.getTabCount() == 2);
        AbstractFilePanel s = remote();
        assertEquals("sub", call(() -> s.getFtpServerKey()));
        // A refresh loads the start folder, /docs/sub, which must list s2.txt created above.
        nav(s, 3);
        await(s, "/docs/sub", "s2.txt");
        nav(s, 2);
        await(s, "/docs", "x.txt");
        nav(s, 2); // "/" is outside the rootpath
        answer(null, "OK");
        // Each path below lies outside /docs, so each attempt shows a message, answered OK, and
        // leaves the panel in /docs.
        go(s, "/rp", null);
        answer(null, "OK");
        go(s, "/docs2", null); // its name begins with the rootpath's
        answer(null, "OK");
        // ".." is resolved before the rootpath check: /docs/../rp is /rp.
        go(s, "/docs/../rp", null);
        answer(null, "OK");
        go(s, "/docs/sub\\..\\..\\rp", null); // the same steps, as the panel turns "\\" into "/"
        answer(null, "OK");
        assertEquals("/docs", call(() -> s.getCurrentPath()));
        // Closing the "sub" tab, then opening and closing a new one, leaves a single tab again.
        later(() -> button(inner, "Close tab").doClick());
        Gui.waitFor("one tab", 30, () -> tabs.getTabCount() == 1);
        later(() -> button(inner, "New tab").doClick());
        Gui.waitFor("new tab", 30, () -> tabs.getTabCount() == 2);
        later(() -> button(inner, "Close tab").doClick());
        Gui.waitFor("one tab", 30, () -> tabs.getTabCount() == 1);
    }

    @Test
    public void dragAndDropBetweenPanes() throws Exception {
        File dir = Gui.folder("dnd");
        mkfile(dir, "drag.txt");
        mkfile(home, "dnd/rdir/r.txt", "dnd/r2.txt");
        AbstractFilePanel l = local();
        AbstractFilePanel r = remote();
        go(l, dir.getAbsolutePath(), "drag.txt");
        go(r, "/dnd", "r2.txt");
        click(l, "drag.txt", 1, 1);
        // Dropping local rows on the remote pane uploads them into its current folder, /dnd.
        drag(l, r);
        arrived(new File(home, "dnd/drag.txt"));
        click(l, "drag.txt", 1, 1);
        drag(l, l); // onto its own folder: overwriting itself, answered Yes, keeps it
        answer(null, "Yes");
        // This flushes the EDT so the answered question has been handled before the file is read.
        Gui.onEdt(() -> null);
        assertEquals("drag.txt", Files.readString(new File(dir, "drag.txt").toPath()));
        // A refresh makes the uploaded drag.txt appear, and await waits for that listing to settle
        // before the next clicks.
        nav(r, 3);
        await(r, "/dnd", "drag.txt");
        click(r, "rdir", 1, 1);
        click(r, "r2.txt", 1, InputEvent.CTRL_DOWN_MASK); // Ctrl+click adds the row
        drag(r, l);
        arrived(new File(dir, "r2.txt"));
        // A dropped folder is downloaded with its content, so rdir/r.txt must appear under the
        // local folder.
        arrived(new File(dir, "rdir/r.txt"));
    }

    @Test
    public void logShowsEachTaskWithItsTimeAndClears() throws Exception {
        File dir = Gui.folder("log");
        mkfile(dir, "logged.txt");
        AbstractFilePanel l = local();
        go(l, dir.getAbsolutePath(), "logged.txt");
        go(remote(), "/", "top.txt");
        click(l, "logged.txt", 1, 1);
        later(() -> root().getjButton_RightArrow().doClick());
        arrived(new File(home, "logged.txt"));
        Container info = root().getjPanel_Info();
        JTextArea log = in(info, JTextArea.class, a -> true);
        // The expected line is a "yyyy-MM-dd HH:mm:ss" time, then "upload,main,", a token
        // containing logged.txt and " Completed" ending the line; (?s) lets ".*" cross the other
        // lines.
        Gui.waitFor("log line", 30, () -> call(() -> log.getText()).matches(
                "(?s).*\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d upload,main,\\S*logged\\.txt\\S* Completed\n.*"));
        later(() -> button(info, "Clear log").doClick());
        Gui.waitFor("log cleared", 30, () -> call(() -> log.getText()).isEmpty());
    }

    // ---- helpers ----

    private static FrameRootPanel root() {
        return FtpClientApplet.getInitiatedApplet().getFrameRootPanel();
    }

    private static AbstractFilePanel local() throws Exception {
        // Read on the EDT, this returns the panel of whichever local tab is selected at that
        // moment, so callers fetch it again after tabs change.
        return Gui.onEdt(() -> root().getSelectedLocalFilePanel());
    }

    private static AbstractFilePanel remote() throws Exception {
        return Gui.onEdt(() -> root().getSelectedRemoteFilePanel());
    }

    /**
     * Each file's content is its own relative name, which makes every file non-empty for arrived
     * and lets tests check that a file was not overwritten.
     */
    private static void mkfile(File dir, String... names) throws Exception {
        for (String n : names) {
            File f = new File(dir, n);
            f.getParentFile().mkdirs();
            Files.writeString(f.toPath(), n);
        }
    }

    private static void arrived(File f) throws InterruptedException {
        // A transfer counts as done once the file exists and is non-empty; 60 s allows for the
        // slower pool-based transfers.
        Gui.waitFor(f + " transferred", 60, () -> f.isFile() && f.length() > 0);
    }

    private static <T> T call(Callable<T> c) {
        try {
            // On the EDT the callable runs directly, because invokeAndWait cannot be called from
            // that thread; checked exceptions are wrapped so the helper fits BooleanSupplier
            // lambdas.
            return SwingUtilities.isEventDispatchThread() ? c.call() : Gui.onEdt(c);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void later(Runnable r) {
        // Posting without waiting keeps the test thread free when the action opens a modal dialog,
        // which it then answers with answer.
        SwingUtilities.invokeLater(r);
    }

    /** The first component of the type under c (showing or not) that matches. */
    private static <T extends Component> T in(Container c, Class<T> type, Predicate<T> match) {
        // The search is depth-first and checks each child before its descendants. Unlike Gui.find,
        // it also matches components that are not showing, and it returns null when nothing
        // matches.
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && match.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? in((Container) child, type, match) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AbstractButton button(Container c, String text) {
        return in(c, AbstractButton.class, b -> text.equals(b.getText()));
    }

    private static JTable table(AbstractFilePanel p) {
        return in(p, JTable.class, t -> true);
    }

    /** Back, forward, up, refresh: the panel's first four buttons. */
    private static void nav(AbstractFilePanel p, int i) {
        later(() -> {
            List<JButton> found = new ArrayList<>();
            // The predicate always returns false, because add returns true, so in visits every
            // button and collects it in tree order. Buttons inside a JComboBox, such as its arrow,
            // are skipped, leaving back, forward, up and refresh at indexes 0 to 3.
            in(p, JButton.class, b -> !(b.getParent() instanceof JComboBox) && !found.add(b));
            found.get(i).doClick();
        });
    }

    /** Types a path in the panel's combo and presses Enter; waits for the folder and a name in it. */
    private static void go(AbstractFilePanel p, String path, String name) throws Exception {
        later(() -> {
            // The first JComboBox in the panel is the path combo; Enter sent to its editor asks
            // the panel to open the typed path.
            JComboBox<?> combo = in(p, JComboBox.class, c -> true);
            Component editor = combo.getEditor().getEditorComponent();
            ((JTextField) editor).setText(path);
            long t = System.currentTimeMillis();
            editor.dispatchEvent(new KeyEvent(editor, KeyEvent.KEY_PRESSED, t, 0, KeyEvent.VK_ENTER, '\n'));
        });
        // name is null where the path is refused or the folder is empty, and the caller then waits
        // on something else.
        if (name != null) {
            await(p, path, name);
        }
    }

    /**
     * Maps each table model to a one-element array holding the time of its last change, written by
     * a listener on the EDT and read by the polling thread.
     */
    private static final Map<TableModel, long[]> CHANGED = new ConcurrentHashMap<>();

    /** Waits for the folder and a name in it, then for the panel's (often repeated) loads to settle. */
    private static void await(AbstractFilePanel p, String path, String name) throws InterruptedException {
        // The listener is added only the first time a model is seen, and that time starts the
        // clock, so a model just met counts as changed now.
        long[] last = CHANGED.computeIfAbsent(call(() -> table(p).getModel()), m -> {
            long[] t = {System.currentTimeMillis()};
            m.addTableModelListener(e -> t[0] = System.currentTimeMillis());
            return t;
        });
        // The wait succeeds only when the path matches, the name is listed, the table is showing,
        // and more than 1000 ms have passed with no model event; for example, a reload 300 ms
        // after the name appeared restarts the quiet second.
        Gui.waitFor(name + " in " + path, 30, () -> call(() -> path.equals(p.getCurrentPath())
                && names(p).contains(name) && table(p).isShowing()) && System.currentTimeMillis() - last[0] > 1000);
    }

    private static List<String> names(AbstractFilePanel p) {
        return call(() -> {
            List<String> names = new ArrayList<>();
            JTable t = table(p);
            for (int i = 0; i < t.getRowCount(); i++) {
                Object v = t.getValueAt(i, 0);
                // Null cells and the "up" row are left out, so only real names count for contains
                // and sorted.
                if (v != null && !(i == 0 && p.isUpRow(0))) {
                    names.add(v.toString());
                }
            }
            return names;
        });
    }

    private static boolean sorted(List<String> names, int sign) {
        for (int i = 1; i < names.size(); i++) {
            // With sign 1 (ascending), a pair where the later name compares smaller fails:
            // ["b","a"] gives signum -1 == -1. With sign -1 the same list passes, and equal
            // neighbours never fail.
            if (Integer.signum(names.get(i).compareTo(names.get(i - 1))) == -sign) {
                return false;
            }
        }
        // At least two names are required, so a one-row listing cannot pass as sorted in either
        // direction.
        return names.size() > 1;
    }

    private static int row(AbstractFilePanel p, String name) {
        return call(() -> {
            JTable t = table(p);
            for (int i = 0; i < t.getRowCount(); i++) {
                // This returns the first row whose first cell equals the name; a missing name
                // throws an AssertionError instead of clicking a wrong row.
                if (name.equals(t.getValueAt(i, 0))) {
                    return i;
                }
            }
            throw new AssertionError(name + " not listed");
        });
    }

    private static String selected(AbstractFilePanel p) {
        JTable t = table(p);
        // null unless exactly one row is selected, so a multi-row selection never passes the
        // type-ahead check.
        return t.getSelectedRowCount() == 1 ? String.valueOf(t.getValueAt(t.getSelectedRow(), 0)) : null;
    }

    private static int rows(AbstractFilePanel p) {
        return call(() -> table(p).getRowCount());
    }

    private static MouseEvent mouse(Component c, int id, int x, int y, int count, int button, int mods) {
        // The button-down mask goes only on the press, as in a real click, and popupTrigger is set
        // for every button 3 event; for example, a press with button 3 and mods 0 gets
        // BUTTON3_DOWN_MASK.
        int mask = id != MouseEvent.MOUSE_PRESSED ? mods
                : mods | (button == 1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK);
        return new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, count, button == 3, button);
    }

    /**
     * count clicks (press, release, click) with mouse button 1 or 3 on a row given by name or
     * index; button CTRL_DOWN_MASK is button 1 with Ctrl held.
     */
    private static void click(AbstractFilePanel p, Object row, int count, int button) throws InterruptedException {
        Gui.waitFor("table shown", 30, () -> call(() -> table(p).isShowing()));
        later(() -> {
            JTable t = table(p);
            Rectangle r = t.getCellRect(row instanceof String ? row(p, (String) row) : (Integer) row, 0, true);
            // A value above 3 is a modifier mask rather than a button: CTRL_DOWN_MASK becomes
            // button 1 with that mask, wrapped in a Ctrl key press and release.
            int b = button > 3 ? 1 : button;
            int mods = button > 3 ? button : 0;
            int held = mods == 0 ? 0 : KeyEvent.VK_CONTROL;
            if (held != 0) {
                t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, held, KeyEvent.CHAR_UNDEFINED));
            }
            // Click counts rise 1..count, so a double click sends one press, release and click
            // with count 1, then the same with count 2, all 5 px into the middle of the row's
            // first cell.
            for (int n = 1; n <= count; n++) {
                for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                    t.dispatchEvent(mouse(t, id, r.x + 5, r.y + r.height / 2, n, b, mods));
                }
            }
            if (held != 0) {
                t.dispatchEvent(new KeyEvent(t, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, held, KeyEvent.CHAR_UNDEFINED));
            }
        });
    }

    private static void header(AbstractFilePanel p) {
        later(() -> {
            JTable t = table(p);
            Component h = t.getTableHeader();
            // A single click at (10, 5) on the header hits the first column's header, which
            // toggles the sort order.
            h.dispatchEvent(mouse(h, MouseEvent.MOUSE_CLICKED, 10, 5, 1, 1, 0));
        });
    }

    private static void key(Component c, int code, int mods, char ch) throws InterruptedException {
        // Key events go to a showing component only; press and release share one timestamp.
        Gui.waitFor("table shown", 30, () -> call(() -> c.isShowing()));
        later(() -> {
            long t = System.currentTimeMillis();
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, t, mods, code, ch));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, t, mods, code, ch));
        });
    }

    private static void menu(String text) throws Exception {
        // Only a showing, enabled item with that exact text is taken, and its popup, which is its
        // parent, is hidden before the action runs.
        JMenuItem item = Gui.await("menu " + text, JMenuItem.class, m -> text.equals(m.getText()) && m.isEnabled());
        later(() -> {
            item.getParent().setVisible(false);
            item.doClick();
        });
    }

    /** Waits for an option pane, types the text (if any) and presses the button. */
    private static void answer(String text, String button) throws Exception {
        // This takes whichever option pane is showing, fills its first text field when text is
        // given, and then waits until it is gone, so the next answer cannot find the same pane.
        JOptionPane pane = Gui.await("dialog", JOptionPane.class, o -> true);
        Gui.onEdt(() -> {
            if (text != null) {
                in(pane, JTextField.class, f -> true).setText(text);
            }
            button(pane, button).doClick();
            return null;
        });
        Gui.waitFor("dialog closed", 30, () -> !pane.isShowing());
    }

    /** Starts a drag on the selected rows as AWT would and drops its data on the other pane. */
    private static void drag(AbstractFilePanel from, AbstractFilePanel to) throws Exception {
        Transferable[] data = new Transferable[1];
        Gui.onEdt(() -> {
            JTable t = table(from);
            // The recognizer registers no listeners, so it never reacts to real input and only
            // serves as the source of the event built below.
            DragGestureRecognizer recognizer = new DragGestureRecognizer(DragSource.getDefaultDragSource(), t) {
                @Override
                protected void registerListeners() {
                }

                @Override
                protected void unregisterListeners() {
                }
            };
            MouseEvent press = mouse(t, MouseEvent.MOUSE_PRESSED, 5, 5, 1, 1, 0);
            // The event overrides startDrag to keep the Transferable instead of starting a native
            // drag; DragFileAction builds that data from the source table's selection.
            new DragFileAction(from, t).dragGestureRecognized(
                    new DragGestureEvent(recognizer, DnDConstants.ACTION_COPY, new Point(5, 5), List.of(press)) {
                        @Override
                        public void startDrag(Cursor cursor, Transferable transferable) {
                            data[0] = transferable;
                        }
                    });
            return null;
        });
        assertNotNull("drag started", data[0]);
        DropTarget target = to.getDropTarget();
        // The drop is posted to the target pane's own DropTarget with a drop event whose
        // getTransferable returns the captured data.
        later(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
            @Override
            public Transferable getTransferable() {
                return data[0];
            }
        }));
    }
}
