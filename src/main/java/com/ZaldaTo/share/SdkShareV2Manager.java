/*
 * Keeps the video database in step with each upload callback, then hands the callback to the base
 * class, which tells the listeners. A video's status is its stored share type, or UNKNOW when the
 * database has no record of it, and the base class's isUploading relies on this. When an upload
 * completes, the local video file, its media-store row and its icon file are deleted. The default
 * title, description and share content are each written through a new ShareConfig built from the
 * manager's context.
 */
package com.ZaldaTo.share;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ZaldaTo.common.Video;
import com.ZaldaTo.common.utils.LogUtils;
import com.ZaldaTo.core.Authorizer;
import com.ZaldaTo.core.SdkDbManager;

import java.io.File;
import java.util.List;

public class SdkShareV2Manager extends ShareManager {

    public SdkShareV2Manager(Context context, Authorizer authorizer, SdkDbManager sdkDbManager) {
        super(context, authorizer, sdkDbManager);
    }

    @Override
    public void initialize() {
        super.initialize();
        LogUtils.d("SdkShareV2Manager initialize");
    }

    @Override
    public int getVideoStatus(String videoId) {
        Video shareFileInfo = mSdkDbManager.getVideoInfo(videoId);
        if(shareFileInfo != null){
            return shareFileInfo.getShareType();
        }
        return ShareType.UNKNOW.value();
    }

    @Override
    public void release() {
        super.release();
    }


    @Override
    public void onUploadFailed(String videoId, int errorCode, String errorMsg) {
        // The status is set to ERROR only when a record exists, and this happens before super
        // runs, so listeners are told of the failure after the database already shows it.
        Video shareFileInfo = mSdkDbManager.getVideoInfo(videoId);
        if(shareFileInfo != null){
            mSdkDbManager.updataVideoStatus(videoId, ShareType.ERROR.value());
        }
        super.onUploadFailed(videoId, errorCode, errorMsg);
    }

    @Override
    public void onUploadPreparing(final String videoId) {
        // The other callbacks look the record up first, but this one writes PREING directly;
        // startShare has already written the same status before it calls this method.
        mSdkDbManager.updataVideoStatus(videoId, ShareType.PREING.value());
        super.onUploadPreparing(videoId);
    }

    @Override
    public void onUploadPrepared(String videoId, String url) {
        Video shareInfo = mSdkDbManager.getVideoInfo(videoId);
        if(shareInfo != null){
            mSdkDbManager.updataVideoStatus(videoId, ShareType.PREPARED.value());
            // The share URL is stored only for known videos, so a later startShare on a finished
            // video can replay it through onUploadPrepared.
            mSdkDbManager.updateDbForShareUrl(url,videoId);
        }
        super.onUploadPrepared(videoId, url);
    }

    @Override
    public void onUploadStarted(final String videoId) {
        Video shareFileInfo = mSdkDbManager.getVideoInfo(videoId);
        if(shareFileInfo != null){
            mSdkDbManager.updataVideoStatus(videoId, ShareType.STARTUPLOAD.value());
        }
        super.onUploadStarted(videoId);
    }

    @Override
    public void onUploadCompleted(String videoId) {
        LogUtils.d("test", "SM : onUploadCompleted");
        // The record is read before super.onUploadCompleted runs deleteAndUpdateDb, so the file
        // and icon paths are still available here.
        Video shareFileInfo = mSdkDbManager.getVideoInfo(videoId);
        if(shareFileInfo != null){
            mSdkDbManager.updataVideoStatus(videoId, ShareType.FINISH.value());

            File file = new File(shareFileInfo.getVideoUrl());
            if (file.exists()) {
                String url = file.getAbsolutePath();
                // The media-store query matches DATA by exact string, so a "/sdcard/a.mp4" path is
                // rewritten to the external storage directory followed by "/a.mp4" before the
                // lookup.
                if (url.startsWith("/sdcard/")) {
    				url = url.replaceFirst("/sdcard", Environment.getExternalStorageDirectory().getAbsolutePath());
    			}
                ContentResolver contentResolver = mContext.getContentResolver();
                // The media-store row is removed before the file itself, so galleries do not keep
                // an entry for a file that is gone.
                contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + "= ?", new String[]{url});
                if (file.delete()) {
                    LogUtils.d("delete file success [url = " + url + "]");
                } else {
                    LogUtils.w("delete file failed [url,videoPath = " + url + "," + shareFileInfo.getVideoUrl()+"]");
                }
            }

            // The icon is handled even when the video file was already missing.
            String iconUrl = shareFileInfo.getVideoIconUrl();
            if(!TextUtils.isEmpty(iconUrl)){
                file = new File(iconUrl);
                if (file.exists()) {
                    if(file.delete()){
                        LogUtils.d("delete icon success [url = " + iconUrl+"]");
                    }else{
                        LogUtils.d("delete icon failed [url = " + iconUrl+"]");
                    }
                }else{
                    LogUtils.w("icon donot exist : url = " + iconUrl);
                }
            }else{
                LogUtils.w("url of icon is null");
            }
        }
        super.onUploadCompleted(videoId);
    }

    @Override
    public void onUploadPaused(String videoId) {
        Video shareFileInfo = mSdkDbManager.getVideoInfo(videoId);
        if(shareFileInfo != null){
            mSdkDbManager.updataVideoStatus(videoId, ShareType.PAUSE.value());
        }
        super.onUploadPaused(videoId);
    }

    @Override
    public List<Video> getUnFinishedFileList() {
        return super.getUnFinishedFileList();
    }

    @Override
    protected void setDefaultTitle(String title) {
        // Nothing is kept between calls; each setter builds a new ShareConfig and writes a single
        // value.
        ShareConfig config = new ShareConfig(getContext());
        config.setDefaultTitle(title);
    }

    @Override
    protected void setDefaultDesc(String desc) {
        ShareConfig config = new ShareConfig(getContext());
        config.setDefaultDesc(desc);
    }

    @Override
    protected void setShareContent(String content) {
        ShareConfig config = new ShareConfig(getContext());
        config.setShareContent(content);
    }
}
