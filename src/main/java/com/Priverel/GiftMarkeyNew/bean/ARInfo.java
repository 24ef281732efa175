/*
 * Serializable holder for one scene entry: ids, scene name, checked and unchecked image paths,
 * version, type, and display and choose flags. All fields are public int or String with matching
 * getters and setters. GalleryAdapter reads the unchecked path and scene name from it.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

public class ARInfo implements Serializable 
{
    
	/**
	 * Fixed at 1, so serialized instances stay compatible when fields change; a field missing from
	 * the stream reads as its default.
	 */
	private static final long serialVersionUID = 1L;
	public int ArId;
	public int sceneId;
	public String sceneName;
    public String checkedPath;
    public String uncheckedPath;
    public String version;
    public int sceneType;
    public int isDisplay;
    public int isChoose;
    
    
	public ARInfo()
	{
	
	}
	/**
	 * Sets every field except isChoose, which stays 0 until setIsChoose is called.
	 */
	public ARInfo(int arId, int sceneId, String sceneName,
			String checkedPath, String uncheckedPath, String version,
			int sceneType, int isDisplay)
	{
		super();
		ArId = arId;
		this.sceneId = sceneId;
		this.sceneName = sceneName;
		this.checkedPath = checkedPath;
		this.uncheckedPath = uncheckedPath;
		this.version = version;
		this.sceneType = sceneType;
		this.isDisplay = isDisplay;
	}
	/**
	 * Static, so the version can be read without an instance.
	 */
	public static long getSerialVersionUID()
	{
		return serialVersionUID;
	}
	public int getIsChoose()
	{
		return isChoose;
	}
	public void setIsChoose(int isChoose)
	{
		this.isChoose = isChoose;
	}
	public int getArId()
	{
		return ArId;
	}
	public void setArId(int arId)
	{
		ArId = arId;
	}
	public int getSceneId()
	{
		return sceneId;
	}
	public void setSceneId(int sceneId)
	{
		this.sceneId = sceneId;
	}
	public String getSceneName()
	{
		return sceneName;
	}
	public void setSceneName(String sceneName)
	{
		this.sceneName = sceneName;
	}
	public String getCheckedPath()
	{
		return checkedPath;
	}
	public void setCheckedPath(String checkedPath)
	{
		this.checkedPath = checkedPath;
	}
	public String getUncheckedPath()
	{
		return uncheckedPath;
	}
	public void setUncheckedPath(String uncheckedPath)
	{
		this.uncheckedPath = uncheckedPath;
	}
	public String getVersion()
	{
		return version;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}
	public int getSceneType()
	{
		return sceneType;
	}
	public void setSceneType(int sceneType)
	{
		this.sceneType = sceneType;
	}
	public int getIsDisplay()
	{
		return isDisplay;
	}
	public void setIsDisplay(int isDisplay)
	{
		this.isDisplay = isDisplay;
	}
	
}
