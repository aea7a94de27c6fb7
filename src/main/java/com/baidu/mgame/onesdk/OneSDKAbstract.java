/*
 * Shared base for channel bridges: it keeps the data map the game passes to init, runs the
 * start-up sequence, and wraps NetUtil requests so subclasses get results through
 * OneSdkHttpListener. init validates appKey, loads local config, calls the subclass's init(), asks
 * the server whether an update exists and sends a loginbeg point on the first run. The request
 * helpers read appKey from data, so the two-argument init must succeed before they run. The order,
 * sign and platform helpers show a progress dialog on activity and cancel it before calling the
 * listener.
 */
package com.baidu.mgame.onesdk;

import android.app.Activity;
import android.app.ProgressDialog;

import com.baidu.mgame.onesdk.base.Pre;
import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderSign;
import com.baidu.mgame.onesdk.model.RequestResultGetParamsSign;
import com.baidu.mgame.onesdk.net.Constants;
import com.baidu.mgame.onesdk.net.NetUtil;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.utils.ConfigUtils;
import com.baidu.mgame.onesdk.utils.DownloadUtils;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.PointUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.baidu.mgame.onesdk.utils.ViewUtils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDKAbstract extends Pre {

	public Activity activit;

	/**
	 * Map supplied to init; it must hold appKey, which the request helpers here and OneSDK.pay
	 * read.
	 */
	public Map<String, Object> data;

	/**
	 * data is stored before it is checked, so a call without appKey still replaces the previous
	 * map, then stops after code -1, skipping config loading, platform init and the version check.
	 */
	public synchronized void init(Activity context, Map<String, Object> data) {
		super.init(context);
		this.data = data;

		if (this.data == null || data.get("appKey") == null) {
			onCallBack(-1, "参数不合法，请检查appKey是否设置！");
			return;
		}

		// 初始化配置信息
		ConfigUtils.initConfigFromLocalFile();

		// Dispatches to the subclass's no-argument init, such as OneSDK starting the platform SDK;
		// its result comes back asynchronously.
		init();

		checkVersion();

		// 判断是否为首次初始化，为首次初始化，则推送loginbeg点
		if (! "true".equals(UtilTool.getPreferencesData(activity, "init_flag"))) {

			UtilTool.savePreferencesData(activity,"init_flag", "true");
			PointUtils.dataStatistics(this, "loginbeg", "");
		}
	}

	/**
	 * Sends app and device details to Constants.checkVersion; getSimpleDataFromServer overwrites
	 * channel with the same value and adds onesdk_appkey.
	 */
	private void checkVersion() {

		String onesdk_appkey = data.get("appKey") + "";
		String channel = getSdkChannel();
		String game_name = UtilTool.getApplicationName(activity);
		String pkg_name = UtilTool.getPackageName(activity);
		String version_int = UtilTool.getVerCode(activity);
		String version_name = UtilTool.getVerName(activity);
		boolean wifi = UtilTool.isWifiConnected(activity);
		String mode = android.os.Build.MODEL;
		String mode_version = android.os.Build.VERSION.RELEASE;
		Map<String, String> param = new HashMap<String, String>();
		param.put("onesdk_key", onesdk_appkey);
		param.put("channel", channel);
		param.put("game_name", game_name);
		param.put("pkg_name", pkg_name);
		param.put("version_int", version_int);
		param.put("version_name", version_name);
		param.put("wifi", wifi + "");
		param.put("mode", mode);
		param.put("mode_version", mode_version);
		getSimpleDataFromServer(param, Constants.checkVersion,new OneSdkHttpListener() {
			@Override
			public void onResponse(int statusCode, String msg) {
				try {
					JSONObject data = new JSONObject(msg);
					// Only svalid == 1 starts a download; url and update_log arrive URL-encoded
					// and type is passed unchanged to DownloadUtils.downloadApk. A malformed reply
					// is only printed and a network error is ignored.
					if (data.getInt("svalid") == 1) {
						String url = URLDecoder.decode(data.getString("url"));
						String update_log = URLDecoder.decode(data.getString("update_log"));
						int type = data.getInt("type");

						DownloadUtils.downloadApk(OneSDKAbstract.this, url, update_log, type);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(int statusCode, String msg) {

			}
		});
	}

	protected void getSimpleDataFromServer(Map<String, String> params,
			String url, final OneSdkHttpListener sdkHttpListener) {
		// Adds channel and onesdk_appkey into the caller's map, overwriting keys of those names;
		// success always reports status 0 with the raw content, and errors report errorCode and
		// drop requestId.
		params.put("channel", getSdkChannel());
		params.put("onesdk_appkey", data.get("appKey") + "");
		NetUtil.getInstance().requestSimpleDataFromServer(params, url,
				new NetUtil.IRequestListener() {
					@Override
					public void onRequestSuccess(BaseResult responseData) {
						sdkHttpListener.onResponse(0, responseData.getmContent());
					}

					@Override
					public void onRequestError(int requestId, int errorCode, String msg) {
						sdkHttpListener.onError(errorCode, msg);
					}
				});
	}

	protected void syncOrderNoNetWork(Map<String, String> data,
			final OneSdkHttpListener sdkHttpListener) {
		// appKey is cast to String, so it must have been given as a String in data; the caller's
		// map is changed in place.
		data.put("appKey", (String) this.data.get("appKey"));
		data.put("channel", getSdkChannel());
		// The dialog is cancelled in both paths before the listener runs.
		final ProgressDialog mProgress = ViewUtils.showProgress(activity, null, "正在初始化，请稍等...", false,true);
		mProgress.show();
		NetUtil.getInstance().requestGetOrderId(
				data, new NetUtil.IRequestListener() {
					@Override
					public void onRequestSuccess(BaseResult bean) {

						// The result is cast to RequestResultGetOrderId and its order id is handed
						// on with status 0.
						RequestResultGetOrderId rg = (RequestResultGetOrderId) bean;
						mProgress.cancel();
						sdkHttpListener.onResponse(0, rg.getOrderId());
					}

					@Override
					public void onRequestError(int statusCode, int errorCode, String msg) {
						mProgress.cancel();
						sdkHttpListener.onError(errorCode, msg);

					}

				});
	}

	/**
	 * Same pattern as syncOrderNoNetWork without adding appKey or channel; the listener receives
	 * the order sign from RequestResultGetOrderSign.
	 */
	protected void uploadOrderSignNetWork(String url, Map<String, String> data,
			final OneSdkHttpListener sdkHttpListener) {
		final ProgressDialog mProgress = ViewUtils.showProgress(activity, null,
				"正在初始化，请稍等...", false, true);
		mProgress.show();
		NetUtil.getInstance().requestGetOrderSign(url, data,
				new NetUtil.IRequestListener() {
					@Override
					public void onRequestSuccess(BaseResult bean) {

						RequestResultGetOrderSign rg = (RequestResultGetOrderSign) bean;
						LogUtils.i("pay", "orderSign= &" + rg.getOrderSign());
						mProgress.cancel();
						sdkHttpListener.onResponse(0, rg.getOrderSign());
						mProgress.cancel();
					}

					@Override
					public void onRequestError(int statusCode, int errorCode, String msg) {
						mProgress.cancel();
						sdkHttpListener.onError(errorCode, msg);
					}

				});
	}

	/**
	 * Like uploadOrderSignNetWork, but the listener receives getLoginParams from
	 * RequestResultGetParamsSign.
	 */
	protected void paramSignNetWork(String url, Map<String, String> data,
			final OneSdkHttpListener sdkHttpListener) {
		final ProgressDialog mProgress = ViewUtils.showProgress(activity, null,
				"正在初始化，请稍等...", false, true);
		mProgress.show();
		NetUtil.getInstance().requestGetParamsSign(url, data,
				new NetUtil.IRequestListener() {
					@Override
					public void onRequestSuccess(BaseResult bean) {

						RequestResultGetParamsSign rg = (RequestResultGetParamsSign) bean;
						LogUtils.i("pay", "paramSign= &" + rg.getLoginParams());
						mProgress.cancel();
						sdkHttpListener.onResponse(0, rg.getLoginParams());
						mProgress.cancel();
					}

					@Override
					public void onRequestError(int statusCode, int errorCode, String msg) {
						mProgress.cancel();
						sdkHttpListener.onError(errorCode, msg);
					}

				});
	}

	/**
	 * Unlike the other helpers, errors arrive through onResponse with the error code as status, so
	 * the listener must treat any nonzero status as failure; success is status 0.
	 */
	protected void sendOrderInfo2Platform(String url,
			Map<String, String> data, final OneSdkHttpListener sdkHttpListener) {
		final ProgressDialog mProgress = ViewUtils.showProgress(activity, null,
				"正在向平台获取订单信息，请稍等...", false, true);
		mProgress.show();
		NetUtil.getInstance().sendOrderInfo(activity,
				url, data,
				new NetUtil.IRequestListener() {

					@Override
					public void onRequestSuccess(BaseResult bean) {
						mProgress.cancel();
						sdkHttpListener.onResponse(0, bean.getmContent());
					}

					@Override
					public void onRequestError(int statusCode, int errorCode, String msg) {
						mProgress.cancel();
						sdkHttpListener.onResponse(errorCode, msg);
					}
				});
	}


	/**
	 * Takes credentials and extras from map, adds appKey, channel and device details, and sends
	 * them to NetUtil.sessionVerification; keys missing from map are put as null values.
	 */
	public void sessionVerification(Map<String, String> map, final OneSdkHttpListener sdkHttpListener) {
		String uapi_key = map.get("uapi_key");
		String uapi_secret = map.get("uapi_secret");
		String channel = getSdkChannel();
		String uid = map.get("uid");
		String token = map.get("token");
		String serverid = map.get("serverid");
		String signature = map.get("signature");
		String Ext = map.get("ext");
		String Special_json = map.get("Special_json");

		String applicationName = UtilTool.getApplicationName(activity);
		String packageName = UtilTool.getPackageName(activity);
		String verName = UtilTool.getVerName(activity);
		String verCode = UtilTool.getVerCode(activity);
		boolean is_wifi = UtilTool.isWifiConnected(activity);
		String os_version = android.os.Build.VERSION.RELEASE;
		String model = android.os.Build.MODEL;
		String device_id = UtilTool.getDeviceId(activity);
		int[] screen_sizes = UtilTool.getScreenSize(activity);
		String local_ip = UtilTool.getLocalHostIp();
		HashMap<String, String> sessionVerList = new HashMap<String, String>();
		sessionVerList.put("uapi_key", uapi_key);
		sessionVerList.put("uapi_secret", uapi_secret);
		// toString needs appKey present, which holds only if init passed its appKey check.
		sessionVerList.put("onesdk_appkey", data.get("appKey").toString());
		sessionVerList.put("channel", channel);
		sessionVerList.put("uid", uid);
		sessionVerList.put("token", token);
		sessionVerList.put("serverid", serverid);
		sessionVerList.put("signature", signature);
		sessionVerList.put("Ext", Ext);
		sessionVerList.put("Special_json", Special_json);
		sessionVerList.put("gamename", applicationName);
		sessionVerList.put("pkgname", packageName);
		sessionVerList.put("versionint", verName);// versionName
		sessionVerList.put("versioncode", verCode);// versionInt
		sessionVerList.put("manufacture", "Android");
		sessionVerList.put("model", model);
		sessionVerList.put("osversion", os_version);
		sessionVerList.put("wifi", is_wifi+"");
		sessionVerList.put("ip", local_ip);
		// The array from getScreenSize is read as width at index 0 and height at index 1.
		sessionVerList.put("screenwidth", screen_sizes[0] + "");
		sessionVerList.put("screenheight", screen_sizes[1] + "");
		sessionVerList.put("devideid", device_id);
		// The timestamp is milliseconds since the epoch.
		sessionVerList.put("time", System.currentTimeMillis() + "");

		NetUtil.getInstance().sessionVerification(sessionVerList, new NetUtil.IRequestListener() {
			@Override
			public void onRequestSuccess(BaseResult bean) {
				// Nothing is delivered when the listener or the result is null.
				if (sdkHttpListener != null && bean != null) {
					String data = bean.getmContent();
					sdkHttpListener.onResponse(0, data);

					// 判断是否为首次登录，为首次登录，则推送loginend点
					try {
						// The reply is parsed before login_flag is checked, so a non-JSON reply
						// skips the first-login point and leaves the flag unset; with JSON,
						// loginend carries its uid.
						JSONObject mJson = new JSONObject(data);
						if (!"true".equals(UtilTool.getPreferencesData(activity, "login_flag"))) {
							UtilTool.savePreferencesData(activity,"login_flag", "true");

							PointUtils.dataStatistics(OneSDKAbstract.this, "loginend",mJson.getString("uid"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestError(int statusCode, int errorCode, String msg) {
				if (sdkHttpListener != null) {
					sdkHttpListener.onError(errorCode, msg);
				}
			}

		});
	}

}
