// Stand-in for Getui push's PushManager (not served by any registry here). The push service is not
// rebuilt: initialize gives this device a client id (32 hex digits derived from ANDROID_ID), which
// getClientid returns; before initialize it is null.
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class PushManager {
	private static final PushManager INSTANCE = new PushManager();
	private String clientId;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		clientId = UUID.nameUUIDFromBytes(("getui:" + androidId).getBytes()).toString().replace("-", "");
	}

	public String getClientid(Context context) {
		return clientId;
	}
}
