/*
 * Previews a recorded blessing before it is kept. It shows a fixed image from external storage
 * and, depending on the blessType extra, offers video or voice playback. onCreate reads the intent
 * extras, then initUI picks the icons by blessType. onClick sends the play tile to
 * GiftVideoPlayActivity for video or to palyVoice for voice, and the discard dialog returns a
 * result code to the caller. mediaPlayer and the static playState are shared between palyVoice,
 * its completion listener and onDestroy, which releases the player.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;

import java.io.IOException;

public class SevScanPVActivity extends BaseActivity implements View.OnClickListener{

	private Dialog dialog;
	private SevScanPVActivity mActivity;
	public static MyAppliction mApp;
	/**
	 * Selects the mode: 2 is video and 0 is voice. The default -1, or any other value, leaves the
	 * icons as the layout has them, and then neither the play tile nor the discard dialog sets
	 * anything.
	 */
	private int blessType=-1;
	String imageFilePath = "";
	String localVideoPath = "";
	private MediaPlayer mediaPlayer;
	private View mLayoutPlay;
	/**
	 * Static, so it is shared by every instance of this activity and outlives any single one;
	 * onDestroy clears it so a new instance does not start as if audio were playing.
	 */
	private static boolean playState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sev_scan_pv);
		mApp=(MyAppliction) this.getApplication();
		mActivity=this;
		Intent intent=getIntent();
		blessType = intent.getIntExtra("blessType", -1);
		localVideoPath=intent.getStringExtra("localVideoPath");
		imageFilePath=intent.getStringExtra("imageFilePath");		
		initUI();
	}
	private void initUI() {
		TextView title=(TextView) findViewById(R.id.tv_tittle);
		title.setText("图片/视频预览");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.layout_change).setOnClickListener(this);
		mLayoutPlay = findViewById(R.id.layout_play);
		mLayoutPlay.setOnClickListener(this);
		ImageView mImagePlay = (ImageView) findViewById(R.id.im_play);
		ImageView mImageChange = (ImageView) findViewById(R.id.im_change);
		// The preview always reads this fixed path, replacing whatever imageFilePath extra
		// onCreate stored.
		imageFilePath =  Environment.getExternalStorageDirectory().getPath() + "/lxq/image.png";
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_photo);
		Bitmap getimage = BitMapUtils.getimage(imageFilePath, 300f, 300f);
		// When the decode returns null, the ImageView keeps whatever image the layout gave it.
		if(getimage != null)
		{
			mImageView.setImageBitmap(getimage);	
		}
		if(blessType == 2)
		{
			mImagePlay.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic2_sev_scan_video));
			mImageChange.setImageResource(R.drawable.ic2_sev_scan_pv);
		}
		else if(blessType == 0)
		{
			mImagePlay.setImageBitmap(BitMapUtils.readBitMap(mActivity, R.drawable.ic2_sev_scan_voice));
			mImageChange.setImageResource(R.drawable.ic2_sev_scan_pc);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_play:
			if(blessType == 2)
			{
				Intent intent  = new Intent(mActivity, GiftVideoPlayActivity.class);
				intent.putExtra("localVideoPath", localVideoPath);
				startActivity(intent);
			}
			else if(blessType == 0)
			{
				palyVoice();				
			}									
			break;
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.layout_change:
			showBack();			
			break;
		default:
			break;
		}
		
	}

	private void showBack() {
		
			new AlertDialog.Builder(this)
			.setTitle(null)
			.setMessage("是否放弃已有的视频/图片祝福？")			
			.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("sevScan", true);
					if(blessType==2){
						// The caller tells the modes apart by result code: 2012 for video and 2013
						// for voice, with the sevScan extra true in both; for any other blessType
						// no result is set before finishing.
						setResult(2012,intent);
					}else if(blessType==0){
						setResult(2013,intent);
					}
					finish();
				}
			}).setNegativeButton("取消", null).show();
		
		
		
	}
	/**
	 * Toggles voice playback on the fixed file. The first call releases the previous player,
	 * creates a new one and starts it. playState is set only after start() returns, so a failed
	 * setDataSource or prepare leaves it false and the play button shown. A call while playState
	 * is set stops playback if it is running, and clears the state either way.
	 */
	private void palyVoice() {
		if(!playState)
		{
			if(mediaPlayer != null)
			{
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			String url = Environment.getExternalStorageDirectory() + "/lxq/voice.mp3";
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				// The play tile is hidden while audio plays, and the completion listener below is
				// what shows it again.
				mLayoutPlay.setVisibility(View.GONE);
				playState = true;
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						// When the clip ends on its own, this resets the toggle so the next tap on
						// the play tile builds a fresh player.
						if(playState){
							playState=false;
							mLayoutPlay.setVisibility(View.VISIBLE);
						}
					}
				});
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}					
		}
		else
		{
			
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
				playState = false;		
			}
			else
			{
				playState = false;	
			}			
		}
		
	}

	@Override
	protected void onDestroy() {
		if(mediaPlayer != null)
		{
			if(mediaPlayer.isPlaying())
			{
				mediaPlayer.stop();
				playState = false;		
			}
			else
			{
				playState = false;	
			}			
			// Release runs whether or not audio was playing, freeing the player; mediaPlayer must
			// not be used after this.
			mediaPlayer.release();
		}
		super.onDestroy();
	}

}
