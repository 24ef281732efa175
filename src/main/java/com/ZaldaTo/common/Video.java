/*
 * Serializable holder for a video's local file details, server identifiers, share state and upload
 * progress. equals and hashCode use only the icon URL, name, URL, creation time, duration and
 * size. Two Videos that differ only in title, description, id, share URL, new name, cid, owner or
 * progress are therefore equal and hash alike.
 */
package com.ZaldaTo.common;

import java.io.Serializable;

public class Video implements Serializable{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable after rebuilds, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -3557567090879823210L;
	private String videoIconUrl;
	private String videoNewName;
	private String videoName;
	private String videoUrl;
	private String videoTitle;
	private String videoDesc;
	private String videoShareUrl;
	private String videoId;

	private long videoCreateTime;
	private long videoDuration;
	private long videoSize;

	// exposed through getShareType / setShareType
	private int status = -1;
	private int ownerId;
	
	// 上传进度
	private int uploadProgress;

	/**
	 * Set to "0" by the six-argument constructor but left null by the no-argument one.
	 */
	private String cid;

	public Video() {

	}
	/**
	 * Sets exactly the identity fields used by equals and hashCode, plus cid.
	 */
	public Video(String videoIconUrl, String videoName, String videoUrl,
			long videoCreateTime, long videoDuration, long videoSize) {
		this.videoIconUrl = videoIconUrl;
		this.videoName = videoName;
		this.videoUrl = videoUrl;
		this.videoCreateTime = videoCreateTime;
		this.videoDuration = videoDuration;
		this.videoSize = videoSize;
		cid ="0";
	}

	public String getVideoIconUrl() {
		return videoIconUrl;
	}

	public void setVideoIconUrl(String videoIconUrl) {
		this.videoIconUrl = videoIconUrl;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public long getVideoCreateTime() {
		return videoCreateTime;
	}

	public void setVideoCreateTime(long videoCreateTime) {
		this.videoCreateTime = videoCreateTime;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	public long getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(long videoSize) {
		this.videoSize = videoSize;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoDesc() {
		return videoDesc;
	}

	public void setVideoDesc(String videoDesc) {
		this.videoDesc = videoDesc;
	}

	public String getVideoShareUrl() {
		return videoShareUrl;
	}

	public void setVideoShareUrl(String videoShareUrl) {
		this.videoShareUrl = videoShareUrl;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getUploadProgress() {
		return uploadProgress;
	}

	public void setUploadProgress(int uploadProgress) {
		this.uploadProgress = uploadProgress;
	}


	/**
	 * Returns -1 until a share type has been set.
	 */
	public int getShareType() {
		return status;
	}

	public void setShareType(int status) {
		this.status = status;
	}
	/**
	 * Kept apart from videoName and excluded from equality, so setting it never changes whether
	 * two Videos are equal.
	 */
	public String getVideoNewName() {
		return videoNewName;
	}
	public void setVideoNewName(String newName) {
		videoNewName = newName;
	}

	/**
	 * Defaults to 0 when unset.
	 */
	public int getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * Each long is folded to an int by XORing its high and low halves. For example, size
	 * 0x100000002 gives 0x100000002 ^ 0x1 = 0x100000003, which casts to 3. Null strings contribute
	 * 0, and the fields match equals so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (int) (videoCreateTime ^ (videoCreateTime >>> 32));
		result = prime * result
				+ (int) (videoDuration ^ (videoDuration >>> 32));
		result = prime * result
				+ ((videoIconUrl == null) ? 0 : videoIconUrl.hashCode());
		result = prime * result + ((videoName == null) ? 0 : videoName.hashCode());
		result = prime * result + (int) (videoSize ^ (videoSize >>> 32));
		result = prime * result
				+ ((videoUrl == null) ? 0 : videoUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison, so a subclass instance is never equal to a plain Video.
		if (getClass() != obj.getClass())
			return false;
		Video other = (Video) obj;
		if (videoCreateTime != other.videoCreateTime)
			return false;
		if (videoDuration != other.videoDuration)
			return false;
		if (videoIconUrl == null) {
			if (other.videoIconUrl != null)
				return false;
		} else if (!videoIconUrl.equals(other.videoIconUrl))
			return false;
		if (videoName == null) {
			if (other.videoName != null)
				return false;
		} else if (!videoName.equals(other.videoName))
			return false;
		if (videoSize != other.videoSize)
			return false;
		if (videoUrl == null) {
			if (other.videoUrl != null)
				return false;
		} else if (!videoUrl.equals(other.videoUrl))
			return false;
		return true;
	}
	/**
	 * May be null for instances built with the no-argument constructor.
	 */
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * Leaves out title, description, share URL, id, cid, share type and upload progress.
	 */
	@Override
	public String toString() {
		return "Video [videoIconUrl=" + videoIconUrl + ", videoName="
				+ videoName + ", videoUrl=" + videoUrl + ", videoCreateTime="
				+ videoCreateTime + ", videoDuration=" + videoDuration
				+ ", videoSize=" + videoSize + ", videoNewName=" + videoNewName +", ownerId = " + ownerId +  "]";
	}



}
