/*
 * Supplies the current local time as a Date truncated to whole seconds.
 */
package com.drariza.untils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class pub_Functions {

	AppPreferences appPref = new AppPreferences();

	public static Date getDate() {
		Date date = null;
		Calendar cal = Calendar.getInstance();
		// Calendar months start at 0, so 1 is added; for the seventh day of March the padding
		// below yields 03 and 07.
		int iMonth = cal.get(Calendar.MONTH) + 1;
		int iDate = cal.get(Calendar.DATE);

		String sMonth = "";
		if (iMonth < 10) {
			sMonth = "0" + iMonth;
		} else {
			sMonth = iMonth + "";
		}

		String sDate = "";
		if (iDate < 10) {
			sDate = "0" + iDate;
		} else {
			sDate = iDate + "";
		}

		String sCurrentTime = cal.get(Calendar.YEAR) + "" + sMonth + ""
				+ sDate + " " + cal.get(Calendar.HOUR_OF_DAY) + ":"
				+ cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);

		// Rebuilding and parsing the text drops milliseconds. Unpadded parts such as 9:5:3 still
		// parse as 09:05:03, and on ParseException the method returns null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
		try {
			date = sdf.parse(sCurrentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

}
