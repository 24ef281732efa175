/*
 * Common parent for the app's screens. It fixes portrait orientation and keeps the application
 * object and an AQuery helper for subclasses to use. It also provides shortcuts that open the
 * bless list, user centre, help and Unity screens.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.UnityPlayerNativeActivity;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.Helper;
import com.androidquery.AQuery;

public class BaseActivity extends FragmentActivity {
	public AQuery aq;
	public MyAppliction myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		myApp = (MyAppliction) getApplication();
		// aq is bound to this activity. Subclasses such as AddressAddActivity still create their
		// own AQuery on the application context.
		aq = new AQuery(this);
	}

	/** 跳转至许愿接福列表界面 */
	public void gotoBlessList() {
		Intent blessIntent = new Intent(this, SevBlessActivity.class);
		startActivity(blessIntent);
	}

	/** 跳转至通用个人中心界面 */
	public void gotoUserCenter() {
		Intent userIntent = new Intent(this, UserActivity.class);
		startActivity(userIntent);
	}

	/** 跳转至帮助界面 */
	public void gotoHelp() {
		Intent helpIntent = new Intent(this, HelpActivity.class);
		startActivity(helpIntent);
	}

	public void gotoUnity() {
		// Without a connection, the Unity screen is not opened and a toast asks the user to check
		// the network.
		if (Helper.checkConnection(this)) {
			Intent intent = new Intent(this, UnityPlayerNativeActivity.class);
			// setFlags replaces all existing flags, so FLAG_ACTIVITY_CLEAR_TASK is the only flag
			// on this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		} else {
			DialogUtils.showToast(this, "请检查网络是否已经连接");
		}
	}
}
