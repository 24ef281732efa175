package com.Priverel.GiftMarkeyNew;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Unity AR player (a host engine, not part of this build). It shows a plain screen
 * saying that the AR scene runs in the Unity engine.
 */
public class UnityPlayerNativeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("AR场景由Unity引擎运行，本版本不含该引擎");
		setContentView(text);
	}
}
