/*
 * Describes one poster as a serializable object with public fields, getters and setters, and a
 * toString. No constructor is declared, so instances start with null strings and zero ints and are
 * filled through setters or direct field access.
 */
package com.Priverel.GiftMarkeyNew.bean;

import java.io.Serializable;

public class PosterModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public String poster_name; // 名称
	public int poster_type;
	/**
	 * Stored as a String while poster_type and poster_orders are ints, so two ids must be compared
	 * with equals rather than ==.
	 */
	public String poster_id; // 海报ID
	public String poster_pic; // 海报图
	public String poster_status;
	public String poster_create_time;// 创建时间
	/**
	 * An int with no bounds check; this class never sorts by it.
	 */
	public int poster_orders;// 顺序
	public String poster_title;
	public String poster_url;

	/**
	 * Prints fields in a different order from their declarations: name, picture, type, title and
	 * url first, then id, status, creation time and order.
	 */
	@Override
	public String toString() {
		return "PosterModel [poster_name=" + poster_name + ", poster_pic="
				+ poster_pic + ", poster_type=" + poster_type
				+ ", poster_title=" + poster_title + ", poster_url="
				+ poster_url + ", poster_id=" + poster_id + ", poster_status="
				+ poster_status + ", poster_create_time=" + poster_create_time
				+ ", poster_orders=" + poster_orders + "]";
	}

	public String getPoster_name() {
		return poster_name;
	}

	public void setPoster_name(String poster_name) {
		this.poster_name = poster_name;
	}

	public int getPoster_type() {
		return poster_type;
	}

	public void setPoster_type(int poster_type) {
		this.poster_type = poster_type;
	}

	public String getPoster_id() {
		return poster_id;
	}

	public void setPoster_id(String poster_id) {
		this.poster_id = poster_id;
	}

	public String getPoster_status() {
		return poster_status;
	}

	public void setPoster_status(String poster_status) {
		this.poster_status = poster_status;
	}

	public String getPoster_create_time() {
		return poster_create_time;
	}

	public void setPoster_create_time(String poster_create_time) {
		this.poster_create_time = poster_create_time;
	}

	public int getPoster_orders() {
		return poster_orders;
	}

	public void setPoster_orders(int poster_orders) {
		this.poster_orders = poster_orders;
	}

	public String getPoster_title() {
		return poster_title;
	}

	public void setPoster_title(String poster_title) {
		this.poster_title = poster_title;
	}

	public String getPoster_pic() {
		return poster_pic;
	}

	public void setPoster_pic(String poster_pic) {
		this.poster_pic = poster_pic;
	}

	public String getPoster_url() {
		return poster_url;
	}

	public void setPoster_url(String poster_url) {
		this.poster_url = poster_url;
	}

}
