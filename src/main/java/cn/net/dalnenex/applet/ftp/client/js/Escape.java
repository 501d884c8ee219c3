/*
 * Turns strings into and back from the %XX and %uXXXX forms of JavaScript escape(); escape passes
 * ASCII letters, digits and the characters of UNRESERVED through unchanged.
 */
package cn.net.dalnenex.applet.ftp.client.js;

/**
 * Cookie 值的编码, as a page's JavaScript escape() and unescape() do.
 */
public class Escape {

	private static final String UNRESERVED = "@*_+-./";

	public static String escape(String src) {
		StringBuilder sb = new StringBuilder(src.length() * 3);
		for (char c : src.toCharArray()) {
			// Example: my files 中文é escapes to my%20files%20%u4E2D%u6587%E9, since space and é are
			// below 256 and the two CJK characters are not.
			if (c < 128 && (Character.isLetterOrDigit(c) || UNRESERVED.indexOf(c) >= 0)) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	public static String unescape(String src) {
		StringBuilder sb = new StringBuilder(src.length());
		int i = 0;
		while (i < src.length()) {
			char c = src.charAt(i);
			// A % with too few characters left after it is kept as text; non-hex digits after it
			// make parseInt throw NumberFormatException.
			if (c == '%' && i + 5 < src.length() && src.charAt(i + 1) == 'u') {
				sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
				i += 6;
			} else if (c == '%' && i + 2 < src.length()) {
				sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
				i += 3;
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}
}
