/*
 * Handler callback that turns the ByteBuffer carried in msg.obj into a Bitmap through the recorder
 * and passes it to MilaLiaBase.saveFrame; msg.obj must be a ByteBuffer.
 */
package cn.milalia.recorder.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.milalia.core.MilaLiaBase;

import java.nio.ByteBuffer;

class GlFrameSaveCallback implements Handler.Callback {

	final GLRecorder recorder;

	GlFrameSaveCallback(GLRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean handleMessage(Message msg) {
		Bitmap bmp = recorder.bufferToBitmap((ByteBuffer) msg.obj);
		MilaLiaBase.saveFrame(bmp);
		return false;
	}

}
