// Stand-in for Umeng update's UmengUpdateAgent (not served by any registry here). The update service
// is not rebuilt: a check answers "no update" (status 1) through the listener, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener listener;

	/** The stand-in never shows a popup of its own. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void forceUpdate(Context context) {
		final UmengUpdateListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}

	/** Never reached: the stand-in has no update to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
