/*
 * Signs a user in with a phone number and password, and opens the shared register/reset screen for
 * the title-bar right button and the forget link. A login tap checks that both trimmed fields are
 * non-empty, then loginIn posts the phone number, the hashed password, a platform flag and the
 * push client id through AQuery. On a true status the callback copies the returned profile fields
 * into the application object, calls updateUserData, and opens StartActivity with CLEAR_TOP before
 * finishing itself. On failure it shows only the server message, if there is one.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.UserInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.igexin.sdk.PushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Kept so the anonymous callbacks can pass this activity as a Context.
	 */
	private LoginPhoneActivity mActivity;
	private MyAppliction myApp;
	private AQuery aq;

	private EditText editPhone,editMima;
	
	Handler mhandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_phone);
		((TextView) findViewById(R.id.tv_tittle)).setText("登录");
		myApp = (MyAppliction) getApplication();
		mActivity = this;
		aq = new AQuery(this);
		
	    findViewById(R.id.button_base_right).setOnClickListener(this);
	    findViewById(R.id.back_base_tittle).setOnClickListener(this);
	    
	    TextView tvRight = (TextView) findViewById(R.id.tv_right);
	    TextView tvTittle = (TextView) findViewById(R.id.tv_tittle);
	    
	    tvRight.setText("注册");
	    tvTittle.setText("登录礼小签");
	    
	    findViewById(R.id.btn_login_in).setOnClickListener(this);
	    findViewById(R.id.tv_forget).setOnClickListener(this);
	    
	    editPhone = (EditText) findViewById(R.id.edit_phone);
	    editMima = (EditText) findViewById(R.id.edit_mima);
	    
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
			this.finish();
			break;
			
		case R.id.button_base_right:
			Intent intent = new Intent(mActivity,LoginRegistActivity.class);
			// registType 1 makes LoginRegistActivity run in registration mode.
			intent.putExtra("registType", 1);
			startActivity(intent);
			break;
			
		case R.id.tv_forget:
			
			Intent intent1 = new Intent(mActivity,LoginRegistActivity.class);
			// registType 2 makes LoginRegistActivity run in password-reset mode.
			intent1.putExtra("registType", 2);
			startActivity(intent1);
			
			break;
			
		case R.id.btn_login_in:
			
			// Because the values are trimmed, a field holding only spaces counts as empty.
			if ("".equals(editPhone.getText().toString().trim())
					|| "".equals(editMima.getText().toString().trim())
					) {
				DialogUtils.showToast(this, "请填写完整信息");
			}else {
				loginIn(editPhone.getText().toString().trim(),
						editMima.getText().toString().trim(),
						"","");
			}
			
			break;
		default:
			break;
		}
	}
	
	private void loginIn(String phonenumber,String password,String token,String uid){
		
		HashMap<String, String> paramMap = new HashMap<String,String>();
		
        paramMap.put("phonenumber", phonenumber);
		// The server gets the result of XiaoQianUtils.get32MD5Str, not the typed text.
		paramMap.put("password", XiaoQianUtils.get32MD5Str(password));
		paramMap.put("systemType", "0");//系统类型：0-android
		String clientId = PushManager.getInstance().getClientid(mActivity);
		// String concatenation turns a null client id into the text "null" rather than dropping
		// the key.
		paramMap.put("clientId", ""+clientId);
		
		// The request runs asynchronously, so this method returns before the callback fires.
		aq.ajax(Constants.LOGIN_IN, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				// When no JSON object comes back, the user sees nothing.
				if(object != null){
					try {

						boolean status=object.getBoolean("status");
						if(status){
									
							// Every key read below is required: if one is missing, a JSONException
							// jumps to the catch before any value reaches myApp.
							JSONObject dataObject=object.getJSONObject("data");
							
							String avatarimagePath=dataObject.getString("avatarimagePath");
							String createTime=dataObject.getString("createTime");
							String email=dataObject.getString("email");
							String weiboOpenId=dataObject.getString("weiboOpenId");
							String username=dataObject.getString("username");
							String wechatOpenId=dataObject.getString("wechatOpenId");
							String phonenumber=dataObject.getString("phonenumber");
							int userId=dataObject.getInt("id");
							int sex=dataObject.getInt("sex");
							
							
							UserInfo userInfo = new UserInfo(avatarimagePath,
									createTime,
									email,
									userId,
									sex,
									weiboOpenId,
									wechatOpenId,
									phonenumber,
									username);
							

							//存到myapp
							myApp.setUserData("phonenumber", phonenumber);
							myApp.setUserData("avatarimagePath", avatarimagePath);
							myApp.setUserData("sex", sex);
							myApp.setUserData("username", username);
							myApp.setUserData("userId", userId);
							myApp.setUserData("signin", 1);
							
							// Runs only after all six values are set, so it sees the whole sign-in
							// record.
							myApp.updateUserData();
							
							Intent intent = new Intent(LoginPhoneActivity.this, StartActivity.class);
							// If StartActivity is already in the back stack, the activities above
							// it are cleared, so Back does not return here.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent); 
							LoginPhoneActivity.this.finish();
							
						}else{

							//登录失败的问题
							if (object.has("message")) {
								// A failure response without a "message" key shows nothing.
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
							
						}
						
					} catch (JSONException e) {
						// Parse errors are only logged, and the screen stays as it was.
						e.printStackTrace();
					} 
					
				}
			}
		});
	}
	
	
}
