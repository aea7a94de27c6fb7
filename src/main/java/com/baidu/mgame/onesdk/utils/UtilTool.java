/*
 * Static helpers read package, device and network facts from an Android Context, keep strings in
 * the private "onesdk" preferences file, and convert fen to yuan. The package and device lookups
 * fall back to "" or false when nothing is found, instead of throwing.
 */
package com.baidu.mgame.onesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class UtilTool {

	private static final String PREFERENCES = "onesdk";

	public static String getPreferencesData(Context context, String key) {
		// A missing key reads as "", so a stored "" and an absent key look the same.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void savePreferencesData(Context context, String key, String value) {
		// apply writes to disk asynchronously, but later reads in this process see the value at
		// once.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	public static String getApplicationName(Context context) {
		return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVerCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionCode + "";
	}

	public static String getVerName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Null when the package manager does not know this package; getVerCode and getVerName turn
	 * that into "".
	 */
	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isWifiConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = manager == null ? null : manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// False when the connectivity service or the Wi-Fi network info is missing.
		return wifi != null && wifi.isConnected();
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null; callers always get a String.
		return id == null ? "" : id;
	}

	/** Width and height of the screen in pixels. */
	public static int[] getScreenSize(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	/** The device's first IPv4 address outside loopback, or "" without one. */
	public static String getLocalHostIp() {
		try {
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					// A four-byte address is IPv4. Sixteen-byte IPv6 addresses are skipped, and so
					// is loopback.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// Failures, including a device without interfaces, are only logged and end in "", like
			// the case with no address.
			LogUtils.e("onesdk", "getLocalHostIp: " + e);
		}
		return "";
	}

	/** Fen to yuan with the given number of decimals: "600", 2 gives "6.00". */
	public static String fromFenToYuan(String fen, int scale) {
		// movePointLeft(2) divides by 100 exactly and HALF_UP then rounds, so "655" with scale 1
		// gives 6.55, then "6.6". Text that is not a number throws NumberFormatException.
		return new BigDecimal(fen).movePointLeft(2).setScale(scale, RoundingMode.HALF_UP).toPlainString();
	}
}
