/*
 * Gathers one order: its number, joined gift names, price, status, blessing card, line items, gift
 * card type and delivery address. The setters store the given references, so the nested objects
 * are shared, not copied. Serializing an instance also serializes each nested object, so each
 * nested type must be Serializable or writing throws NotSerializableException.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @Title: OrderDetailInfo.java
 * @Description: 订单详情
 */
public class OrderDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**订单编号*/
	public String orderNum;
	/**礼品名称，以 ; 分隔*/
	public String orderName;
	/**
	 * Price and status live in separate objects and stay null until they are set.
	 */
	public OrderPriceInfo orderPriceInfo;
	public OrderStatusInfo orderStatusInfo;
	/**祝福卡*/
	public BlessingInfo blessingInfo;
	/**礼品*/
	public ArrayList<OrderInfo> orderList;
	/**礼品卡类型*/
	public int giftcardType;
	/**收货地址*/
	public AddressInfo addressInfo;

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public OrderPriceInfo getOrderPriceInfo() {
		return orderPriceInfo;
	}

	public void setOrderPriceInfo(OrderPriceInfo orderPriceInfo) {
		this.orderPriceInfo = orderPriceInfo;
	}

	public OrderStatusInfo getOrderStatusInfo() {
		return orderStatusInfo;
	}

	public void setOrderStatusInfo(OrderStatusInfo orderStatusInfo) {
		this.orderStatusInfo = orderStatusInfo;
	}

	public BlessingInfo getBlessingInfo() {
		return blessingInfo;
	}

	public void setBlessingInfo(BlessingInfo blessingInfo) {
		this.blessingInfo = blessingInfo;
	}

	public ArrayList<OrderInfo> getOrderList() {
		return orderList;
	}

	/**
	 * The given list is kept as is; later changes to it show up here.
	 */
	public void setOrderList(ArrayList<OrderInfo> orderList) {
		this.orderList = orderList;
	}

	/**
	 * There is no matching getter; read the public giftcardType field.
	 */
	public void setGiftcardType(int giftcardType) {
		this.giftcardType = giftcardType;
	}

	public AddressInfo getAddressInfo() {
		return addressInfo;
	}

	public void setAddressInfo(AddressInfo addressInfo) {
		this.addressInfo = addressInfo;
	}
}
