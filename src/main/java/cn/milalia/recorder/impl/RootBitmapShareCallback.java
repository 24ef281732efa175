/*
 * Handler callback that follows the same save-then-share flow for the root recorder. Here msg.obj
 * already holds the Bitmap, which goes straight to shareVideo after the video info is saved. When
 * there is no video info, a toast is shown instead.
 */
package cn.milalia.recorder.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.milalia.core.MilaLiaBase;
import cn.milalia.core.biz.VideoInfoBase;

import com.mob.tools.utils.R;

class RootBitmapShareCallback implements Handler.Callback {

	final RootRecorder recorder;

	RootBitmapShareCallback(RootRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		VideoInfoBase vi = recorder.getVideoInfo();
		if (vi != null) {
			vi.setAttributes(recorder.attributes);
			vi.setText(recorder.text);
			vi.save();
			MilaLiaBase.shareVideo(vi.getId(), (Bitmap) msg.obj);
		} else {
			int resId = R.getStringRes(recorder.getContext(), "srec_there_is_no_local_video");
			Toast.makeText(recorder.getContext(), resId, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

}
