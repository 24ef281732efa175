/*
 * Runs the upload pipeline as one shared instance: the first getShareManager call creates a
 * SdkShareV2Manager, and constructing it starts UploadService. initialize must run before any
 * publish, pause or resume, because it creates the blocking queue that three UploadTaskThread
 * workers drain and then takes a wake lock; release quits the workers and frees the lock.
 * publishVideo and resumePublishVideo feed videos to the queue through startShare, which marks
 * them PREING. pausePublishVideo stops running tasks held in mUploadTaskMaps or pulls waiting
 * entries out of the queue. Each upload callback is passed on to every registered listener, and
 * mUploadTaskMaps entries are dropped on failure or pause.
 */
package com.ZaldaTo.share;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.common.utils.MD5Utils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ZaldaTo.common.utils.StatUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.IShare;
import com.ZaldaTo.core.RecPlay;
import com.ZaldaTo.core.RecPlay.Sharer;
import com.ZaldaTo.core.SdkDbManager;
import com.ZaldaTo.share.task.BaseUploadTask;
import com.ZaldaTo.share.task.UploadTaskThread;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class ShareManager extends IShare implements
		Sharer.SharerListener {
	private static ShareManager manager;

	protected static IShare getInstance(Context context, Authorizer authorizer,
			SdkDbManager sdkDbManager) {
		return ShareManager.getShareManager(context,authorizer,sdkDbManager);
	}

	protected ShareManager(Context context, Authorizer authorizer,
			SdkDbManager sdkDbManager) {
		mContext = context;
		mAuthorizer = authorizer;
		mSdkDbManager = sdkDbManager;
		// If the service fails to start, the error is only logged and construction still
		// completes.
		try {
			// 启动后台上传服务
			Intent intent = new Intent(context, UploadService.class);
			context.startService(intent);
		} catch (Exception e) {
			// start服务失败 忽略
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
		LogUtils.i("create or updata video db!");
	}

	protected static ShareManager getShareManager(Context context, Authorizer authorizer,
										SdkDbManager sdkDbManager) {
		// Once the instance exists, later calls ignore their arguments and return it.
		if (manager == null) {
			manager = new SdkShareV2Manager(context, authorizer, sdkDbManager);
		}
		return manager;
	}

	/**
	 * A copy-on-write list lets the callbacks iterate while listeners are added or removed.
	 */
	private List<Sharer.SharerListener> shareListeners = new CopyOnWriteArrayList<Sharer.SharerListener>();
	/**
	 * Running upload tasks are stored under their video id.
	 */
	private Map<String, BaseUploadTask> mUploadTaskMaps = new ConcurrentHashMap<String, BaseUploadTask>();
	/**
	 * This stays null until initialize runs; startShare, removeVideo and clearLinkedBlockingQueue
	 * dereference it without a check.
	 */
	private LinkedBlockingQueue<Video> mQueue = null;
	private final int THREAD_NUM = 3;
	private UploadTaskThread[] threads = new UploadTaskThread[THREAD_NUM];
	private Authorizer mAuthorizer;
	private PowerManager.WakeLock mShareWakeLock;
	protected SdkDbManager mSdkDbManager;
	protected Context mContext;

	@Override
	protected void initialize() {
		LogUtils.d("Manager initialize");
		initTask(mAuthorizer);
		startWakeLock(mContext);
	}

	@Override
	protected void addShareListener(Sharer.SharerListener shareListener) {
		// A listener that is already registered is not added a second time.
		if (!shareListeners.contains(shareListener)) {
			shareListeners.add(shareListener);
		}
	}

	@Override
	protected void removeShareListener(Sharer.SharerListener listener) {
		if (!shareListeners.isEmpty()) {
			if (shareListeners.contains(listener)) {
				shareListeners.remove(listener);
			}
		}
	}

	@Override
	protected String publishVideo(String path, String title, String desc,
								  String cid) {

		// The lookup by path goes through RecPlay's database manager, and a new Video with an id
		// from the file's MD5 is built only when no record is found.
		Video video = RecPlay.getSdkDbManager().getVideoInfoWithPath(path);
		//如果本地数据库没有后台需要提交的文件信息，自己生成
		if (video == null) {
			video = new Video();
			String id = MD5Utils.getFileMd5(path);
			video.setVideoId(id);
			File file = new File(path);
			video.setVideoName(file.exists()?file.getName():"");
			video.setVideoUrl(path);
		}
		video.setVideoTitle(title);
		video.setVideoDesc(desc);
		video.setCid(cid);
		//更新本地数据库数据
		mSdkDbManager.updateDbBeforeUpload(title,desc,video.getVideoId(),cid);
		
		startShare(video);
		// The id is returned even when startShare fails; the failure reaches listeners through
		// onUploadFailed.
		return video.getVideoId();
	}

	@Override
	protected void pausePublishVideo(String videoId) {
		// An empty id pauses everything: waiting videos are dropped from the queue without any
		// callback, and every running task is told to stop while its map entry stays in place.
		if (TextUtils.isEmpty(videoId)) {
			clearLinkedBlockingQueue();
			Iterator<BaseUploadTask> iter = mUploadTaskMaps.values().iterator();
			while (iter.hasNext()) {
				BaseUploadTask task = iter.next();
				task.stopUpload();
			}
		} else {
			Video video = RecPlay.Sharer.getVideoInfo(videoId);
			if (mUploadTaskMaps.containsKey(videoId)) {
				BaseUploadTask task = mUploadTaskMaps.get(videoId);
				task.stopUpload();
				// 任务队列中的暂停完成在回调中处理
				mUploadTaskMaps.remove(videoId);
			} else if (video != null && (video.getShareType() == ShareType.PREING.value())
					&& removeVideo(videoId)) {
				mSdkDbManager.updataVideoStatus(video.getVideoId(),
						ShareType.UNKNOW.value());
				onUploadPaused(videoId);
			}
		}
	}

	@Override
	protected void resumePublishVideo(String videoId) {
		// With an empty id, every unfinished video that is neither running nor queued is queued
		// again.
		if (TextUtils.isEmpty(videoId)) {
			List<Video> fileList = getUnFinishedFileList();
			if (fileList != null) {
				for (Video shareFileInfo : fileList) {
					String tempId = shareFileInfo.getVideoId();
					// 如果上传任务或者等待队列中不存在才加入队列
					if (!mUploadTaskMaps.containsKey(tempId)
							&& !isUploading(tempId)) {
						startShare(shareFileInfo);
					}
				}
			}
		} else {
			if (!mUploadTaskMaps.containsKey(videoId) && !isUploading(videoId)) {

				Video shareFileInfo = mSdkDbManager.getVideoInfo(videoId);
				if (shareFileInfo != null) {
					startShare(shareFileInfo);
				}
			}
		}
	}

	@Override
	protected List<Video> getUnFinishedFileList() {
		List<Video> videos = null;
		if (mSdkDbManager != null) {
			videos = mSdkDbManager.getUnFinishVideoList();
		}
		return videos;
	}

	@Override
	protected abstract int getVideoStatus(String videoId);

	@Override
	public boolean isUploading(String videoId) {
		boolean uploading = false;
		int status = getVideoStatus(videoId);
		LogUtils.d("test","videoId == " + videoId + ", status == " + status);
		// Only statuses other than ERROR, FINISH and UNKNOW can count, and then the result is true
		// when the video waits in mQueue or mUploadTaskMaps holds the id.
		if (status != ShareType.ERROR.value()
				&& status != ShareType.FINISH.value()
				&& status != ShareType.UNKNOW.value()) {

			if (mQueue != null) {
				// The scan goes through the whole queue without stopping early, so any matching
				// entry sets the flag.
				for (Video v : mQueue) {
					if (v.getVideoId().equals(videoId)) {
						uploading = true;
					}
				}
			}

			if ((mUploadTaskMaps != null) && mUploadTaskMaps.containsKey(videoId)) {
				uploading = true;
			}
		}
		LogUtils.d("test","uploading == " + uploading);
		return uploading;
	}

	@Override
	protected void release() {
		clearTasks();
		releaseWakeMode();
	}

	/**
	 * 开始上传，默认3个上传线程
	 * 
	 */
	protected boolean startShare(Video shareFile) {
		// If the path is empty or the file is missing, this reports error -2 and returns false. A
		// FINISH record replays prepared and completed with the stored URL. A video already
		// uploading is not queued again. Otherwise the video is queued as PREING.
		boolean isOK = false;
		String videoId = shareFile.getVideoId();
		String path = shareFile.getVideoUrl();
		
		if (TextUtils.isEmpty(path)) {
			onUploadFailed(videoId, -2, "SHARE_FILE_NOT_EXISTS");
		} else {
			File inputFile = new File(path);
			if (inputFile.exists()) {
				Video tempFile = mSdkDbManager.getVideoInfo(shareFile.getVideoId());
				if (tempFile != null && tempFile.getShareType() == ShareType.FINISH.value()) {
					isOK = true;
					onUploadPrepared(videoId, tempFile.getVideoShareUrl());
					onUploadCompleted(videoId);
				} else {
					if (isUploading(shareFile.getVideoId())) {
						isOK = true;
					} else {
						shareFile.setOwnerId(mAuthorizer.getUser().getUid());
						// The queue is created without a capacity, so offer succeeds, and isOK is
						// true whatever offer returns.
						if (mQueue.offer(shareFile)) {
							mSdkDbManager.updataVideoStatus(
									shareFile.getVideoId(), ShareType.PREING.value());
							onUploadPreparing(shareFile.getVideoId());
						}
						isOK = true;
					}
				}
			}else{
				onUploadFailed(videoId, -2, "SHARE_FILE_NOT_EXISTS");
			}
		}
		return isOK;
	}

	@Override
	public void onUploadFailed(String videoId, int errorCode, String errorMsg) {
		LogUtils.e("onUploadFailed videoId = " + videoId + ", errorCode = "
				+ errorCode + ", errorMsg = " + errorMsg);
		// The task entry is removed before listeners run, so isUploading already reports false
		// when they are called.
		if (mUploadTaskMaps.containsKey(videoId)) {
			mUploadTaskMaps.remove(videoId);
		}
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadFailed(videoId, errorCode, errorMsg);
				}
			}
		}
		StatUtils.onEvent(mContext, "RecPlay_Num_of_Upload_Failed", "Num_of_Upload_Failed");
	}

	@Override
	public void onUploadPreparing(String videoId) {
		LogUtils.d("onUploadPreparing videoId = " + videoId);
		// 通知监听者
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadPreparing(videoId);
				}
			}
		}
	}

	@Override
	public void onUploadPrepared(String videoId, String url) {
		LogUtils.d("onUploadPrepared videoId = " + videoId + " , url = " + url);
		// 通知监听者
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadPrepared(videoId, url);
				}
			}
		}
	}

	@Override
	public void onUploadProgress(String videoId, float progress) {
		LogUtils.d("onUploadProgress videoId = " + videoId + " , progress = "
				+ progress);
		// Progress is stored as an int by truncation, so 42.7 is saved as 42.
		mSdkDbManager.updateDbWithUpload(videoId, (int) progress);

		// 通知监听者
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadProgress(videoId, progress);
				}
			}
		}
	}

	@Override
	public void onUploadStarted(String videoId) {
		LogUtils.d("onUploadStarted videoId = " + videoId);
		// 通知监听者
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadStarted(videoId);
				}
			}
		}
	}

	@Override
	public void onUploadCompleted(String videoId) {
		LogUtils.d("test","SM : onUploadCompleted");
		LogUtils.i("onUploadCompleted videoId = " + videoId);
		// The database is updated before listeners are told the upload completed.
		mSdkDbManager.deleteAndUpdateDb(videoId);
		// 通知监听者
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadCompleted(videoId);
				}
			}
		}
	}

	@Override
	public void onUploadPaused(String videoId) {
		LogUtils.i("onUploadPaused videoId = " + videoId);
		if (mUploadTaskMaps.containsKey(videoId)) {
			mUploadTaskMaps.remove(videoId);
		}

		// 通知监听者
		if (shareListeners != null) {
			for (Sharer.SharerListener l : shareListeners) {
				if (l != null) {
					l.onUploadPaused(videoId);
				}
			}
		}
	}

	private void initTask(Authorizer authorizer) {
		mQueue = new LinkedBlockingQueue<Video>();
		// All three workers take from the same queue, so at most three videos upload at once.
		for (int i = 0; i < THREAD_NUM; i++) {
			threads[i] = new UploadTaskThread(this, mQueue, authorizer);
			threads[i].setName("UploadTaskThread" + i);
			threads[i].start();
		}
	}

	@Override
	public String getShareUrl(String videoId) {
		// For example, "abc" gives SHARE_HOST followed by "/video/play/abc"; a null or empty id
		// gives null.
		return TextUtils.isEmpty(videoId) ? null : (Constants.SHARE_HOST + "/video/play/" + videoId);
	}

	private void clearTasks() {
		// Only the workers are told to quit; queued videos and task entries are left as they are.
		for (int i = 0; i < THREAD_NUM; i++) {
			if (threads[i] != null) {
				threads[i].quitTask();
			}
		}
	}

	private boolean removeVideo(String vid) {
		boolean ret = false;
		Iterator<Video> iter = mQueue.iterator();
		while (iter.hasNext()) {
			Video v = iter.next();
			if (v.getVideoId().equals(vid)) {
				// The loop stops after the first match, so only one queued copy of an id is
				// removed.
				iter.remove(); // 线程安全
				ret = true;
				break;
			}
		}
		return ret;
	}

	protected void clearLinkedBlockingQueue() {
		mQueue.clear();
	}

	// 用于根据网络状况&配置决定是否上传或继续上传视频
	public boolean checkNetwork(String videoId) {
		// Wi-Fi always allows the upload. On a mobile network it is allowed when either the
		// ShareConfig flag or the "nowificanupload" preference is set; without a context, or on
		// any other network, it is not allowed.
		if (mContext != null) {
			// wifi直接允许上传
			if (AndroidUtils.isWifiConnected(mContext)) {
				return true;
			}

			if (AndroidUtils.isMobileNetwork(mContext)) {
				ShareConfig config = new ShareConfig(mContext);
				return config.getNotWifiCanUpload()
						|| PreferencesUtils.getBoolean(mContext,
								"nowificanupload");
			}
		}
		return false;
	}

	public Map<String, BaseUploadTask> getUploadTaskMaps() {
		return mUploadTaskMaps;
	}

	private void removeVideoIcon(String iconPath) {
		if (!TextUtils.isEmpty(iconPath)) {
			File file = new File(iconPath);
			if (file.exists()) {
				file.delete();
			} else {
				LogUtils.e("the iconPath of file is not existed!");
			}
		} else {
			LogUtils.e("the iconPath is null!");
		}
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 获取锁，防止休眠
	 */
	private void startWakeLock(Context context) {
		// Any old lock is released and replaced, and the new one is held until releaseWakeMode.
		if (mShareWakeLock != null) {
			if (mShareWakeLock.isHeld()) {
				mShareWakeLock.release();
			}
			mShareWakeLock = null;
		}

		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A screen-dim wake lock keeps the device awake while uploads run, and its tag is
		// RecPlay's class name.
		mShareWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, RecPlay.class.getName());

		// The lock is not reference-counted, so one release frees it no matter how often it was
		// acquired.
		mShareWakeLock.setReferenceCounted(false);

		LogUtils.i("Start Recording startWakeLock");
		mShareWakeLock.acquire();
	}

	/**
	 * 释放锁，恢复休眠
	 */
	private void releaseWakeMode() {
		// The field is cleared after release so that a later startWakeLock creates a fresh lock.
		if (mShareWakeLock != null) {
			if (mShareWakeLock.isHeld()) {
				LogUtils.i("Stop Recording releaseWakeMode");
				mShareWakeLock.release();
			}
			mShareWakeLock = null;
		}
	}
}
