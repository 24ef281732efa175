/*
 * Collects a recipient name and a text blessing of up to 50 characters, and shows a stored preview
 * image. It can play back the recorded voice or open the video player. It then uploads everything
 * as a multipart POST from an AsyncTask. The server's JSON reply becomes a GiftCardInfo that is
 * handed to SevOKActivity. toPostBless copies the trimmed inputs into fields on the UI thread
 * before the task starts. The task fills textParams and writes through the shared ds stream in a
 * fixed order: text parts, then the voice or video part, then the image part that closes the body.
 */
package com.Priverel.GiftMarkeyNew.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.bean.GiftCardInfo;
import com.Priverel.GiftMarkeyNew.util.BitMapUtils;
import com.Priverel.GiftMarkeyNew.util.DialogUtils;
import com.Priverel.GiftMarkeyNew.util.RequestData;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SevMessageActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * This is static, so the play/stop toggle is shared by every instance of this activity.
	 * onDestroy clears it, so a new instance does not start in the stop branch.
	 */
	private static boolean playState = false;
	private EditText mEdtName;
	private EditText mEdtMesg;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds this activity as the context for toasts, dialogs and intents created inside the inner
	 * listener and task classes.
	 */
	private SevMessageActivity mActivity;
	public MyAppliction mApp;
	private int sceneId;
	private int sex;
	private int blessType;
	private TextView tvNum;
	private RequestData requestData;
	private String iamgeName = "image";
	/**
	 * The limit the message watcher enforces, matching the "/50" counter text.
	 */
	int num = 50;
	// 收礼人姓名
	String mToName = "";
	// 文字祝福语
	String mTextMessage = "";
	/**
	 * Used as-is for video uploads, unlike filePath and imageFilePath, which the task rebuilds
	 * under lxq on external storage.
	 */
	private String videoFilePath = "/sdcard/video.mp4";
	private String filePath = "/sdcard/voice.mp3";
	String imageFilePath = "/sdcard/image.JPG";
	private String actionUrl = Constants.GIFT_INCREASE;
	/**
	 * Kept as a field, so entries persist across uploads and each run overwrites the same keys.
	 * Being a HashMap, it gives the parts no fixed order.
	 */
	Map<String, String> textParams = new HashMap<String, String>();
	Map<String, File> fileparams = new HashMap<String, File>();
	DataOutputStream ds;
	String end = "\r\n";
	String twoHyphens = "--";
	/**
	 * Sent in the Content-Type header. Each part opens with "--" plus the boundary, and the body
	 * ends with "--*****--".
	 */
	String boundary = "*****";
	private StringBuffer bfile;

	View mLayoutPlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sev_message);
		mApp = (MyAppliction) getApplication();
		mActivity = this;
		Intent intent = getIntent();
		// Each extra defaults to 0. Any blessType other than 2 is treated as a voice blessing.
		sex = intent.getIntExtra("sex", 0);
		sceneId = intent.getIntExtra("sceneId", 0);
		blessType = intent.getIntExtra("blessType", 0);
		initUI();
	}

	// 播放本地录音
	private void playVoiceLocal() {
		// The first tap releases the previous player, creates one for lxq/voice.mp3 under
		// external storage and, once it plays, hides the play layout; the next tap stops it.
		// prepare() blocks until the file is ready. If any step throws, playState stays false.
		if (!playState) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			String url=Environment.getExternalStorageDirectory()+"/lxq/voice.mp3";  
			try {
				mediaPlayer.setDataSource(url);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mLayoutPlay.setVisibility(View.GONE);
				playState = true;
				mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						if (playState) {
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
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				playState = false;
			} else {
				playState = false;
			}
		}
	}

	private void initUI() {
		TextView tvTittle = (TextView) findViewById(R.id.tv_tittle);
		tvTittle.setText("添加文字祝福");
		View topTittle = findViewById(R.id.top_base);
		topTittle.setBackgroundColor(getResources().getColor(
				R.color.photo_activity_color));
		findViewById(R.id.back_base_tittle).setOnClickListener(this);
		findViewById(R.id.button_base_right).setOnClickListener(this);
		TextView tvRight = (TextView) findViewById(R.id.tv_right);
		tvRight.setText("完成");
		tvNum = ((TextView) findViewById(R.id.tv_num));
		mEdtMesg = ((EditText) findViewById(R.id.editText_message));
		mEdtName = ((EditText) findViewById(R.id.editText_name));
		mEdtMesg.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionEnd;
			private int selectionStart;

			@Override
			 public void beforeTextChanged(CharSequence s, int start, int count,   
			                                      int after) {   
			      
			                }   
			  
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				           // Keeps the latest text so afterTextChanged can compare its length with
				           // num.
				           temp = s;
				           System.out.println("s="+s);
			}
			@Override
			                public void afterTextChanged(Editable s) {   
			                             //显示已输入的字符数   
				               int number = s.length();
				            	   // Shows the raw length, so typing a 51st character displays
				            	   // 51/50 until the trim below runs.
				            	   tvNum.setText(number+"/50");   
				                           /** 返回文本选中的开始 */   
				                 selectionStart= mEdtMesg.getSelectionStart();   
				                           /** 返回文本选中的末尾 */   
				                selectionEnd = mEdtMesg.getSelectionEnd();   
				   
				                          /*如果输入的字符个数大于num*/   
				                if (temp.length() > num) {   
				                            /*删除多余的字符*/   
				                    s.delete(selectionStart - 1, selectionEnd);   
				                    int tempSelection = selectionStart;   
				                    // With the cursor at 51 after a 51st character, the delete
				                    // above removes the range 50 to 51, leaving 50 characters.
				                    // This setText fires the watcher again, but temp is then 50
				                    // long, so no further delete happens.
				                    mEdtMesg.setText(s);   
				                    /*设置mEditText的显示内容*/   
				                    mEdtMesg.setSelection(tempSelection);
				                }   

			}

		});
		// blessType 2 means a video blessing, whose preview is lxq/video.png. Any other value uses
		// lxq/image.png. A null bitmap leaves the layout's own image in place.
		if (blessType == 2) {
			iamgeName = "video";
		} else {
			iamgeName = "image";
		}
		// Built after iamgeName is chosen, so the preview path follows blessType.
		imageFilePath = Environment.getExternalStorageDirectory().getPath()
				+ "/lxq/" + iamgeName + ".png";
		ImageView mImageView = (ImageView) findViewById(R.id.imageView_camera);
		Bitmap getimage = BitMapUtils.getimage(imageFilePath, 100, 100);
		if (getimage != null) {
			mImageView.setImageBitmap(getimage);
		}
		mLayoutPlay = findViewById(R.id.layout_play);
		mLayoutPlay.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// playState is reset only when a player was created, which happens once a play attempt
		// begins.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			playState = false;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_play:
			// A video blessing opens GiftVideoPlayActivity; otherwise each tap toggles local voice
			// playback.
			if (blessType == 2) {
				startActivity(new Intent(mActivity, GiftVideoPlayActivity.class));
			} else {
				playVoiceLocal();
			}
			break;
		case R.id.back_base_tittle:
			finish();
			break;
		case R.id.button_base_right:
			toPostBless();
			break;

		default:
			break;
		}
	}

	private void toPostBless() {
		// The name is checked first, then the message, and whitespace-only input counts as empty.
		// The first failure shows a toast and returns without any network call.
		if (mEdtName == null
				|| "".equals(mEdtName.getText().toString().trim())) {
			DialogUtils.showToast(mActivity, "请输入收礼人姓名哦~");
		} else if (mEdtMesg == null
				|| "".equals(mEdtMesg.getText().toString().trim())) {
			DialogUtils.showToast(mActivity, "请输入文字祝福哦~");
		} else {
			// The progress dialog stays up until onPostExecute dismisses it, whatever the result.
			DialogUtils.showProgress(mActivity, "正在保存");
			mToName = mEdtName.getText().toString().trim();
			mTextMessage = mEdtMesg.getText().toString().trim();
			// doInBackground ignores its argument and connects to actionUrl, which holds the same
			// constant.
			new MyTask().execute(Constants.GIFT_INCREASE);
		}
	}

	/**
	 * 配置输出流中的文字信息
	 * 
	 * @throws Exception
	 */
	private void writeStringParams() throws Exception {
		// Each entry becomes one part: a boundary line, a Content-Disposition header, a blank
		// line, then the value.
		Set keySet = textParams.keySet();
		for (Iterator it = keySet.iterator(); it.hasNext();) {
			String name = (String) it.next();
			String value = (String) textParams.get(name);
			ds.writeBytes("--" + boundary + "\r\n");
			ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + name
					+ "\"\r\n");
			ds.writeBytes("\r\n");
			ds.writeBytes(value + "\r\n");
		}

	}

	/**
	 * Writes part file1 and copies the file in 1024-byte chunks. It then writes CRLF and a
	 * boundary line that begins the next part. fileType is not read. A missing file throws before
	 * anything past the headers is written.
	 */
	private void writeFileParams(int fileType, String filename, String filePath)
			throws Exception {
		ds.writeBytes(twoHyphens + boundary + end);
		ds.writeBytes("Content-Disposition: form-data; "
				+ "name=\"file1\";filename=\"" + filename + "\"" + end);
		ds.writeBytes(end);

		bfile.append(twoHyphens + boundary + end);
		bfile.append("Content-Disposition: form-data; "
				+ "name=\"file1\";filename=\"" + filename + "\"" + end);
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
		bfile.append(twoHyphens + boundary + end);

		ds.writeBytes(end);
		ds.writeBytes(twoHyphens + boundary + end);
		fStream.close();
	}

	/**
	 * Writes no leading boundary, because writeFileParams already wrote one. After copying the
	 * file it writes the closing boundary with the trailing "--", which ends the body.
	 */
	private void writeImageParams(int fileType, String filename,
			String filePath) throws Exception {

		ds.writeBytes("Content-Disposition: form-data; "
				+ "name=\"file2\";filename=\"" + filename + "\"" + end);
		ds.writeBytes(end);
		bfile.append("Content-Disposition: form-data; "
				+ "name=\"file2\";filename=\"" + filename + "\"" + end);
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

	class MyTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			StringBuffer b = new StringBuffer();
			// Rebuilt on each run and appended in step with ds, so it holds a text copy of the
			// request with the word data where file bytes go.
			bfile = new StringBuffer();
			try {
				textParams
						.put("userId", "" + mApp.getUserData("userId", "1"));
				textParams.put("scenesId", "" + sceneId);
				textParams.put("sex", "" + sex);
				textParams.put("giftcardType", "1");
				// Both values are URL-encoded as UTF-8 before being sent as plain form fields, so
				// the server receives them percent-encoded; a space, for example, becomes "+".
				String encodedToName = URLEncoder.encode(mToName, "UTF-8");
				textParams.put("toName", "" + encodedToName);
				String encodeName = URLEncoder.encode(mTextMessage, "UTF-8");
				textParams.put("textMessage", "" + encodeName);

				// The image part always uses lxq/image.png, even for a video blessing whose
				// preview was lxq/video.png.
				imageFilePath = Environment.getExternalStorageDirectory()
						.getPath() + "/lxq/image.png";
				filePath = Environment.getExternalStorageDirectory().getPath()
						+ "/lxq/voice.mp3";
				URL url = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url
						.openConnection();
				/**
				 * 允许输入输出流
				 */
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				/**
				 * 使用POST方法
				 */
				con.setRequestMethod("POST");
				con.setRequestProperty("Connection", "Keep-Alive");
				con.setRequestProperty("Charset", "UTF-8");
				con.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);

				// Opening the output stream connects to the server, so the method and headers must
				// be set before this line.
				ds = new DataOutputStream(con.getOutputStream());
				Set keySet = textParams.keySet();
				for (Iterator it = keySet.iterator(); it.hasNext();) {
					String name = (String) it.next();
					String value = (String) textParams.get(name);
					ds.writeBytes("--" + boundary + "\r\n");
					ds.writeBytes("Content-Disposition: form-data; "
							+ "name=\"" + name + "\"\r\n");
					ds.writeBytes("\r\n");
					ds.writeBytes(value + "\r\n");

					bfile.append("--" + boundary + "\r\n");
					bfile.append("Content-Disposition: form-data; " + "name=\""
							+ name + "\"\r\n");
					bfile.append("\r\n");
					bfile.append(value + "\r\n");
				}
				// writeFileParams ends by opening the image part, so writeImageParams follows it
				// for a video too.
				int fileType = 0;
				if (blessType == 2) {
					writeFileParams(fileType, "video.mp4", videoFilePath);
				} else {
					writeFileParams(fileType, "voice.mp3", filePath);
				}
				writeImageParams(fileType, "image.jpg", imageFilePath);
				// Order matters here: the text parts, the file part and the image part must be
				// written in this sequence for the boundaries to line up.
				ds.flush();
				// getInputStream sends the request and waits for the reply, which is read as UTF-8.
				InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
				int ch;
				// Each int from the reader is one UTF-16 char, appended until end of stream.
				while ((ch = is.read()) != -1) {
					b.append((char) ch);
				}
				ds.close();
			} catch (Exception e) {
				// On any failure, whatever was read is still returned, possibly an empty string.
				// onPostExecute then fails to parse it and shows a network error.
				Log.e("Response", "上传失败" + e);
			}
			// Trimming the whitespace leaves only the JSON text for JSONObject to parse.
			return b.toString().trim();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			DialogUtils.dismissProgress();
			try {
				// An empty or non-JSON result, or a missing status key, throws JSONException and
				// shows the network toast. A false status dismisses the dialog and shows nothing.
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject != null && jsonObject.getBoolean("status")) {
					// With data present the card is built. Otherwise a message from the server is
					// shown if there is one.
					if (jsonObject.has("data")) {
						JSONObject dataObject = jsonObject
								.getJSONObject("data");
						int userId = dataObject.getInt("userId");
						int giftcardType = dataObject.getInt("giftcardType");
						int scenesId = dataObject.getInt("scenesId");
						int giftcardId = dataObject.getInt("id");
						// Only sex, orderNum and giftcardthumbnailPath are optional, defaulting to
						// 0 or an empty string. Every other key is required, and a missing one
						// shows the network toast.
						int sex = 0;
						if (dataObject.has("sex")) {
							sex = dataObject.getInt("sex");
						}
						float price = (float) dataObject.getDouble("price");
						String giftcardName = dataObject
								.getString("giftcardName")
								+ "场景祝福卡";
						String giftcardimagePath = dataObject
								.getString("giftcardimagePath");
						String imagePath = dataObject.getString("imagePath");
						String voicePath = dataObject.getString("voicePath");
						String textMessage = dataObject
								.getString("textMessage");
						String createTime = dataObject.getString("createTime");
						String videoPath = dataObject.getString("videoPath");
						String orderNum = "";
						if (dataObject.has("orderNum")) {
							orderNum = dataObject.getString("orderNum");
						}
						String giftcardthumbnailPath = "";
						if (dataObject.has("giftcardthumbnailPath")) {
							giftcardthumbnailPath = dataObject
									.getString("giftcardthumbnailPath");
						}
						GiftCardInfo giftCardInfo = new GiftCardInfo(
								giftcardId, giftcardType, userId, scenesId,
								sex, giftcardName, giftcardimagePath, price,
								imagePath, voicePath, videoPath, textMessage,
								createTime, orderNum, giftcardthumbnailPath);
						Intent intent = new Intent(mActivity,
								SevOKActivity.class);
						// The card id is also sent on its own as "mimaID", and sex here is the
						// server's value, not the one chosen earlier.
						intent.putExtra("mimaID", giftcardId);
						intent.putExtra("sex", sex);
						intent.putExtra("giftCardInfo", giftCardInfo);
						startActivity(intent);
					} else if (jsonObject.has("message")) {
						String msg = jsonObject.getString("message");
						DialogUtils.showToast(mActivity, msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				DialogUtils.showToast(mActivity, "网络连接失败，请重试....");
			}
		}
	}
}
