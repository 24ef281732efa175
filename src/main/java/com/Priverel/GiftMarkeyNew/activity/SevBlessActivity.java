package com.Priverel.GiftMarkeyNew.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.adapter.GalleryAdapter;
import com.Priverel.GiftMarkeyNew.adapter.GalleryAdapter.OnItemClickLitener;
import com.Priverel.GiftMarkeyNew.bean.ARInfo;
import com.Priverel.GiftMarkeyNew.bean.BlessingInfo;
import com.Priverel.GiftMarkeyNew.qupai.AppGlobalSetting;
import com.Priverel.GiftMarkeyNew.qupai.FileUtils;
import com.Priverel.GiftMarkeyNew.qupai.RecordResult;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.FileSizeUtil;
import com.Priverel.GiftMarkeyNew.util.RequestData;
import com.Priverel.GiftMarkeyNew.util.XiaoQianUtils;
import com.Priverel.GiftMarkeyNew.view.MyRecyclerView;
import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.duanqu.qupai.sdk.android.QupaiService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 祝福-AR祝福
 */
public class SevBlessActivity extends BaseActivity implements OnClickListener {

	/**
	 * Camera output file in the external storage root; it is rebuilt on each camera result and
	 * deleted once the crop result arrives.
	 */
	private static final String PHOTO_FILE_NAME = "lxq_user.jpg";
	private static final String FILE_PATH2 = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/lxq/";

	private MyRecyclerView mRecyclerWhois;
	private GalleryAdapter mAdapterWhois;
	/**
	 * mDatasDx holds scene type 0 and mDatasCh scene type 1; both feed the single mAdapterWhois,
	 * and whoisType decides which one it shows.
	 */
	private List<ARInfo> mDatasDx;
	private List<ARInfo> mDatasCh;
	private MyRecyclerView mRecyclerChooseAR;
	private GalleryAdapter mAdapterAr;
	/**
	 * Scene type 4 entries, the AR models; mModelType is an index into this list, not a scene id.
	 */
	private List<ARInfo> mDatasAr;
	private PopupWindow popupWindow;
	private LinearLayout ll_popup;
	private StringBuffer bfile;
	DataOutputStream ds;
	/**
	 * 0 shows mDatasDx and 1 shows mDatasCh in the whois list; the value is also sent to the
	 * server as sceneType.
	 */
	private int whoisType = 0;
	/**
	 * -1 means a new blessing; any other value is sent as "id" so the server updates that blessing
	 * instead of creating one.
	 */
	private int blessId = -1;
	private int[] whoisResDx = new int[] { R.drawable.ic2_bless_dx_gf_n,
			R.drawable.ic2_bless_dx_bf_n, R.drawable.ic2_bless_dx_hpy_n,
			R.drawable.ic2_bless_dx_xpy_n, R.drawable.ic2_bless_dx_zb_n };
	private String[] whoisStrDx = new String[] { "女朋友", "男朋友", "好朋友", "小朋友",
			"长辈" };
	private int[] whoisResCh = new int[] { R.drawable.ic2_bless_ch1,
			R.drawable.ic2_bless_ch2, R.drawable.ic2_bless_ch3,
			R.drawable.ic2_bless_ch4, R.drawable.ic2_bless_ch5 };
	private String[] whoisStrCh = new String[] { "表白", "祝福", "告别", "道歉", "生日" };
	private int[] whoisResAr = new int[] { R.drawable.ic2_bless_ar_mxq_n,
			R.drawable.ic2_bless_ar_ssm_n };
	private String[] whoisStrAr = new String[] { "萌小倩", "绅士猫" };

	ImageView mImagePhoto;
	ImageView mImageVodeo;
	/**
	 * Empty string means no media; a non-empty mVideoPath means video mode, otherwise a non-empty
	 * mPhotoPath means photo mode.
	 */
	private String mVideoPath = "";
	private String mPhotoPath = "";

	ImageView mImage_1;
	ImageView mImage_2;
	ImageView mImage_3;
	ImageView mImage_4;
	ImageView mImage_5;
	View mView_1;
	View mView_2;
	View mView_3;
	View mView_4;
	EditText edtBlessName;
	TextView tvBlessTime;
	ImageView imWhoisChoose;
	View mWhoisChoose;
	EditText edtToName;
	EditText edtSayWhat;

	/**
	 * Local targets for the files downloaded when an existing blessing is opened for editing.
	 */
	String savePathImage = "";
	String savePathVoice = "";
	String savePathVideo = "";

	private File tempFile;
	private boolean hasImage = false;
	/**
	 * 2 for video, 0 for photo, -1 for neither; postBless sets it and MyTask reads it to pick the
	 * file parts.
	 */
	private int blessType = -1;
	String mToName = "";
	String mTextMessage = "";
	/**
	 * -1 means no scene picked, which blocks generating but is sent as an empty sceneId when only
	 * saving.
	 */
	int mSceneId = -1;
	int mModelType = -1;
	/**
	 * 0 means save to the library (title-bar button), 1 means generate (sure button); it drives
	 * validation in postBless, the OperationType parameter and the reply handling in jiexiJson.
	 */
	int mOperationType = 1;
	View mLayout;
	String blessName = "";
	/**
	 * Replaced by savePathVoice when a voice file downloads, and reset to /lxq/voice.mp3 by MyTask
	 * before a photo-mode upload.
	 */
	private String filePathMP3 = "/sdcard/voice.mp3";
	private String actionUrl = Constants.GIFT_INCREASE;
	/**
	 * Reused across uploads; each upload puts every key again, so old values are overwritten.
	 */
	Map<String, String> textParams = new HashMap<String, String>();
	Map<String, File> fileparams = new HashMap<String, File>();
	/**
	 * Pieces of the multipart body; the same boundary goes into the Content-Type header and every
	 * part delimiter.
	 */
	String end = "\r\n";
	String twoHyphens = "--";
	String boundary = "*****";

