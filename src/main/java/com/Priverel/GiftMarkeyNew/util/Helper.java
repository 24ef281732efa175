/*
 * Tells whether the device has a connected network, and gives a device code that stays the same
 * across calls.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.UUID;

/**
 * Network state and the device code sent to the server as onlyCode.
 */
public class Helper {

	/** 是否有可用的网络连接 */
	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no network, so that case counts as
		// offline.
		return info != null && info.isConnected();
	}

	/**
	 * 设备唯一码：WLAN 的 MAC 地址。系统不给出 MAC 时（新系统只给 02:00:00:00:00:00），
	 * 用第一次生成并保存下来的随机码。
	 */
	public static String getMac(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		if (mac != null && !"02:00:00:00:00:00".equals(mac)) {
			return mac;
		}
		// The random code is saved on first use, so later calls return the same value until the
		// app's data is cleared. commit writes it before this method returns.
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String code = sp.getString("onlyCode", null);
		if (code == null) {
			code = UUID.randomUUID().toString();
			sp.edit().putString("onlyCode", code).commit();
		}
		return code;
	}
}
