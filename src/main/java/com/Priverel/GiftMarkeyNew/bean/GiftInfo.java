/*
 * Holds one gift record as a serializable value object: ten public fields, each with a getter and
 * setter, a constructor that fills them all, and a toString that prints every field. Because the
 * fields are public, callers can bypass the accessors, and nothing stored is validated or copied.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: GiftInfo.java
 * @Description: 礼物信息
 */
public class GiftInfo implements Serializable{
	/**
	 * Fixed at 1 so streams written by this class stay readable after compatible field edits; if a
	 * change must make old streams unreadable, this value has to change too.
	 */
	private static final long serialVersionUID = 1L;
	public int giftId;
	public int giftType;
	public String giftname;
	/**
	 * A float, so amounts like 0.1 are held only approximately and sums of prices can drift in the
	 * last digits.
	 */
	public float price;
	public int lovesvolume;
	public String description;
	public String giftcoverimagePath;
	/**
	 * Stored by reference in both the constructor and the setter, so later changes to the caller's
	 * list show up here; it may be null, and toString then prints null.
	 */
	public ArrayList<String> giftimagePath;
	public String createTime;
	public  int  sex;
	public int getGiftId() {
		return giftId;
	}
	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
	public int getGiftType() {
		return giftType;
	}
	public void setGiftType(int giftType) {
		this.giftType = giftType;
	}
	public String getGiftname() {
		return giftname;
	}
	public void setGiftname(String giftname) {
		this.giftname = giftname;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getLovesvolume() {
		return lovesvolume;
	}
	public void setLovesvolume(int lovesvolume) {
		this.lovesvolume = lovesvolume;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getGiftcoverimagePath() {
		return giftcoverimagePath;
	}
	public void setGiftcoverimagePath(String giftcoverimagePath) {
		this.giftcoverimagePath = giftcoverimagePath;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public int getSex() {
		return sex;
	}
	public void setSex(int sex) {
		this.sex = sex;
	}
	public ArrayList<String> getGiftimagePath() {
		return giftimagePath;
	}
	public void setGiftimagePath(ArrayList<String> giftimagePath) {
		this.giftimagePath = giftimagePath;
	}
	@Override
	public String toString() {
		return "GiftInfo [giftId=" + giftId + ", giftType=" + giftType
				+ ", giftname=" + giftname + ", price=" + price
				+ ", lovesvolume=" + lovesvolume + ", description="
				+ description + ", giftcoverimagePath=" + giftcoverimagePath
				+ ", giftimagePath=" + giftimagePath + ", createTime="
				+ createTime + ", sex=" + sex + "]";
	}
	/**
	 * The only constructor, so new GiftInfo() does not compile; arguments follow the field order,
	 * with the image list second to last and sex last.
	 */
	public GiftInfo(int giftId, int giftType, String giftname, float price,
			int lovesvolume, String description, String giftcoverimagePath,
			ArrayList<String> giftimagePath, String createTime, int sex) {
		super();
		this.giftId = giftId;
		this.giftType = giftType;
		this.giftname = giftname;
		this.price = price;
		this.lovesvolume = lovesvolume;
		this.description = description;
		this.giftcoverimagePath = giftcoverimagePath;
		this.giftimagePath = giftimagePath;
		this.createTime = createTime;
		this.sex = sex;
	}
}
