// Stand-in for the channel's payment and ad SDK (the game brings the real one); not in the plugin jar.
package com.duoku.platform.single.util;

import android.content.Context;
import android.content.SharedPreferences;

/** Stores strings in the channel SDK's own preferences. */
public class SharedUtil {

	private final SharedPreferences preferences;

	private SharedUtil(Context context) {
		preferences = context.getSharedPreferences("dk_shared", Context.MODE_PRIVATE);
	}

	public static SharedUtil getInstance(Context context) {
		return new SharedUtil(context);
	}

	public void saveString(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
