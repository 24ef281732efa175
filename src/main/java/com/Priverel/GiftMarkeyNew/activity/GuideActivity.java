package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

/**
 * 引导: a short tour of the start screen's entries (text in activity_guide). Only SettingActivity
 * opens it (extra fromType = 1), so back returns there.
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		((TextView) findViewById(R.id.tv_tittle)).setText("引导");
		findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
