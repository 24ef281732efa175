/*
 * Holds one user's profile: avatar path, creation time, email, id, sex, two open ids, phone number
 * and name. Unlike the other beans it does not implement Serializable, and it has getters but no
 * setters, though the public fields can still be assigned directly.
 */
package com.Priverel.GiftMarkeyNew.bean;

/**
 * @Title: UserInfo.java
 * @Description: 用户信息
 */
public class UserInfo {
	public String avatarimagePath;
	public String createTime;
	public String email;
	public int  userId;
	public int sex;
	public String weiboOpenId;
	public String wechatOpenId;
	public String phonenumber;
	public String username;


	/**
	 * The only constructor; userId and sex are the two ints among nine arguments, and the two open
	 * ids come right before the phone number.
	 */
	public UserInfo(String avatarimagePath, String createTime, String email,
			int userId, int sex, String weiboOpenId,
			String wechatOpenId, String phonenumber, String username) {
		super();
		this.avatarimagePath = avatarimagePath;
		this.createTime = createTime;
		this.email = email;
		this.userId = userId;
		this.sex = sex;
		this.weiboOpenId = weiboOpenId;
		this.wechatOpenId = wechatOpenId;
		this.phonenumber = phonenumber;
		this.username = username;
	}


	public String getAvatarimagePath() {
		return avatarimagePath;
	}


	public String getCreateTime() {
		return createTime;
	}


	public String getEmail() {
		return email;
	}


	public int getUserId() {
		return userId;
	}


	public int getSex() {
		return sex;
	}


	public String getWeiboOpenId() {
		return weiboOpenId;
	}


	public String getWechatOpenId() {
		return wechatOpenId;
	}


	public String getPhonenumber() {
		return phonenumber;
	}


	public String getUsername() {
		return username;
	}

}
