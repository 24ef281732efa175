/*
 * Plain serializable holder for a goods record with public fields only and the implicit no-arg
 * constructor; unlike GiftInfo it has no accessors or toString, so callers read and write the
 * fields directly.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: GoodsInfo.java
 * @Description: 商品信息
 */
public class GoodsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int goodesId;
	public int giftType;
	public String goodsname;
	public float price;
	public int lovesvolume;
	public String description;
	public String giftcoverimagePath;
	public ArrayList<String> giftimagePath;
	public String createTime;
	public int sex;
	public  int  sexStr;
}
