/*
 * Lets the user apply one of twelve thumbnail filters to a photo loaded from external storage and
 * record a voice clip by pressing and holding a layout, then returns the saved image path. A touch
 * down starts AudioRecorder2Mp3Util and a timer thread that ticks every 200 ms and posts messages
 * to imgHandle. The handler updates the dialog's seconds and stops the take at MAX_TIME; a touch
 * up stops it earlier. RECODE_STATE, recodeTime and playState are static, so they are shared by
 * the UI thread, the timer thread and any later instance. A thumbnail tap runs processImageTask in
 * the background to replace mNowBitmap, which the save button writes only after a long enough take
 * has set hasRecord.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.adapter.LjAdapter;
import com.Priverel.GiftMarkeyNew.bean.RecordLjInfo;
import com.Priverel.GiftMarkeyNew.image.ImageUtil;
import com.Priverel.GiftMarkeyNew.imageFilter.BlackWhiteFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.ColorToneFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.ConvolutionFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.Gradient;
import com.Priverel.GiftMarkeyNew.imageFilter.HslModifyFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.IImageFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.Image;
import com.Priverel.GiftMarkeyNew.imageFilter.PaintBorderFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.SceneFilter;
import com.Priverel.GiftMarkeyNew.imageFilter.VideoFilter;
import com.Priverel.GiftMarkeyNew.util.AudioRecorder2Mp3Util;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.view.MyRecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SevRecoderActivity extends BaseActivity implements View.OnClickListener{

	private SevRecoderActivity mActivity;
	public static MyAppliction mApp;
	/**
	 * The timer loop also tests MAX_TIME == 0, so 0 removes the cap; with 30, the timer posts
	 * message 0 once recodeTime reaches 30.
	 */
	private static int MAX_TIME = 30;    //最长录制时间，单位秒，0为无时间限制
	private static int MIN_TIME = 5;      //最短录制时间，单位秒
	private static int RECORD_NO = 0; //不在录音
	private static int RECORD_ING = 1;//正在录音
	private static int RECODE_ED = 2; //完成录音
	/**
	 * Written on the UI thread and read in the timer thread's loop condition; volatile lets the
	 * timer thread see the switch away from RECORD_ING, which ends the loop.
	 */
	private static volatile int RECODE_STATE = 0;
	/**
	 * Only the timer thread adds to it, while the UI thread reads it on release and in imgHandle.
	 * Because it is static, it keeps the last take's length until the next timer run resets it.
	 */
	private static volatile float recodeTime = 0.0f;
	private static int proTime = 0;
	private boolean hasRecord = false;
	AudioRecorder2Mp3Util util = null;
	/**
	 * Stays false until the first recording starts, so only later presses call cleanFile(3) before
	 * recording again.
	 */
	private boolean canClean = false;
	String imageFilePath = "";
	private int sex;
	private int blessType;
	private int sceneId;
	private TextView tvInfo;
	private TextView tvRecoder;
	private MediaPlayer mediaPlayer;
	private Thread recordThread;
	Bitmap mBitmap;
	ImageView mImageView;
	
	private  MyRecyclerView mRecyclerLj;
	private  LjAdapter mAdapterLj;
	private  List<RecordLjInfo> mDatasLj;
	private int ljRes[] = { R.drawable.ic2_filter1,R.drawable.ic2_filter2, R.drawable.ic2_filter3,
			R.drawable.ic2_filter4,R.drawable.ic2_filter5, R.drawable.ic2_filter6,
			R.drawable.ic2_filter7,R.drawable.ic2_filter8, R.drawable.ic2_filter9,
			R.drawable.ic2_filter10,R.drawable.ic2_filter11, R.drawable.ic2_filter12};
	
	private View mLayoutPlay;
	private Dialog dialog;
	TextView dialog_time;
	
	Bitmap mNowBitmap;
	
	private List<IImageFilter> filterArray = new ArrayList<IImageFilter>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sev_recorder);
		mApp = (MyAppliction) this.getApplication();
		mActivity = this;
		Intent intent = getIntent();
		// Each extra defaults to 0 when the caller leaves it out.
		sex = intent.getIntExtra("sex", 0);
		blessType = intent.getIntExtra("blessType", 0);
		sceneId =intent.getIntExtra("sceneId", 0);
		
	
		initFilter();
		
		initUI();
	}

	/**
	 * Builds one nameless entry per ljRes drawable, so list position n lines up with filterArray
	 * index n.
	 */
	private void initLjUI() {
		mDatasLj = new ArrayList<RecordLjInfo>();
		for (int i=0;i<ljRes.length;i++){
			RecordLjInfo ljInfo=new RecordLjInfo();
			ljInfo.setLjName("");
			ljInfo.setLjImag(ljRes[i]);
			mDatasLj.add(ljInfo);
		}
		mRecyclerLj = (MyRecyclerView) findViewById(R.id.recycler_sevrecorder_lvj);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		
		mRecyclerLj.setLayoutManager(linearLayoutManager);
		mAdapterLj = new LjAdapter(this,mDatasLj);
		mRecyclerLj.setAdapter(mAdapterLj);
		
		mAdapterLj.setOnItemClickLitener(new LjAdapter.OnItemClickLitener()
		{
			@Override
			public void onItemClick(View view, int position)
			{
				// Every filter starts from the original mBitmap rather than the image on screen,
				// so picking filters one after another does not stack their effects.
				if(position == 0){
					mNowBitmap = mBitmap;
					mImageView.setImageBitmap(mBitmap);
				}else{
					IImageFilter filter = filterArray.get(position);
					// A fresh task starts on each tap, and whichever task finishes last sets
					// mNowBitmap.
					new processImageTask(mActivity, filter).execute();
				}
			}
		});
		
	}

	
	
	
	/**
	 * @Description  初始化UI
	 */
	private void initUI(){
		((TextView) findViewById(R.id.tv_tittle)).setText("编辑图片");
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.button_base_right).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_right)).setText("保存");
		ImageView imRight = (ImageView) findViewById(R.id.im_right);
		imRight.setImageBitmap(BitMapUtils.readBitMap(mActivity,R.drawable.ic2_sevrecoder_save));
		
		tvInfo = (TextView) findViewById(R.id.tv_record_info);
		tvRecoder = (TextView) findViewById(R.id.tv_recoder);
		View mLayoutRecorder = findViewById(R.id.layout_recoder);
		mLayoutPlay = findViewById(R.id.layout_play);
		mLayoutPlay.setOnClickListener(this);
		mLayoutPlay.setVisibility(View.GONE);
		
		imageFilePath = Environment.getExternalStorageDirectory().getPath() + "/lxq/image.png";
		mImageView = (ImageView) findViewById(R.id.imageView_photo);
		// If loading fails, mNowBitmap stays null and the image view keeps its layout default.
		mBitmap = BitMapUtils.getimage(imageFilePath,300,300);
		if(mBitmap != null){
			mNowBitmap = mBitmap;
			mImageView.setImageBitmap(mBitmap);
		}
		initLjUI();
		
		mLayoutRecorder.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					mLayoutPlay.setVisibility(View.GONE);
					tvInfo.setText("录音中...");
					// While a take is running, a repeated down event leaves the recorder and the
					// timer alone.
					if(RECODE_STATE != RECORD_ING){
						
						// Deletes the previous MP3 so the play button cannot replay an old take
						// after a failed or short new one.
						scanOldFile();

						// The state must be RECORD_ING before mythread starts, because the timer
						// loop runs only while it holds that value.
						RECODE_STATE = RECORD_ING;
						showVoiceDialog();
						
						try {
							// stopRecord sets util to null, so each take normally gets a new
							// recorder that writes voice.raw and converts it to voice.mp3.
							if(util == null){
								util = new AudioRecorder2Mp3Util(null, Environment.getExternalStorageDirectory().getPath() + "/lxq/voice.raw", Environment.getExternalStorageDirectory().getPath() + "/lxq/voice.mp3");
							}	
							if(canClean){
								util.cleanFile(3);
							}
							util.startRecording();
							canClean = true;
						} catch (IOException e1) {
							e1.printStackTrace();
							// Nothing is being recorded, so the press ends here, with no timer and
							// no take.
							RECODE_STATE = RECORD_NO;
							dialog.dismiss();
							tvInfo.setText("等待录音");
							DialogUtils.showToast(mActivity, "录音失败请重新录音");
							break;
						}
						
						
						mythread();
					}
					
					
					break;
				case MotionEvent.ACTION_UP:

					// If imgHandle already ended the take at MAX_TIME, the state is RECODE_ED and
					// this release does nothing.
					if(RECODE_STATE == RECORD_ING){
						RECODE_STATE = RECODE_ED;
						if(dialog.isShowing()){
							dialog.dismiss();
						}
						tvInfo.setText("等待录音");
						
						// The state changes before stopRecord so the timer loop exits on its next
						// check; recodeTime then holds the thread's last value, a multiple of
						// about 0.2 s.
						stopRecord();
						
						// A take shorter than MIN_TIME (5 s) is rejected; for example, releasing
						// at 4.8 s leaves hasRecord false, which blocks saving.
						if(recodeTime < MIN_TIME){
							DialogUtils.showToast(mActivity, "录音时间太短了！最少录制5s哦~");
							RECODE_STATE = RECORD_NO;
							tvRecoder.setText("长按录音");
							hasRecord = false;
						}else {
							mLayoutPlay.setVisibility(View.VISIBLE);
							// The cast drops the fraction, so a 7.8 s take shows as 7s.
							tvInfo.setText("录音时间为："+(int)recodeTime+"s");
							tvRecoder.setText("长按录音");
							hasRecord = true;
						}
					}
					break;

				default:
					break;
				}
				return false;
			}
		});
		
	}
	
	/**
	 * An IOException from any step skips the steps after it and leaves util set, so the next press
	 * reuses that recorder instead of making a new one.
	 */
	private void stopRecord(){
		try {
			util.stopRecordingAndConvertFile();
			util.cleanFile(1);
			util.close();
			util = null;
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	}
		
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_play:
			// If playState is false, a new player is built and started; otherwise the tap only
			// clears the flag and stops any playback still running.
			if(!playState){
				// The previous player is released before a new one is built.
				if(mediaPlayer != null){
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				// This is the same MP3 path the recorder was given as its output.
				String url = Environment.getExternalStorageDirectory() + "/lxq/voice.mp3";
				try {
						mediaPlayer.setDataSource(url);
						mediaPlayer.prepare();
						mediaPlayer.start();
						mLayoutPlay.setVisibility(View.GONE);
						playState = true;
					 	tvInfo.setText("播放中...");
					 	// The play layout comes back only if playState is still true, so a stop
					 	// that already cleared the flag is not undone.
					 	mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if(playState){
									playState = false;
									tvInfo.setText("播放完成");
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
			}else{
				if(mediaPlayer.isPlaying() ){
					mediaPlayer.stop();
					playState = false;
				}else{
					playState = false;
				}
			}
			
			break;
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.button_base_right:
			// Saving needs a take of at least MIN_TIME; it writes mNowBitmap, filtered or
			// original, and returns the path from saveToLocal with result code 2011.
			if(hasRecord){
				imageFilePath = ImageUtil.saveToLocal(mNowBitmap, imageFilePath);
				
				DialogUtils.logE("button_base_right","" + imageFilePath);
				 Intent data=new Intent();
				 data.putExtra("imagePath",imageFilePath);
				 setResult(2011, data);
				 finish();
			}else{
				DialogUtils.showToast(mActivity, "请添加音频祝福哦~");
			}
			
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * @Description  删除旧录音文件
	 */
	private void scanOldFile(){
		File file = new File(Environment.getExternalStorageDirectory(), "lxq/voice.mp3");
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * @Description  显示Dialog
	 */
	void showVoiceDialog(){ 
		
		// Each take builds a new dialog; the field keeps the latest one for the release handler
		// and imgHandle to dismiss, and dialog_time for setDialogImage to update.
		dialog = new Dialog(this, R.style.DialogStyle); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		dialog.setContentView(R.layout.my_dialog);
		dialog_time =(TextView)dialog.findViewById(R.id.dialog_tv_recoding_time);
		dialog.show();
	}
	
	/**
	 * 取得录音文件文件路径
	 */
	private String getVoicePath() {
		File file = new File(Environment.getExternalStorageDirectory(),"lxq/voice.mp3");
		return file.getAbsolutePath();
	}
	
	/**
	 * 启动录音计时线程
	 */
	void mythread(){
		// Each take gets its own thread, which runs until RECODE_STATE leaves RECORD_ING.
		recordThread = new Thread(ImgThread);
		recordThread.start();
	}
	
	private Runnable ImgThread = new Runnable() {
		@Override
		public void run() {	
			// Both counters reset at the start of each take.
			recodeTime = 0.0f;
			proTime = 0;
			while (RECODE_STATE == RECORD_ING) {
				// Each pass sleeps 200 ms and adds 0.2, so the 30 s cap is reached after about 150
				// ticks.
				if ((recodeTime < MAX_TIME) || (MAX_TIME == 0)) {	
					try {
						Thread.sleep(200);
						recodeTime += 0.2;
						proTime +=2;
						DialogUtils.logE("song", "recodeTime"+recodeTime);
						DialogUtils.logE("song", "proTime"+proTime);
						// The state is checked again after the sleep, so no tick is posted once
						// the take has ended.
						if (RECODE_STATE == RECORD_ING) {
							imgHandle.sendEmptyMessage(1);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					// At the cap, message 0 asks the UI thread to end the take, and the loop stops
					// once the handler changes the state.
					imgHandle.sendEmptyMessage(0);
				}
			}
		}
	};

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views.
	 */
	Handler imgHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Several message 0 posts can arrive before the state changes; this check means
				// only the first one ends the take.
				if (RECODE_STATE == RECORD_ING) {
					RECODE_STATE = RECODE_ED;
					
					if(dialog.isShowing()){
						dialog.dismiss();
					}
					
					mLayoutPlay.setVisibility(View.VISIBLE);

					stopRecord();
					
					if(recodeTime < 1){
						DialogUtils.showToast(mActivity, "录音时间太短了！最少录制5s哦~");
						RECODE_STATE = RECORD_NO;
						tvRecoder.setText("长按添加录音");
						hasRecord = false;
					}else {
						mLayoutPlay.setVisibility(View.VISIBLE);
						tvInfo.setText("录音时间为："+(int)recodeTime+"s");
						tvRecoder.setText("长按添加录音");
						hasRecord = true;
					}
				}
				break;
			case 1:
				setDialogImage();
				break;

			default:
				break;
			}
		}
	};
	
	void setDialogImage(){
			// Shows whole seconds only, so 4.8 s shows as 4s.
			dialog_time.setText((int)recodeTime + "s");		
	}
	
	/**
	 * playState is static, so it outlives this activity. onDestroy resets it so a new instance
	 * does not start in the stop branch, and likewise ends a take still running.
	 */
	private static boolean playState = false;

	@Override
	protected void onDestroy() {
		// The player is released on destroy so its native resources do not outlive the activity.
		if(mediaPlayer != null){
			if(mediaPlayer.isPlaying() ){
				mediaPlayer.stop();
				playState = false;
			}else{
				playState = false;
			}
			mediaPlayer.release();
		}
		if(RECODE_STATE == RECORD_ING){
			RECODE_STATE = RECORD_NO;
			stopRecord();
		}
		super.onDestroy();
	}
	
	

	/**
	 * @Description  初始化滤镜
	 */
	private void initFilter(){
		 // The list index is the thumbnail position, so entry 0 only keeps positions aligned,
		 // since position 0 shows the unfiltered image. Keep the size equal to ljRes (12
		 // entries).
		 filterArray.add(new SceneFilter(5, Gradient.Scene1()));
		 filterArray.add(new SceneFilter(5, Gradient.Scene1()));
		 filterArray.add(new PaintBorderFilter(0xff0000));//红色
		 filterArray.add(new SceneFilter(5, Gradient.Scene()));
		 filterArray.add(new SceneFilter(5, Gradient.Scene3()));
		 filterArray.add(new BlackWhiteFilter());
		 filterArray.add(new ConvolutionFilter());
		 filterArray.add(new VideoFilter(VideoFilter.VIDEO_TYPE.VIDEO_3X3));
		 filterArray.add(new HslModifyFilter(20));
		 filterArray.add(new HslModifyFilter(60));
		 filterArray.add(new HslModifyFilter(300));
		 filterArray.add(new ColorToneFilter(Color.rgb(33, 168, 254), 192));
		
	}

	/**
	 * 图片处理线程类
	 * 
	 */
	public class processImageTask extends AsyncTask<Void, Void, Bitmap> {
		/**
		 * If filter is null, doInBackground skips processing and returns the Image wrapper's
		 * bitmap for mBitmap.
		 */
		private IImageFilter filter;

		private Activity activity = null;

		public processImageTask(Activity activity, IImageFilter imageFilter) {
			this.filter = imageFilter;
			this.activity = activity;
		}

		/*
		 * 在执行线程之前的操作 Handles pre-execution processes
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		// 执行线程 Defines a method to execute in a background thread
		@Override
		public Bitmap doInBackground(Void... param) {
			Image img = null;
			try {
				img = new Image(mBitmap);
				if (filter != null) {
					img = filter.process(img);
					img.copyPixelsFromBuffer();
				}
				return img.getImage();

			} catch (Exception e) {
				// 回收输出图片
				if (img != null && img.destImage.isRecycled()) {
					img.destImage.recycle();
					img.destImage = null;
					System.gc();
				}
			} finally {
				// 回收输入图片
				if (img != null && img.image.isRecycled()) {
					img.image.recycle();
					img.image = null;
					System.gc();
				}
			}
			// Any exception gives null, which onPostExecute ignores, so the shown image and
			// mNowBitmap stay as they were.
			return null;
		}

		// 与doInBackground交互 Defines a method to execute in UI thread Updates the UI
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				super.onPostExecute(result);
				mNowBitmap = result;
				mImageView.setImageBitmap(mNowBitmap);
			}
		}
	}

}
