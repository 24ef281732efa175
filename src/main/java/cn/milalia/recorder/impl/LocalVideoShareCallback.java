/*
 * Handler callback that shares the recorder's current video. It copies the recorder's attributes
 * and text into the video info, saves it, and then shares its id together with a Bitmap built from
 * the ByteBuffer in msg.obj. When there is no video info, it only shows a toast.
 */
package cn.milalia.recorder.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.milalia.core.MilaLiaBase;
import cn.milalia.core.biz.VideoInfoBase;

import com.mob.tools.utils.R;

import java.nio.ByteBuffer;

class LocalVideoShareCallback implements Handler.Callback {

	final GLRecorder recorder;

	LocalVideoShareCallback(GLRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		VideoInfoBase vi = recorder.getVideoInfo();
		if (vi != null) {
			vi.setAttributes(recorder.attributes);
			vi.setText(recorder.text);
			vi.save();
			Bitmap bmp = recorder.bufferToBitmap((ByteBuffer) msg.obj);
			MilaLiaBase.shareVideo(vi.getId(), bmp);
		} else {
			int resId = R.getStringRes(recorder.getContext(), "srec_there_is_no_local_video");
			Toast.makeText(recorder.getContext(), resId, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

}
