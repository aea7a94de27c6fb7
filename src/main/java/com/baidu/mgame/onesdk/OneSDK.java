/*
 * Bridges the game to the single-player platform SDK reached through DKPlatform: init starts it,
 * pay runs an order through the OneSDK server and then the platform pay center, and exitSDK,
 * onResume and onPause forward to the platform. Results reach the game only as onCallBack codes: 1
 * or 2 for init, 11 after a 1500 ms delay, 91 on exit, -1 for bad pay parameters, 34 when order
 * sync fails, 31 with a JSON receipt on payment, 33 for failures and 42 for player cancellation.
 * pay reads the data map and network helpers inherited from OneSDKAbstract, so its init(Activity,
 * Map) must have run first.
 */
package com.baidu.mgame.onesdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;
import com.baidu.mgame.onesdk.net.Constants;
import com.baidu.mgame.onesdk.utils.LogUtils;
import com.baidu.mgame.onesdk.utils.UtilTool;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.DKPlatformSettings;
import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;
import com.duoku.platform.single.util.SharedUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSDK extends OneSDKAbstract {

	/**
	 * Created lazily by getInstance; the private constructor keeps it the only instance.
	 */
	private static OneSDK mInstance;

	private OneSDK() {

	}

	/**
	 * synchronized so two threads calling at once cannot both see null and create two instances.
	 */
	public synchronized static OneSDK getInstance() {
		if (mInstance == null) {
			mInstance = new OneSDK();
		}

		return mInstance;
	}

	@Override
	public void init() {

		IDKSDKCallBack initcompletelistener = new IDKSDKCallBack() {

			@Override
			public void onResponse(String paramString) {
				try {
					JSONObject mJson = new JSONObject(paramString);
					// Only function_code 5001 counts as success; any other value goes to the game
					// as code 2 with the raw response text.
					int mStatusCode = mJson.getInt("function_code");

					if (mStatusCode == 5001) {

						OneSDK.this.onCallBack(1, "初始化成功！");
						// The Handler is bound to the main looper, so 1500 ms after code 1 the
						// runnable reports code 11 and starts initAds on the UI thread.
						Handler handler = new Handler(Looper.getMainLooper());
				        handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								OneSDK.this.onCallBack(11, "虚拟登录成功");
								initAds();
							}
						}, 1500);
					} else {
						OneSDK.this.onCallBack(2, paramString);
					}

				} catch (Exception e) {
					// A response that is not JSON or lacks function_code is only printed; the game
					// then receives neither code 1 nor code 2.
					e.printStackTrace();
				}
			}

		};
		// Orientation comes from Config.isLandscape and the mode is SDK_PAY; the outcome arrives
		// later in initcompletelistener above.
		DKPlatform.getInstance().init(activity, Config.isLandscape, DKPlatformSettings.SdkMode.SDK_PAY, null, null, null, initcompletelistener);
	}

	public void exitSDK() {
		LogUtils.d("baidu_single", "exitSDK");
		// Code 91 is sent whenever the platform answers the exit call, whatever the response says.
		DKPlatform.getInstance().bdgameExit(activity, new IDKSDKCallBack() {
			@Override
			public void onResponse(String paramString) {
				LogUtils.d("baidu_single", "exitSDK onResponse");
				OneSDK.this.onCallBack(91, "Exit Game");
			}
		});
	}

	/**
	 * Requires productName, money and a productId that is a key in Config.productCode; orderNo and
	 * serverId, when set, must be Strings. Flow: validate, sync the order with the OneSDK server,
	 * open the platform pay center, then on success notify the server and the game.
	 */
	public void pay(final Map<String, Object> params) {

		if (params.get("productName") == null) {
			onCallBack(-1, "参数不合法，请检查productName是否设置！");
			return;
		}
		if (params.get("money") == null) {
			onCallBack(-1, "参数不合法，请检查money是否设置！");
			return;
		}
		LogUtils.i("baidu_single", "money before=" + params.get("money"));
		// money is passed through UtilTool.fromFenToYuan with 2 as its second argument; the result
		// is both the price in GamePropsInfo and the payfee reported later.
		final String money = UtilTool.fromFenToYuan(String.valueOf(params.get("money")), 2);
		final String productName = String.valueOf(params.get("productName"));
		// String.valueOf turns a missing productId into the text "null", which is not a key in the
		// table, so the check below rejects it with code -1.
		String productCode = String.valueOf(params.get("productId"));
        LogUtils.e("productId", productCode);
		// A missing extendInfo likewise becomes the text "null" and is passed through as ext.
		final String extendInfo = String.valueOf(params.get("extendInfo"));
		final HashMap<String, String> pay_params = new HashMap<String, String>();
		final String cpOrderNo = (String) params.get("orderNo");
		pay_params.put("orderNo", cpOrderNo);
		pay_params.put("gameKey", Config.appId + "");
		pay_params.put("userId", "");
		pay_params.put("userToken", "");
		// serverId defaults to a single space and is replaced only when the caller supplies one.
		pay_params.put("serverId", " ");
		if (params.containsKey("serverId")) {
			pay_params.put("serverId", (String) params.get("serverId"));
		}
		pay_params.put("ext", extendInfo);
		LogUtils.i("baidu_single", "onesdk appkey=" + data.get("appKey"));
		// The table is parsed on every call; for example productId 46925 maps to billing point
		// 52630, which becomes the GamePropsInfo id.
		Map<String, String> wareMap = splitString(Config.productCode);
		if (!wareMap.containsKey(productCode)) {
			onCallBack(-1, "商品编码不能为空！");
			return;
		}
		final String wasId = wareMap.get(productCode);
		LogUtils.e("baidu_single", "wasId=" + wasId);
		// pay_params gains appKey and channel inside syncOrderNoNetWork; success yields the OneSDK
		// order id, and failure reports code 34 without opening the pay center.
		syncOrderNoNetWork(pay_params, new OneSdkHttpListener() {
			@Override
			public void onResponse(int statusCode, String onesdkorderId) {
				GamePropsInfo gamePropsInfo = new GamePropsInfo(
						wasId,
						money,
						productName, "");

				Log.e("onesdk", "extinfo=" + extendInfo);
				gamePropsInfo.setThirdPay("qpfangshua"); // 第三方充值卡渠道代号

				DKPlatform.getInstance().invokePayCenterActivity(
						activity,
						gamePropsInfo, // 道具信息
						null,
						null,
						null,
						null,
						null,
						new IDKSDKCallBack() {
							@Override
							public void onResponse(String paramString) {
								// paramString为支付回调信息
								try {
									JSONObject mJson = new JSONObject(paramString);
									// Each branch below maps a platform status onto a game
									// callback: only 3010 reaches the server notify, 3014 and 3012
									// give 42, and every other value gives 33.
									int mStatusCode = mJson.getInt("function_status_code");
									if (mStatusCode == 3010) { // 支付成功
										// The map used for order sync is cleared and refilled, so
										// none of its earlier keys reach the notify request;
										// getSimpleDataFromServer then adds channel and
										// onesdk_appkey.
										pay_params.clear();
										pay_params.put("onesdk_orderid", onesdkorderId);// onesdk订单号
										pay_params.put("paystatus", "success");
										pay_params.put("paytype", mJson.getString("bd_order_pay_channel"));// 支付方式
										pay_params.put("productcode", productCode);// 商品编码
										pay_params.put("productname", productName);
										pay_params.put("uid", "");// 用户uid
										pay_params.put("appid", Config.appKey);// 平台分配的appkey
										pay_params.put("ext", extendInfo); // 透传
										pay_params.put("ordertype", "");
										pay_params.put("payfee", money); // 支付金额
										pay_params.put("orderstatus", "success"); // 订单成功
										pay_params.put("orderid", mJson.getString("bd_order_id")); // 渠道订单号
										pay_params.put("source", paramString);// sdk返回全部支付结果
                        getSimpleDataFromServer(pay_params, Constants.notifyPaymentForCommon_single_Url, new OneSdkHttpListener() {
                            @Override
                            public void onResponse(int statusCode, String msg) {
                                try {
                                    notifyPaymentSuccess(
                                            cpOrderNo,
                                            extendInfo,
                                            onesdkorderId,
                                            mJson.getString("bd_order_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LogUtils.i("baidu_single", msg);
                            }

                            // Delegates to this listener's own onResponse, so code 31 with the
                            // receipt is still sent when the server notify fails.
                            @Override
                            public void onError(int statusCode, String msg) {
                                LogUtils.i("baidu_single",statusCode + "&" + msg);
                                // 渠道已支付成功，通知失败也要告知游戏
                                onResponse(statusCode, msg);
                            }
                        });
									} else if (mStatusCode == 3015) { // 透传参数不合法
                                        Log.e("onesdk", "paramString=" + paramString);
                                        onCallBack(33, "用户透传数据不合法");
									} else if (mStatusCode == 3014) { // 关闭支付中心
										onCallBack(42, "玩家关闭支付中心");
									} else if (mStatusCode == 3011) { // 支付失败
										// The platform order id, when present, is saved under
										// payment_orderid before code 33 is sent.
										String bd_order_id = "";
										if (mJson.has("bd_order_id")) {
											bd_order_id = mJson.getString("bd_order_id");
											// 保存订单号
											SharedUtil.getInstance(activity).saveString("payment_orderid",bd_order_id);
										}
										onCallBack(33, "购买失败");
									} else if (mStatusCode == 3013) { // 买币时检测到exception
                                        onCallBack(33, "购买出现异常");
									} else if (mStatusCode == 3012) { // 买币时用户主动取消充值
                                        onCallBack(42, "玩家取消支付");
									}else{
										onCallBack(33, "未知情况");
									}
								} catch (Exception e) {
									// A result that is not JSON, or a success lacking
									// bd_order_pay_channel or bd_order_id, ends here and is
									// reported as code 33 with the exception message.
									e.printStackTrace();
									 OneSDK.this.onCallBack(33,e.getMessage());
								}
							}
						});
			}

			@Override
			public void onError(int statusCode, String msg) {
				// The message joins error code and text, e.g. error 500 with "timeout" gives
				// "500&timeout".
				OneSDK.this.onCallBack(34, statusCode + "&" + msg);
			}
		});
	}
	
	/**
	 * 字符串根据包含的符号拆分成Map
	 * @return
	 */
	private Map<String, String> splitString(String str){
		// Each comma-separated entry must contain '='; an entry without one makes val[1] throw
		// ArrayIndexOutOfBoundsException. A repeated key keeps the later value. For
		// "46925=52630,46876=52632" the map is {46925: 52630, 46876: 52632}.
		String[] strArry = str.split(",");
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < strArry.length; i++) {
			String[] val = strArry[i].split("=");
			map.put(val[0], val[1]);
		}
		return map;
	}
	
	/**
	 * Builds the receipt sent as code 31 from the game's order number, the platform order id, the
	 * OneSDK order id and extendInfo.
	 */
	private void notifyPaymentSuccess(String cpOrderNo, String extendInfo, String onesdkorderId, String channelTradeNo){
		JSONObject paymentInfo = new JSONObject();
		try {
			paymentInfo.put("gameTradeNo", cpOrderNo);
			paymentInfo.put("channelTradeNo", channelTradeNo);
			paymentInfo.put("oneSDKTradeNo", onesdkorderId);
			paymentInfo.put("extendInfo", extendInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onCallBack(31, paymentInfo.toString());
	}

	@Override
	public void onResume() {
		System.out.println("onResume");
		// Statistics resume only when an activity is set; onPause calls the matching pause.
		if(activity != null){
			DKPlatform.getInstance().resumeBaiduMobileStatistic(activity);
		}
	}
	/**
	 * Runs only from the delayed task queued after a successful init; its response is only logged.
	 */
	private void initAds() {

		LogUtils.d("baidu_single", "initAds");
		DKPlatform.getInstance().bdgameInit(activity, new IDKSDKCallBack() {

			@Override
			public void onResponse(String paramString) {
				LogUtils.d("baidu_single", "bggameInit success");
			}
		});
	}

	@Override
	public void onPause() {

		if(activity.getApplicationContext() != null){
			DKPlatform.getInstance().pauseBaiduMobileStatistic(activity);
			LogUtils.d("baidu_single", "onPause");
			System.out.println("onPause-end");
		}
	}

	public String getCustomParam() {
		return Config.customParam;
	}

	/**
	 * Returns false unconditionally for this channel.
	 */
	public boolean supportNonQuotaPay() {
		return false;
	}

	@Override
	public String getSdkVersion() {
		return Config.sdkVersion;
	}

	@Override
	public String getSdkChannel() {
		return Config.sdkChannel;
	}

}
