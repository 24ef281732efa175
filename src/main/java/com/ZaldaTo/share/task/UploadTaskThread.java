/*
 * Runs queued video uploads one at a time on a dedicated thread: run takes each Video from the
 * shared queue and hands it to startTask. startTask checks the network and whether the video is
 * already uploading, then asks the API for upload info. Depending on the result code, it either
 * marks the video done, builds and starts an upload task chosen by the server's switch, or reports
 * a failure. The new task is put into ShareManager's task map before startUpload is called. run
 * ends when it is interrupted after quitTask has set the quit flag; any other interrupt is printed
 * and the loop continues.
 */
package com.ZaldaTo.share.task;

import android.content.Context;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Metadata;
import com.ZaldaTo.common.MetadataMap;
import com.ZaldaTo.common.RecException;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.HttpUtils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.RecPlay;
import com.ZaldaTo.share.ShareManager;
import com.ZaldaTo.share.UploadInfoResult;
import com.google.gson.Gson;
import com.qiniu.conf.Conf;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class UploadTaskThread extends Thread {
	private LinkedBlockingQueue<Video> taskQueue = null;
	private ShareManager mShareManager = null;
	private Context mContext = null;
	/**
	 * Set only by quitTask. It lets run tell a quit from any other interrupt.
	 */
	private boolean mIsQuit = false;
	private Authorizer mAuthorizer;

	public UploadTaskThread(ShareManager shareManager, LinkedBlockingQueue<Video> taskQueue, Authorizer authorizer) {
		this.taskQueue = taskQueue;
		this.mShareManager = shareManager;
		this.mContext = mShareManager.getContext();
		this.mAuthorizer = authorizer;
		this.mIsQuit = false;
	}
	
	@Override
	public synchronized void run() {
		while (true) {
			try {		
				// Blocks until a video is queued.
				Video fileInfo = taskQueue.take();
				
				try {
					startTask(fileInfo);
				} catch (RuntimeException e) {
					// The failure is reported for this video, and the thread goes on with the queue.
					mShareManager.onUploadFailed(fileInfo.getVideoId(), -1, "SHARE_FAILED_UNKNOWN" + "[" + e + "]");
				}
	
			} catch (InterruptedException e) {
				e.printStackTrace();
				if (mIsQuit) {
					return;
				}
			}
		}
	}
	
	public void pausePublishVideo(){
		//TODO Nothing to do!
	}
	
	public boolean isUploading() {
		return false;
	}
	
	
	/***
	 * 启动一个上传任务
	 * @param fileInfo
	 */
	public void startTask(Video fileInfo) {
		UploadInfoResult uploadInfo;
		String videoId = fileInfo.getVideoId();

		//检查网络环境
		if(!mShareManager.checkNetwork(videoId)) {
			mShareManager.onUploadFailed(videoId, -4, "SHARE_NETWORK_NOT_ALLOW_UPLOAD");
			return;
		} else if(mShareManager.isUploading(videoId)) {
			return;
		}
	
		// Initialization errors are only printed, and the upload info request goes ahead anyway.
		if(mAuthorizer.getUser()==null) {
			try {
				mAuthorizer.initAuthorizer();
			} catch (RecException e) {
				e.printStackTrace();
			}
		}

		
		mShareManager.onUploadPreparing(videoId);
		
		
		/********************************获取上传信息************************************************/
		uploadInfo = getFileUploadInfo(fileInfo);	
		int resultCode = uploadInfo.getResult_code();
		String shareUrl = getShareUrl(fileInfo);
		// Code 1061 publishes the share URL and marks the upload completed without sending any
		// data.
		if(resultCode == 1061) {
			/******************************** 已存在的视频************************************************/
			mShareManager.onUploadPrepared(videoId, shareUrl);
			mShareManager.onUploadCompleted(videoId);
		} else if(resultCode == 1) {
			/********************************全新视频************************************************/
			mShareManager.onUploadPrepared(videoId, shareUrl);
			UploadConfig uploadConfig = new UploadConfig();
			uploadConfig.uploadSwitch = uploadInfo.useQiniu();		    
			uploadConfig.token = uploadInfo.getQiniuToken();

			// 添加到等待队列后，获取上传信息结束到上传开始之间会有一段时间差，在这一段时差里的任务应忽略，从而进行下一个上传任务
			if (!mShareManager.isUploading(videoId)) {
				ArrayList<String> filePartList = uploadInfo.getChunks();
				//文件开始上传
				mShareManager.onUploadStarted(fileInfo.getVideoId());		
				//执行上传	
				BaseUploadTask task = createUploadTask(fileInfo, filePartList, uploadConfig);			
				//将当前上传的UploadTask添加到map中
				//再次申明，UploadTaskThread每一时刻只能执行一个此线程
				mShareManager.getUploadTaskMaps().put(videoId, task);		
				
				//启动上传逻辑
				task.startUpload();
			}
		} else {
			// This branch also covers the -1 that getFileUploadInfo returns when its request
			// throws.
			mShareManager.onUploadFailed(videoId, resultCode, "SHARE_FAILED_UNKNOWN" + "[result_code = " + resultCode + "]");
		}
		
	}
	
	private String getShareUrl(Video shareFileInfo) {
		return Constants.SHARE_HOST + "/video/play/" + shareFileInfo.getVideoId();
	}
	
	private BaseUploadTask createUploadTask(Video uploadingFile, List<String> list, UploadConfig config){
		BaseUploadTask uploadTask;
		
		// Switch 0 picks YoushixiuTask with the server's chunk numbers parsed to ints; any other
		// value picks QiNiuTask with the token. A non-numeric chunk string throws
		// NumberFormatException, which run catches and reports for this video.
		if (config.uploadSwitch == 0) {
			List<Integer> newList = new ArrayList<Integer>();
			if (list != null) {
				for (String string : list) {
					newList.add(Integer.parseInt(string));
				}
			}
			uploadTask = new YoushixiuTask(mShareManager, uploadingFile, newList);
		} else {
			uploadTask = new QiNiuTask(mShareManager, uploadingFile, config.token);
		}
		
		return uploadTask;
	}
	
	/**
	 * 上传配置
	 */
	protected class UploadConfig {
		
		/**
		 * 默认为友视秀的
		 */
		public int uploadSwitch = 0;

		/**
		 * 如果是七牛，上传需要的token
		 */
		public String token;
	}


	public void quitTask() {
		mIsQuit = true;
		// The interrupt wakes a blocked take so run can see the quit flag.
		interrupt();
	}
	

	private int getTotalPartsCount(long size) {
		// Ceiling division by Conf.CHUNK_SIZE: size 0 gives 0, exactly CHUNK_SIZE gives 1, and one
		// byte more gives 2.
		return (int) ((Conf.CHUNK_SIZE + size - 1) / Conf.CHUNK_SIZE);
	}
	
	/**
	 * 获取文件断点上传信息
	 * @param shareFileInfo
	 */
	private UploadInfoResult getFileUploadInfo(Video shareFileInfo) {
		String url = Constants.API_HOST + "/v2_video/get_chunk?ysx_api_version=2.0";
		File file = new File(shareFileInfo.getVideoUrl());
		long size = file.length();
		// The video id is sent as the md5key parameter and used as the metadata lookup key.
		String md5 = shareFileInfo.getVideoId();

		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("name", file.getName());
		params.put("size", String.valueOf(size));
		params.put("chunks", String.valueOf(getTotalPartsCount(size)));
		
		PreferencesUtils.getString(mContext, "platform", "");
		params.put("uid", String.valueOf(shareFileInfo.getOwnerId()));
		params.put("title", String.valueOf(shareFileInfo.getVideoTitle()));
		params.put("content", String.valueOf(shareFileInfo.getVideoDesc()));
		
		//添加md5校验
		params.put("md5key", md5);	
		
		// cid is sent only when it is not "0".
		if(!"0".equals(shareFileInfo.getCid()))
			params.put("cid", shareFileInfo.getCid());
		
		//添加appId
		params.put("app_id",PreferencesUtils.getString(mContext, "appId"));
		
		//metadata
		String metadata="";
		// Metadata stored for this video is sent as a JSON array; with none, an empty string is
		// sent.
		List<Metadata> metadatas=(List) MetadataMap.getMap(RecPlay.context.getPackageName()).get(md5);
		if(metadatas!=null&&metadatas.size()>0){
			metadata=new Gson().toJson(metadatas);
		}
		params.put("metadata",metadata);
		

		
		HttpPost httpPost = new HttpPost(url);
		UploadInfoResult rs;
		try {
			HttpUtils.setHeaders(httpPost, null);
			HttpUtils.addParams(mContext, httpPost, params);
			HttpResponse httpResponse = HttpUtils.getHttpClient().execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 response is parsed. Any other status yields a default UploadInfoResult,
			// and its body is consumed so the connection can be reused.
			if (statusCode == 200) {
				rs = HttpUtils.fromResponse(httpResponse, UploadInfoResult.class, true);
			} else{
				rs = new  UploadInfoResult();
				if (httpResponse.getEntity() != null)
					httpResponse.getEntity().consumeContent();
			}
		} catch (Exception e) {
			rs = new  UploadInfoResult();
			// -1 leads startTask to report a failure with that code.
			rs.setResult_code(-1);
		}		
		
		return rs;
	}
}
