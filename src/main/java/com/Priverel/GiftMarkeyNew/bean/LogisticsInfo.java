/*
 * Carries logistics details for one order as a serializable object with public fields, two
 * constructors and plain getters and setters. The short constructor sets only the four shipment
 * strings; the long one also sets update time, order number and order id. There is no no-arg
 * constructor, so every instance starts from one of these two.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: LogisticsInfo.java
 * @Description: 物流信息
 */
public class LogisticsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**物流标*/
	public String logistics_tittle;
	/**物流状态*/
	public String logistics_state;
	/**快递公司*/
	public String courier_company;
	/**单号*/
	public String waybill_num;

	/**修改时间**/
	public String updateTime;
	/**订单编号**/
	public String orderNum;
	/**订单Id**/
	public int orderId;


	/**
	 * Leaves updateTime and orderNum null and orderId 0; code that needs them must call the
	 * setters afterwards.
	 */
	public LogisticsInfo(String logistics_tittle, String logistics_state,
			String courier_company, String waybill_num) {
		super();
		this.logistics_tittle = logistics_tittle;
		this.logistics_state = logistics_state;
		this.courier_company = courier_company;
		this.waybill_num = waybill_num;
	}

	/**
	 * Same first four arguments as the short form, then updateTime, orderNum and orderId in that
	 * order; the two trailing strings are easy to swap since both are String.
	 */
	public LogisticsInfo(String logistics_tittle, String logistics_state,
						 String courier_company, String waybill_num,String updateTime,String orderNum,int orderId) {
		super();
		this.logistics_tittle = logistics_tittle;
		this.logistics_state = logistics_state;
		this.courier_company = courier_company;
		this.waybill_num = waybill_num;
		this.updateTime = updateTime;
		this.orderNum =orderNum;
		this.orderId = orderId;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}


	public String getLogistics_tittle() {
		return logistics_tittle;
	}

	public void setLogistics_tittle(String logistics_tittle) {
		this.logistics_tittle = logistics_tittle;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getLogistics_state() {
		return logistics_state;
	}

	public void setLogistics_state(String logistics_state) {
		this.logistics_state = logistics_state;
	}

	public String getCourier_company() {
		return courier_company;
	}

	public void setCourier_company(String courier_company) {
		this.courier_company = courier_company;
	}

	public String getWaybill_num() {
		return waybill_num;
	}

	public void setWaybill_num(String waybill_num) {
		this.waybill_num = waybill_num;
	}
}
