/*
 * Runs a combined login and registration screen, where a toggle swaps between the two forms and
 * every successful server reply ends in loginJSOK. Phone login posts the trimmed number and the
 * password passed through get32MD5Str to Constants.LOGIN_IN. Sina or WeChat login first authorizes
 * through UMShareAPI, then fetches platform info and posts the returned id to the same endpoint.
 * Registration goes through CIAService: toYanZheng starts verification, yanzhengma checks a typed
 * code, and isYan must be true before toRegist posts to Constants.REGIST_IN. On success loginJSOK
 * stores the profile in the application object and closes the screen.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private AQuery aq;

	private EditText editPhoneRIST;

	private EditText editMimaRIST;

	private EditText editYZMRIST;

	private Button btnYan;

	// 验证码按钮所在布局
	private View layoutYan;
	// 展示验证码已发送的提示语
	private TextView tvYanInfo;

	/**
	 * Number captured when the verification button is pressed. Registration later sends this
	 * value, not the field's current text, so editing the field after verification does not change
	 * what is registered.
	 */
	private String phoneNum = "";
	// 是否已验证通过
	private boolean isYan = false;
	// 验证码已发送，需要输入验证码
	private boolean isYZM = false;

	private Button btnRegist;

	private LoginActivity mActivity;

	ImageView mImLoginChoose;
	EditText editPhoneLGIN;
	EditText editMimaLGIN;

	View layoutChooseLGIN;
	View layoutChooseRIST;

	UMShareAPI mShareAPI;

	Handler mhandler = new Handler();

	// 从哪一页跳转而来
	int loginFrom;

	private MyAppliction myApp;

	// 登录工具条状态，0为登录，1为注册
	private int loginChooseType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		myApp = (MyAppliction) getApplication();
		mActivity = this;
		mShareAPI = UMShareAPI.get(this);
		aq = new AQuery(mActivity);

		// Defaults to 0 when the caller passed no extra. Only the value 11 changes behaviour: in
		// loginJSOK it skips launching StartActivity.
		loginFrom = getIntent().getIntExtra("loginFrom", 0);

		initUI();
	}

	/*
	 * 初始化控件
	 */
	private void initUI() {

		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.layout_sina).setOnClickListener(this);
		findViewById(R.id.layout_weixin).setOnClickListener(this);

		findViewById(R.id.layout_login_choose).setOnClickListener(this);
		mImLoginChoose = (ImageView) findViewById(R.id.im_login_choose);
		layoutChooseLGIN = findViewById(R.id.layout_login_choose_loginin);
		layoutChooseRIST = findViewById(R.id.layout_login_choose_regist);

		findViewById(R.id.btn_login_in).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		editPhoneLGIN = (EditText) findViewById(R.id.edit_phone_loginin);
		editMimaLGIN = (EditText) findViewById(R.id.edit_mima_loginin);

		btnRegist = (Button) findViewById(R.id.btn_regist);
		btnRegist.setOnClickListener(this);
		btnYan = (Button) findViewById(R.id.btn_yanzheng_regist);
		btnYan.setOnClickListener(this);

		layoutYan = findViewById(R.id.relativeLayout_yanzheng);
		tvYanInfo = (TextView) findViewById(R.id.tv_yan_info);
		tvYanInfo.setVisibility(View.GONE);

		editPhoneRIST = (EditText) findViewById(R.id.edit_phone_regist);
		editMimaRIST = (EditText) findViewById(R.id.edit_mima_regist);
		editYZMRIST = (EditText) findViewById(R.id.edit_yanzheng_regist);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;

		case R.id.layout_login_choose:
			chooseLoginOrRegist();
			break;

		case R.id.btn_login_in:
			// Both fields must be non-empty after trimming. The same trimmed values are sent, so
			// surrounding spaces never reach the server.
			if ("".equals(editPhoneLGIN.getText().toString().trim()) || "".equals(editMimaLGIN.getText().toString().trim())) {
				DialogUtils.showToast(this, "请填写完整信息");
				return;
			}
			// Type 0 is the phone login, and the token and uid arguments are unused on this path.
			loginIn(0, editPhoneLGIN.getText().toString().trim(), editMimaLGIN.getText().toString().trim(), "", "");
			break;

		case R.id.tv_forget:
			Intent intent = new Intent(mActivity, LoginRegistActivity.class);
			intent.putExtra("registType", 2);
			startActivity(intent);
			break;

		case R.id.btn_yanzheng_regist:

			phoneNum = editPhoneRIST.getText().toString().trim();
			if ("".equals(phoneNum) || phoneNum == null) {
				DialogUtils.showToast(this, "请输入手机号");
				return;
			}
			toYanZheng(phoneNum);
			break;

		case R.id.btn_regist:

			if ("".equals(editPhoneRIST.getText().toString().trim()) || "".equals(editMimaRIST.getText().toString().trim())) {
				DialogUtils.showToast(this, "请填写完整信息");
				return;
			}

			// Once state 110 has set isYZM, this button checks the typed code, and registration
			// follows only from a successful check. Before that it goes straight to toRegist,
			// which still refuses unless isYan is already true.
			if (isYZM) {
				String yzcode = editYZMRIST.getText().toString().trim();
				if ("".equals(yzcode) || yzcode == null) {
					DialogUtils.showToast(this, "请输入验证码");
					return;
				}
				yanzhengma(yzcode);

			} else {
				toRegist();
			}
			break;

		case R.id.layout_sina:
			loginSSO(SHARE_MEDIA.SINA);
			break;
		case R.id.layout_weixin:
			loginSSO(SHARE_MEDIA.WEIXIN);
			break;
		}

	};

	/*
	 * 选择展示登录或注册的view
	 */
	private void chooseLoginOrRegist() {
		// Each tap flips loginChooseType between 0 and 1, sets the toggle image's selected state
		// to match, and shows the matching form while hiding the other.
		if (loginChooseType == 0) {

			loginChooseType = 1;
			mImLoginChoose.setSelected(true);

			layoutChooseLGIN.setVisibility(View.GONE);
			layoutChooseRIST.setVisibility(View.VISIBLE);

		} else {
			// 选择登录
			loginChooseType = 0;
			mImLoginChoose.setSelected(false);

			layoutChooseRIST.setVisibility(View.GONE);
			layoutChooseLGIN.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 第三方授权登录
	 */
	private void loginSSO(SHARE_MEDIA platform) {

		DialogUtils.showProgress(mActivity, "登录中");
		// Authorization is only the first step; on completion the platform profile is requested
		// with umAuthListener. The progress dialog shown above is dismissed by the cancel or error
		// callbacks or by the reply to loginIn.
		mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				DialogUtils.dismissProgress();
				Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
				mShareAPI.getPlatformInfo(mActivity, platform, umAuthListener);
			}

			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				DialogUtils.dismissProgress();
				Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Receives the platform profile map. WeChat supplies the id under "openid" and Sina under
	 * "uid", and each is sent to loginIn as type 2 or 1 in place of phone and password.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

			if (data != null) {
				String uid = "";
				// 微信登录
				if (platform == SHARE_MEDIA.WEIXIN) {
					uid = data.get("openid").toString();
					loginIn(2, "", "", "", uid);
				}
				// 微博登录
				else if (platform == SHARE_MEDIA.SINA) {
					uid = data.get("uid").toString();
					loginIn(1, "", "", "", uid);
				}
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			DialogUtils.dismissProgress();
			Toast.makeText(getApplicationContext(), "Authorize fail", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			DialogUtils.dismissProgress();
			Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
		}
	};

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The Umeng SDK receives the result of the platform's authorization screen through this
		// call, which is how the listeners set in loginSSO get their outcome.
		mShareAPI.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 用于登录、获取用户资料
	 * 
	 * @param loginType
	 *            登录类型，0为app登录，1为微博，2为微信
	 */
	private void loginIn(int loginType, String phonenumber, String password, String token, String uid) {

		// Builds one form for LOGIN_IN holding a single identity chosen by loginType: WeChat id
		// for 2, Weibo id for 1, otherwise phone plus transformed password. systemType "0" is
		// added in every case.
		DialogUtils.showProgress(this, "正在登录");
		HashMap<String, String> paramMap = new HashMap<String, String>();
		if (loginType == 2)
			paramMap.put("wechatOpenId", uid);
		else if (loginType == 1)
			paramMap.put("weiboOpenId", uid);
		else {
			paramMap.put("phonenumber", phonenumber);
			// The password goes through get32MD5Str before sending, and registIn does the same, so
			// login and registration send the same transformed value for one password.
			paramMap.put("password", XiaoQianUtils.get32MD5Str(password));
		}

		paramMap.put("systemType", "0");
		DialogUtils.logE("loginIn", "registIn-" + Constants.LOGIN_IN);
		// Only the key names are logged, not the values.
		DialogUtils.logE("loginIn", "paramMap-" + paramMap.keySet().toString());
		aq.ajax(Constants.LOGIN_IN, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				DialogUtils.dismissProgress();
				try {
					// A null object means no JSON was parsed from the reply; the dialog is
					// dismissed and nothing else happens.
					if (object == null) {
						DialogUtils.logE("loginIn", "object-null");
					} else {
						DialogUtils.logE("loginIn", "object-" + object.toString());
						// getBoolean throws if "status" is missing, which lands in the catch block
						// with no toast. A false status shows the server's message only when one
						// is present.
						boolean status = object.getBoolean("status");

						if (status) {
							// Passes 0 for every login path, including Sina and WeChat, so
							// loginJSOK shows the login-success toast.
							loginJSOK(object, 0);
						} else if (object.has("message")) {
							DialogUtils.showToast(mActivity, object.getString("message"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * loginIn解析JS
	 */
	private void loginJSOK(JSONObject object, int loginType) {
		try {
			// Each getString or getInt here throws JSONException when its key is absent. So data,
			// avatarimagePath, weiboOpenId, username, wechatOpenId, phonenumber, id and sex must
			// all be present, or nothing is saved and the screen stays open.
			JSONObject dataObject = object.getJSONObject("data");
			String avatarimagePath = dataObject.getString("avatarimagePath");
			dataObject.getString("weiboOpenId");
			String username = dataObject.getString("username");
			dataObject.getString("wechatOpenId");
			String phonenumber = dataObject.getString("phonenumber");
			int userId = dataObject.getInt("id");
			int sex = dataObject.getInt("sex");

			// Profile fields are set one by one with setUserData, including signin set to 1, and
			// updateUserData is called once after all of them.
			myApp.setUserData("phonenumber", phonenumber);
			myApp.setUserData("avatarimagePath", avatarimagePath);
			myApp.setUserData("username", username);
			myApp.setUserData("userId", userId);
			myApp.setUserData("sex", sex);

			myApp.setUserData("signin", 1);
			myApp.updateUserData();

			if (loginType == 0)
				DialogUtils.showToast(mActivity, "登录成功");
			else if (loginType == 1)
				DialogUtils.showToast(mActivity, "注册成功");

			// When the caller passed loginFrom 11 the screen simply closes. Any other value opens
			// StartActivity first.
			if (loginFrom != 11) {
				Intent intent = new Intent(mActivity, StartActivity.class);
				startActivity(intent);
			}
			finish();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*
	 * SDK验证成功，隐藏验证提示并注册
	 */
	private void yanOK() {
		// Called only after a successful code check. It sets isYan before calling toRegist, which
		// would otherwise refuse with the get-code-first toast.
		isYan = true;
		layoutYan.setVisibility(View.GONE);
		tvYanInfo.setVisibility(View.GONE);

		toRegist();
	}

	// 验证成功code 100
	// 验证失败code 101
	// 状态变更code 110
	// 获取验证码code 121
	// 验证码错误输入错误3次 104
	// 验证码错误code 111
	// 验证码过期code 112
	// 发送异常：请求发送验证码异常131
	/* 发送验证码请求 */
	private void toYanZheng(String phoneNumber) {

		// Starts CIAService verification for the number. Every state callback first dismisses the
		// progress dialog, and state 121 reopens it while the code is being sent.
		DialogUtils.showProgress(this, "正在验证");

		CIAService.startVerification(phoneNumber, new VerificationListener() {
			@Override
			public void onStateChange(int code, String message, String transId) {

				DialogUtils.dismissProgress();

				switch (code) {
				// 验证成功
				case 100:
					DialogUtils.showToast(mActivity, "验证成功");

					// State 100 marks the number verified without a typed code, but unlike yanOK
					// it does not register. The user must press register, which reaches toRegist
					// only while isYZM is still false.
					isYan = true;
					layoutYan.setVisibility(View.GONE);
					tvYanInfo.setVisibility(View.GONE);
					break;

				// 验证失败
				case 101:
					DialogUtils.showToast(mActivity, "验证失败：" + message);
					break;

				// 状态变更
				case 110:
					DialogUtils.dismissProgress();
					tvYanInfo.setVisibility(View.VISIBLE);
					// The hint embeds CIAService.getSecurityCode(); the user is told the code is
					// the last four digits of that missed-call number.
					String yaninfo = "验证码已发送到您输入的手机号码上，隐藏在手机未接来电" + CIAService.getSecurityCode() + "的后四位，请查询并输入验证码";
					tvYanInfo.setText(yaninfo);
					// Setting isYZM switches the register button to code checking and shows the
					// code field. The relabelled button can be pressed again to restart
					// verification.
					isYZM = true;
					editYZMRIST.setVisibility(View.VISIBLE);
					btnYan.setText("重新获取");
					break;

				// 获取验证码
				case 121:
					DialogUtils.showProgress(mActivity, "验证码发送中");
					break;

				// 发送异常：请求发送验证码异常
				case 131:
					DialogUtils.showToast(mActivity, "请求异常：" + message);
					break;

				default:
					DialogUtils.showToast(mActivity, message);
					break;
				}
			}
		});
	}
	
	/* 校验验证码 */
	private void yanzhengma(String code) {
		// Checks the typed code with CIAService. Only state 100 continues, through yanOK; the
		// other handled states just show a toast and leave isYan false.
		CIAService.verifySecurityCode(code, new VerificationListener() {
			@Override
			public void onStateChange(int code, String message, String transId) {
				switch (code) {
				// 验证成功
				case 100:
					DialogUtils.showToast(mActivity, "验证成功,请设置密码");
					yanOK();
					break;

				// 验证码错误输入错误3次
				case 104:
					DialogUtils.showToast(mActivity, "验证码输入错误超过3次，请重新验证");
					break;

				// 验证码错误
				case 111:
					DialogUtils.showToast(mActivity, "验证码错误");
					break;

				// 验证码过期
				case 112:
					DialogUtils.showToast(mActivity, "验证码失效，请重新验证");
					break;

				default:
					break;
				}
			}
		});
	}

	private void toRegist() {

		// Registration requires isYan. It sends phoneNum from the verification step together with
		// the current password field.
		if (isYan) {
			DialogUtils.showProgress(this, "正在注册");
			registIn(Constants.REGIST_IN, phoneNum, editMimaRIST.getText().toString().trim(), "", "");

		} else {
			DialogUtils.showToast(this, "请先获取验证码");
		}

	}

	private void registIn(String postUrl, String phonenumber, String password, String token, String uid) {
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("phonenumber", phonenumber);
		paramMap.put("password", XiaoQianUtils.get32MD5Str(password));
		paramMap.put("systemType", "0");
		DialogUtils.logE("registIn", "registIn-" + postUrl);
		DialogUtils.logE("registIn", "paramMap-" + paramMap.keySet().toString());
		aq.ajax(postUrl, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {

				DialogUtils.dismissProgress();
				if (object == null) {
					DialogUtils.logE("registIn", "registIn-null");
				} else {
					DialogUtils.logE("registIn", "registIn-" + object.toString());
					// optBoolean treats a missing or non-boolean status as false, so a malformed
					// reply falls to the message branch instead of throwing. Success passes 1, so
					// loginJSOK shows the registration toast.
					if (object.optBoolean("status"))
						loginJSOK(object, 1);
					else if (object.has("message"))
						DialogUtils.showToast(mActivity, object.optString("message"));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 取消CIA验证
		CIAService.cancelVerification();
	}

}
