package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;

import java.io.IOException;

public class GiftCardScanActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEdtMesg, mEdtName;
	private GiftCardScanActivity mActivity;
	private ImageView mImageView;
	/**
	 * Static, so one flag is shared by every instance of this screen and outlives a finished one.
	 * It is true from the start of a load until completion (which also follows a load error), a second
	 * tap or onStop.
	 */
	private static boolean playState;   //播放状态(是否被点击或者是正在播放)
	private MediaPlayer mediaPlayer; //媒体播放
	View mLayoutPlay;
	private BlessingInfo blessingInfo;//传递过来的祝福信息
	public MyAppliction myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sev_message);
		myApp = (MyAppliction) getApplication();
		mActivity = this;
		blessingInfo = (BlessingInfo) getIntent().getSerializableExtra("blessingInfo");
		initUI();
		
	}

	private void initUI() 
	{
		((TextView) findViewById(R.id.tv_tittle)).setText("查看传情祝福");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		mEdtMesg = (EditText) findViewById(R.id.editText_message);
		mEdtMesg.setEnabled(false);
		mEdtName = (EditText) findViewById(R.id.editText_name);
		mEdtName.setEnabled(false);
		mImageView = (ImageView) findViewById(R.id.imageView_camera);
		findViewById(R.id.tv_num).setVisibility(View.GONE);
		
		mLayoutPlay = findViewById(R.id.layout_play);
		mLayoutPlay.setOnClickListener(this);
		
		
		// The "" prefix turns a null field into the literal text "null" rather than throwing.
		mEdtMesg.setText(""+blessingInfo.getToMessage());
		mEdtName.setText(""+blessingInfo.getToName());
		
		//载入祝福图片
		if (!"".equals(blessingInfo.getVoicePath())&&blessingInfo.getVoicePath() != null)//语音
		{
			if(myApp.imageLoader != null){
				myApp.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(blessingInfo.getImagePath()), mImageView, myApp.options);
			}
		}else if (!"".equals(blessingInfo.getVideoPath())&&blessingInfo.getVideoPath() != null)//视频
		{
			if(myApp.imageLoader != null){
				myApp.imageLoader.displayImage(XiaoQianUtils.pinImageUrl(blessingInfo.getImagePath()), mImageView, myApp.options);
			}
		}
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
		case R.id.layout_play://根据类型区别播放
			if (!"".equals(blessingInfo.getVoicePath())&&blessingInfo.getVoicePath() != null) //播放语音
			{
				String voicePath =blessingInfo.getVoicePath();
				playVoiceLocal(XiaoQianUtils.pinImageUrl(voicePath));

			} else if (!"".equals(blessingInfo.getVideoPath())&&blessingInfo.getVideoPath() != null) //播放视频
			{
				Intent intent = new Intent(mActivity, GiftVideoPlayActivity.class);
				intent.putExtra("videoPath", XiaoQianUtils.pinImageUrl(blessingInfo.getVideoPath()));
				startActivity(intent);
			}
			break;
			
		case R.id.back_base_tittle: //返回
			finish();
			break;

		default:
			break;
		}

	}
	


	private void playVoiceLocal(String fileName) {
		// The first tap frees the last player and builds a fresh one, which loads the voice without
		// holding up the screen and starts once prepared. The play area is hidden while audio loads
		// and runs and is shown again by the completion listener or onStop.
		if (!playState) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(fileName);
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
							}
						});
				mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								// false: the completion listener then shows the play area again
								DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
								return false;
							}
						});
				mediaPlayer.prepareAsync();
				// Set only after the load starts. On any caught exception the flag stays false and
				// the play area stays shown, so the next tap tries a new player.
				playState = true;
				mLayoutPlay.setVisibility(View.GONE);

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) 
							{// 播放完成事件
								if (playState) {
									playState = false;
									mLayoutPlay.setVisibility(View.VISIBLE);
								}
							}
						});

			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else 
		{
			if (mediaPlayer.isPlaying()) {// 正在播放

				mediaPlayer.stop();
				playState = false;
			} else {// 播放完成，则手动设置false
				playState = false;
			}

		}

	}
	
	

	@Override
	protected void onStop() {
		super.onStop();
		// Stops a voice that loads or plays when leaving the screen and frees its player; the flag is
		// reset and the play area shown, so a tap on return starts a new player.
		if(mediaPlayer != null)
		{
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			playState = false;
			mLayoutPlay.setVisibility(View.VISIBLE);
		}
	}

}
