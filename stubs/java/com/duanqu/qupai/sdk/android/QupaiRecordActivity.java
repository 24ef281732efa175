// Stand-in for the Qupai recorder screen (not served by any registry here). It records nothing: it
// writes an empty placeholder video and a plain grey PNG thumbnail in the app's cache dir, and
// finishes at once with the "qupai.edit.result" bundle ("path", "thumbnail") that RecordResult reads.
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class QupaiRecordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		File dir = new File(getCacheDir(), "qupai");
		File video = new File(dir, "record.mp4");
		File thumbnail = new File(dir, "thumbnail.png");
		try {
			dir.mkdirs();
			new FileOutputStream(video).close();
			Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(0xFF607080);
			FileOutputStream out = new FileOutputStream(thumbnail);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Bundle result = new Bundle();
		result.putString("path", video.getAbsolutePath());
		result.putStringArray("thumbnail", new String[] { thumbnail.getAbsolutePath() });
		setResult(RESULT_OK, new Intent().putExtra("qupai.edit.result", result));
		finish();
	}
}
