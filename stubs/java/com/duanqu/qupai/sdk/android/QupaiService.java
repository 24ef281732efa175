// Stand-in for the Qupai video recorder service (not served by any registry here). The recorder is a
// device, not rebuilt: showRecordPage opens QupaiRecordActivity for result.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;

public class QupaiService {

	/** The stand-in recorder offers no music, so there is nothing to set. */
	public void hasMroeMusic(String moreMusicUri) {
	}

	public void showRecordPage(Activity activity, int requestCode, boolean showGuide, FailureCallback callback) {
		activity.startActivityForResult(new Intent(activity, QupaiRecordActivity.class), requestCode);
	}
}
