package com.baidu.mgame.onesdk.net;

/** Addresses of the SDK server, relative to Config.hostUrl, which NetUtil reads at each request. */
public class Constants {

	public static final String checkVersion = "checkVersion";

	public static final String getOrderId = "getOrderId";

	public static final String notifyPaymentForCommon_single_Url = "notifyPayment";

	public static final String sessionVerification = "sessionVerification";

	public static final String dataStatistics = "dataStatistics";
}
