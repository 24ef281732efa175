/*
 * Shows account settings. On create, a signed-in user's bound phone, Weibo and WeChat ids are
 * fetched from the server and shown, along with the app version and the size of the image cache
 * folder. Tapping a binding row does one of three things: it opens login, unbinds after a confirm
 * dialog, or starts binding. The phone is bound through a registration screen whose result returns
 * in onActivityResult, while Weibo and WeChat go through the share SDK's OAuth step and then its
 * profile lookup. Each successful bind or unbind calls getBind again, so the three id fields and
 * their rows are refreshed from the server.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.FileSizeUtil;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private SettingActivity mActivity;
	private View layoutPhone,layoutSina,layoutWeixin;
	private TextView tvClean,tvVesion,tvPhone,tvPhoneNum,tvSina,tvWeixin;
	private MyAppliction myApp;
	/**
	 * These hold the bound ids from the last getBind response, and an empty string means not
	 * bound. onClick reads them to choose between binding and unbinding, and phonenumber is also
	 * handed to the feedback screen.
	 */
	String phonenumber="",weiboOpenId="",wechatOpenId="";
	UMShareAPI  mShareAPI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		myApp=(MyAppliction) getApplication();
		mActivity=this;
		mShareAPI = UMShareAPI.get(this);
		TextView mTittle=(TextView) findViewById(R.id.tv_tittle);
		TextView mRight=(TextView) findViewById(R.id.tv_right);
		mTittle.setText("设置");
		mRight.setText("退出登录");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		View btnOut=findViewById(R.id.button_base_right);
		btnOut.setOnClickListener(this);
		
		findViewById(R.id.layout_setting_about).setOnClickListener(this);
		findViewById(R.id.layout_setting_vesion).setOnClickListener(this);
		findViewById(R.id.layout_setting_clean).setOnClickListener(this);
		findViewById(R.id.layout_setting_feeback).setOnClickListener(this);
		findViewById(R.id.layout_setting_yingdao).setOnClickListener(this);
		tvPhone=(TextView) findViewById(R.id.tv_phone);
		tvPhoneNum=(TextView) findViewById(R.id.tv_phone_num);
		tvSina=(TextView) findViewById(R.id.tv_sina);
		tvWeixin=(TextView) findViewById(R.id.tv_weixin);
		tvClean=(TextView) findViewById(R.id.tv_setting_clean1);
		tvVesion=(TextView) findViewById(R.id.tv_setting_vesion1);
		layoutPhone=findViewById(R.id.layout_setting_phone);
		layoutSina=findViewById(R.id.layout_setting_weibo);
		layoutWeixin=findViewById(R.id.layout_setting_weixin);
		layoutPhone.setOnClickListener(this);
		layoutSina.setOnClickListener(this);
		layoutWeixin.setOnClickListener(this);
		btnOut.setOnClickListener(this);
		// Bindings are fetched only for a signed-in user. Otherwise the three ids stay empty and
		// the logout button is hidden.
		if(myApp.isSignin()){
			btnOut.setVisibility(View.VISIBLE);
			getBind();
		}else{
			btnOut.setVisibility(View.GONE);
		}
		// If the package lookup fails, the version label keeps whatever the layout gave it.
		try {
			// ---get the package info---
			PackageManager pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			String versionName = pi.versionName;
			tvVesion.setText("V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		
		// Only this folder's size is shown here. The clean action later clears the image loader's
		// memory and disc caches and then blanks this label instead of measuring it again.
		String savePath=Environment.getExternalStorageDirectory() + "/lxq/imageloader/Cache";
		String autoFileOrFilesSize =FileSizeUtil.getAutoFileOrFilesSize(savePath);
		tvClean.setText(""+autoFileOrFilesSize);
	}
	private void updateUI(){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.button_base_right://退出登录
			// The session is ended through loginOut, and settings is closed, only after the user
			// confirms.
			AlertDialog alert= new AlertDialog.Builder(mActivity).setTitle(null).setMessage("是否退出登录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					myApp.loginOut();
					DialogUtils.showToast(mActivity, "退出成功");
					finish();
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.layout_setting_phone://绑定手机
			if(!myApp.isSignin()){
				 startActivity(new Intent(mActivity, LoginActivity.class));
			}else{
				// An already bound phone opens the change-phone screen with request 1006. Its
				// result is handled in onActivityResult the same way as a fresh bind with request
				// 1005.
				if(!"".equals(phonenumber)&&phonenumber!=null){
					Intent intent=new Intent(mActivity, LoginHBindActivity.class);
					intent.putExtra("bphone", phonenumber);
					startActivityForResult(intent, 1006);
				}else{
					toBind(0);
				}
			}
			break;
		case R.id.layout_setting_weibo:
			if(!myApp.isSignin()){
				 startActivity(new Intent(mActivity, LoginActivity.class));
			}else{
				// A bound Weibo id is unbound after confirmation, and an unbound one starts OAuth.
				if(!"".equals(weiboOpenId)&&weiboOpenId!=null){
					sureBindDelete(1, weiboOpenId);
				}else{
					toBind(1);
				}
			}
			break;
		case R.id.layout_setting_weixin:
			if(!myApp.isSignin()){
				 startActivity(new Intent(mActivity, LoginActivity.class));
			}else{
				if(!"".equals(wechatOpenId)&&wechatOpenId!=null){
					sureBindDelete(2, wechatOpenId);
				}else{
					toBind(2);
				}
			}
			break;
		case R.id.layout_setting_about://关于我们
			startActivity(new Intent(mActivity, AboutUsActivity.class));
			break;
		case R.id.layout_setting_vesion://检查版本更新
			update();
			break;
		case R.id.layout_setting_clean://清除缓存
			// The stored banner and scenes update times are blanked and persisted before the image
			// caches are cleared.
			myApp.setUserData("updateTime_banner","");
			myApp.setUserData("updateTime_scenes","");
			myApp.updateUserData();
			MyAppliction.imageLoader.clearMemoryCache();
			MyAppliction.imageLoader.clearDiscCache();
			tvClean.setText("");
			DialogUtils.showToast(this,"缓存已清空");
			break;
		case R.id.layout_setting_feeback://意见反馈
			Intent intent=new Intent(mActivity, SettingFeeBackActivity.class);
			intent.putExtra("phonenumber", phonenumber);
			startActivity(intent);
			break;
		case R.id.layout_setting_yingdao://查看引导
			Intent intent2=new Intent(mActivity, GuideActivity.class);
			intent2.putExtra("fromType", 1);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}
	/**
	 * The same codes are used by bindSure and toBindDelete, and any other value does nothing. The
	 * progress dialog shown for the phone case is dismissed in onActivityResult when the
	 * registration screen returns.
	 */
	private void toBind(int bindType) {
		//bindType 0:手机，1:sina， 2:wechat
		if(bindType==0){//绑定手机
			DialogUtils.showProgress(mActivity, "绑定中");
			Intent intent=new Intent(mActivity, LoginRegistActivity.class);
			intent.putExtra("registType", 3);
			startActivityForResult(intent, 1005);
		}else if(bindType==1){//绑定sina
			loginSSO(SHARE_MEDIA.SINA);
		}else if(bindType==2){//绑定wechat
			loginSSO(SHARE_MEDIA.WEIXIN);
		}
	}
	//社交平台登录
	private void loginSSO(SHARE_MEDIA platform){
		// Binding takes two steps. doOauthVerify authorizes, and on success getPlatformInfo
		// fetches the profile into umAuthListener, which pulls out the id. The progress dialog
		// stays up across both steps and is dismissed by whichever callback ends the flow, or by
		// bindSure's response.
		DialogUtils.showProgress(mActivity, "绑定中");
		mShareAPI.doOauthVerify(this, platform, new UMAuthListener() {
			@Override
			public void onCancel(SHARE_MEDIA platform, int action) {
				DialogUtils.dismissProgress();
				Toast.makeText(getApplicationContext(), "Authorize cancel",Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int action,Map<String, String> data) {
				mShareAPI.getPlatformInfo(mActivity, platform, umAuthListener);
			}
			@Override
			public void onError(SHARE_MEDIA platform, int action, Throwable t) {
				DialogUtils.dismissProgress();
				Toast.makeText(getApplicationContext(), "Authorize fail",Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * This receives the profile map from getPlatformInfo. The WeChat id is read from the openid
	 * key and the Weibo id from uid, and each is sent to bindSure with type code 2 or 1. A null
	 * map or any other platform makes no request.
	 */
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.e("UMAuthListener", ""+(data!=null?data.keySet():null));
			if(data!=null){
				String openid ;
				if (platform == SHARE_MEDIA.WEIXIN){
					openid = data.get("openid").toString();
					bindSure(2, openid);
				} else if (platform == SHARE_MEDIA.SINA){
					openid = data.get("uid").toString();
					bindSure(1, openid);
				}
			}
		}
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			DialogUtils.dismissProgress();
			Toast.makeText(getApplicationContext(), "Authorize fail",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			DialogUtils.dismissProgress();
			Toast.makeText(getApplicationContext(), "Authorize cancel",Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Cancelling does nothing, and confirming calls toBindDelete with the same type code and id.
	 */
	private void sureBindDelete(final int bindType,final String opendid) {
		AlertDialog dialog =new AlertDialog.Builder(mActivity).setTitle(null).setMessage("是否确定解除绑定？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toBindDelete(bindType, opendid);
					}
				}).setNegativeButton("取消", null)
				.show();
  }
	/**
	 * The user's bindings are requested by user id. If status is true and there is a data object,
	 * the three fields are replaced and updateUI redraws the rows; if status is false, the server
	 * message is toasted. A missing key in data throws JSONException, which is only logged, and
	 * fields already assigned before it keep their new values.
	 */
	private void getBind() {
		DialogUtils.showProgress(mActivity,"获取信息中");
		String url=Constants.SETTING_BIND_SHOW+"?id="+myApp.getUserData("userId", "");
		AQuery aq=new AQuery(getApplicationContext());
		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				try {
					DialogUtils.dismissProgress();
					if(object!=null){
						boolean status = object.getBoolean("status");
						if(status){
							if(object.has("data")){
								 JSONObject dataObject=object.getJSONObject("data");
								 phonenumber=dataObject.getString("phonenumber");
								 weiboOpenId=dataObject.getString("weiboOpenId");
								 wechatOpenId=dataObject.getString("wechatOpenId");
								 updateUI(phonenumber, weiboOpenId, wechatOpenId);
							}
						}else{
							if(object.has("message")){
								String msg=object.getString("message");
								DialogUtils.showToast(mActivity, msg);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Each row is labelled bound and marked selected when its id is non-empty. A null id fails the
	 * non-empty check, so it shows as unbound. These parameters shadow the fields of the same
	 * names.
	 */
	private void updateUI(String phonenumber, String weiboOpenId,
			String wechatOpenId) {
		if(!"".equals(phonenumber)&&phonenumber!=null){
			tvPhone.setText("手机已绑定");
			layoutPhone.setSelected(true);
			tvPhoneNum.setVisibility(View.VISIBLE);
			// Masks the middle four digits, e.g. "13812345678" becomes "138****5678". The number
			// must have at least 7 characters or substring throws.
			String replace=phonenumber.substring(0, 3)+"****"+phonenumber.substring(7);
			tvPhoneNum.setText(replace);
		}else{
			tvPhone.setText("手机未绑定");
			layoutPhone.setSelected(false);
			tvPhoneNum.setVisibility(View.GONE);
		}
		if(!"".equals(weiboOpenId)&&weiboOpenId!=null){
			tvSina.setText("微博已绑定");
			layoutSina.setSelected(true);
		}else{
			tvSina.setText("微博未绑定");
			layoutSina.setSelected(false);
		}
		if(!"".equals(wechatOpenId)&&wechatOpenId!=null){
			tvWeixin.setText("微信已绑定");
			layoutWeixin.setSelected(true);
		}else{
			tvWeixin.setText("微信未绑定");
			layoutWeixin.setSelected(false);
		}
		
	}
	/**
	 * One binding is sent to the server: the user id, plus the id under the key for its type (2
	 * WeChat, 1 Weibo, anything else phone number). A null response closes the activity. Any
	 * server message is toasted on both success and failure, and success calls getBind so the rows
	 * update.
	 */
	private void bindSure(int bindType,String opendid) {
		HashMap<String, String> paramMap=new HashMap<>();
		paramMap.put("id", myApp.getUserData("userId", ""));
		if(bindType==2){
			paramMap.put("wechatOpenId", opendid);
		}else if(bindType==1){
			paramMap.put("weiboOpenId", opendid);
		}else{
			paramMap.put("phonenumber", opendid);
		}
		AQuery aq=new AQuery(getApplicationContext());
		aq.ajax(Constants.SETTING_BIND_UPDATE, paramMap, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				DialogUtils.dismissProgress();
				String msg="";
				try {
					if(object==null){
						finish();
						return;
					}
					if(object.has("message")){
						msg=object.getString("message");
					}
					// The message is read before status, so the toast text is ready in either
					// branch, and also in the catch below when status is missing.
					boolean status = object.getBoolean("status");
					if(status){
						if(object.has("message")){
							DialogUtils.showToast(mActivity, msg);
						}
						getBind();
					}else{
						if(object.has("message")){
							DialogUtils.showToast(mActivity, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(object.has("message")){
						DialogUtils.showToast(mActivity, msg);
					}
				}
			}
		});
	}
	/**
	 * This mirrors bindSure with the same parameter keys but posts to the delete endpoint. Success
	 * needs both status and a true data flag before it toasts and calls getBind again. A null
	 * response closes the activity.
	 */
	private void toBindDelete(int bindType,String opendid) {
		DialogUtils.showProgress(mActivity, "绑定");
		HashMap<String, String> paramMap=new HashMap<>();
		paramMap.put("id", myApp.getUserData("userId", ""));
		if(bindType==2){
			paramMap.put("wechatOpenId", opendid);
		}else if(bindType==1){
			paramMap.put("weiboOpenId", opendid);
		}else{
			paramMap.put("phonenumber", opendid);
		}
		AQuery aq=new AQuery(getApplicationContext());
		aq.ajax(Constants.SETTING_BIND_DELETE, paramMap, JSONObject.class, new AjaxCallback<JSONObject>(){
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
				try {
					DialogUtils.dismissProgress();
					if(object==null){
						finish();
						return;
					}
					boolean status = object.getBoolean("status");
					if(status){
						if(object.has("data")){
							boolean data = object.getBoolean("data");
							if(data){
								DialogUtils.showToast(mActivity, "解除绑定成功");
								getBind();
							}
						}
					}else{
						if(object.has("message")){
							String msg=object.getString("message");
							DialogUtils.showToast(mActivity, msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Requests 1005 and 1006 come from the phone screens and bind only when the result code is
	 * 2005 and data is present; the bindNum extra is then sent through bindSure with type 0. Any
	 * other request code is passed to the share SDK so its OAuth flow can finish. The progress
	 * dialog is dismissed first in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DialogUtils.dismissProgress();
		if(requestCode==1005||requestCode==1006){
			if(resultCode==2005&&data!=null){
				String bindNum = data.getStringExtra("bindNum");
				DialogUtils.showProgress(mActivity, "绑定手机中");
				bindSure(0, bindNum);
			}
		}else{
			if(mShareAPI!=null){
				mShareAPI.onActivityResult(requestCode, resultCode, data);
			}
		}
		
	}
	/**
	 * The update library's automatic popup is turned off and a listener is registered, then
	 * forceUpdate runs a check whose outcome arrives in that listener. Status codes other than the
	 * three handled show nothing.
	 */
	public void update() {
		UmengUpdateAgent.setUpdateAutoPopup(false);//设置友盟更新不自动提示
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(mActivity, updateInfo);
					break;
				case 1: // has no update
					DialogUtils.showToast(mActivity,"当前已经是最新版");
					break;
				case 3: // time out
					DialogUtils.showToast(mActivity,"连接超时,请重试");
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(this);
	}
}
