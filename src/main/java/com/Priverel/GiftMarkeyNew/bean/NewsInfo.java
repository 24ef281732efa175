/*
 * Holds one news item as a serializable object with public fields, getters and setters, a no-arg
 * constructor and a full constructor. The int allow field is filled from a parameter named isAllow
 * in both setAllow and the full constructor, and toString prints every field with string values
 * wrapped in single quotes.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: NewsInfo.java
 * @Description: 消息
 */
public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int newsId;
	public String title;
	public String coverimagePath;
	public String newsUrl;
	public int mainType;
	public String promulgator;
	public String pushTime;
	/**
	 * Stays 0 when built with the no-arg constructor and never set; stored as an int, not a
	 * boolean, so any int value can be held.
	 */
	public int allow;



	public int getAllow() {
		return allow;
	}

	public void setAllow(int isAllow) {
		this.allow = isAllow;
	}

	public int getNewsId() {
		return newsId;
	}

	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCoverimagePath() {
		return coverimagePath;
	}

	public void setCoverimagePath(String coverimagePath) {
		this.coverimagePath = coverimagePath;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public int getMainType() {
		return mainType;
	}

	public void setMainType(int mainType) {
		this.mainType = mainType;
	}

	public String getPromulgator() {
		return promulgator;
	}

	public void setPromulgator(String promulgator) {
		this.promulgator = promulgator;
	}

	public String getPushTime() {
		return pushTime;
	}

	public void setPushTime(String pushTime) {
		this.pushTime = pushTime;
	}

	/**
	 * Leaves every int at 0 and every string null, for code that fills fields one by one.
	 */
	public NewsInfo() {
	}

	/**
	 * Arguments follow field order, with isAllow last and copied into allow.
	 */
	public NewsInfo(int newsId, String title, String coverimagePath,
			String newsUrl, int mainType, String promulgator, String pushTime, int isAllow) {
		super();
		this.newsId = newsId;
		this.title = title;
		this.coverimagePath = coverimagePath;
		this.newsUrl = newsUrl;
		this.mainType = mainType;
		this.promulgator = promulgator;
		this.pushTime = pushTime;
		this.allow=isAllow;
	}

	@Override
	public String toString() {
		return "NewsInfo{" +
				       "newsId=" + newsId +
				       ", title='" + title + '\'' +
				       ", coverimagePath='" + coverimagePath + '\'' +
				       ", newsUrl='" + newsUrl + '\'' +
				       ", mainType=" + mainType +
				       ", promulgator='" + promulgator + '\'' +
				       ", pushTime='" + pushTime + '\'' +
				       ", allow=" + allow +
				       '}';
	}
}
