/*
 * Shows a six-digit blessing password derived from an integer passed in the launching Intent, and
 * lets the user share it or move on to other screens. onCreate inflates the layout and keeps the
 * root view, reads the extras, wires the buttons in initUI, then calls updateMima, which stores
 * the password string in mimaStr and draws one digit image per slot. The share popup is built
 * lazily on first use and reused after that. Its platform handlers read mimaStr when clicked, so
 * they always send the password computed in onCreate.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.ShareMessage;
import com.ant.liao.GifView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Timer;

/**
 * @description :显示并分享祝福密码的页面
 */
public class SevOKActivity extends BaseActivity implements View.OnClickListener {
	private int mimaID;
	private String mimaStr = "";
	private SevOKActivity mActivity;
	private GifView gifView;
	private LinearLayout layoutGif;
	/**
	 * Index i holds the drawable for digit i, so a digit from updateMima selects its image
	 * directly.
	 */
	private int[] numImage = { R.drawable.ic_mima_sevok0,
			R.drawable.ic_mima_sevok1, R.drawable.ic_mima_sevok2,
			R.drawable.ic_mima_sevok3, R.drawable.ic_mima_sevok4,
			R.drawable.ic_mima_sevok5, R.drawable.ic_mima_sevok6,
			R.drawable.ic_mima_sevok7, R.drawable.ic_mima_sevok8,
			R.drawable.ic_mima_sevok9, };
	/**
	 * Static and assigned on every onCreate, so it points to the application object once any
	 * instance of this screen has been created.
	 */
	public static MyAppliction mApp;
	private PopupWindow popupWindow;
	private Timer timer;
	private View layout;
	private BlessingInfo blessingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = getLayoutInflater().inflate(R.layout.activity_sev_ok, null);
		setContentView(layout);
		mApp = (MyAppliction) getApplication();
		mActivity = this;
		// Defaults to 0 when the extra is missing; the same value later becomes the giftcardId
		// extra sent to the gift market.
		mimaID = getIntent().getIntExtra("mimaID", 0);
		blessingInfo = (BlessingInfo) getIntent().getSerializableExtra(
				"blessingInfo");
		initUI();
		// Must run after setContentView, because updateMima looks up the six digit ImageViews in
		// the inflated layout.
		updateMima(mimaID);
	}

	private void initUI() {
		((TextView) findViewById(R.id.tv_tittle)).setText("祝福密码");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.button_base_right).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_right)).setText("密码分享");
		ImageView im_right = (ImageView) findViewById(R.id.im_right);
		im_right.setImageBitmap(BitMapUtils.readBitMap(mActivity,
				R.drawable.ic2_mima_sevok_share));

		findViewById(R.id.btn_sevok_send).setOnClickListener(this);
		findViewById(R.id.im_mima_sevok_help).setOnClickListener(this);
		findViewById(R.id.btn_sevok_choose_gift).setOnClickListener(this);
		findViewById(R.id.im_mima_sevok_help).setOnClickListener(this);
	}

	/**
	 * 更新密码
	 */
	private void updateMima(int mimaID) {
		// Example: mimaID 5 gives 62346, whose digits from ones upward are 6, 4, 3, 2, 6, 0; only
		// these six places are read, so any higher digits are dropped.
		int mimaID_new = mimaID + 62341;
		int mima1 = 0, mima2 = 0, mima3 = 0, mima4 = 0, mima5 = 0, mima6 = 0;
		mima1 = mimaID_new % 10;
		mima2 = mimaID_new / 10 % 10;
		mima3 = mimaID_new / 100 % 10;
		mima4 = mimaID_new / 1000 % 10;
		mima5 = mimaID_new / 10000 % 10;
		mima6 = mimaID_new / 100000 % 10;
		// 各位数字按打乱后的顺序拼成密码
		mimaStr = "" + mima6 + mima2 + mima5 + mima3 + mima4 + mima1;
		ImageView mimaView1 = (ImageView) findViewById(R.id.im_mima1);
		ImageView mimaView2 = (ImageView) findViewById(R.id.im_mima2);
		ImageView mimaView3 = (ImageView) findViewById(R.id.im_mima3);
		ImageView mimaView4 = (ImageView) findViewById(R.id.im_mima4);
		ImageView mimaView5 = (ImageView) findViewById(R.id.im_mima5);
		ImageView mimaView6 = (ImageView) findViewById(R.id.im_mima6);

		// Slots are filled in the same order as mimaStr (places 6, 2, 5, 3, 4, 1), so for 62346
		// the screen shows 0 4 6 3 2 6, matching the string "046326".
		mimaView1
				.setImageBitmap(BitMapUtils.readBitMap(mActivity, numImage[mima6]));
		mimaView2
				.setImageBitmap(BitMapUtils.readBitMap(mActivity, numImage[mima2]));
		mimaView3
				.setImageBitmap(BitMapUtils.readBitMap(mActivity, numImage[mima5]));
		mimaView4
				.setImageBitmap(BitMapUtils.readBitMap(mActivity, numImage[mima3]));
		mimaView5
				.setImageBitmap(BitMapUtils.readBitMap(mActivity, numImage[mima4]));
		mimaView6
				.setImageBitmap(BitMapUtils.readBitMap(mActivity, numImage[mima1]));
		mimaStr = "" + mima6 + mima2 + mima5 + mima3 + mima4 + mima1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			// CLEAR_TOP closes the activities above an existing StartActivity in the task, so
			// going back lands on the start screen rather than on earlier pages.
			Intent intent1 = new Intent(this, StartActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;
		case R.id.button_base_right:
			// The root view kept in onCreate serves as the anchor, and Gravity.BOTTOM places the
			// full-screen share panel against the bottom of the window.
			getPopupWindow().showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.im_mima_sevok_help:
			startActivity(new Intent(this, HelpActivity.class));
			break;
		case R.id.btn_sevok_send:
			gotoUnity();
			break;
		case R.id.btn_sevok_choose_gift:
			Intent intent = new Intent(SevOKActivity.this,
					GiftMarketActivity.class);
			intent.putExtra("sex", 0);
			// The gift market receives the raw mimaID, not the scrambled password shown on screen.
			intent.putExtra("giftcardId", mimaID);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Leaves through StartActivity in the same way as the title back button; finish and
		// super.onBackPressed both close this screen.
		Intent intent = new Intent(this, StartActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

	/**
	 * 返回分享的PopupWindow
	 */
	public PopupWindow getPopupWindow() {
		// 创建一个PopupWindow对象
		if (popupWindow == null) {
			View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.popu_share, null);
			// The first call inflates the panel, attaches its listeners and caches it in
			// popupWindow; later calls return the same instance unchanged.
			popupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Being focusable lets the popup receive key and touch input ahead of the activity
			// while it is shown.
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			View share_cancel = view.findViewById(R.id.share_cancel);
			View hide = view.findViewById(R.id.share_hide);
			view.findViewById(R.id.layout_share_qq).setOnClickListener(
					shareClick);
			view.findViewById(R.id.layout_share_pengyouqun)
					.setOnClickListener(shareClick);
			view.findViewById(R.id.layout_share_weibo).setOnClickListener(
					shareClick);
			view.findViewById(R.id.layout_share_weixin).setOnClickListener(
					shareClick);
			// Both the hide area and the cancel button simply dismiss the cached popup, so it can
			// be shown again later without rebuilding it.
			hide.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			share_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		return popupWindow;
	}

	/**
	 * Built when the activity object is constructed, but mimaStr is read only at click time, after
	 * updateMima has filled it.
	 */
	private android.view.View.OnClickListener shareClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_share_weibo:
				// The first argument selects the message type per platform (0 Weibo, 1 WeChat
				// chat, 2 WeChat Moments), and the user id falls back to "0" when none is stored.
				ShareMessage.setShareMessage(0, mActivity, mimaStr,
						myApp.getUserData("userId", "0"));
				ShareMessage.shareTo(SHARE_MEDIA.SINA, mActivity);
				break;
			case R.id.layout_share_pengyouqun:
				ShareMessage.setShareMessage(2, mActivity, mimaStr,
						myApp.getUserData("userId", "0"));
				ShareMessage.shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, mActivity);
				break;
			case R.id.layout_share_weixin:
				ShareMessage.setShareMessage(1, mActivity, mimaStr,
						myApp.getUserData("userId", "0"));
				ShareMessage.shareTo(SHARE_MEDIA.WEIXIN, mActivity);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
