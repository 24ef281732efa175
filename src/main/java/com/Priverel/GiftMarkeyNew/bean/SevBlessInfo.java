/*
 * Serializable holder for one sub-title entry with a name, an icon given both as a path string and
 * as an int, a selection type and a scene id; it has only the implicit no-arg constructor.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: SevBlessInfo.java
 * @Description: 关心副标题
 */
public class SevBlessInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public  String sevname;
	public String iconPath;
	/**
	 * Kept beside iconPath as a separate int; both may be set, and this class does not choose
	 * between them.
	 */
	public int iconResou;
	public  int selType;
	public  int sceneId;

	public int getSceneId() {
		return sceneId;
	}

	public void setSceneId(int sceneId) {
		this.sceneId = sceneId;
	}

	public int getSelType() {
		return selType;
	}

	public void setSelType(int selType) {
		this.selType = selType;
	}

	public String getSevname() {
		return sevname;
	}

	public void setSevname(String sevname) {
		this.sevname = sevname;
	}

	public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public int getIconResou() {
		return iconResou;
	}

	public void setIconResou(int iconResou) {
		this.iconResou = iconResou;
	}
}
