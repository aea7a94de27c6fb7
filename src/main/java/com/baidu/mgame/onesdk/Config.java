/*
 * Holds the static settings that OneSDK reads when it starts the platform SDK, builds a payment
 * and reports its version: app id and key, screen orientation, custom parameter, SDK channel and
 * version, and the productCode table. productCode is a comma-separated list of key=value entries,
 * each mapping a channel product code to a billing point, and OneSDK.pay splits it into a map on
 * every call.
 */
package com.baidu.mgame.onesdk;

/**
 * Every field is public, static and non-final, so any code can reassign it; OneSDK reads the
 * fields at call time, so a change made before init or pay takes effect.
 */
public class Config {
	/**
     * 百度账号 必填参数
     */
    public static String appId = "YOUR_APP_ID";

    /**
     * 百度账号 必填参数
     */
    public static String appKey = "YOUR_APP_KEY";

    /**
     * 百度账号 必填参数
     */
    public static String appSecret = "YOUR_APP_SECRET";
    
    /**
     * 渠道号    必填
     */
    public static String channelId = "13744";

    /**
     * SDK服务器地址    必填
     */
    public static String hostUrl = "http://sdk.one.duoku.com/onesdk/";

    /**
     * 横屏为true，竖屏为false  必填
     */
    public static boolean isLandscape = false;
    
    /**
     * key=渠道商品资费码，value=计费点，这里填写计费点 必填
     */
    public static String productCode = "46925=52630,46876=52632,46877=52634,46878=52636,46879=52639,46880=52641,"
    									+ "51478=52642,51459=52644,51460=52646,51461=52650,51462=52652,51463=52654,"
    									+ "51464=52658,51465=52660,51466=52663,51467=52666,51468=52668,51469=52670,51470=52673";
    
    /**
     * 渠道需要特殊处理的信息 可选
     */
    public static String customParam = "";
    
    /**
     * mta用来区分游戏的key 必填
     */
    public static String mtaAppKey = "YOUR_MTA_APP_KEY";
    
    /**
     * 渠道名 选填
     */
    public static String channelName = "taptap";
    
    /**
     * 游戏版本号 选填
     */
    public static String customVersion = "11112834_3.0.0";
    
    /**
     * sdk渠道名
     */
    public static String sdkChannel = "baidu_single";
    
    /**
     * sdk版本号
     */
    public static String sdkVersion = "3.1.0";

}
