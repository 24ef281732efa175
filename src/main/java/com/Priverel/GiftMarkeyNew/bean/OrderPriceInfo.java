/*
 * Holds an order's freight and total. Only the constructor sets them, but the fields are public
 * and can still be written.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: OrderPriceInfo.java
 * @Description: 订单价格
 */
public class OrderPriceInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**运费*/
	public float freight;
	/**总价*/
	public float money;

	public OrderPriceInfo(float freight, float money) {
		this.freight = freight;
		this.money = money;
	}

	public float getFreight() {
		return freight;
	}

	public float getMoney() {
		return money;
	}
}
