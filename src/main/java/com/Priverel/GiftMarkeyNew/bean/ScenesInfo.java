/*
 * Describes one scene as a serializable object: id and type, a name, three image paths, a free
 * type code, a lovesvolume count and a float price. A nine-argument constructor fills every field,
 * getters and setters expose them, and toString prints them all in declaration order.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: ScenesInfo.java
 * @Description: 场景信息
 */
public class ScenesInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int sceneId;
	public int sceneType;
	public String scenename;
	public String sceneimagePath;
	public String sceneiconPath;
	public String scenethumbnailPath;
	/**
	 * An int code stored as given, with no check against price.
	 */
	public int freeType;
	public int lovesvolume;
	/**
	 * A float, so amounts like 0.1 are held only approximately and sums of prices can drift in the
	 * last digits.
	 */
	public float price;

	@Override
	public String toString() {
		return "ScenesInfo [sceneId=" + sceneId + ", sceneType=" + sceneType
				+ ", scenename=" + scenename + ", sceneimagePath=" + sceneimagePath
				+ ", sceneiconPath=" + sceneiconPath + ", scenethumbnailPath=" + scenethumbnailPath
				+ ", freeType=" + freeType + ", lovesvolume=" + lovesvolume
				+ ", price=" + price + "]";
	}

	/**
	 * The only constructor, so new ScenesInfo() does not compile; the three path strings come in
	 * the order image, icon, thumbnail and are easy to pass in the wrong order since all are
	 * String.
	 */
	public ScenesInfo(int sceneId, int sceneType, String scenename,
					  String sceneimagePath, String sceneiconPath, String scenethumbnailPath,
					  int freeType, int lovesvolume, float price) {
		super();
		this.sceneId = sceneId;
		this.sceneType = sceneType;
		this.scenename = scenename;
		this.sceneimagePath = sceneimagePath;
		this.sceneiconPath = sceneiconPath;
		this.scenethumbnailPath = scenethumbnailPath;
		this.freeType = freeType;
		this.lovesvolume = lovesvolume;
		this.price = price;
	}

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getSceneType() {
		return sceneType;
	}

	public void setSceneType(int sceneType) {
		this.sceneType = sceneType;
	}

	public String getScenename() {
		return scenename;
	}

	public void setScenename(String scenename) {
		this.scenename = scenename;
	}

	public String getSceneimagePath() {
		return sceneimagePath;
	}

	public void setSceneimagePath(String sceneimagePath) {
		this.sceneimagePath = sceneimagePath;
	}

	public String getSceneiconPath() {
		return sceneiconPath;
	}

	public void setSceneiconPath(String sceneiconPath) {
		this.sceneiconPath = sceneiconPath;
	}

	public String getScenethumbnailPath() {
		return scenethumbnailPath;
	}

	public void setScenethumbnailPath(String scenethumbnailPath) {
		this.scenethumbnailPath = scenethumbnailPath;
	}

	public int getFreeType() {
		return freeType;
	}

	public void setFreeType(int freeType) {
		this.freeType = freeType;
	}

	public int getLovesvolume() {
		return lovesvolume;
	}

	public void setLovesvolume(int lovesvolume) {
		this.lovesvolume = lovesvolume;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
