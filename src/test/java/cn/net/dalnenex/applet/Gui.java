package cn.net.dalnenex.applet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicDirectoryModel;
import javax.swing.plaf.basic.BasicFileChooserUI;

import stubs.LocalServers;

/** Test helpers: local servers, waiting, and finding the program's Swing components. */
public final class Gui {

    public static final String USER = "test";
    public static final String PASSWD = "test";

    private Gui() {
    }

    /** A new folder under the build directory's test-work. */
    public static File folder(String name) throws Exception {
        File dir = new File(buildDir(), "test-work");
        dir.mkdirs();
        return Files.createTempDirectory(dir.toPath(), name).toFile();
    }

    /** The build directory: surefire sets user.home to its home folder. */
    private static File buildDir() {
        return new File(System.getProperty("user.home")).getParentFile();
    }

    /** The local FTPS server's keystore in the build directory, made if missing and trusted by this JVM. */
    public static File trustedKeystore() throws Exception {
        File keystore = LocalServers.ensureKeystore(new File(buildDir(), "ftps.p12"));
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", LocalServers.KEYSTORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return keystore;
    }

    /** The local SFTP server's host key in the build directory. */
    public static File hostKey() {
        return new File(buildDir(), "sftp-hostkey.ser");
    }

    /** Starts the local FTP server on a free port; returns the port. */
    public static int ftp(File home) throws Exception {
        return LocalServers.startFtp(0, USER, PASSWD, home);
    }

    /** The name=value arguments of main for a server on 127.0.0.1. */
    public static List<String> args(int port, String... more) {
        List<String> args = new ArrayList<>();
        args.add("host=127.0.0.1");
        args.add("port=" + port);
        args.add("user=" + USER);
        args.add("passwd=" + PASSWD);
        for (String m : more) {
            args.add(m);
        }
        return args;
    }

    public static void waitFor(String what, long seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    public static <T> T onEdt(Callable<T> call) throws Exception {
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    /** The first showing component of the type that matches, in any window. */
    public static <T extends Component> T find(Class<T> type, Predicate<T> match) throws Exception {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? search(w, type, match) : null;
                if (found != null) {
                    return found;
                }
            }
            return null;
        });
    }

    public static <T extends Component> T await(String what, Class<T> type, Predicate<T> match) throws Exception {
        Object[] found = new Object[1];
        waitFor(what, 30, () -> {
            try {
                found[0] = find(type, match);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> match) {
        if (type.isInstance(c) && c.isShowing() && match.test(type.cast(c))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = search(child, type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the showing button whose text is the given one. */
    public static void click(String text) throws Exception {
        AbstractButton b = await("button " + text, AbstractButton.class, x -> text.equals(x.getText()));
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    /** Waits for the program's file chooser, picks the files and approves. */
    public static void choose(File... files) throws Exception {
        JFileChooser chooser = await("file chooser", JFileChooser.class, c -> true);
        // the chooser's own folder reload clears a selection made before its listing is in
        File dir = files[0].getAbsoluteFile().getParentFile();
        onEdt(() -> {
            if (!dir.equals(chooser.getCurrentDirectory())) {
                chooser.setCurrentDirectory(dir);
            }
            return null;
        });
        BasicDirectoryModel listing = ((BasicFileChooserUI) chooser.getUI()).getModel();
        waitFor("chooser listing", 30, () -> listing.contains(files[0].getAbsoluteFile()));
        onEdt(() -> {
            if (chooser.isMultiSelectionEnabled()) {
                chooser.setSelectedFiles(files);
            } else {
                chooser.setSelectedFile(files[0]);
            }
            chooser.approveSelection();
            return null;
        });
    }
}
