/*
 * Runnable that writes a p line, in ASCII, to the recorder's process input; RootStartTask calls
 * onPaused when a p line comes back from the process. Errors are only logged.
 */
package cn.milalia.recorder.impl;

import java.io.OutputStream;

import cn.milalia.recorder.RecorderLog;

class SendPCommandTask implements Runnable {

	final RootRecorder recorder;

	SendPCommandTask(RootRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		try {
			OutputStream outputStream = recorder.process.getOutputStream();
			outputStream.write("p\n".getBytes("ASCII"));
			outputStream.flush();
		} catch (Exception e) {
			RecorderLog.getInstance().w(e);
		}
	}

}
