/*
 * Handler callback that shows a short toast whose text comes from a string resource looked up by
 * name. Returning false lets the Handler's own handleMessage run as well.
 */
package cn.milalia.recorder.impl;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mob.tools.utils.R;

class DurationToastCallback implements Handler.Callback {

	final RootRecorder recorder;

	DurationToastCallback(RootRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int resId = R.getStringRes(recorder.getContext(), "srec_duration_of_video_must_longger_than_4_secends");
		Toast.makeText(recorder.getContext(),resId, Toast.LENGTH_SHORT).show();
		return false;
	}

}
