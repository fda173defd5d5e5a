package com.selrivel.philipswelcomeeye.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Offsets are in seconds and include the minute part, so half-hour zones work.
 */
public class DateUtils {

	/**
	 * 获取系统时间与0时区时间相差的时长（秒）
	 */
	public static long dateChange(){    
		// The same instant is read twice, once local and once in GMT; only the zone changes.
		Calendar calendar = Calendar.getInstance();    
		int localHour = calendar.get(Calendar.HOUR_OF_DAY);    
		int localMinute = calendar.get(Calendar.MINUTE);    
		int localDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT"));    
		int gmtHour = calendar.get(Calendar.HOUR_OF_DAY);    
		int gmtMinute = calendar.get(Calendar.MINUTE);    
		int gmtDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		int hours = localHour - gmtHour;    
		// Wraps across midnight by the dates. At UTC+8, 03:00 local is 19:00 GMT the day before,
		// so 3-19=-16, then +24=8; at UTC+13, 10:00 local is 21:00 GMT the day before, giving 13.
		if (localDay < gmtDay) {    
		hours = hours - 24;    
		}    
		if (localDay > gmtDay) {    
		hours = hours + 24;    
		}    
		LogUtils.i("当前时区与0时区相差的小时数 = "+hours);
		// Can be negative. At UTC+5:30, 10:10 local is 04:40 GMT: 6h and -30min give 19800 s.
		int mins = localMinute - gmtMinute;
		LogUtils.i("当前时区与0时区相差的分钟数 = "+mins);
		return hours*60*60+mins*60;
	}
}
