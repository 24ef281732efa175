/*
 * Wraps one market entry as an int type code plus one gift and one scene. Both nested types are
 * Serializable, so the whole entry serializes together, and toString embeds their own toString
 * output.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: GiftMarketInfo.java
 * @Description: 创客广场内容
 */
public class GiftMarketInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int giftMarketType;
	/**
	 * No constructor is declared, so new instances start with a type of 0 and both references null
	 * until the setters or fields are assigned.
	 */
	public GiftInfo giftInfo;
	public ScenesInfo scenesInfo;

	public int getGiftMarketType() {
		return giftMarketType;
	}

	public void setGiftMarketType(int giftMarketType) {
		this.giftMarketType = giftMarketType;
	}

	public GiftInfo getGiftInfo() {
		return giftInfo;
	}

	public void setGiftInfo(GiftInfo giftInfo) {
		this.giftInfo = giftInfo;
	}

	public ScenesInfo getScenesInfo() {
		return scenesInfo;
	}

	public void setScenesInfo(ScenesInfo scenesInfo) {
		this.scenesInfo = scenesInfo;
	}

	@Override
	public String toString() {
		return "GiftMarketInfo [giftMarketType=" + giftMarketType
				+ ", giftInfo=" + giftInfo + ", scenesInfo=" + scenesInfo + "]";
	}

}
