/*
 * Serializable holder for one recording option with an id, a name, an int image value and an int
 * choice flag, plus getters and setters and only the implicit no-arg constructor.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: RecordLjInfo.java
 * @Description: 录音操作信息
 */
public class RecordLjInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public int ljId;
	public String ljName;
	public int ljImag;
	/**
	 * An int rather than a boolean; it starts at 0 until set.
	 */
	public int isChoose;
	public int getLjId() {
		return ljId;
	}
	public void setLjId(int ljId) {
		this.ljId = ljId;
	}
	public String getLjName() {
		return ljName;
	}
	public void setLjName(String ljName) {
		this.ljName = ljName;
	}
	public int getLjImag() {
		return ljImag;
	}
	public void setLjImag(int ljImag) {
		this.ljImag = ljImag;
	}
	public int getIsChoose() {
		return isChoose;
	}
	public void setIsChoose(int isChoose) {
		this.isChoose = isChoose;
	}
}
