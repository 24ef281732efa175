package com.Priverel.GiftMarkeyNew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorder2Mp3UtilTest {

	@Test
	public void recordedPcmBecomesAnMp3AndTheRawFileIsCleaned() throws Exception {
		// One second of a loud 440 Hz tone, then silence with no samples.
		final short[] tone = new short[44100];
		for (int i = 0; i < tone.length; i++) {
			tone[i] = (short) (20000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		}
		final int[] pos = { 0 };
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
				int n = Math.min(size, tone.length - pos[0]);
				System.arraycopy(tone, pos[0], audioData, offset, n);
				pos[0] += n;
				return n;
			}
		});
		String dir = Environment.getExternalStorageDirectory().getPath() + "/lxq/";
		File raw = new File(dir + "voice.raw"), mp3 = new File(dir + "voice.mp3");
		AudioRecorder2Mp3Util util = new AudioRecorder2Mp3Util(null, raw.getPath(), mp3.getPath());
		util.startRecording();
		while (pos[0] < tone.length) {
			Thread.sleep(10);
		}
		util.stopRecordingAndConvertFile();
		assertEquals(2 * tone.length, raw.length());
		util.cleanFile(1);
		util.close();
		assertFalse(raw.exists());
		byte[] bytes = Files.readAllBytes(mp3.toPath());
		// an MPEG-1 layer III frame header, and about 64 kbit for the second
		assertEquals(0xFFFA, (bytes[0] & 0xFF) << 8 | (bytes[1] & 0xFE));
		assertTrue(bytes.length > 6000 && bytes.length < 12000);
	}
}
