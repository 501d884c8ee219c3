/*
 * Starts the applet with user and passwd encrypted under a client key and checks that login uses
 * the decrypted user. It then switches to a wrong key and checks that the parameter set fails
 * before any server is registered.
 */
package cn.net.dalnenex.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.JLabel;

import org.junit.Test;

import cn.net.dalnenex.applet.ftp.client.FtpClientApplet;
import cn.net.dalnenex.applet.trans.client.ClientPoolsManager;

/** user and passwd given as the README documents: hex of DES/ECB/PKCS5Padding, keyed by clientkey. */
public class CipherTest {

    @Test
    public void encryptedLoginSucceedsAndWrongKeyStopsBeforeLogin() throws Exception {
        int port = Gui.ftp(Gui.folder("home"));
        FtpClientApplet.main(new String[] {"host=127.0.0.1", "port=" + port, "servername=enc", "dlgtype=upload",
                "home=/", "language=en_US", "clientkey=portalkey1", "user=" + encrypt(Gui.USER, "portalkey1"),
                "passwd=" + encrypt(Gui.PASSWD, "portalkey1")});
        Gui.await("connected status", JLabel.class, l -> "Server:enc connected".equals(l.getText()));
        // The stored user name is the plaintext, so decryption happened before registration.
        assertEquals(Gui.USER, ClientPoolsManager.getRegisteredServer("enc").getUserName());

        // the same ciphertexts under another key fail their padding check: no server, no login
        FtpClientApplet applet = FtpClientApplet.getInitiatedApplet();
        // user and passwd are left as set, so only the key changes between the two attempts.
        applet.setParameter("servername", "bad");
        applet.setParameter("clientkey", "wrongkey");
        applet.finishSetParameter();
        Gui.await("error message", JLabel.class, l -> String.valueOf(l.getText()).startsWith("set parameters meet error:"));
        assertNull(ClientPoolsManager.getRegisteredServer("bad"));
    }

    /**
     * Mirrors DesDecrypt: DESKeySpec uses only the first 8 bytes of the key's UTF-8 form, so a
     * 10-byte key acts as its first 8; the output is lowercase hex, which parseInt reads the same
     * as uppercase.
     */
    private static String encrypt(String text, String key) throws Exception {
        Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        StringBuilder hex = new StringBuilder();
        for (byte b : des.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
