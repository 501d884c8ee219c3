/*
 * Static formatters that turn byte counts, byte rates and second counts into display text, and
 * format timestamps. Sizes and speeds are parsed from a trimmed numeric string. A unit is picked
 * by thresholds of powers of 1024 and the result is rounded to two decimals with BigDecimal.
 * Values beyond the largest unit are returned as bare numbers.
 */
package cn.net.dalnenex.applet.ftp.client.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 表格信息处理
 * 
 * 
 */
public class StringUtil implements Serializable{
	
	/**
	 * 24 hours per day, 60 seconds per minute and 3600 seconds per hour, used together by
	 * timeDigitalParser.
	 */
	private static final int DAY_HOURS = 0x18;
	
	private static final int MINUTE_SECONDS = 0x3c;
	
	private static final int HOUR_SECONDS = 0xe10;
	
	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -8996153488048496050L;
	
	/**
	 * 传输速率格式化
	 * 
	 * @param speed 速率
	 * @return String
	 */
	public static String speedStringParser(String speed) {
		
		// A non-numeric string throws NumberFormatException.
		Double speedD = new Double(speed.trim());
		
		/**
		 * 小于1024，则是Byte/S，后缀为Byte/S
		 */
		if (speedD < 1024) {	
			
			// Below 1024, the original decimal string is scaled, so no binary rounding is added;
			// "512" becomes "512.00Byte/S".
			BigDecimal bd = new BigDecimal(speed.trim());
			
			// Rounding mode 4 is BigDecimal.ROUND_HALF_UP.
			bd = bd.setScale(2, 4);
			
			return bd.toString().concat("Byte/S");
		}
		
		/**
		 * 大于1024,小于1024 * 1024，则是KB/s，后缀是KB
		 */
		if (speedD < (1024 * 1024)) {
			
			double trans = speedD / 1024;
			
			// new BigDecimal(double) takes the exact binary value before rounding; 1536 gives 1.5,
			// so "1.50KB/S".
			BigDecimal bd = new BigDecimal(trans);
			
			bd = bd.setScale(2, 4);
			
			return bd.toString().concat("KB/S");
		}
		
		/**
		 * 大于1024 * 1024,小于1024 * 1024 * 1024，则是MB/s，后缀是MB
		 */
		if (speedD < (1024 * 1024 * 1024)) {
			
			double trans = speedD / (1024 * 1024);
			
			BigDecimal bd = new BigDecimal(trans);
			
			bd = bd.setScale(2, 4);
			
			return bd.toString().concat("MB/S");
		}
		
		// At 1 GiB/s or more, the raw Double string is returned with no unit.
		return speedD.toString();
	}
	
	/**
	 * 文件大小格式化.
	 * 
	 * @param fileSize 文件大小
	 * @return String byte
	 */
	public static String fileSizeParser(String fileSize) {
		
		// Long.valueOf rejects decimal strings with NumberFormatException.
		long size = Long.valueOf(fileSize.trim()).longValue();
		
		/**
		 * 小于1024 Byte
		 */
		if (size < 1024) {	
			
			// For example, 500 becomes "500Bytes".
			return size + "Bytes";
		
		/**
		 * 大于1024,小于1024 * 1024，则是KB,后缀是KB
		 */
		} else if (size < (1024 * 1024)) {
			
			double tmpSize = (double) size / 1024;
			
			BigDecimal bd = new BigDecimal(tmpSize);
			
			bd = bd.setScale(2, 4);
			
			return bd.toString().concat("KB");
		
		/**
		 * 大于1024 * 1024,小于1024 * 1024 * 1024，则是MB,后缀是MB
		 */
		} else if (size < (1024 * 1024 * 1024)) {
			
			double tmpSize = (double) size / (1024 * 1024);
			
			BigDecimal bd = new BigDecimal(tmpSize);
			
			bd = bd.setScale(2, 4);
			
			return bd.toString().concat("MB");
		
		/**
		 * 大于1024 * 1024 * 1024,小于1024 * 1024 * 1024 * 1024，则是GB，后缀是GB
		 */
		} else if (size < (1024L * 1024 * 1024 * 1024)) {
			
			// The int product 1073741824 fits without overflow; 3221225472 becomes "3.00GB".
			double tmpSize = (double) size / (1024 * 1024 * 1024);
			
			BigDecimal bd = new BigDecimal(tmpSize);
			
			bd = bd.setScale(2, 4);
			
			return bd.toString().concat("GB");
		}
		
		// At 1 TiB or more, the plain byte count is returned with no unit.
		return Long.toString(size);
	}
	
	/**
	 * 时间格式化.
	 * 
	 * @param time 时间
	 * @return String 时间
	 */
	public static String timeDigitalParser(long time) {
		
		String resultTime = "0s";
		
		/**
		 * 小于1分钟，则only显示秒s,如:1s,20s,等等
		 */
		if (time < MINUTE_SECONDS) { 
			
			// Negative input also lands here, so -5 gives "-5s".
			resultTime = String.valueOf(time + "s");
		
		/**
		 * 大于1分钟,小于1小时，则显示分钟m和秒s,如:1m:2s,2m:3s
		 */
		} else if (time < HOUR_SECONDS) { 
			
			// For example, 125 gives "2m:5s".
			resultTime = String.valueOf(time / MINUTE_SECONDS) + "m:" + String.valueOf(time % MINUTE_SECONDS) + "s";
		
		/**
		 * 大于1小时,小于1天，显示到分钟	1h:2m
		 */
		} else if(time < DAY_HOURS * HOUR_SECONDS) {
			// For example, 3725 gives 1 hour, and 125 seconds left over gives 2 minutes, so
			// "1h:2m".
			resultTime = String.valueOf(time / HOUR_SECONDS) + "h:" + String.valueOf(time % HOUR_SECONDS / MINUTE_SECONDS) + "m"; 
		
		/**
		 * 大于1天，显示到小时	1d:2h
		 */
		} else{
			// For example, 90000 gives 1 day of 86400 seconds, with 3600 seconds left over, so
			// "1d:1h".
			resultTime = String.valueOf(time / (DAY_HOURS * HOUR_SECONDS)) + "d:" + String.valueOf(time % (DAY_HOURS * HOUR_SECONDS) / HOUR_SECONDS) + "h";
		}
		
		return resultTime;
	}
	
	/**
	 * 获得格式化日期.
	 * 
	 * @return String yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateText(){
		
		Date c = new Date();
		
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
		return f.format(c).toString();
	}
	
	/**
	 * 获得格式化日期.
	 * 
	 * @param millis 毫秒数
	 * @return String yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateText(long millis){
		
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		// DateFormat.format accepts the boxed long as a Number of epoch milliseconds and uses the
		// default time zone.
		return f.format(millis).toString();
	}
}
