/*
 * Starts a recording through the recorder's already running process and then follows that
 * process's output. It fills in a default bitrate and frame rate, builds a capture command from
 * screen, storage and SDK details, and writes it to the process input followed by an s line. It
 * then maps each single-character output line to a recorder callback until an 8 line ends the
 * session. Any exception reports failure through onFailed.
 */
package cn.milalia.recorder.impl;

import android.os.Build;

import cn.milalia.recorder.GlSupport;
import cn.milalia.recorder.RecorderLog;

import com.mob.tools.utils.DeviceHelper;
import com.mob.tools.utils.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

class RootStartTask implements Runnable {

	final RootRecorder recorder;

	RootStartTask(RootRecorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public void run() {
		// A zero bitrate or frame rate counts as unset and gets a default before the command is
		// built.
		if (recorder.bitrate == 0) {
			recorder.bitrate = 1000000 * 2500 / 1000;
		}
		if (recorder.frameRate == 0) {
			recorder.frameRate = 30;
		}

		try {
			// video path
			int rotation = recorder.activity.getWindowManager().getDefaultDisplay().getRotation();
			int sdkInt = Build.VERSION.SDK_INT;
			String pkg = recorder.getContext().getPackageName();
			// The native library and the capture binary are both expected in the app's files
			// directory, with names chosen by SDK level through GlSupport.
			String mcLib = recorder.getContext().getFilesDir().getPath() + File.separator + GlSupport.getMediaCodeLibName();
			String cap = recorder.getContext().getFilesDir().getPath() + File.separator + GlSupport.getScreencapName();
			int cmode = 1;
			//录屏文件路径
			String fileName = ".mp4";
			String midPathF = R.getCachePath(recorder.getContext(), "videoes");
			File sdir = new File(midPathF, fileName);
			String midPath = sdir.getAbsolutePath();
			recorder.setPath(midPath);
			String path;
			// If the cache directory is on the sdcard, the process gets the sdcard form of the
			// path. Otherwise it gets the file path in the cache directory, which the recorder always
			// keeps as its own path.
			String midPathS =recorder.sdcardPath
					+"/Mob/"+ DeviceHelper.getInstance(recorder.getContext()).getPackageName()+"/cache/videoes/"+fileName;
			if(midPathF.startsWith(DeviceHelper.getInstance(recorder.getContext()).getSdcardPath())){
				// 外部存储
				path = midPathS;
			}else{
				//内部存储
				path = midPath;
			}
			OutputStream outputStream = recorder.process.getOutputStream();

			// computeVideoSize must run first, because it sets the videoWidth and videoHeight read
			// on the next lines.
			recorder.computeVideoSize(recorder.screenWidth, recorder.screenHeight);
			int videoWidth = recorder.videoWidth;
			int videoHeight = recorder.videoHeight;
			int bit = recorder.bit;
			int orientation = recorder.orientation;
			// The command is a single newline-terminated line of 14 space-separated fields in
			// fixed order: capture binary path, SDK level, package, library path, rotation, output
			// path, width, height, frame rate, bitrate, cmode, bit, orientation, and this app's
			// pid.
			String startCommand = cap + " " + sdkInt + " " + pkg + " " +
					mcLib + " " + rotation + " " + path +
					" " + videoWidth + " " + videoHeight + " " + recorder.frameRate + " " +
					recorder.bitrate + " " +  cmode + " " + bit + " " +
					orientation + " "+ android.os.Process.myPid() + "\n";

			outputStream.write(startCommand.getBytes("ASCII"));
			outputStream.flush();

			OutputStream outputStream2 = recorder.process.getOutputStream();
			// An s line is written right after the start command, again as ASCII.
			outputStream2.write("s\n".getBytes("ASCII"));
			outputStream2.flush();

			InputStream inputStream = recorder.process.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			String line;

			while ((line = bufferedReader.readLine()) != null) { // 阻塞式读取输出流，如果没有数据或者进程退出则会被阻塞
				RecorderLog.getInstance().i("start line--------" + line);
				// Each recognized line is handled and reading continues; any other line is only
				// logged.
				if (line.equals("s")) { // 成功发开
					recorder.onStarted();
					continue;
				}
				if (line.equals("t")) { // 编码成功
					recorder.encodeSucceeded = true;
					continue;
				}
				// An f line reports failure but does not end the loop; reading stops only when the
				// output ends or an 8 arrives.
				if (line.equals("f")) { // 编码失败
					recorder.onFailed();
					// 等待进程自行结束
					continue;
				}
				if (line.equals("p")) { // 暂停
					recorder.onPaused();
					continue;
				}
				if (line.equals("r")) { // 恢复
					recorder.onResumed();
					continue;
				}
				// 8 is the only line that breaks the loop. It reports the stop, closes the reader
				// chain, and destroys and clears the process, so later Send*CommandTask writes hit
				// a null process and are only logged.
				if (line.equals("8")) { // 完成
					recorder.onStopped();
					bufferedReader.close();
					inputStreamReader.close();
					inputStream.close();
					if (recorder.process != null) {
						recorder.process.destroy();
						recorder.process = null;
					}
					break;
				}
			}
			RecorderLog.getInstance().i("exit success--------");
		} catch (Exception e) {
			recorder.onFailed();
			RecorderLog.getInstance().w(e);
		}
	}

}
