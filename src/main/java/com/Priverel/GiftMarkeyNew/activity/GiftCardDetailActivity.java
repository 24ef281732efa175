/*
 * Shows one blessing card: its recipient, message, creation time, picture and six-digit password.
 * From here the user can play the card's voice or video, send it on with a gift, or share the
 * password. onCreate first renders the BlessingInfo passed in the intent, which also computes
 * mimaStr. It then asks the server for the card by that password and renders the reply over the
 * same views. The MediaPlayer and playState are shared by playVoiceLocal, its listeners and
 * onStop; the share popup is built once and reused.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.ShareMessage;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 祝福卡详情 
 * 
 */
@SuppressLint("CutPasteId")
public class GiftCardDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private GiftCardDetailActivity mActivity;
	private MyAppliction myApp;
	private AQuery aQuery;

	// 控件
	private TextView tvGiftToName;

	private TextView tvGiftMessage;
	private TextView tvGiftMima;
	private TextView tvGiftTime;
	private ImageView imGiftDetail;
	private int giftCardId = 0;

	private View layout;
	View mLayoutPlay;
	private View sendCard;// 送出祝福

	/**
	 * Static, so the flag is shared by every instance of this activity rather than kept per
	 * screen.
	 */
	private static boolean playState = false;// false 是 还没有播放或者播放完了
	private MediaPlayer mediaPlayer;
	/**
	 * Set only from the intent; the record fetched by getGiftCard refreshes the views but does not
	 * replace this field, so the click handlers keep using the intent's copy.
	 */
	private BlessingInfo blessingInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = getLayoutInflater().inflate(
				R.layout.activity_giftcard_detail, null);
		setContentView(layout);

		myApp = (MyAppliction) getApplication();
		mActivity = GiftCardDetailActivity.this;
		aQuery = new AQuery(this);

		// 标题
		((TextView) findViewById(R.id.tv_tittle)).setText("祝福清单详情");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.button_base_right).setOnClickListener(this);
		findViewById(R.id.btn_send_gift).setOnClickListener(this);

		ImageView imRight = (ImageView) findViewById(R.id.im_right);
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText("密码分享");
		imRight.setImageBitmap(BitMapUtils.readBitMap(mActivity,
				R.drawable.ic2_mima_sevok_share));

		// 内容
		mLayoutPlay = findViewById(R.id.layout_play);
		mLayoutPlay.setOnClickListener(this);
		tvGiftMessage = (TextView) findViewById(R.id.tv_gift_danjia1);
		tvGiftToName = (TextView) findViewById(R.id.tv_gift_type1);

		tvGiftMima = (TextView) findViewById(R.id.tv_gift_mima1);
		tvGiftTime = (TextView) findViewById(R.id.tv_gift_time);

		imGiftDetail = (ImageView) findViewById(R.id.im_giftcard_detail);
		sendCard = findViewById(R.id.btn_send_gift);
		sendCard.setOnClickListener(this);

		giftCardId = getIntent().getIntExtra("giftCardId", 0);

		// updateUI dereferences this at once, so the activity relies on the "blessingInfo" extra,
		// which GiftCardAllActivity supplies.
		blessingInfo = (BlessingInfo) getIntent().getSerializableExtra(
				"blessingInfo");

		updateUI(blessingInfo);
		// Must follow updateUI, which sets mimaStr; before that call mimaStr is still empty.
		getGiftCard(mimaStr);

	}

	/**
	 * 刷新祝福清单
	 * 
	 */
	private void updateUI(BlessingInfo blessingInfo) {
		// Also called from the network callback with the server's copy, so the password is
		// recomputed from that copy's id.
		int giftID = blessingInfo.getBlessId();
		updateMima(giftID);
		tvGiftToName.setText("" + blessingInfo.getToName());
		tvGiftMessage.setText("" + blessingInfo.getToMessage());
		tvGiftTime.setText("" + blessingInfo.getCreateTime());
		// Without an image loader the picture is left as it is and only the texts change.
		if (myApp.imageLoader != null) {
			myApp.imageLoader.displayImage(
					XiaoQianUtils.pinImageUrl(blessingInfo.getImagePath()),
					imGiftDetail, myApp.options);

		}
	}

	/**
	 * Written by updateMima; read when building getGiftCard's URL and by every share action.
	 */
	private String mimaStr = "";

	/**
	 * 根据祝福卡ID计算并显示密码
	 * 
	 * @param giftID 祝福卡ID
	 */
	private void updateMima(int giftID) {
	
		// The derivation lives in XiaoQianUtils; the list screen computes its passwords with its
		// own local method of the same name.
		mimaStr = XiaoQianUtils.updateMima(giftID);
		tvGiftMima.setText(mimaStr);
		
	}

	/**
	 * 获取祝福卡
	 */
	private void getGiftCard(String password) {
		DialogUtils.showProgress(mActivity, "加载中");
		// The card is looked up by user id and password, not by its id.
		String url = Constants.GIFT_CARD_SHOW + "?userId="
				+ myApp.getUserData("userId", "") + "&password=" + password;
		aQuery.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object,
					AjaxStatus statu) {
				try {
					// Dismissed first, so the dialog closes on a null reply and on a JSONException
					// too.
					DialogUtils.dismissProgress();
					if (object != null) {
						DialogUtils.logE("getGiftCard", object.toString());
						// Unlike the list screen, any message is shown, including an empty one.
						if (object.has("message")) {
							DialogUtils.showToast(mActivity,object.getString("message"));
						}
						boolean status = object.getBoolean("status");
						if (status) {
							if (object.has("data")) {
								// Here data is a single object, not an array; a missing key throws
								// JSONException and leaves the views showing the intent's card.
								JSONObject dataObject = object
										.getJSONObject("data");
								int blessId = dataObject.getInt("id");
								int userId = dataObject.getInt("userId");
								int sceneId = dataObject.getInt("sceneId");
								String imagePath = dataObject
										.getString("imagePath");
								String voicePath = dataObject
										.getString("voicePath");
								String videoPath = dataObject
										.getString("videoPath");
								String toName = dataObject.getString("toName");
								String toMessage = dataObject
										.getString("toMessage");
								String createTime = dataObject
										.getString("createTime");
								int modelType = dataObject.getInt("modelType");
								int operationType = dataObject
										.getInt("OperationType");
								String blessingName = dataObject.getString("blessingName");

								// 祝福卡的得到
								BlessingInfo blessingInfo = new BlessingInfo(
										blessId, userId, sceneId, voicePath,
										imagePath, videoPath, toName,
										toMessage, createTime, modelType,
										operationType);
								// blessingName is the one field the list screen does not read; it
								// is set on the copy after construction.
								blessingInfo.setBlessingName(blessingName);
								updateUI(blessingInfo);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_play:

			// 播放语音祝福 如果有语音的话
			if (!"".equals(blessingInfo.getVoicePath())
					&& blessingInfo.getVoicePath() != null) {
				// 语音祝福
				String voicePath = blessingInfo.getVoicePath();
				// Server paths become full URLs through the same helper used for the picture.
				playVoiceLocal(XiaoQianUtils.pinImageUrl(voicePath));
			} else if (!"".equals(blessingInfo.getVideoPath())
					&& blessingInfo.getVideoPath() != null) {
				// 视频祝福
				Intent intent = new Intent(mActivity,
						GiftVideoPlayActivity.class);
				intent.putExtra("videoPath", XiaoQianUtils.pinImageUrl(blessingInfo.getVideoPath()));
				startActivity(intent);
			}

			break;
		case R.id.btn_send_gift:
			if (blessingInfo != null) {
				Intent intent = new Intent(this, GiftMarketActivity.class);
				intent.putExtra("sex", 0);
				// The card id is passed under "giftcardId", together with sex set to 0.
				intent.putExtra("giftcardId",blessingInfo.getBlessId());
				startActivity(intent);
			}
			break;
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.button_base_right:
			// 分享密码
			getPopupWindow().showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 播放语音，正在播放时再次调用则停止。语音在后台载入，载好后开始播放；载入出错时播放完成事件照样重新显示播放区
	 * 
	 * @param voiceURL 语音地址
	 */
	private void playVoiceLocal(String voiceURL) {

		if (playState == false) {
			// Any earlier player is released before a new one is made, so only one MediaPlayer is
			// held at a time.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				// setDataSource can throw before playState or the play area change, so after a
				// failure the screen stays ready for another tap.
				mediaPlayer.setDataSource(voiceURL);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
				// Prepares in the background; playback starts only from the prepared listener,
				// once the player is ready.
				mediaPlayer.prepareAsync();
				playState = true;
				mLayoutPlay.setVisibility(View.GONE);
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer mp) {
								// Acts only while the flag is still set; a stop through the else
								// branch below has already cleared it.
								if (playState == true) {
									playState = false;
									mLayoutPlay.setVisibility(View.VISIBLE);
								}
							}
						});

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			// Stops the player if it is playing; either way the flag is cleared, so the next call
			// builds a new player.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			}else {
				playState = false;
			}

		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// 离开时停止载入或播放并释放播放器，重新显示播放区以便回来后再次播放
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			// With the field null, the next playVoiceLocal skips the release and builds a fresh
			// player.
			mediaPlayer = null;
			playState = false;
			mLayoutPlay.setVisibility(View.VISIBLE);
		}
	}

	private PopupWindow popupWindow;

	public PopupWindow getPopupWindow() {
		// Built on the first call only; later calls return the same window with its listeners
		// attached.
		if (popupWindow == null) {
			// 第一个参数，上下文；
			// 第二个参数，表示弹出窗口的布局文件
			// 第三、四个参数则是该布局的宽和高
			LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = mLayoutInflater.inflate(R.layout.popu_share, null);
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			// Together with setFocusable, a background drawable lets the back key dismiss the
			// popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			View share_cancel = popupView.findViewById(R.id.share_cancel);
			View share_hide = popupView.findViewById(R.id.share_hide);
			// The share rows all go to one listener, which picks the target by view id.
			popupView.findViewById(R.id.layout_share_qq).setOnClickListener(
					shareClick);
			popupView.findViewById(R.id.layout_share_pengyouqun).setOnClickListener(
					shareClick);
			popupView.findViewById(R.id.layout_share_weibo).setOnClickListener(
					shareClick);
			popupView.findViewById(R.id.layout_share_weixin).setOnClickListener(
					shareClick);
			share_hide.setOnClickListener(new View.OnClickListener() {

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

	private View.OnClickListener shareClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_share_weixin:
				// Each target gets its own type code (WEIXIN 1, WEIXIN_CIRCLE 2, SINA 0), along
				// with the password and the user id, which here defaults to "0" rather than "".
				ShareMessage.setShareMessage(1, mActivity,mimaStr,myApp.getUserData("userId", "0"));
				ShareMessage.shareTo(SHARE_MEDIA.WEIXIN, mActivity);
				break;
			case R.id.layout_share_pengyouqun:
				ShareMessage.setShareMessage(2, mActivity,mimaStr,myApp.getUserData("userId", "0"));
				ShareMessage.shareTo(SHARE_MEDIA.WEIXIN_CIRCLE, mActivity);

				break;
			case R.id.layout_share_weibo:
				ShareMessage.setShareMessage(0, mActivity,mimaStr,myApp.getUserData("userId", "0"));
				ShareMessage.shareTo(SHARE_MEDIA.SINA, mActivity);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
