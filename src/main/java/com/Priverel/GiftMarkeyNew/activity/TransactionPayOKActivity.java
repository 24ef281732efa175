/*
 * Confirms a finished payment. The title back button, the right-hand "完成" button and the system
 * back key all start StartActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above
 * an existing StartActivity in the task, and then finish this screen.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

public class TransactionPayOKActivity extends BaseActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_payok);
		initUI();
	}

	private void initUI() {
		TextView mTextView = ((TextView) findViewById(R.id.tv_tittle));
		mTextView.setText("支付成功");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);

		mTextView = (TextView) findViewById(R.id.tv_right);
		mTextView.setText("完成");
		findViewById(R.id.button_base_right).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_base_tittle:
			case R.id.button_base_right:
				Intent intent = new Intent(this, StartActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// By default super.onBackPressed already finishes this activity; the start below still
		// runs and brings StartActivity forward.
		Intent intent = new Intent(this, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
