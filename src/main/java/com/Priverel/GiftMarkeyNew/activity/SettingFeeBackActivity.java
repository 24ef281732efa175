/*
 * Collects a feedback message and a contact, prefilled with the phone number passed by the
 * settings screen, and posts them with the stored user id. A text watcher keeps a live character
 * count and trims the message to 500 characters. Submitting requires both fields to be non-blank
 * after trimming. The server's message is toasted, and the screen closes only when status is true.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class SettingFeeBackActivity extends BaseActivity implements View.OnClickListener{
	public MyAppliction mApp;
	private AQuery aq;
	private SettingFeeBackActivity mActivity;
	private EditText mEdtMesg,mEdtName;
	private TextView tvNum;
	/**
	 * The watcher enforces this cap, but the counter label's "/500" is a separate literal, so both
	 * must change together.
	 */
	int maxLength=500;
	private String phonenumber;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feeback);
		mApp=(MyAppliction)getApplication();
		aq=new AQuery(this);
		mActivity=this;
		phonenumber=getIntent().getStringExtra("phonenumber");
		initUI();
	}
	private void initUI() {
		TextView tittle=(TextView) findViewById(R.id.tv_tittle);
		tittle.setText("意见反馈");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);
		tvNum=(TextView) findViewById(R.id.tv_num);
		mEdtMesg=(EditText) findViewById(R.id.editText_message);
		mEdtName=(EditText) findViewById(R.id.editText_name);
		// A missing extra makes the concatenation give the text "null".
		mEdtName.setText(""+phonenumber);
		mEdtMesg.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart ;
			private int selectionEnd ;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int number = s.length();
				tvNum.setText(number+"/500");
				selectionStart = mEdtMesg.getSelectionStart();
				selectionEnd = mEdtMesg.getSelectionEnd();
				// temp holds the same text as s, because onTextChanged always runs before this.
				// Past 500 characters, the excess before the cursor is removed at once. Typing a
				// 501st character or pasting more at the end leaves 500.
				if (temp.length() > maxLength) {
					// For example, with 500 characters, the cursor at 500, and 3 characters
					// pasted: temp.length() is 503 and selectionStart is 503, so tempSelection is
					// 500 and delete(500, 503) drops the pasted tail.
					int tempSelection = selectionStart - (temp.length() - maxLength);
					s.delete(tempSelection, selectionEnd);
					// setText fires this watcher again with the shortened text. The cursor is then
					// put back where the deleted text began.
					mEdtMesg.setText(s);
					mEdtMesg.setSelection(tempSelection);
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.btn_sure:
			if(!"".equals(mEdtMesg.getText().toString().trim())
					&&!"".equals(mEdtName.getText().toString().trim())){
				// The trimmed values are what gets sent, so surrounding whitespace never reaches
				// the server.
				feedBack(mEdtMesg.getText().toString().trim(),mEdtName.getText().toString().trim());
			}else{
				DialogUtils.showToast(this, "请填写完整信息");
			}
			break;
		default:
			break;
		}
	}
	private void feedBack(String message,String contacts) {
		DialogUtils.showProgress(mActivity, "提交反馈中");
		HashMap<String, String> paramMap=new HashMap<>();
		paramMap.put("userId", mApp.getUserData("userId",""));
		paramMap.put("contacts", contacts);
		paramMap.put("message", message);
		aq.ajax(Constants.SETTING_FEEDBACK, paramMap, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				try {
					// A null response dismisses the progress dialog but shows nothing and leaves
					// the screen open.
					DialogUtils.dismissProgress();
					if(object!=null){
						 boolean status = object.getBoolean("status");
						 if(object.has("message")){
							 String msg=object.getString("message");
							 DialogUtils.showToast(mActivity, msg);
						 }
						 if(status){
							 finish();
						 }
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