	/**
	 * When editing, the saved scene's index in its list plus one, handed to the whois adapter as
	 * its selected position.
	 */
	int mSaveWhoisPosition;
	int mSaveARPosition;
	private TextView tvNum;
	FinalHttp finalHttp = new FinalHttp();
	HttpHandler<File> handler;
	BlessingInfo mSaveBlessInfo;
	private SevBlessActivity mActivity;
	private RequestData requestData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = getLayoutInflater().inflate(R.layout.activity_sev_bless, null);
		setContentView(mLayout);
		mActivity = this;
		// A blessId extra switches the screen into edit mode; the matching BlessingInfo is read a
		// few lines below.
		blessId = getIntent().getIntExtra("blessId", -1);
		initUI();
		initData();
		// Three independent requests: types 1 and 0 fill the two whois lists and type 4 fills the
		// AR list; each callback refills only its own list.
		getScenes(1, "0");
		getScenes(4, "0");
		getScenes(0, "0");
		if(blessId != -1){
			mSaveBlessInfo = (BlessingInfo) getIntent().getSerializableExtra("blessingInfo");
			upDateUI(mSaveBlessInfo);
		}
	}
	
	/**
	 * Fetches every scene of one type and rebuilds the matching list. In edit mode it also
	 * restores the selection and the done marker for the saved blessing.
	 */
	private void getScenes(int mSceneType, String version) {
		String url = Constants.SCENES_ALL + "?sceneType="
				+ mSceneType +"&version=" + version;

		aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {

			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {

				// 加载数据
				JSONArray giftArray;
				try {
					if (object != null) {
						boolean status = object.getBoolean("status");
						if (status) {
							if (object.has("data")) {
								// The list of the requested type is cleared first, so a repeat
								// call replaces its entries instead of appending.
								if (mSceneType == 0) {
									if (mDatasDx.size() > 0) {
										mDatasDx.clear();
									}
								} else if (mSceneType == 1) {
									if (mDatasCh.size() > 0) {
										mDatasCh.clear();
									}
								} else if (mSceneType == 4) {
									if (mDatasAr.size() > 0) {
										mDatasAr.clear();
									}
								}
								giftArray = object.getJSONArray("data");
								for (int i = 0; i < giftArray.length(); i++) {
									JSONObject giftObject = giftArray
											.getJSONObject(i);
									int sceneId = giftObject.getInt("sceneId");
									String sceneName = giftObject.getString("sceneName");
									String checkedPath = giftObject.getString("checkedPath");
									String uncheckedPath = giftObject.getString("uncheckedPath");
									String version = giftObject.getString("version");
									int sceneType =  giftObject.getInt("sceneType");
									int isDisplay = giftObject.getInt("isDisplay");
									ARInfo aRInfo = new ARInfo(0, sceneId, sceneName, checkedPath, uncheckedPath, version, sceneType , isDisplay);
									// Each entry starts unselected; the adapter's selected
									// position marks the chosen one.
									aRInfo.setIsChoose(0);
									if (mSceneType == 0) {
										
										// Only in edit mode: when this entry's id equals the saved
										// sceneId, its position plus one is stored for the adapter
										// selection.
										if(blessId!=-1&&mSaveBlessInfo!=null){
											if(sceneId == mSaveBlessInfo.getSceneId()){
												DialogUtils.logE("getScenes", "sceneId_"+sceneId);
												DialogUtils.logE("getScenes", "i_"+i);
												mSaveWhoisPosition = i + 1;
											}
										}
										mDatasDx.add(aRInfo);
									} else if (mSceneType == 1) {
										
										if(blessId!=-1&&mSaveBlessInfo!=null){
											if(sceneId == mSaveBlessInfo.getSceneId()){
												DialogUtils.logE("getScenes", "sceneId_"+sceneId);
												DialogUtils.logE("getScenes", "i_"+i);
												mSaveWhoisPosition = i + 1;
											}
										}
										mDatasCh.add(aRInfo);
									} else if (mSceneType == 4) {
										mDatasAr.add(aRInfo);
									} 
								}
								// The whois adapter is refreshed only when it currently shows this
								// type; the other list fills quietly and appears when the user
								// toggles.
								if(mSceneType == 0){
									if(whoisType == 0){
										if(blessId!=-1){
											mAdapterWhois.setSelPosition(mSaveWhoisPosition);
											changeLeftSelect(mView_2, mImage_2, true);
										}
										mAdapterWhois.notifyData(mDatasDx);
									}
								}else if(mSceneType == 1){
									if(whoisType == 1){
										if(blessId!=-1){
											mAdapterWhois.setSelPosition(mSaveWhoisPosition);
											changeLeftSelect(mView_2, mImage_2, true);
										}
										mAdapterWhois.notifyData(mDatasCh);
									}
								}else if(mSceneType == 4){
									// The saved modelType is used directly as the AR list
									// position, matching the click listener that stores the
									// position as mModelType; a saved value of 1 selects the
									// second model and marks step 5 done.
									if(blessId!=-1&&mSaveBlessInfo!=null){
										mModelType = mSaveBlessInfo.getModelType();
										if(mModelType != -1){
											mSaveARPosition = mModelType;
											mAdapterAr.setSelPosition(mSaveARPosition);
											changeLeftSelect(null, mImage_5, true);
										}
									}
									mAdapterAr.notifyData(mDatasAr);
								}
							}
						} else {
							if (object.has("message")) {
								DialogUtils.showToast(mActivity, object
										.getString("message"));
							}
						}
					} else {
						// A null object means the request itself failed.
						DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	private void initData() {
		mDatasDx = new ArrayList<ARInfo>();

		mDatasCh = new ArrayList<ARInfo>();

		mDatasAr = new ArrayList<ARInfo>();

		// Both recyclers scroll horizontally and share the GalleryAdapter class, each with its own
		// list and selection.
		mRecyclerWhois = (MyRecyclerView) findViewById(R.id.recycler_whois_content);
		// 设置布局管理器
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerWhois.setLayoutManager(linearLayoutManager);

		// 设置adapter
		mAdapterWhois = new GalleryAdapter(this, mDatasDx);
		mRecyclerWhois.setAdapter(mAdapterWhois);

		mAdapterWhois.setOnItemClickLitener(new OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {

				// The position indexes whichever list is showing, so the scene id is read from
				// that list; tapping also marks step 2 done.
				mSceneId = (whoisType == 0 ? mDatasDx : mDatasCh).get(position).getSceneId();
				mAdapterWhois.setSelPosition(position);
				mAdapterWhois.notifyDataSetChanged();
				changeLeftSelect(mView_2, mImage_2, true);
			}
		});

		// 选择ar模式
		mRecyclerChooseAR = (MyRecyclerView) findViewById(R.id.recycler_choosear_content);
		// 设置布局管理器
		LinearLayoutManager linearLayoutManagerAr = new LinearLayoutManager(this);
		linearLayoutManagerAr.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerChooseAR.setLayoutManager(linearLayoutManagerAr);

		// 设置adapter
		mAdapterAr = new GalleryAdapter(this, mDatasAr);
		mRecyclerChooseAR.setAdapter(mAdapterAr);

		mAdapterAr.setOnItemClickLitener(new OnItemClickLitener() {

			@Override
			public void onItemClick(View view, int position) {

				// The AR choice is stored as the list position itself, and that position is what
				// gets uploaded as modelType.
				mModelType = position;
				mAdapterAr.setSelPosition(position);
				mAdapterAr.notifyDataSetChanged();

				changeLeftSelect(null, mImage_5, true);

			}
		});

	}

	private void initUI() {
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.button_base_right).setOnClickListener(this);

		findViewById(R.id.layout_addmore_video).setOnClickListener(this);
		findViewById(R.id.layout_addmore_photo).setOnClickListener(this);
		findViewById(R.id.layout_sevbless_sure).setOnClickListener(this);

		tvBlessTime = (TextView) findViewById(R.id.tv_bless_time);
		edtBlessName = (EditText) findViewById(R.id.editText_blessname);
		findViewById(R.id.layout_tittle_bless_edt).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						edtBlessName.requestFocus();
						// Focuses the name field and clears its hint when the title area is
						// tapped.
						edtBlessName.setHint("");
					}
				});
		mImageVodeo = (ImageView) findViewById(R.id.im_addmore_vodeo);
		mImagePhoto = (ImageView) findViewById(R.id.im_addmore_photo);

		mImage_1 = (ImageView) findViewById(R.id.image_1);
		mImage_2 = (ImageView) findViewById(R.id.image_2);
		mImage_3 = (ImageView) findViewById(R.id.image_3);
		mImage_4 = (ImageView) findViewById(R.id.image_4);
		mImage_5 = (ImageView) findViewById(R.id.image_5);
		mView_1 = findViewById(R.id.view_1);
		mView_2 = findViewById(R.id.view_2);
		mView_3 = findViewById(R.id.view_3);
		mView_4 = findViewById(R.id.view_4);

		edtToName = (EditText) findViewById(R.id.editText_toname);
		edtSayWhat = (EditText) findViewById(R.id.editText_saywhat);
		// Marks step 1 done while the recipient field has text and undone once it is empty.
		edtToName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				s.length();
				// temp is set in onTextChanged, which runs before afterTextChanged for the same
				// edit.
				if (temp.length() > 0) {
					changeLeftSelect(mView_1, mImage_1, true);
				}else{
					changeLeftSelect(mView_1, mImage_1, false);
				}
			}

		});

		// Same pattern for the message field, driving the step 3 marker.
		edtSayWhat.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				System.out.println("s=" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				s.length();
				if (temp.length() > 0) {
					changeLeftSelect(mView_3, mImage_3, true);
				}else{
					changeLeftSelect(mView_3, mImage_3, false);
				}
			}

		});

		mWhoisChoose = findViewById(R.id.layout_bless_whois_choose);
		imWhoisChoose = (ImageView) findViewById(R.id.im_bless_whois_choose);
		// Flips whoisType between 0 and 1, swaps the toggle icon and points the shared adapter at
		// the other list; the current mSceneId is kept.
		mWhoisChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (whoisType == 0) {
					whoisType = 1;
					imWhoisChoose.setImageBitmap(BitMapUtils.readBitMap(
							mActivity, R.drawable.ic2_bless_whois_ch));
					mAdapterWhois.notifyData(mDatasCh);
				} else {
					whoisType = 0;
					imWhoisChoose.setImageBitmap(BitMapUtils.readBitMap(
							mActivity, R.drawable.ic2_bless_whois_dx));
					mAdapterWhois.notifyData(mDatasDx);
				}
			}
		});
	}
	/**
	 * Copies the saved blessing into the form, selects its scene list, and starts downloads for
	 * its image, voice and video.
	 */
	private void upDateUI(BlessingInfo blessingInfo){
		
		edtBlessName.setText(""+blessingInfo.getBlessingName());
		tvBlessTime.setText(blessingInfo.getCreateTime());
		edtToName.setText(blessingInfo.getToName());
		edtSayWhat.setText(blessingInfo.getToMessage());
		mSceneId = blessingInfo.getSceneId();
		// The saved sceneType picks which list the whois adapter shows; values other than 0 and 1
		// leave the adapter as it is.
		whoisType = blessingInfo.getSceneType();
		if(whoisType == 0){
			imWhoisChoose.setImageBitmap(BitMapUtils.readBitMap(
					mActivity, R.drawable.ic2_bless_whois_dx));
			mAdapterWhois.notifyData(mDatasDx);
		}else if(whoisType == 1){
			imWhoisChoose.setImageBitmap(BitMapUtils.readBitMap(
					mActivity, R.drawable.ic2_bless_whois_ch));
			mAdapterWhois.notifyData(mDatasCh);
		}
		String imageUrl = blessingInfo.getImagePath();
		// An image URL leads to a type 1 download into /lxq/image.png, which becomes mPhotoPath on
		// success.
		if(!"".equals(imageUrl)){
			savePathImage = Environment.getExternalStorageDirectory()
					.getPath() + "/lxq/image.png";
			toDownLoad(1, imageUrl, savePathImage);
			
		}
		String voiceUrl = blessingInfo.getVoicePath();
		String videoUrl = blessingInfo.getVideoPath();
		// The loading dialog is opened only when a voice or video file is expected, because only
		// those download types close it.
		if(!"".equals(voiceUrl)||!"".equals(videoUrl)){
			DialogUtils.showProgress(mActivity, "数据加载中...");
		}

		if(!"".equals(voiceUrl)){
			savePathVoice = Environment.getExternalStorageDirectory()
					.getPath() + "/lxq/voice.mp3";
			// The blessing's image URL is shown as the photo thumbnail while the voice downloads.
			myApp.imageLoader.displayImage(
					XiaoQianUtils.pinImageUrl(imageUrl), mImagePhoto,
					myApp.options);
			toDownLoad(0, voiceUrl, savePathVoice);
		}
		if(!"".equals(videoUrl)){
			// The video is saved to the storage root as lxqvideo.m4v, not inside /lxq, and its
			// thumbnail is again the blessing's image URL.
			savePathVideo = Environment.getExternalStorageDirectory()
					.getPath() + "/lxqvideo.m4v";
			myApp.imageLoader.displayImage(
					XiaoQianUtils.pinImageUrl(imageUrl), mImageVodeo,
					myApp.options);
			toDownLoad(2, videoUrl, savePathVideo);
		}
	}
	/**
	 * Maps a finished download to the field it fills: 0 voice into filePathMP3, 1 image into
	 * mPhotoPath, 2 video into mVideoPath. It then refreshes the step 4 marker.
	 */
	private void onDownLoaded(int dlType){
		switch (dlType) {
		case 0:
			filePathMP3 = savePathVoice;
			DialogUtils.dismissProgress();
			break;
		case 1:
			mPhotoPath = savePathImage;
			break;
		case 2:
			mVideoPath = savePathVideo;
			DialogUtils.dismissProgress();
			break;
		default:
			break;
		}
		refreshAddMoreImage();
	}
	/**
	 * Step 4 counts as done when either a video or a photo path is set.
	 */
	private void refreshAddMoreImage() {
		if ("".equals(mVideoPath) && "".equals(mPhotoPath)) {
			changeLeftSelect(mView_4, mImage_4, false);
		}else{
			changeLeftSelect(mView_4, mImage_4, true);
		}
	}

	/**
	 * Each step marker is a connecting line plus a check image; either may be null, as step 5 has
	 * only the image.
	 */
	private void changeLeftSelect(View mView_line, ImageView image_ok,
			boolean sele) {
		if (image_ok != null) {
			image_ok.setSelected(sele);
		}
		if (mView_line != null) {
			mView_line.setSelected(sele);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_base_tittle:
			showBack();
			break;
		// The save path asks for confirmation first, then posts with mOperationType 0, which skips
		// the required-field checks.
		case R.id.button_base_right:
			new AlertDialog.Builder(this).setTitle(null).setMessage("确认保存么？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mOperationType = 0;
							postBless();
						}
					}).setNegativeButton("取消", null).show();
			
			break;
		case R.id.layout_sevbless_sure:
			// Generate posts with mOperationType 1, so every field is validated first.
			mOperationType = 1;
			postBless();
			break;
		// With a video present, the video button opens the preview (request 1012). With only a
		// photo, it offers to clear the photo first; with nothing, it starts recording.
		case R.id.layout_addmore_video:
			if(!"".equals(mVideoPath)){
				Intent intent = new Intent(mActivity,SevScanPVActivity.class);
				intent.putExtra("blessType", 2);
				intent.putExtra("imageFilePath", mPhotoPath);
				intent.putExtra("localVideoPath", mVideoPath);
				startActivityForResult(intent, 1012);
			}else{
				if (!"".equals(mPhotoPath) && "".equals(mVideoPath)) {
					showClearAddMore("图片");
				} else {
					initQuPai();
				}
				
			}
			break;
		case R.id.layout_addmore_photo:
			// Mirror of the video button: an existing video must be cleared first, an existing
			// photo opens the preview, and otherwise the camera and album chooser appears.
			if (!"".equals(mVideoPath)) {
				showClearAddMore("视频");
			} else {
				if (!"".equals(mPhotoPath) && "".equals(mVideoPath)) {
					Intent intent = new Intent(mActivity,SevScanPVActivity.class);
					intent.putExtra("blessType", 0);
					intent.putExtra("imageFilePath", mPhotoPath);
					startActivityForResult(intent, 1012);
				}else{
					getPopupWindow().showAtLocation(
							v, Gravity.BOTTOM, 0, 0);
				}
			}

			break;

		}

	}

	/**
	 * Asks whether to drop the current media; str names the kind being dropped.
	 */
	private void showClearAddMore(String str) {
		new AlertDialog.Builder(this).setTitle(null)
				.setMessage("是否清除已添加的" + str)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						toClearAddMore();
						DialogUtils.showToast(mActivity, "清除成功");
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Resets both paths and both thumbnails, so the next upload has no media until some is added
	 * again.
	 */
	private void toClearAddMore() {
		mVideoPath = "";
		mPhotoPath = "";
		mImagePhoto.setImageBitmap(BitMapUtils.readBitMap(mActivity,
				R.drawable.ic2_sevbless_photo));
		mImageVodeo.setImageBitmap(BitMapUtils.readBitMap(mActivity,
				R.drawable.ic2_sevbless_video));
	}

	private boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Asks the system crop activity for a 1:1, 250x250 image returned inline in the "data" extra,
	 * under request code 3.
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Item 1 opens the camera under code 1, writing to tempFile when storage is mounted; any other
	 * item opens the gallery under code 2.
	 */
	public void getPhoto(int item) {
		if (item == 1) {
			// 调用照相机
			Intent getImageByCamera = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/" + PHOTO_FILE_NAME);
				// 从文件中创建uri
				Uri uri = Uri.fromFile(tempFile);
				getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			startActivityForResult(getImageByCamera, 1);
		} else {
			// 从相册中取图片
			Intent getImage = new Intent(Intent.ACTION_PICK, null);
			getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(getImage, 2);
		}
	}

	// 视频重命名
	protected File videoRename() {
		File out = new File(FILE_PATH2);
		if (!out.exists()) {
			out.mkdirs();
		}
		return new File(FILE_PATH2 + "video" + ".mp4");
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;

		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * Opens the recording service's capture page; its result returns under request code 4 in
	 * onActivityResult. A toast appears if the service is not available.
	 */
	private void initQuPai() {
		QupaiService qupaiService = AlibabaSDK
				.getService(QupaiService.class);

		if (qupaiService == null) {
			Toast.makeText(
					mActivity,
					"插件没有初始化，无法获取 QupaiService",
					Toast.LENGTH_LONG).show();
		} else {

			qupaiService.hasMroeMusic(null);

			AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
			// The guide flag is read with a default of true and stored as false right after
			// launch, so only the first launch from this app passes true.
			Boolean isGuideShow =  sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref",true);
			// 显示录制界面
			qupaiService.showRecordPage(mActivity,4,isGuideShow,new FailureCallback() {
				@Override
				public void onFailure(int i, String s) {
					Toast.makeText(mActivity,"onFailure:"+s+"CODE"+i, Toast.LENGTH_LONG).show();
				}
			});
			
			// false表示已经显示过了
			sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getContentResolver();
		// Gallery result: the picked image goes straight to cropping; a null intent, as on cancel,
		// is ignored.
		if (requestCode == 2) {
			if(data!=null){
			Uri uri = data.getData();
			crop(uri);
			}
		} else if (requestCode == 1) {
			// Camera result: the photo written to tempFile is cropped unless the capture was
			// cancelled.
			if (resultCode != Activity.RESULT_CANCELED) {
				// 将保存在本地的图片去取出并缩小后显示在界面上
				if (hasSdcard()) {
					tempFile = new File(Environment
							.getExternalStorageDirectory().getPath()
							+ "/"
							+ PHOTO_FILE_NAME);
					Uri uri = Uri.fromFile(tempFile);
					// 拍完照进行裁剪
					crop(uri);
				} else {
					DialogUtils.showToast(mActivity, "未找到存储卡，无法存储照片！");
				}
			}
		} else if (requestCode == 3) {
			// Crop result: the bitmap is saved through BitMapUtils and, on success, the recorder
			// screen opens. hasImage records whether a crop came back.
			if (data != null) {
				Bitmap bitmap = data.getParcelableExtra("data");
				hasImage = true;
				boolean isSuccess = BitMapUtils.saveBitmapToSdcard(bitmap,
						"image");
				if (isSuccess) {
					gotoRecoder(0);
				}
			} else {
				hasImage = false;
			}

			// 清除在sd卡中存放临时文件
			try {
				if (tempFile != null) {
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 1011) {
			if (resultCode == 2011) {
					if (data != null) {
						mPhotoPath = data.getStringExtra("imagePath");
						if(!"".equals(mPhotoPath)){
							Bitmap getimage = BitMapUtils.getimage(
									mPhotoPath,
									150, 150);
							if(getimage!=null){
								mImagePhoto.setImageBitmap(getimage);
							}
						}
					}
					
			}
			refreshAddMoreImage();
		} else if (requestCode == 4) {

			// Recording result: the video and its first thumbnail are renamed to video.m4v and
			// image.png, then copied into /lxq. mVideoPath and mPhotoPath point at those copies.
			if (resultCode == Activity.RESULT_OK) {
				// create a RecordResult instance for fetching the video record
				// result info
				RecordResult result = new RecordResult(data);

				String videoPath = result.getPath();
				String[] thum = result.getThumbnail();
				File videoFile = new File(videoPath);
				String newVideoPath = videoPath.replace(videoFile.getName(), "video.m4v");
				FileUtils.chageFileName(videoPath, newVideoPath);
				String lxqPath = Environment.getExternalStorageDirectory()
				.getPath() + "/lxq";
				FileSizeUtil.createDirectory("lxq");
				copyFile(newVideoPath, lxqPath +"/video.m4v");
				File imageFile = new File(thum[0]);
				String newImagePath = videoPath.replace(imageFile.getName(), "image.png");
				FileUtils.chageFileName(thum[0], newImagePath);
				copyFile(newImagePath, lxqPath +"/image.png");
				mVideoPath = lxqPath +"/video.m4v";
				mPhotoPath = lxqPath +"/image.png";
				Bitmap getimage = BitMapUtils.getimage(
						lxqPath +"/image.png",
						300, 300);
				mImageVodeo.setImageBitmap(getimage);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				DialogUtils.showToast(mActivity, "你取消视频录制");
			}
			refreshAddMoreImage();
		} else if (requestCode == 1012) {
			// Preview result: sevScan true drops the current media. Result 2012 then records a new
			// video, and 2013 reopens the photo chooser at the bottom of the screen.
			if (data != null) {
				boolean sev = data.getBooleanExtra("sevScan", false);
				if (sev) {
					toClearAddMore();
					if (resultCode == 2012) {
						initQuPai();
					} else if (resultCode == 2013) {
						getPopupWindow().showAtLocation(mLayout,
								Gravity.BOTTOM, 0, 0);
					}
				}

			}
		}
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ( (byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}
		} catch (Exception e) {
			System.out.println("复制单个文件操作出错");
			e.printStackTrace();

		}

	}

	/**
	 * Opens the recorder only after a cropped image was saved (hasImage); otherwise it asks for a
	 * picture.
	 */
	public void gotoRecoder(int blessType) {
		if (hasImage) {
			Intent intent = new Intent(this, SevRecoderActivity.class);
			startActivityForResult(intent, 1011);
		} else {
			DialogUtils.showToast(mActivity, "请选择一张图片哦~");
		}
	}

	// 发送文本信息
		private void postTextOnly(String url) throws Exception {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			// The id is sent only in edit mode, or after an earlier reply set blessId; without it
			// the server creates a new blessing.
			if(blessId != -1){
				paramMap.put("id", ""+blessId);
			}
			paramMap.put("sceneType", ""+whoisType);
			paramMap.put("userId", ""+myApp.getUserData("userId", "0"));
			paramMap.put("OperationType", ""+mOperationType);
			if (!"".equals(blessName)) {
				// Text fields are URL-encoded as UTF-8 before they go into the parameters; empty
				// fields are sent as empty strings.
				String blessingName = URLEncoder.encode(blessName, "UTF-8");
				paramMap.put("blessingName", ""+blessingName);
			}else{
				paramMap.put("blessingName", "");
			}
			if (!"".equals(mToName)) {
				String encodeName1 = URLEncoder.encode(mToName, "UTF-8");
				paramMap.put("toName", ""+encodeName1);
			}else{
				paramMap.put("toName", "");
			}
			if (mSceneId != -1) {
				paramMap.put("sceneId", ""+mSceneId);
			}else{
				paramMap.put("sceneId", "");
			}
			if (!"".equals(mTextMessage)) {
				String encodeName = URLEncoder.encode(mTextMessage, "UTF-8");
				paramMap.put("toMessage", ""+encodeName);
			}else{
				paramMap.put("toMessage", "");
			}
			if (mModelType != -1) {
				paramMap.put("modelType", ""+mModelType);
			}else{
				paramMap.put("modelType","");
			}
			aq.ajax(url, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {

				@Override
				public void callback(String url, JSONObject object, AjaxStatus statu) {
					jiexiJson(object);
				}
			});
			
		}

	private void postBless() {

		// A signed-out user goes to login (loginFrom 11) and nothing is posted.
		if (!myApp.isSignin()) {
			DialogUtils.showToast(mActivity, "请登录后继续操作");
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.putExtra("loginFrom", 11);
			startActivity(intent);
		} else {
			blessName = edtBlessName.getText().toString().trim();
			// A video takes precedence over a photo. With neither, blessType is -1.
			if (!"".equals(mVideoPath)) {
				blessType = 2;
			} else if (!"".equals(mPhotoPath) && "".equals(mVideoPath)) {
				blessType = 0;
			} else {
				blessType = -1;
			}
			mToName = edtToName.getText().toString().trim();
			mTextMessage = edtSayWhat.getText().toString().trim();
			
			// Saving skips all checks and needs no media. With no media, the lighter postTextOnly
			// request is used; otherwise the multipart upload runs.
			if (mOperationType == 0) {
				DialogUtils.showProgress(mActivity, "保存AR祝福中");
				if("".equals(mVideoPath) && "".equals(mPhotoPath)){
					try {
						postTextOnly(Constants.GIFT_INCREASE);
					} catch (Exception e) {
					}
				}else{
					new MyTask().execute(Constants.GIFT_INCREASE);
				}
			} else if ("".equals(mToName)) {
				DialogUtils.showToast(mActivity, "请输入祝福对象");
			} else if (mSceneId == -1) {
				DialogUtils.showToast(mActivity, "请选择场景或者对象");
			} else if ("".equals(mTextMessage)) {
				DialogUtils.showToast(mActivity, "忘记填写祝福语啦！");
			} else if (mModelType == -1) {
				DialogUtils.showToast(mActivity, "请选择一个小可爱");
			} else if (blessType == -1) {
				DialogUtils.showToast(mActivity, "请再加点料吧");
			} else {
				DialogUtils.showProgress(mActivity, "生成AR祝福中");
				new MyTask().execute(Constants.GIFT_INCREASE);
			}

		}
	}

	/**
	 * Sends the blessing as a multipart POST on a background thread and hands the reply to
	 * jiexiJson. Any failure yields an empty string; in onPostExecute, new JSONObject("") then
	 * throws, so jiexiJson(null) shows the network-failure toast.
	 */
	class MyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			StringBuffer b = new StringBuffer();

			// bfile collects a text copy of the body, with each file's bytes replaced by the word
			// "data".
			bfile = new StringBuffer();
			try {
				if(blessId != -1){
					textParams.put("id", ""+blessId);
				}
				textParams.put("sceneType", ""+whoisType);
				textParams.put("userId", ""+myApp.getUserData("userId", "0"));
				textParams.put("OperationType", ""+mOperationType);
				if (!"".equals(blessName)) {
					String blessingName = URLEncoder.encode(blessName, "UTF-8");
					textParams.put("blessingName", ""+blessingName);
				}else{
					textParams.put("blessingName", "");
				}
				if (!"".equals(mToName)) {
					String encodeName1 = URLEncoder.encode(mToName, "UTF-8");
					textParams.put("toName", ""+encodeName1);
				}else{
					textParams.put("toName", "");
				}
				if (mSceneId != -1) {
					textParams.put("sceneId", ""+mSceneId);
				}else{
					textParams.put("sceneId", "");
				}
				if (!"".equals(mTextMessage)) {
					String encodeName = URLEncoder.encode(mTextMessage, "UTF-8");
					textParams.put("toMessage", ""+encodeName);
				}else{
					textParams.put("toMessage", "");
				}
				if (mModelType != -1 ) {
					textParams.put("modelType", ""+mModelType);
				}else{
					textParams.put("modelType", "");
				}
				DialogUtils.logE("textParams", textParams.toString());
				// The request goes to actionUrl, which is initialised to Constants.GIFT_INCREASE.
				URL uri = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) uri
						.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);

				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				ds = new DataOutputStream(con.getOutputStream());
				// Each text field becomes one part: a boundary line, a Content-Disposition naming
				// the field, a blank line, then the value.
				Set<String> keySet = textParams.keySet();
				for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
					String name = it.next();
					String value = textParams.get(name);
					ds.writeBytes("--" + boundary + "\r\n");
					ds.writeBytes("Content-Disposition: form-data; name=\""
							+ name + "\"\r\n");
					ds.writeBytes("\r\n");
					ds.writeBytes(value + "\r\n");
					bfile.append("--" + boundary + "\r\n");
					bfile.append("Content-Disposition: form-data; name=\""
							+ name + "\"\r\n");
					bfile.append("\r\n");
					bfile.append(value + "\r\n");
				}

				// Video mode sends video.m4v as file1 and image.png as file2; photo mode sends
				// /lxq/voice.mp3 as file1 and image.png as file2. In blessType -1, reached only
				// when saving, no file part is written.
				int fileType = 0;
				if(blessType == 2){
					writeFileParams(fileType, "video.m4v", mVideoPath);
					writeImageParams(fileType, "image.png", mPhotoPath);
				}else if (blessType == 0) {
					filePathMP3 = Environment.getExternalStorageDirectory()
							.getPath() + "/lxq/voice.mp3";
					writeFileParams(fileType, "voice.mp3", filePathMP3);
					writeImageParams(fileType, "image.png", mPhotoPath);
				}

				ds.flush();
				// The reply is read as UTF-8 one char at a time until end of stream.
				InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
				int ch;
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				ds.close();
			} catch (Exception e) {
				Log.e("Response", "上传失败" + e);
			}
			return b.toString().trim();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				jiexiJson(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
				jiexiJson(null);
			}
		}
	}
	/**
	 * The progress dialog is dismissed first, so every response, even null, ends it. A message is
	 * shown when status is true but no data is present, and a network error when there is no
	 * response.
	 */
	private void jiexiJson(JSONObject jsonObject){
		DialogUtils.dismissProgress();
		if (jsonObject != null) {
			try {
				DialogUtils.logE("sevBless-onPostExecute", jsonObject.toString());
				boolean status = jsonObject.getBoolean("status");
				if (status) {
					if (jsonObject.has("data")) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						// The field takes the saved id, so a later save on this screen updates
						// the same blessing.
						blessId = dataObject.getInt("id");
						int userId = dataObject.getInt("userId");
						int sceneId = dataObject.getInt("sceneId");
						String imagePath = dataObject.getString("imagePath");
						String voicePath = dataObject.getString("voicePath");
						String videoPath = dataObject.getString("videoPath");
						String toName = dataObject.getString("toName");
						String toMessage = dataObject.getString("toMessage");
						String createTime = dataObject.getString("createTime");
						int modelType = dataObject.getInt("modelType");
						int operationType =  dataObject.getInt("OperationType");
						BlessingInfo blessingInfo = new BlessingInfo(blessId, userId, sceneId, voicePath, imagePath, videoPath, toName, toMessage, createTime, modelType, operationType);
						// A save only confirms with a toast and stays on this screen; a generate
						// opens SevOKActivity with the new id and the BlessingInfo built from the
						// reply.
						if(mOperationType == 0){
							DialogUtils.showToast(mActivity, "已成功保存到我的祝福库中");
						}else{
							Intent intent = new Intent(mActivity , SevOKActivity.class);
							intent.putExtra("mimaID",  blessId);
							intent.putExtra("blessingInfo", blessingInfo);

							startActivity(intent);
						}
					} else {
						if (jsonObject.has("message")) {
							String msg = jsonObject.getString("message");
							DialogUtils.showToast(mActivity, msg);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
		}
		
	}

	private void writeStringParams() throws Exception {
		Set<String> keySet = textParams.keySet();
		for (Iterator<String> it = keySet.iterator(); it.hasNext();) {
			String name = it.next();
			String value = textParams.get(name);
			ds.writeBytes("--" + boundary + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; name=\"" + name
					+ "\"\r\n");
			ds.writeBytes("\r\n");
			ds.writeBytes(value + "\r\n");
		}
	}


	/**
	 * Writes the first file part: an opening boundary, a disposition naming file1 with the given
	 * filename, a blank line, the raw file bytes, then a line break and another boundary line.
	 * That trailing boundary serves as the opening delimiter for writeImageParams, so the image
	 * part must follow.
	 */
	private void writeFileParams(int fileType, String filename, String filePath)
			throws Exception {

		ds.writeBytes(twoHyphens + boundary + end);
		ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\""
				+ filename + "\"" + end);
		ds.writeBytes(end);

		bfile.append(twoHyphens + boundary + end);
		bfile.append("Content-Disposition: form-data; name=\"file1\";filename=\""
				+ filename + "\"" + end);
		bfile.append(end);

		// A missing file throws here and ends the upload through MyTask's catch.
		FileInputStream fStream = new FileInputStream(filePath);
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int length = -1;
		while ((length = fStream.read(buffer)) != -1) {
			ds.write(buffer, 0, length);
		}
		bfile.append("data");
		bfile.append(end);

		bfile.append(twoHyphens + boundary + end);

		ds.writeBytes(end);
		ds.writeBytes(twoHyphens + boundary + end);

		fStream.close();
	}

	/**
	 * Writes the file2 part without its own opening boundary, relying on the one left by
	 * writeFileParams. It then writes the closing boundary --*****--, so it must be the last part
	 * written.
	 */
	private void writeImageParams(int fileType, String filename, String filePath)
			throws Exception {


		ds.writeBytes("Content-Disposition: form-data; name=\"file2\";filename=\""
				+ filename + "\"" + end);
		ds.writeBytes(end);

		bfile.append("Content-Disposition: form-data; name=\"file2\";filename=\""
				+ filename + "\"" + end);
		bfile.append(end);

		FileInputStream fStream = new FileInputStream(filePath);
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];

		int length = -1;
		while ((length = fStream.read(buffer)) != -1) {
			ds.write(buffer, 0, length);
		}
		bfile.append("data");
		bfile.append(end);

		bfile.append(twoHyphens + boundary + twoHyphens + end);
		ds.writeBytes(end);

		ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

		fStream.close();
	}
	
	/**
	 * Downloads one media file into /lxq or the storage root and reports success to onDownLoaded
	 * with the same dlType.
	 */
	protected void toDownLoad(final int dlType,String dlPath,String savePath){
		FileSizeUtil.createDirectory("lxq");
	   FileSizeUtil.getFileOrFilesSize(savePath,1);
		// No request parameters are sent; the relative path is turned into a full URL by
		// XiaoQianUtils.pinImageUrl.
		AjaxParams param  = new AjaxParams();  
		// The fourth argument is false, so a file already at savePath (from an earlier blessing or
		// recording) is replaced, not resumed.
		handler = finalHttp.download(XiaoQianUtils.pinImageUrl(dlPath),
				param, savePath, false, new AjaxCallBack<File>() {

					@Override
					public void onLoading(long count, long current) {
						DialogUtils.logE("toDownLoad", current + "/" + count);
					}

					@Override
					public void onSuccess(File t) {
						onDownLoaded(dlType);
						DialogUtils.logE("toDownLoad", t==null?"null":t.getAbsoluteFile().toString());
						
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// As on success, the voice or video download ends the loading dialog.
						if (dlType != 1) {
							DialogUtils.dismissProgress();
						}
						DialogUtils.showToast(mActivity, "数据获取失败，请重试！");
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Stops the running download when the screen closes, so its callbacks no longer update
		// this activity.
		if(handler!=null){
			handler.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted so leaving always goes through the abandon confirmation; other keys
		// keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	private void showBack(){
		new AlertDialog.Builder(SevBlessActivity.this).setTitle(null)
		.setMessage("确定放弃这份祝福么？")
		.setPositiveButton("放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", null).show();
		
	}


	/**
	 * Builds the camera or album chooser once and reuses it afterwards. It fills the screen;
	 * tapping the outer parent area or cancel closes it, and the two rows go to headClick.
	 */
	public PopupWindow getPopupWindow() {
		if (popupWindow == null) {
			LayoutInflater mLayoutInflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = mLayoutInflater.inflate(R.layout.popu_album, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置SelectPicPopupWindow弹出窗体可点击
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
			ll_popup = (LinearLayout) view.findViewById(R.id.layout_album);
			View close = view.findViewById(R.id.album_cancel);
			view.findViewById(R.id.relativeLayout_photo).setOnClickListener(headClick);
			view.findViewById(R.id.relativeLayout_album).setOnClickListener(headClick);
			parent.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
			close.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}
		return popupWindow;
	}

	/**
	 * Closes the chooser, then opens the camera (getPhoto(1)) or the gallery (getPhoto(2)).
	 */
	private OnClickListener headClick = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relativeLayout_photo:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				getPhoto(1);
				break;
			case R.id.relativeLayout_album:
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				getPhoto(2);
				break;
			default:
				break;
			}
		}
	};
}
