/*
 * Builds one statistics form and sends it through NetUtil's shared client to the dataStatistics
 * address. Its outcome is only logged, never passed to the game.
 */
package com.baidu.mgame.onesdk.utils;

import com.baidu.mgame.onesdk.OneSDKAbstract;
import com.baidu.mgame.onesdk.net.Constants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;

import java.util.HashMap;
import java.util.Map;

public class PointUtils {

	/** Sends the statistics point (such as "loginbeg") with the app key and channel. */
	public static void dataStatistics(OneSDKAbstract sdk, final String point, String uid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("point", point);
		params.put("uid", uid);
		// Appending "" turns whatever data returns into text, so a null becomes "null" rather than
		// failing.
		params.put("onesdk_appkey", sdk.data.get("appKey") + "");
		params.put("channel", sdk.getSdkChannel());
		params.put("devideid", UtilTool.getDeviceId(sdk.activity));
		// Milliseconds since the epoch, as decimal text.
		params.put("time", System.currentTimeMillis() + "");
		// Returns at once; the answer or the error is logged later on the main thread.
		NetUtil.getInstance().requestSimpleDataFromServer(params, Constants.dataStatistics,
				new NetUtil.IRequestListener() {
					@Override
					public void onRequestSuccess(BaseResult responseData) {
						LogUtils.d("onesdk", "point " + point + " sent");
					}

					@Override
					public void onRequestError(int statusCode, int errorCode, String msg) {
						LogUtils.e("onesdk", "point " + point + " failed: " + msg);
					}
				});
	}
}
