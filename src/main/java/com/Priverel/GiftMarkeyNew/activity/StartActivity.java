/*
 * Home screen of the app. On create it registers itself with MyAppliction, starts the push SDK and
 * wires four tiles to gotoBlessList, gotoUnity, gotoUserCenter and gotoHelp. The back key is
 * swallowed and replaced by a confirm dialog whose positive button calls MyAppliction.exit().
 * onResume and onPause forward to MobclickAgent so the analytics SDK sees each visit to this page.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.ARInfo;
import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动界面
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {

	private StartActivity mActivity;
	private Button mBtnLeft;
	private ARInfo arInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		MyAppliction.addActivity(this);
		setContentView(R.layout.activity_start2);
		// Initialised with the application context so the push service is tied to the application
		// rather than to this activity's lifetime.
		PushManager.getInstance().initialize(this.getApplicationContext());
		findViewById(R.id.layout_start_make).setOnClickListener(this);
		findViewById(R.id.layout_start_ar).setOnClickListener(this);
		findViewById(R.id.layout_start_user).setOnClickListener(this);
		findViewById(R.id.layout_start_help).setOnClickListener(this);		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_start_help:
			gotoHelp();
			break;
		case R.id.layout_start_user:
			gotoUserCenter();
			break;
		case R.id.layout_start_make:
			gotoBlessList();
			break;
		case R.id.layout_start_ar:
			gotoUnity();
			break;
		default:
			break;		
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the key, so default back handling never finishes this screen;
		// only the dialog's confirm button leaves the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showBack() {
			new AlertDialog.Builder(this)
					.setTitle(null)
					.setMessage("是否退出礼小签")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								MyAppliction.exit();
							}
						}).setNegativeButton("取消", null).show();

	}

	@Override
	protected void onDestroy() {		

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Must stay paired with the MobclickAgent.onPause call below for this page's analytics
		// session to be recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
