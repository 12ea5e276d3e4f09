package com.obdelia.purecloud.client;

import java.util.Date;

import org.joda.time.DateTimeZone;

/**
 * Shared helpers of the report classes: the Italian offset from UTC, durations as HH:mm:ss and
 * divisions that give 0 for a zero divisor.
 */
public class Utils {

	/**
	 * Current offset of Europe/Rome from UTC in whole hours: 1 in winter, 2 in summer.
	 */
	public static int getTimeZoneDiff() {
		return DateTimeZone.forID("Europe/Rome").getOffset(System.currentTimeMillis()) / 3600000;
	}

	/**
	 * A duration in seconds as HH:mm:ss; hours do not wrap at 24.
	 */
	public static String tFormat(int seconds) {
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
	}

	/**
	 * A duration in milliseconds as HH:mm:ss.
	 */
	public static String tFormat(long millis) {
		return tFormat((int) (millis / 1000));
	}

	public static int divide(int a, int b) {
		return b == 0 ? 0 : a / b;
	}

	public static float divide(float a, int b) {
		return b == 0 ? 0 : a / b;
	}

	public static int divide(long a, int b) {
		return b == 0 ? 0 : (int) (a / b);
	}

	/**
	 * Time from since to now, as HH:mm:ss.
	 */
	public static String getTimeInStatus(Date since) {
		return tFormat(System.currentTimeMillis() - since.getTime());
	}
}
