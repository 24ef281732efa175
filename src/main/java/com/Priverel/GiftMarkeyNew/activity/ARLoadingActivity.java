package com.Priverel.GiftMarkeyNew.activity;

import android.os.Bundle;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Priverel.GiftMarkeyNew.Constants;
import com.Priverel.GiftMarkeyNew.MyAppliction;
import com.Priverel.GiftMarkeyNew.R;
import com.Priverel.GiftMarkeyNew.util.FileSizeUtil;
import com.Priverel.GiftMarkeyNew.util.Helper;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.util.HashMap;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

import org.json.JSONObject;

public class ARLoadingActivity extends BaseActivity {
	
	private ProgressBar mBar;
	private TextView tvPro,tvInfo;
	FinalHttp finalHttp = new FinalHttp();
	private MyAppliction myApp;
	private String aRAndroidLength;
	private String aRAndroidModelPath;
	HttpHandler<File> handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arloading);
		myApp= (MyAppliction) getApplication();
		mBar = (ProgressBar) findViewById(R.id.progressBar);
		tvPro = (TextView) findViewById(R.id.tv_pro);
		tvInfo = (TextView) findViewById(R.id.tv_info);
		// Both values are stored strings: the length must parse as an integer because it becomes
		// the progress bar maximum, and an empty model path means no download is started at all.
		aRAndroidLength = myApp.getUserData("ARAndroidLength", "0");
		aRAndroidModelPath = myApp.getUserData("ARAndroidModelPath", "");
		int proMax=Integer.valueOf(aRAndroidLength);
		mBar.setMax(proMax);
		if(!"".equals(aRAndroidModelPath)){
			toDownLoad();
		}
	}
	
	protected void toDownLoad() {
		FileSizeUtil.createDirectory("lxq");
		// The target path is fixed, so a partial file left by an earlier run is found again and
		// its size decides whether the transfer resumes or is skipped.
		String savePath = Environment.getExternalStorageDirectory() + "/" + "lxq" + "/" + "Androidstreamed.unity3d";
		double downedSize= FileSizeUtil.getFileOrFilesSize(savePath, 1);
		// The download starts only while the file on disk is smaller than the expected length; an
		// equal or larger file counts as already loaded.
		if(downedSize<Double.valueOf(aRAndroidLength)){
			 handler = finalHttp.download(aRAndroidModelPath,new AjaxParams(), 
					 savePath, true,new AjaxCallBack<File>() {// true:断点续传  
					 								@Override  
					 								public void onLoading(long count, long current) {  
					 									mBar.setProgress((int)current);
					 									// Percentage keeps two decimals: with count 2000 and
					 									// current 500, 500/2000*10000 = 2500, rounded and
					 									// divided by 100 gives "25.0%".
					 									tvPro.setText(Math.round(current / (double)count * 10000.00) / 100.00 + "%");
					 								} 							
					 								@Override  
					 								public void onSuccess(File t) {
					 									// The server is told about the finished download
					 									// before the status text changes and control passes
					 									// to gotoUnity.
					 									postARResult();
					 									tvInfo.setText("加载完成");
					 									gotoUnity();
					 								}
				 	});
		}else{
			tvInfo.setText("加载完成");
			gotoUnity();
		}
	}
	
	@Override
	public void gotoUnity() {
		
	}
	
	private void postARResult(){//上报AR资源下载完成
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("onlyCode", Helper.getMac(this));
		AQuery aq = new AQuery(this);
		aq.ajax(Constants.AR_RESULT, paramMap, JSONObject.class, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject object, AjaxStatus statu) {
			}
		});
	}
	@Override
	protected void onDestroy() {
		if (handler != null) {//停止下载
			handler.stop();
			Log.e("AR_onLoading", "stop_downloading");
		}
		super.onDestroy();
	}
	
}
