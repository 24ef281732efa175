/*
 * Holds an order's status code and its creation time, kept as the raw string. They default to 0
 * and null.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: OrderStatusInfo.java
 * @Description: 订单状态
 */
public class OrderStatusInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**状态*/
	public int status;
	/**下单时间*/
	public String createTime;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
