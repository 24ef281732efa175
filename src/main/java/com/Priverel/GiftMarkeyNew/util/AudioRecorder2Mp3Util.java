/*
 * Records the microphone on a background thread and, on stop, encodes the take to MP3 with the
 * jump3r LAME encoder. startRecording opens rawPath and starts a thread that copies each read
 * buffer into it and updates amplitude. stopRecordingAndConvertFile clears isRecording, joins that
 * thread, releases the device, then reads rawPath back into mp3Path in encoder-sized chunks. The
 * volatile isRecording flag is the only signal between the two threads, and a repeated start or
 * stop is ignored.
 */
package com.Priverel.GiftMarkeyNew.util;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone as raw 16-bit mono PCM into rawPath, then encodes it to MP3 in mp3Path.
 */
public class AudioRecorder2Mp3Util {
	/**
	 * AudioRecord and the encoder's input format both use this rate; if the two differed, the MP3
	 * would play at the wrong speed.
	 */
	private static final int SAMPLE_RATE = 44100;
	/** MP3 码率 kbit/s */
	private static final int BITRATE = 64;

	private String rawPath;
	private String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	private volatile boolean isRecording = false;
	private volatile double amplitude = 0;

	public AudioRecorder2Mp3Util(Context context, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	/** 开始录音，PCM 写入 rawPath */
	public void startRecording() throws IOException {
		if (isRecording) {
			return;
		}
		new File(rawPath).getParentFile().mkdirs();
		final OutputStream out = new BufferedOutputStream(new FileOutputStream(rawPath));
		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		// getMinBufferSize counts bytes, so dividing by two gives the number of 16-bit samples the
		// buffer holds.
		final short[] buffer = new short[bufferSize / 2];
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isRecording) {
						int n = audioRecord.read(buffer, 0, buffer.length);
						int max = 0;
						for (int i = 0; i < n; i++) {
							// write(int) keeps only the low 8 bits, so each sample goes out low
							// byte first, which is the little-endian layout the encoder is told to
							// expect.
							out.write(buffer[i]);
							out.write(buffer[i] >> 8);
							max = Math.max(max, Math.abs(buffer[i]));
						}
						// A short is widened to int before Math.abs, so a sample of -32768 gives
						// 32768, which works out to 327.68.
						amplitude = max / 100.0;
					}
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		recordThread.start();
	}

	/** 当前音量，0 到约 327 */
	public double getAmplitude() {
		return amplitude;
	}

	/** 停止录音，把 rawPath 转成 mp3Path */
	public void stopRecordingAndConvertFile() throws IOException {
		if (!isRecording) {
			return;
		}
		// The flag is cleared first so the loop can end. join then waits for out.close(), so the
		// encoder never reads a half-written file.
		isRecording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		close();

		LameEncoder encoder = new LameEncoder(
				new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false), BITRATE,
				LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		InputStream in = new FileInputStream(rawPath);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(mp3Path));
		byte[] pcm = new byte[encoder.getPCMBufferSize()];
		byte[] mp3 = new byte[encoder.getMP3BufferSize()];
		try {
			int n;
			while ((n = in.read(pcm)) > 0) {
				out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, n, mp3));
			}
			// encodeFinish flushes the frames the encoder still holds; without it the end of the
			// take would be lost.
			out.write(mp3, 0, encoder.encodeFinish(mp3));
		} finally {
			encoder.close();
			in.close();
			out.close();
		}
	}

	/** 删除文件：1 删除 raw，2 删除 mp3，3 都删除 */
	public void cleanFile(int cleanFlag) {
		// Flag 3 sets both bits and deletes both files, while 0 deletes neither.
		if ((cleanFlag & 1) != 0) {
			new File(rawPath).delete();
		}
		if ((cleanFlag & 2) != 0) {
			new File(mp3Path).delete();
		}
	}

	/** 释放录音设备 */
	public void close() {
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}
}
