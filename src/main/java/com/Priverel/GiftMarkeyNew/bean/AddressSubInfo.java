/*
 * Holds a Serializable pair of a display name and a code; both are null until set.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: AddressSubInfo.java
 * @Description: 省、市、区列表的一项
 */
public class AddressSubInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**名称*/
	public String name;
	/**编码，下一级的 pcode*/
	public String pcode;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}
}
