/*
 * Keeps a deduplicated history of tasks in the inherited key/value store, where each value is the
 * key followed by a comma and a date. getRecordList turns the values back into field arrays by
 * splitting them on commas.
 */
package cn.net.dalnenex.applet.ftp.client;

import cn.net.dalnenex.applet.trans.client.impl.io.MapAccessFile;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecord extends MapAccessFile {
	private final static String RECORDVALUESPLIT = ",";
	
	public synchronized void addRecordIfNotExist(String key,String date) {
		// The key is the task key (type, server, source, target); the date is the fifth field.
		if(super.getValue(key)==null){
			super.addValue(key, key+RECORDVALUESPLIT+date);
		}
	}
	public synchronized List<String[]> getRecordList(){
		List<String[]> recordlist = new ArrayList<String[]>();
		List<String> valueList = super.getValueList();
		for(String record: valueList){
			if(!"".equals(record)){
				String[] rvs=record.split(RECORDVALUESPLIT);
				recordlist.add(rvs);
			}
		}
		return recordlist;
	}
	public synchronized void removeRecord(String key) {
		super.removeValue(key);
	}

}
