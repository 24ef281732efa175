/*
 * Runs one form in four modes chosen by the registType extra: register, reset password, bind a
 * phone number or rebind one. The verify button calls CIAService.startVerification. Its listener
 * either marks the number verified (isYan) or reveals a code field (isYZM) once a code has been
 * sent. The submit button then checks that code with verifySecurityCode if the field is showing,
 * and a passed code goes through yanOK into toRegist. toRegist posts a registration or a password
 * reset, or hands the number back to the caller. The listeners and the click handler share isYan,
 * isYZM and phoneNum, and the number submitted is the one captured when verify was tapped.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ciaapp.sdk.CIAService;
import cn.ciaapp.sdk.VerificationListener;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegistActivity extends BaseActivity implements View.OnClickListener{

	private LoginRegistActivity mActivity;
	private MyAppliction myApp;
	private AQuery aq;

	private EditText editPhone,editMima,editYZM;
	private Button btnRegist;
	private Button btnYan;
	private View layoutYan;
	private TextView tvYanInfo;
	
	/**
	 * Read from the intent once in onCreate and used again in toRegist to choose the action.
	 */
	private int registType;
	/**
	 * Set only by a verification success, and checked by toRegist before anything is sent.
	 */
	private boolean isYan = false;//手机号是否验证
	private boolean isYZM = false;//验证码的输入框是否显示
	/**
	 * Captured when verify is tapped, so later edits to the phone field do not change what is
	 * submitted.
	 */
	private String phoneNum = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_regist);

		myApp = (MyAppliction) getApplication();
		mActivity = this;
		aq = new AQuery(this);
		
	    findViewById(R.id.button_base_right).setVisibility(View.GONE);
	    findViewById(R.id.back_base_tittle).setOnClickListener(this);
	    
	    TextView tvTittle = (TextView) findViewById(R.id.tv_tittle);
	    
	    btnRegist = (Button) findViewById(R.id.btn_regist);
	    btnRegist.setOnClickListener(this);

	    btnYan = (Button) findViewById(R.id.btn_yanzheng);
	    btnYan.setOnClickListener(this);
	    
	    layoutYan = findViewById(R.id.relativeLayout_yanzheng);
	    
	    tvYanInfo = (TextView) findViewById(R.id.tv_yan_info);
	    tvYanInfo.setVisibility(View.GONE);

	    
	    editPhone = (EditText) findViewById(R.id.edit_phone);
	    editMima = (EditText) findViewById(R.id.edit_mima);
	    editYZM = (EditText) findViewById(R.id.edit_yanzheng);

	    // A value other than 1 to 4 leaves the default layout, and toRegist treats it like a
	    // password reset.
	    registType = getIntent().getIntExtra("registType", 1);//默认1 为注册
	    
	    switch (registType) {
		case 1://注册
			tvTittle.setText("注册");
			editMima.setHint("设置密码，至少6位");
			btnRegist.setText("注册");
			break;
			
		case 2://重设密码
			// Only reset mode shows this extra view.
			findViewById(R.id.tv_mima_reset).setVisibility(View.VISIBLE);
			tvTittle.setText("重置密码");
			editMima.setHint("重置密码，至少6位");
			btnRegist.setText("重置并登录");
			break;
			
		case 3://绑定手机号
			tvTittle.setText("绑定手机号");
			editMima.setHint("设置密码，至少6位");
			btnRegist.setText("绑定手机号");
			break;
			
		case 4://换绑手机号
			tvTittle.setText("换绑手机号");
			editMima.setHint("设置密码，至少6位");
			btnRegist.setText("绑定");
			
			View hbindTop = findViewById(R.id.layout_hbind_top);
			hbindTop.setVisibility(View.VISIBLE);
			

			break;
		default:
			break;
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
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops any verification still running when the screen is destroyed.
		CIAService.cancelVerification();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			this.finish();
			break;
			
		case R.id.btn_regist:
			
			// Every mode requires both phone and password before the code step, including the bind
			// modes.
			if ("".equals(editPhone.getText().toString().trim())
					|| "".equals(editMima.getText().toString().trim())
					) {
				DialogUtils.showToast(this, "请填写完整信息");
			}else {
				
				// While the code field is showing, the code must pass before toRegist runs;
				// otherwise toRegist runs at once and refuses unless isYan is already true.
				if (isYZM) {
					String yzcode = editYZM.getText().toString().trim();
					if ("".equals(yzcode) || yzcode == null) {
						DialogUtils.showToast(this, "请输入验证码");
						
					}else {
						//先验证验证码
						yanzhengma(yzcode);
					}
					
				}else {
					
					toRegist();//注册
				}
			}
			
			break;
			
		case R.id.btn_yanzheng:
			
			// Also stored in the field, because toRegist later submits this value.
			phoneNum = editPhone.getText().toString().trim();
			if ("".equals(phoneNum) || phoneNum == null) {
				DialogUtils.showToast(this, "请输入手机号");
			}else {
				toYanZheng(phoneNum);
			}
			
			break;
		default:
			break;
		}
	}
	
	
	
	private void toRegist(){
		// Without a prior verification success, only a toast appears and no request is made.
		if (isYan) {
			switch (registType) {
			case 1://注册
				
				DialogUtils.showProgress(this, "正在注册");
				registIn(Constants.REGIST_IN,
						phoneNum,
						editMima.getText().toString().trim(),
						"","");
				
				break;
			case 3://绑定手机号
			case 4://换绑手机号
				
				// Modes 3 and 4 make no request: the caller gets the number under "bindNum" with
				// result code 2005.
				Intent data = new Intent();
				data.putExtra("bindNum", ""+phoneNum);
				setResult(2005, data);
				finish();
				
				break;
			// Mode 2 and any unknown mode post a password reset.
			case 2://重置密码
			default:
				
				DialogUtils.showProgress(this, "正在重置");
				reSetPass(Constants.RESTORE_PASS,
						phoneNum,
						editMima.getText().toString().trim(),
						"","");
				
				break;
			}
			
		}else {
			DialogUtils.showToast(this, "请先获取验证码");
		}
	}
	
	
	/**
	 * Marks the number verified and submits right away, so a correct code both verifies and
	 * submits.
	 */
	private void yanOK(){
		
		isYan = true;
		layoutYan.setVisibility(View.GONE);
		tvYanInfo.setVisibility(View.GONE);
		toRegist();
	}
	
	
	private void toYanZheng(String phoneNumber){
		
		DialogUtils.showProgress(this, "正在验证");
		// The listener can fire several times; each state first closes the progress dialog, and
		// some states then show their own.
		CIAService.startVerification(phoneNumber, new VerificationListener() {
			
			@Override
			public void onStateChange(int status, String msg, String transId) {
				DialogUtils.dismissProgress();
				switch (status) { 
				case 100:    //验证成功
					DialogUtils.showToast(mActivity, "验证成功");
					
					// A direct success only marks the number verified; the user must tap submit
					// again, unlike the code path through yanOK.
					isYan = true;
					layoutYan.setVisibility(View.GONE);
					tvYanInfo.setVisibility(View.GONE);
					break;
				case 101:
					DialogUtils.showToast(mActivity, "验证失败：" + msg);
					break;
				case 110:
					DialogUtils.dismissProgress();
					
					// The hint text includes the value returned by CIAService.getSecurityCode().
					tvYanInfo.setVisibility(View.VISIBLE);
					String yaninfo = "验证码已发送到您输入的手机号码上，隐藏在手机未接来电"
							+ CIAService.getSecurityCode() + "的后四位，请查询并输入验证码";
					tvYanInfo.setText(yaninfo);
					
					
					// From now on, submit goes through the code check; the relabelled button lets
					// the user request a new code.
					isYZM = true;
					editYZM.setVisibility(View.VISIBLE);
					btnYan.setText("重新获取");
					
					break;
				case 121:
					DialogUtils.showProgress(mActivity, "验证码发送中");
					break;
					
				case 131:
					DialogUtils.showToast(mActivity, "请求异常：" + msg);
					break;
					
				default:
					DialogUtils.showToast(mActivity, msg);
					break;
				}
			}
		});
	}
	
	private void yanzhengma(String code){
		
		// Only status 100 moves on. 104, 111 and 112 just show a toast, and any other status does
		// nothing.
		CIAService.verifySecurityCode(code, new VerificationListener() {
			
			@Override
			public void onStateChange(int status, String msg, String transId) {
				switch (status) { 
				case 100:    //验证成功
					DialogUtils.showToast(mActivity, "验证成功,请设置密码");
					yanOK();
					break;

				case 104:
					// isYZM stays true, so the user has to tap verify again for a new code.
					DialogUtils.showToast(mActivity, "验证码输入错误超过3次，请重新验证");
					
					break;
				case 111:
					DialogUtils.showToast(mActivity, "验证码错误");
					
					break;
				case 112:
					DialogUtils.showToast(mActivity, "验证码失效，请重新验证");
					
					break;
					
				default:
					
					break;
				}
			}
		});
		
	}

	
	
	
	/**
	 * Sends the phone number, the hashed password and systemType, but no push client id. On
	 * success it finishes and returns to the screen that opened it.
	 */
	private void registIn(String postUrl,String phonenumber,String password,String token,String uid){
		
		HashMap<String, String> paramMap = new HashMap<String,String>();
		
        paramMap.put("phonenumber", phonenumber);
		paramMap.put("password", XiaoQianUtils.get32MD5Str(password));
		paramMap.put("systemType", "0");//系统类型：0-android
		
		aq.ajax(postUrl, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
		
				try {
					// Closed first, so the progress dialog also goes away when the response is
					// null or malformed.
					DialogUtils.dismissProgress();
					if(object != null){

						// A missing "status" key throws, and the catch below only logs it.
						boolean status=object.getBoolean("status");
						
						if(status){

							DialogUtils.showToast(mActivity, "注册成功");
							LoginRegistActivity.this.finish();
						}else{

							//注册失败的问题
							if (object.has("message")) {
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
							
						}
						
					}
				}catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	/**
	 * Same flow as registIn, but the request carries only the phone number and the hashed
	 * password.
	 */
	private void reSetPass(String postUrl,String phonenumber,String password,String token,String uid){
		
		HashMap<String, String> paramMap = new HashMap<String,String>();
		
        paramMap.put("phonenumber", phonenumber);
		paramMap.put("password", XiaoQianUtils.get32MD5Str(password));
		
		aq.ajax(postUrl, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
		
				try {
					// Placed before parsing, so the "正在重置" dialog always closes when a response
					// arrives.
					DialogUtils.dismissProgress();
					if(object != null){

						boolean status=object.getBoolean("status");
						
						if(status){

							DialogUtils.showToast(mActivity, "重置成功");
							LoginRegistActivity.this.finish();
						}else{

							//重置失败的问题
							if (object.has("message")) {
								DialogUtils.showToast(mActivity, object.getString("message"));
							}
							
						}
						
					}
				}catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
	}
	
	
	
}
