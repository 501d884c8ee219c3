/*
 * Sorts TransferBean records by their creationSequence value, using Long.compare, which gives the
 * sign without subtracting two longs.
 */
package cn.net.dalnenex.applet.trans.client.impl.run;

import cn.net.dalnenex.applet.trans.client.beans.TransferBean;

import java.util.Comparator;

public class KeyComparator implements Comparator<TransferBean> {

	public final int compare(TransferBean n1, TransferBean n2) {
		// Newest first: the larger creationSequence sorts earlier.
		return Long.compare(n2.creationSequence, n1.creationSequence);
	}
}
