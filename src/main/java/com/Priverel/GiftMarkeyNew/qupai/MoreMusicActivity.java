/*
 * Shows a screen built from the more_music layout and adds no behaviour of its own.
 */
package com.Priverel.GiftMarkeyNew.qupai;

import android.app.Activity;
import android.os.Bundle;

import com.Priverel.GiftMarkeyNew.R;

public class MoreMusicActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_music);
	}
}
