/*
 * Shows the personal-center screen: a title, a back button that finishes, and a Fragment4User
 * placed in layout_user_content.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.fragment.Fragment4User;

/**
 * 个人中心: hosts Fragment4User.
 */
public class UserActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		((TextView) findViewById(R.id.tv_tittle)).setText("个人中心");
		findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// A recreated screen gets its fragment back from the saved state.
		if (savedInstanceState == null) {
			// commit() only schedules the transaction, so the fragment is attached after onCreate
			// returns, not at this line.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_user_content, new Fragment4User()).commit();
		}
	}
}
