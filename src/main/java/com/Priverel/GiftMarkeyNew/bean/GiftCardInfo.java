/*
 * Serializable record of one gift card order. It holds the card id, type and name; user and scene
 * ids; sex and price; card image and thumbnail paths; the attached photo, voice and video paths;
 * text message, creation time, order number and recipient name. Every field is public and has a
 * getter and setter, and toString prints all of them.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

public class GiftCardInfo implements Serializable
{
	/**
	 * Fixed so that adding a field keeps older serialized instances readable, with the new field
	 * left at its default.
	 */
	private static final long serialVersionUID = 1L;
	public int giftcardId;//礼品卡Id
    public int giftcardType;//礼品卡类型
    public int userId;//用户ID
    public int scenesId;//场景模型ID
    public int sex;//性别
    public String giftcardName;//礼品卡名称
    public String giftcardimagePath;//模型图片
    /**
     * A float holds about seven significant digits, so an amount such as 19.99 is stored as the
     * nearest float value.
     */
    public float price;//订单金额
	public String  imagePath ;//照片路径地址
	public String   voicePath  ;//语音路径地址
	public String   videoPath  ;//视频路径地址
	public String   textMessage  ;//文字留言
	public String    createTime  ;//创建时间
	/**
	 * Held as a String, so the order number keeps its exact characters, leading zeros included.
	 */
	public String   orderNum ;
	public String giftcardthumbnailPath;//礼品卡缩略图
	public String toName;
	@Override
	public String toString()
	{
		// Lists every field as name=value in declaration order inside brackets; null strings print
		// as null and price prints in float form, for example 20.0.
		return "GiftCardInfo [giftcardId=" + giftcardId + ", giftcardType=" + giftcardType + ", userId=" + userId + ", scenesId=" + scenesId
		               + ", sex=" + sex + ", giftcardName=" + giftcardName + ", giftcardimagePath=" + giftcardimagePath + ", price=" + price + ", imagePath="
		               + imagePath + ", voicePath=" + voicePath + ", videoPath=" + videoPath + ", textMessage=" + textMessage + ", createTime=" + createTime
		               + ", orderNum=" + orderNum + ", giftcardthumbnailPath=" + giftcardthumbnailPath + ", toName=" + toName + "]";
	}
	/**
	 * Leaves ints at 0, price at 0.0 and strings null, to be filled through the setters or the
	 * public fields.
	 */
	public GiftCardInfo()
	{
		
	}
	
	/**
	 * toName is the one field neither constructor sets, so this setter or direct assignment is the
	 * only way to fill it.
	 */
	public String getToName()
	{
		return toName;
	}
	public void setToName(String toName)
	{
		this.toName = toName;
	}
	/**
	 * Copies each argument into its same-named field; toName is not a parameter and stays null.
	 */
	public GiftCardInfo(int giftcardId, int giftcardType, int userId,
			int scenesId, int sex, String giftcardName,
			String giftcardimagePath, float price, String imagePath,
			String voicePath, String videoPath, String textMessage,
			String createTime, String orderNum,
			String giftcardthumbnailPath)
	{
		super();
		this.giftcardId = giftcardId;
		this.giftcardType = giftcardType;
		this.userId = userId;
		this.scenesId = scenesId;
		this.sex = sex;
		this.giftcardName = giftcardName;
		this.giftcardimagePath = giftcardimagePath;
		this.price = price;
		this.imagePath = imagePath;
		this.voicePath = voicePath;
		this.videoPath = videoPath;
		this.textMessage = textMessage;
		this.createTime = createTime;
		this.orderNum = orderNum;
		this.giftcardthumbnailPath = giftcardthumbnailPath;
	}
	
	public String getGiftcardthumbnailPath()
	{
		return giftcardthumbnailPath;
	}
	public void setGiftcardthumbnailPath(String giftcardthumbnailPath)
	{
		this.giftcardthumbnailPath = giftcardthumbnailPath;
	}
	public String getOrderNum()
	{
		return orderNum;
	}
	public void setOrderNum(String orderNum)
	{
		this.orderNum = orderNum;
	}
	public int getGiftcardId()
	{
		return giftcardId;
	}
	public void setGiftcardId(int giftcardId)
	{
		this.giftcardId = giftcardId;
	}
	public int getGiftcardType()
	{
		return giftcardType;
	}
	public void setGiftcardType(int giftcardType)
	{
		this.giftcardType = giftcardType;
	}
	public int getUserId()
	{
		return userId;
	}
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	public int getScenesId()
	{
		return scenesId;
	}
	public void setScenesId(int scenesId)
	{
		this.scenesId = scenesId;
	}
	public int getSex()
	{
		return sex;
	}
	public void setSex(int sex)
	{
		this.sex = sex;
	}
	public String getGiftcardName()
	{
		return giftcardName;
	}
	public void setGiftcardName(String giftcardName)
	{
		this.giftcardName = giftcardName;
	}
	public String getGiftcardimagePath()
	{
		return giftcardimagePath;
	}
	public void setGiftcardimagePath(String giftcardimagePath)
	{
		this.giftcardimagePath = giftcardimagePath;
	}
	public float getPrice()
	{
		return price;
	}
	public void setPrice(float price)
	{
		this.price = price;
	}
	public String getImagePath()
	{
		return imagePath;
	}
	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}
	public String getVoicePath()
	{
		return voicePath;
	}
	public void setVoicePath(String voicePath)
	{
		this.voicePath = voicePath;
	}
	public String getVideoPath()
	{
		return videoPath;
	}
	public void setVideoPath(String videoPath)
	{
		this.videoPath = videoPath;
	}
	public String getTextMessage()
	{
		return textMessage;
	}
	public void setTextMessage(String textMessage)
	{
		this.textMessage = textMessage;
	}
	public String getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}
	
	
}
