/*
 * Builds every backend endpoint as a static string by appending a fixed path to SERVER, grouped by
 * area: user account, settings, blessings and scenes, gifts, messages, addresses and transactions.
 * SERVER is read once, when the class is first initialized, so the system property must be set
 * before any constant is touched; setting it later changes no URL. Every path starts with "/", so
 * a SERVER value ending in "/" would produce a double slash.
 */
package com.Priverel.GiftMarkeyNew;

/**
 * The backend's URLs. They all stand on one server address, read from the system property
 * "lxq.server" (default: this machine).
 */
public class Constants {
	/** 服务器地址 */
	public static final String SERVER = System.getProperty("lxq.server", "http://127.0.0.1:8080");

	// 用户
	public static final String LOGIN_IN = SERVER + "/user/login";
	public static final String REGIST_IN = SERVER + "/user/regist";
	public static final String RESTORE_PASS = SERVER + "/user/restorePass";

	// 设置
	public static final String SETTING_BIND_SHOW = SERVER + "/setting/bindShow";
	public static final String SETTING_BIND_UPDATE = SERVER + "/setting/bindUpdate";
	public static final String SETTING_BIND_DELETE = SERVER + "/setting/bindDelete";
	public static final String SETTING_FEEDBACK = SERVER + "/setting/feedback";
	public static final String SETTING_FREIGHT = SERVER + "/setting/freight";

	// 祝福
	public static final String GIFT_INCREASE = SERVER + "/blessing/increase";
	/**
	 * Despite the GIFT_CARD names, these two point into /blessing, not /gift.
	 */
	public static final String GIFT_CARD_ALL = SERVER + "/blessing/all";
	public static final String GIFT_CARD_SHOW = SERVER + "/blessing/show";
	public static final String BLESSING_DELETE = SERVER + "/blessing/delete";
	/**
	 * Kept in the blessing group, but the path is under /scenes.
	 */
	public static final String SCENES_ALL = SERVER + "/scenes/all";
	/**
	 * Path is under /ar, not /blessing.
	 */
	public static final String AR_RESULT = SERVER + "/ar/result";

	// 礼品
	public static final String GIFTMALL_ALL = SERVER + "/gift/all";
	public static final String GIFT_SHOW = SERVER + "/gift/show";

	// 消息
	public static final String MESSAGE_NEWS_ALL = SERVER + "/message/newsAll";
	public static final String MESSAGE_NEWS_READER = SERVER + "/message/newsReader";

	// 地址
	public static final String ADDRESS_LIST = SERVER + "/address/list";
	public static final String ADDRESS_ADD = SERVER + "/address/add";
	public static final String ADDRESS_EDIT = SERVER + "/address/edit";
	public static final String ADDRESS_DEL = SERVER + "/address/delete";
	/**
	 * ADDRESS_DEFAULT goes to setDefault; ADDRESS_DEFAULT_GET, below, goes to getDefault.
	 */
	public static final String ADDRESS_DEFAULT = SERVER + "/address/setDefault";
	public static final String ADDRESS_DEFAULT_GET = SERVER + "/address/getDefault";
	public static final String ADDRESS_GET_DETAIL = SERVER + "/address/detail";

	// 订单
	public static final String TRANSACTION_BUILD = SERVER + "/transaction/build";
	public static final String TRANSACTION_PAYMENT = SERVER + "/transaction/payment";
	public static final String TRANSACTION_STATUS = SERVER + "/transaction/status";
	public static final String TRANSACTION_SHOW = SERVER + "/transaction/show";
	public static final String TRANSACTION_CANCEL = SERVER + "/transaction/cancel";
	public static final String TRANSACTION_REMIND = SERVER + "/transaction/remind";
	public static final String TRANSACTION_RECEIVED = SERVER + "/transaction/received";
	public static final String TRANSACTION_LOGISTICS_ALL = SERVER + "/transaction/logisticsAll";
	public static final String TRANSACTION_LOGISTICS_SHOW = SERVER + "/transaction/logisticsShow";
}
