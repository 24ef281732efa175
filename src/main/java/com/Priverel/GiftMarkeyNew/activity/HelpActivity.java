package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

/**
 * 帮助: how to make a blessing, the blessing password and AR (text in activity_help).
 */
public class HelpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.tv_tittle)).setText("帮助");
		findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}
}
