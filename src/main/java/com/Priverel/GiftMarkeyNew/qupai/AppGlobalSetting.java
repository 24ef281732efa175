/*
 * Reads and writes boolean settings in the "AppGlobalSetting" preferences. A missing key returns
 * the given default, and each save commits its single key at once and synchronously.
 */
package com.Priverel.GiftMarkeyNew.qupai;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The video recorder's settings, kept as booleans in SharedPreferences.
 */
public class AppGlobalSetting {
	private SharedPreferences sp;

	public AppGlobalSetting(Context context) {
		sp = context.getSharedPreferences("AppGlobalSetting", Context.MODE_PRIVATE);
	}

	public boolean getBooleanGlobalItem(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveGlobalConfigItem(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
