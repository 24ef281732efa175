/*
 * Serializable record of one blessing. It holds the blessing, creator and scene ids; voice, image
 * and video paths; recipient name and message; creation time; model and operation types; a name, a
 * title, a scene type and a boolean choose flag. Fields are public, so the getters and setters
 * read and write the same values that direct field access does.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

public class BlessingInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public int blessId;//祝福ID
	public int userId;//创建人ID
	public int sceneId;//场景ID
	public String voicePath;//语音路徑
	public String imagePath;//图片路径
	public String videoPath;//视频路徑
	public String toName;//面向的名字
	public String toMessage;//语音内容
	public String createTime;//创建时间
	public int sceneType;
	public boolean isChoose;
	/**
	 * These accessors sit above the blessingName field they use; Java allows members in any order,
	 * so the placement has no effect.
	 */
	public int getSceneType()
	{
		return sceneType;
	}
	public void setSceneType(int sceneType)
	{
		this.sceneType = sceneType;
	}
	public String getBlessingName()
	{
		return blessingName;
	}
	public void setBlessingName(String blessingName)
	{
		this.blessingName = blessingName;
	}
	/**
	 * The full constructor does not set this field and toString does not print it. The same holds
	 * for sceneType, isChoose and blessTittle.
	 */
	public String blessingName;//ar祝福名字
	public int modelType;//模型分类
	/**
	 * The capitalised name lets the constructor and setter assign it without this, since the
	 * lowercase parameter is a different identifier.
	 */
	public int OperationType;
	public String blessTittle;//祝福标题
	
	@Override
	public String toString()
	{
		// Builds a debug string from the ids, the three paths, the name, message and time, and the
		// model and operation types; a null string field prints as null.
		return "BlessingInfo{"+"blessId="+blessId+", userId="+userId+", sceneId="+sceneId+", voicePath='"+voicePath+'\''+", imagePath='"+imagePath+'\''+", videoPath='"+videoPath+'\''+", toName='"+toName+'\''+", toMessage='"+toMessage+'\''+", createTime='"+createTime+'\''+", modelType="+modelType+", OperationType="+OperationType+'}';
	}
	public BlessingInfo()
	{
		
	}
	
	/**
	 * Each parameter goes to its same-named field. sceneType, isChoose, blessingName and
	 * blessTittle keep their defaults of 0, false or null.
	 */
	public BlessingInfo(int blessId, int userId, int sceneId,
			String voicePath, String imagePath, String videoPath,
			String toName, String toMessage, String createTime,
			int modelType, int operationType)
	{
		super();
		this.blessId = blessId;
		this.userId = userId;
		this.sceneId = sceneId;
		this.voicePath = voicePath;
		this.imagePath = imagePath;
		this.videoPath = videoPath;
		this.toName = toName;
		this.toMessage = toMessage;
		this.createTime = createTime;
		this.modelType = modelType;
		OperationType = operationType;
	}
	public int getBlessId()
	{
		return blessId;
	}
	public void setBlessId(int blessId)
	{
		this.blessId = blessId;
	}
	public int getUserId()
	{
		return userId;
	}
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	public int getSceneId()
	{
		return sceneId;
	}
	public void setSceneId(int sceneId)
	{
		this.sceneId = sceneId;
	}
	public String getVoicePath()
	{
		return voicePath;
	}
	public void setVoicePath(String voicePath)
	{
		this.voicePath = voicePath;
	}
	public String getImagePath()
	{
		return imagePath;
	}
	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}
	public String getVideoPath()
	{
		return videoPath;
	}
	public void setVideoPath(String videoPath)
	{
		this.videoPath = videoPath;
	}
	public String getToName()
	{
		return toName;
	}
	public void setToName(String toName)
	{
		this.toName = toName;
	}
	public String getToMessage()
	{
		return toMessage;
	}
	public void setToMessage(String toMessage)
	{
		this.toMessage = toMessage;
	}
	public String getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}
	public int getModelType()
	{
		return modelType;
	}
	public void setModelType(int modelType)
	{
		this.modelType = modelType;
	}
	public int getOperationType()
	{
		return OperationType;
	}
	public void setOperationType(int operationType)
	{
		OperationType = operationType;
	}
	public boolean isChoose()
	{
		return isChoose;
	}
	/**
	 * Pairs with the isChoose getter; true and false are the only states, unlike the int flag in
	 * ARInfo.
	 */
	public void setIsChoose(boolean isChoose)
	{
		this.isChoose = isChoose;
	}
	public String getBlessTittle()
	{
		return blessTittle;
	}
	public void setBlessTittle(String blessTittle)
	{
		this.blessTittle = blessTittle;
	}
	
	
}
