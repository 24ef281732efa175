/*
 * Shows the about screen: a title, a back button that finishes, and a version label set to "V"
 * followed by the package's versionName.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

/**
 * 关于我们: the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		((TextView) findViewById(R.id.tv_tittle)).setText("关于我们");
		findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// If the package lookup throws NameNotFoundException, the label keeps whatever text the
		// layout gives it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.tv_about_version)).setText("V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
}
