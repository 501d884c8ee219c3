package cn.net.dalnenex.applet.trans.client.impl.run;

/**
 * Plain static counters with no synchronization. Each getter returns whatever the last setter
 * wrote.
 */
public class ComparatorUtil {

	private static int uploadnum = 0;
	private static int downloadnum = 0;

	/**
	 * @return the uploadnum
	 */
	public static int getUploadnum() {
		return uploadnum;
	}

	/**
	 * @param uploadnum
	 *            the uploadnum to set
	 */
	public static void setUploadnum(int uploadnum) {
		ComparatorUtil.uploadnum = uploadnum;
	}

	/**
	 * @return the downloadnum
	 */
	public static int getDownloadnum() {
		return downloadnum;
	}

	/**
	 * @param downloadnum
	 *            the downloadnum to set
	 */
	public static void setDownloadnum(int downloadnum) {
		ComparatorUtil.downloadnum = downloadnum;
	}

}
