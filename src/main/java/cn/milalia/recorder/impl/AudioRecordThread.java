/*
 * Records mono 16-bit microphone audio on its own thread and hands each chunk to the Recorder
 * through offerSample until the recorder reports state 7. findSampleRate probes the candidate
 * rates once and caches its choice for run.
 */
package cn.milalia.recorder.impl;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.milalia.recorder.RecorderLog;
import cn.milalia.recorder.Recorder;

import java.util.ArrayList;

public class AudioRecordThread extends Thread {

	private Recorder recorder;

	public AudioRecordThread(Recorder recorder) {
		this.recorder = recorder;
	}

	/**
	 * Stays 0 until findSampleRate finds a usable rate.
	 */
	private int sampleRate;

	public int findSampleRate() {
		if (sampleRate != 0) {
			return sampleRate;
		}

		int[] SAMPLERATES = {
			8000,
			11025,
			16000,
			22050,
			32000,
			37800,
			44056,
			44100,
			47250,
			4800,
			50000,
			50400,
			88200,
			96000,
			176400,
			192000,
			352800,
			2822400,
			5644800,
		};

		ArrayList<Integer> validRates = new ArrayList<Integer>();

		// A rate counts as usable when getMinBufferSize returns a positive size for mono 16-bit
		// input; error results are zero or negative.
		for (int rate : SAMPLERATES) {
			int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			// Test the minimum allowed buffer size with this configuration on this device.
			if (bufferSize <= 0) {
				continue;
			}
			// size is valid, add to the list.
			validRates.add(Integer.valueOf(rate));
		}

		// 44100 wins when it is usable. Otherwise the list is scanned from its end and the first
		// rate below 44100 is taken. If nothing qualifies, the result stays 0 and the next call
		// probes again.
		if (validRates.indexOf(Integer.valueOf(44100)) >= 0) {
			sampleRate = 44100;
		} else { // not available, use the highest valid rate below 44100
			for (int i=validRates.size()-1; i>=0; i--) {
				int val = validRates.get(i).intValue();
				if (val < 44100) {
					sampleRate = val;
					break;
				}
			}
		}

		return sampleRate;
	}

	@Override
	public void run() {
		int sRate = findSampleRate();
		RecorderLog.getInstance().d("============ found valid sample rate: " + sRate);
		// With 16-bit mono input, the buffer of minSize bytes holds minSize/2 samples.
		int minSize = AudioRecord.getMinBufferSize(sRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, sRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, minSize);

		try {
			ar.startRecording();
			byte[] buf = new byte[minSize];
			int n = ar.read(buf, 0, minSize);
			int state = recorder.getState();
			// State is re-read after every blocking read, so a stop takes effect after at most one
			// more read. Non-positive read results are skipped.
			while (state != 7) {
				if (n>0) {
					recorder.offerSample(buf, 0, n);
				}
				n = ar.read(buf, 0, minSize);
				state = recorder.getState();
			}
			ar.stop();
		} finally {
			ar.release();
		}
	}

}
