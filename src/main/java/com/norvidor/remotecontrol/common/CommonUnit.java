package com.norvidor.remotecontrol.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.util.Calendar;

public class CommonUnit {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * A time of day as milliseconds after midnight, so an offset can be added before
	 * getHourByMill and getMinByMill read it back.
	 */
	public static long changeDataToMill(int hour, int min) {
		return hour * HOUR + min * MINUTE;
	}

	/**
	 * The hour of day of a changeDataToMill value; values before 0:00 or after 24:00 wrap into
	 * the day, e.g. 0:30 less one hour gives 23.
	 */
	public static int getHourByMill(long mill) {
		return (int) (Math.floorMod(mill, DAY) / HOUR);
	}

	public static int getMinByMill(long mill) {
		return (int) (Math.floorMod(mill, HOUR) / MINUTE);
	}

	/**
	 * "HH:mm", e.g. 7 and 5 give "07:05".
	 */
	public static String toTime(int hour, int min) {
		return (hour < 10 ? "0" : "") + hour + ":" + (min < 10 ? "0" : "") + min;
	}

	public static int getPhoneHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getPhoneMin() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * True when any network is connected.
	 */
	public static boolean checkNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when Wi-Fi is connected; the devices are only searched on a Wi-Fi LAN.
	 */
	public static boolean isWifiConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi != null && wifi.isConnected();
	}

	/**
	 * Empties Settings.TEMP_PATH, the folder of unfinished downloads and crash logs.
	 */
	public static void deleteTempFile() {
		File[] files = new File(Settings.TEMP_PATH).listFiles();
		if (files != null) {
			for (File file : files) {
				FileUtils.deleteFile(file);
			}
		}
	}
}
