// Stand-in for Umeng social's UMShareAPI (not served by any registry here). The WeChat / Weibo sign-in
// service is not rebuilt: authorising a platform answers at once, on the main thread, with one account id
// per platform for this device: "<platform>_<ANDROID_ID>", e.g. "weixin_…" under "openid" for WeChat and
// "sina_…" under "uid" for Weibo.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(activity, platform, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		answer(activity, platform, listener);
	}

	/** The stand-in opens no sign-in screen, so no result comes back here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void answer(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		final Map<String, String> data = new HashMap<String, String>();
		data.put(platform == SHARE_MEDIA.WEIXIN ? "openid" : "uid",
				platform.name().toLowerCase() + "_" + (androidId == null ? "0" : androidId));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 0, data);
			}
		});
	}
}
