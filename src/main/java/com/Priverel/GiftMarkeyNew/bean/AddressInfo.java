/*
 * Holds one delivery address as a Serializable value. The fields are public and also have getters
 * and setters, so both routes read and write the same storage. The four-argument constructor fills
 * only address, name, phone and pcode. address_id and addtype stay 0, and province, city and
 * district stay null.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

/**
 * @Title: AddressInfo.java
 * @Description: 收货地址
 */
public class AddressInfo implements Serializable {
	/**
	 * Fixed at 1; changing the fields makes instances serialized before the change fail to read
	 * back if this value is changed too.
	 */
	private static final long serialVersionUID = 1L;
	/**地址id*/
	public int address_id;
	/**详细地址*/
	public String address;
	/**收货人*/
	public String name;
	/**电话*/
	public String phone;
	/**邮编*/
	public String pcode;
	/**省*/
	public String province;
	/**市*/
	public String city;
	/**区*/
	public String district;
	/**地址类型，1为默认地址*/
	public int addtype;

	/**
	 * Leaves every int at 0 and every String at null.
	 */
	public AddressInfo() {
	}

	/**
	 * The zipcode argument is stored in pcode.
	 */
	public AddressInfo(String address, String name, String phone, String zipcode) {
		this.address = address;
		this.name = name;
		this.phone = phone;
		this.pcode = zipcode;
	}

	public int getAddress_id() {
		return address_id;
	}

	public void setAddress_id(int address_id) {
		this.address_id = address_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPcode() {
		return pcode;
	}

	public void setPcode(String pcode) {
		this.pcode = pcode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getAddtype() {
		return addtype;
	}

	public void setAddtype(int addtype) {
		this.addtype = addtype;
	}
}
