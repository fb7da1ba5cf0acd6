package com.drariza.untils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chat message times. The "on" of a message is ISO 8601 in UTC, as the chat server sends it,
 * e.g. "2014-05-19T13:40:00.000Z".
 */
public class MyDateTime {

	private static SimpleDateFormat isoFormat(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf;
	}

	/**
	 * The current time in the format of "on".
	 */
	public static String getFormatDateISOsystem(){
		return isoFormat().format(new Date());
	}

	/**
	 * Null when the text is not in the format of "on".
	 */
	public static Date getFormatDateReg(String on){
		try {
			return isoFormat().parse(on);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Day of the year of the date, in local time.
	 */
	public static int getDateOfYear(Date d){
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Local date of an "on" for a date header, e.g. "19 May 2014".
	 */
	public static String getFormatDateRegStr(String on){
		return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(getFormatDateReg(on));
	}
}
