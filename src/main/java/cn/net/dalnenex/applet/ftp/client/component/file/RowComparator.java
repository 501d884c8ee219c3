/*
 * Orders Object[] table rows by the value in column col, comparing Long, Integer and String values
 * naturally and negating the result for descending order. A null on either side counts as equal.
 * When the Integer type values show neither row is DIRECTORYTYPE, the rows compare by the name
 * extension in column 0 instead.
 */
package cn.net.dalnenex.applet.ftp.client.component.file;

import cn.net.dalnenex.applet.trans.client.beans.FileType;

import java.util.Comparator;

// Compares table rows by one column; file types compare by name extension
class RowComparator implements Comparator {
	protected boolean isSortAsc;

	int col;

	public RowComparator(boolean sortAsc, int col) {
		isSortAsc = sortAsc;
		this.col = col;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Object[] s1 = (Object[]) o1;
		Object[] s2 = (Object[]) o2;
		int result = 0;
		if(s1[col]==null || s2[col]==null)
			return result;
		if (s1[col] instanceof Long) {
			result = ((Long) s1[col]).compareTo(((Long) s2[col]));
		} else if (s1[col] instanceof Integer) {
			result = ((Integer) s1[col]).compareTo(((Integer) s2[col]));
			// neither row is a folder
			if(((Integer) s1[col]).intValue()!=FileType.DIRECTORYTYPE
			   &&((	Integer) s2[col]).intValue()!=FileType.DIRECTORYTYPE	){
				String ext1="";
				String ext2="";
				// The extension runs from the last dot: "a.txt" gives ".txt" and "README" gives
				// "", so in ascending order names without a dot come before names with one.
				if(((String)s1[0]).lastIndexOf(".")>=0){
					ext1=((String)s1[0]).substring(((String)s1[0]).lastIndexOf("."));
				}
				if(((String)s2[0]).lastIndexOf(".")>=0){
					ext2=((String)s2[0]).substring(((String)s2[0]).lastIndexOf("."));
				}
				result=ext1.compareTo(ext2);
			}
		} else if (s1[col] instanceof String) {
			result = ((String) s1[col]).compareTo(((String) s2[col]));
		}
		if (!isSortAsc) {
			result = -result;
		}
		return result;
	}

	/**
	 * Equality looks only at the sort direction; col is not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof RowComparator) {
			RowComparator compObj = (RowComparator) obj;
			if (compObj.isSortAsc == isSortAsc) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
