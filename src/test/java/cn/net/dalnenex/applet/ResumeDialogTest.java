/*
 * Checks that an upload cut short by killing the program is offered again at the next start. A
 * separate JVM runs the program with module=job to upload two 8 MiB files and is killed once both
 * remote copies have bytes. This JVM then starts the program with the same arguments, drops one
 * record in the resume dialog and resumes the other. The first remote byte then shows whether the
 * transfer went on from where it stopped. Last, a record added by hand makes startTransfer open a
 * second dialog before the chooser.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.ftp.client.component.FileInfoDialog;
import cn.net.dalnenex.applet.trans.client.TransferControl;
import cn.net.dalnenex.applet.trans.client.cache.TransferTaskCache;
import cn.net.dalnenex.applet.trans.client.impl.run.FilePathParser;
import stubs.LocalServers;

/** Job 6: a transfer left unfinished when the program quits is offered by the resume dialog at the next start. */
public class ResumeDialogTest {

    @AfterClass
    public static void stop() throws Exception {
        LocalServers.stopAll();
    }

    @Test
    public void unfinishedTransfersAreOfferedAtTheNextStart() throws Exception {
        // Deleted so that the dialog lists only the records the first run leaves behind.
        File records = new File(FtpClientApplet.DEFAULT_LOG_DIR_PATH, "r4resume.log");
        records.delete();
        File home = Gui.folder("home"), local = Gui.folder("local");
        File a = file(local, "a.bin"), b = file(local, "b.bin");
        List<String> args = Gui.args(Gui.ftp(home), "servername=r4", "portaluser=r4", "dlgtype=upload", "home=/",
                "language=en_US");

        // the first run, a program of its own, uploads both at once (module=job) and is ended mid-way
        List<String> first = new ArrayList<>();
        // The child JVM gets this JVM's java command, JVM options and class path, so it runs the
        // same program code.
        first.add(ProcessHandle.current().info().command().get());
        first.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        first.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), FtpClientApplet.class.getName(),
                "module=job", "files=" + a + "|" + b));
        first.addAll(args);
        Process run = new ProcessBuilder(first).redirectErrorStream(true)
                .redirectOutput(new File(local.getParentFile(), "r4-first-run.log")).start();
        File ra = new File(home, "a.bin");
        try {
            // The wait makes sure both uploads have begun before the process is killed; the
            // finally kills it even when the wait times out.
            Gui.waitFor("both under way", 90, () -> ra.length() > 0 && new File(home, "b.bin").length() > 0);
        } finally {
            run.destroyForcibly().waitFor();
        }
        // The kill must land before a.bin is complete, or there would be nothing to resume.
        assertTrue(ra.length() < a.length());
        try (RandomAccessFile r = new RandomAccessFile(ra, "rw")) {
            int b0 = r.read();
            r.seek(0);
            r.write(~b0); // kept by a transfer that goes on, replaced by one from 0
        }

        FtpClientApplet.main(args.toArray(new String[0]));
        FileInfoDialog dialog = Gui.await("resume dialog", FileInfoDialog.class, d -> true);
        JTable t = Gui.await("records", JTable.class, x -> SwingUtilities.getWindowAncestor(x) == dialog);
        assertEquals(3, t.getRowCount()); // the header row and both transfers
        // The order of the two records in the dialog is not fixed, so a's row is found from the
        // path in column 3.
        int rowA = a.getPath().equals(t.getValueAt(1, 3)) ? 1 : 2;
        // Clearing a's check box in column 0 leaves only b selected for deletion.
        Gui.onEdt(() -> { t.setValueAt(false, rowA, 0); return null; });
        Gui.click("Delete selected records");
        String keyA = FilePathParser.packetUploadTaskKey("r4", a.getPath(), "/");
        String keyB = FilePathParser.packetUploadTaskKey("r4", b.getPath(), "/");
        // Deleting b must both shrink the table to the header and one record and remove b's entry
        // from the history record.
        Gui.waitFor("b dropped", 30, () -> t.getRowCount() == 2
                && FtpClientApplet.getInitiatedApplet().getHistoryRecord().getValue(keyB) == null);
        // Row 1 is now a's record, the only one left, and it is checked for resuming.
        Gui.onEdt(() -> { t.setValueAt(true, 1, 0); return null; });
        TransferControl.setTransferMaxSpeedKB(null); // no speed limit for the rest
        Gui.click("Resume selected");
        JFileChooser chooser = Gui.await("file chooser", JFileChooser.class, c -> true); // opens once the dialog is done
        Gui.onEdt(() -> { chooser.cancelSelection(); return null; });

        // Status 505 is the one the transfer list shows as Completed, as TransferListTest filters
        // it.
        Gui.waitFor("a resumed", 60, () -> TransferTaskCache.getTransferBean(keyA) != null
                && TransferTaskCache.getTransferBean(keyA).getTransferStatus() == 505);
        byte[] src = Files.readAllBytes(a.toPath()), got = Files.readAllBytes(ra.toPath());
        // The flipped first byte survives only when the resumed upload writes after the bytes
        // already on the server; every byte after it must equal the source.
        assertEquals((byte) ~src[0], got[0]);
        assertArrayEquals(Arrays.copyOfRange(src, 1, src.length), Arrays.copyOfRange(got, 1, got.length));
        // A finished resume leaves no history record for a, and b, deleted in the dialog, never
        // got a task.
        assertNull(FtpClientApplet.getInitiatedApplet().getHistoryRecord().getValue(keyA));
        assertNull(TransferTaskCache.getTransferBean(keyB));

        // the page starts the chooser again: a record left since is offered again, in a dialog of its own
        String keyC = FilePathParser.packetUploadTaskKey("r4", new File(local, "c.bin").getPath(), "/");
        // A record added after the first dialog must show up when startTransfer runs again.
        FtpClientApplet.getInitiatedApplet().getHistoryRecord().addRecordIfNotExist(keyC, "2026-12-17 10:00:00");
        FtpClientApplet.getInitiatedApplet().startTransfer();
        // The d != dialog test lets the wait pass only for a newly opened dialog, not the first
        // one.
        FileInfoDialog again = Gui.await("resume dialog again", FileInfoDialog.class, d -> d != dialog);
        Gui.click("Delete selected records");
        Gui.waitFor("dialog closed", 30, () -> !again.isShowing());
        JFileChooser next = Gui.await("file chooser", JFileChooser.class, c -> true);
        Gui.onEdt(() -> { next.cancelSelection(); return null; });
    }

    private static File file(File dir, String name) throws Exception {
        // 8 << 20 is 8,388,608 bytes, large enough that the first run is still sending when it is
        // killed; seeding Random with the name's hash gives each name its own fixed content.
        byte[] b = new byte[8 << 20];
        new Random(name.hashCode()).nextBytes(b);
        return Files.write(new File(dir, name).toPath(), b).toFile();
    }
}
