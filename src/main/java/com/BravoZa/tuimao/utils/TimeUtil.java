/*
 * Formats and compares dates in the device's default time zone.
 */
package com.BravoZa.tuimao.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as yyyy-MM-dd.
 */
public class TimeUtil {

	/** Today, for example "2016-05-03". */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Whether the yyyy-MM-dd date (time of day may follow) is today; false if it does not parse. */
	public static boolean isToday(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// parse reads only the leading date and ignores what follows, and formatting it back
			// drops any time. Null or unparsable input lands in the catch.
			return format.format(format.parse(date.trim())).equals(getCurrentDate());
		} catch (Exception e) {
			return false;
		}
	}
}
