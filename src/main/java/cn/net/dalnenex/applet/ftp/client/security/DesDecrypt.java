package cn.net.dalnenex.applet.ftp.client.security;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 参数解密: the page sends user and passwd as hex of DES/ECB/PKCS5Padding ciphertext, keyed by
 * the first 8 bytes (UTF-8) of clientkey.
 */
public class DesDecrypt {

	public static String decrypt(String text, String key) throws Exception {
		byte[] data = new byte[text.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
		return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}
}
