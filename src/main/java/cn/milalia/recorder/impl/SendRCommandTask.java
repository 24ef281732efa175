/*
 * Runnable that writes an r line, in ASCII, to the recorder's process input; RootStartTask calls
 * onResumed when an r line comes back from the process. Errors are only logged.
 */
package cn.milalia.recorder.impl;

import java.io.OutputStream;

import cn.milalia.recorder.RecorderLog;

class SendRCommandTask implements Runnable {

	final RootRecorder recorder;

	SendRCommandTask(RootRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		try {
			OutputStream outputStream = recorder.process.getOutputStream();
			outputStream.write("r\n".getBytes("ASCII"));
			outputStream.flush();
		} catch (Exception e) {
			RecorderLog.getInstance().w(e);
		}
	}

}
