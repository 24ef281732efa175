/*
 * Changes the phone number bound to the account in three steps: the user retypes the currently
 * bound number, LoginRegistActivity is opened to verify the new one, and the old number is then
 * unbound on the server. onClick opens that screen with request code 1006. onActivityResult takes
 * the returned bindNum when result 2005 comes back, and toBindDelete posts the unbind to
 * Constants.SETTING_BIND_DELETE. On success this screen returns bindNum to its caller with result
 * 2005 and closes.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHBindActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Currently bound number from the "bphone" extra. It is masked for display, compared with the
	 * typed number, and later sent as the number to unbind.
	 */
	private String bphone;

	// 验证通过的新号码，旧号码解绑后返回给上一页
	private String bindNum;

	private MyAppliction myApp;

	private LoginHBindActivity mActivity;

	private EditText editPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_hbind);

		((TextView) findViewById(R.id.tv_tittle)).setText("换绑手机号");

		myApp = (MyAppliction) this.getApplication();
		mActivity = this;

		findViewById(R.id.button_base_right).setVisibility(View.GONE);
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		editPhone = (EditText) findViewById(R.id.edit_phone);

		bphone = getIntent().getStringExtra("bphone");
		TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
		// Keeps the first three characters and everything from index 7 on, so an 11-digit number
		// shows three digits, four asterisks and the last four. substring(7) needs at least 7
		// characters.
		if (bphone.length() > 0) {
			String replace = bphone.substring(0, 3) + "****" + bphone.substring(7);
			tvPhone.setText(replace + "");
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.btn_next:
			String edtPhone = editPhone.getText().toString().trim();
			// The typed number must match bphone exactly after trimming before the next screen
			// opens with registType 4 and request code 1006.
			if (edtPhone.equals(bphone)) {
				// 先验证新号码，通过后再解绑旧号码
				Intent intent = new Intent(mActivity, LoginRegistActivity.class);
				intent.putExtra("registType", 4);
				startActivityForResult(intent, 1006);
			} else {
				DialogUtils.showToast(mActivity, "手机号输入有误");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 解除绑定
	 * 
	 * @param bindType
	 *            0为手机号，1为微博，2为微信
	 */
	private void toBindDelete(int bindType, String opendid) {

		DialogUtils.showProgress(mActivity, "绑定");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		// The user id comes from stored user data, defaulting to an empty string. The identity
		// field sent with it depends on bindType, and the only call here passes 0 with the old
		// number.
		paramMap.put("id", myApp.getUserData("userId", ""));
		if (bindType == 2)
			paramMap.put("wechatOpenId", opendid);
		else if (bindType == 1)
			paramMap.put("weiboOpenId", opendid);
		else {
			paramMap.put("phonenumber", opendid);
		}

		AQuery aq = new AQuery(this.getApplicationContext());
		aq.ajax(Constants.SETTING_BIND_DELETE, paramMap, JSONObject.class,
				new AjaxCallback<JSONObject>() {
					@Override
					public void callback(String url, JSONObject object,
							AjaxStatus statu) {
						try {

							DialogUtils.dismissProgress();
							// With no parsed reply the screen closes without setting a result.
							if (object == null) {
								finish();
								return;
							}

							boolean status = object.getBoolean("status");
							if (object.has("message")) {
								String msg = object.getString("message");
								DialogUtils.showToast(mActivity, msg);
							}

							// The message toast appears whatever the status. The new number is
							// returned only when both status and data are true; otherwise the
							// screen stays open.
							if (status) {
								if (object.has("data")) {
									if (object.getBoolean("data")) {
										// 解绑成功后把新号码返回给上一页
										Intent data1 = new Intent();
										data1.putExtra("bindNum", bindNum + "");
										setResult(2005, data1);
										finish();
									}
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DialogUtils.dismissProgress();
		
		// 新号码验证通过后解绑旧号码
		if (requestCode == 1006 && resultCode == 2005 && data != null) {

			// bindNum is stored before the unbind request so that the request's callback can
			// return it.
			bindNum = data.getStringExtra("bindNum");
			toBindDelete(0, bphone);
		}
	};

}
