/*
 * Formats and parses date strings with fixed patterns; each method makes its own SimpleDateFormat
 * in the default locale and time zone.
 */
package com.daltatra.citybike.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	public static String getCurrentTime(String pattern){
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		Date today = new Date();
		String now = format.format(today);
		return now;
	}

	/**
	 * Parses the yy-MM-dd/HH:mm pattern and returns the hour field, so a value ending in /14:30
	 * gives 14.
	 */
	public static int ParseHour(String date){
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd/HH:mm");
		Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		int hourOfDay = d.getHours();

		return hourOfDay;

	}

	/**
	 * True only when time2 is strictly later than time1 in yyyy-MM-dd HH:mm:ss; equal times or a
	 * parse failure give false.
	 */
	public static boolean isAfter(String time2, String time1) {
		boolean flag = false;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date t1 = null;
		Date t2 = null;
		try {
			t1 = format.parse(time1);
			t2 = format.parse(time2);
			int result = t2.compareTo(t1);
			if(result > 0){
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;




	}

	/**
	 * Returns everything from index 3 on; input shorter than three characters throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String ParseDate(String date){
		return date.substring(3);
	}

	/**
	 * Reparses and reformats as yyyy-MM-dd, so a month written as 6 comes back as 06; unparseable
	 * input returns null.
	 */
	public static String formantDate(String date){
		String newDate = null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		try {
			newDate = format.format(format.parse(date));
		} catch (Exception e) {
		}
		return newDate;
	}

}
