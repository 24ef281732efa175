/*
 * Holds one order line as a serializable object: product id, name, image path, price and quantity,
 * with getters, setters and a single constructor.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: OrderInfo.java
 * @Description: 订单信息
 */
public class OrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as a String here, while GoodsInfo keeps its id as an int, so moving an id between them
	 * needs a parse or format step.
	 */
	public String goodsId;
	public String orderName;
	public String orderimagePath;
	public float ordderPrice;
	public int orderQuantity;

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderimagePath() {
		return orderimagePath;
	}

	public void setOrderimagePath(String orderimagePath) {
		this.orderimagePath = orderimagePath;
	}

	public float getOrdderPrice() {
		return ordderPrice;
	}

	public void setOrdderPrice(float ordderPrice) {
		this.ordderPrice = ordderPrice;
	}

	public int getOrderQuantity() {
		return orderQuantity;
	}

	public void setOrderQuantity(int orderQuantity) {
		this.orderQuantity = orderQuantity;
	}

	/**
	 * goodsId comes last in the argument list although it is first among the fields; no no-arg
	 * constructor exists, so new OrderInfo() does not compile.
	 */
	public OrderInfo(String orderName, String orderimagePath, float ordderPrice,
                     int orderQuantity, String goodsId) {
		super();
		this.orderName = orderName;
		this.orderimagePath = orderimagePath;
		this.ordderPrice = ordderPrice;
		this.orderQuantity = orderQuantity;
		this.goodsId = goodsId;
	}
}
