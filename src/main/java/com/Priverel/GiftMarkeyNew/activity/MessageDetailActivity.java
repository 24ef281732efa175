/*
 * Shows a titled page with a back button and loads into a WebView the URL passed as the intent
 * extra "detailUrl". The extra is read once in onCreate, so a later change to the intent does not
 * reload the page.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.R;

/**
 * 消息详情: the news page at extra detailUrl (from Fragment4News).
 */
public class MessageDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		((TextView) findViewById(R.id.tv_tittle)).setText("消息详情");
		findViewById(R.id.back_base_tittle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((WebView) findViewById(R.id.webView_message)).loadUrl(getIntent().getStringExtra("detailUrl"));
	}
}
