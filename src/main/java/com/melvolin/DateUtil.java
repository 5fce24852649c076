/*
 * Computes dates as eight-character yyyyMMdd strings from the current clock or from a given date,
 * and gives month abbreviations.
 */
package com.melvolin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates as yyyyMMdd strings.
 */
public class DateUtil {

	private static final String[] MONTH_ABBR = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec" };

	public static String getToday() {
		return getSpecifyDay(0);
	}

	/**
	 * @return the day that lies days after date (before it when negative)
	 */
	public static String getDifferDate(String date, int days) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(format.parse(date));
		} catch (java.text.ParseException e) {
			// A malformed date is rethrown unchecked, so callers need no try block but get an
			// exception instead of a fallback value.
			throw new IllegalArgumentException("not a yyyyMMdd date: " + date);
		}
		// Calendar rolls over months and years: "20140228" plus 1 gives "20140301", and "20140301"
		// minus 60 gives "20131231".
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format.format(calendar.getTime());
	}

	/**
	 * @return today plus days
	 */
	public static String getSpecifyDay(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(calendar.getTime());
	}

	public static String getNowTimeWest() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
	}

	/**
	 * @param month "01" to "12"
	 */
	public static String getMonthAbbr(String month) {
		// "02" parses to 2 and picks index 1, "Feb"; a value outside 01 to 12 throws.
		return MONTH_ABBR[Integer.valueOf(month) - 1];
	}
}
