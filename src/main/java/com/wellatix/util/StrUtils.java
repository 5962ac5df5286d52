/*
 * Checks email syntax and formats or splits millisecond timestamps, using the default time zone.
 */
package com.wellatix.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @ClassName: StrUtils
 * @Description: 字符串与时间工具
 */
public class StrUtils {

	/**
	 * @Description 邮箱格式是否正确
	 */
	public static boolean checkEmail(String email) {
		return email != null && email.matches("^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * @Description 通话记录时间，yyyy-MM-dd HH:mm:ss
	 */
	public static String getStringDatetime(long time) {
		// A new formatter per call, so threads never share one; Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
	}

	/**
	 * @Description 会议开始时间，yyyy-MM-dd HH:mm（与服务器 begin / begin_time 相同）
	 */
	public static String getStringDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
	}

	public static int getYear(long time) {
		return field(time, Calendar.YEAR);
	}

	/** 月份，1-12 */
	public static int getMonth(long time) {
		// Calendar months start at 0, so January gives 0 + 1 = 1.
		return field(time, Calendar.MONTH) + 1;
	}

	public static int getDay(long time) {
		return field(time, Calendar.DAY_OF_MONTH);
	}

	/** 小时，0-23 */
	public static int getHour(long time) {
		return field(time, Calendar.HOUR_OF_DAY);
	}

	public static int getMinute(long time) {
		return field(time, Calendar.MINUTE);
	}

	/**
	 * A fresh Calendar in the default zone and locale per call, so each getter reads its own
	 * instance.
	 */
	private static int field(long time, int field) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		return cal.get(field);
	}
}
