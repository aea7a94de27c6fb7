// Stand-in for the channel's payment and ad SDK (the game brings the real one); not in the plugin jar.
// It is no billing service: its pay center answers unpaid, unless a test's own call to
// setNextPayAnswer sets the next answer. Every answer arrives on the main thread.
package com.duoku.platform.single;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.duoku.platform.single.callback.IDKSDKCallBack;
import com.duoku.platform.single.item.GamePropsInfo;

import java.util.ArrayList;
import java.util.List;

public class DKPlatform {

	public static final String UNPAID = "{\"function_status_code\":3011}";

	private static DKPlatform instance;

	private String nextPayAnswer = UNPAID;

	/** The billing points that the pay center was opened with, in order. */
	public final List<GamePropsInfo> payCenterCalls = new ArrayList<GamePropsInfo>();

	/** The statistics calls ("resume", "pause"), in order. */
	public final List<String> statisticsCalls = new ArrayList<String>();

	public static synchronized DKPlatform getInstance() {
		if (instance == null) {
			instance = new DKPlatform();
		}
		return instance;
	}

	public void init(Activity activity, boolean isLandscape, DKPlatformSettings.SdkMode mode,
			Object unused1, Object unused2, Object unused3, IDKSDKCallBack callback) {
		answer(callback, "{\"function_code\":5001}");
	}

	/** For tests: the pay center's next answer; null leaves the pay center open without one. */
	public void setNextPayAnswer(String answer) {
		nextPayAnswer = answer;
	}

	public void invokePayCenterActivity(Activity activity, GamePropsInfo props, Object unused1, Object unused2,
			Object unused3, Object unused4, Object unused5, IDKSDKCallBack callback) {
		payCenterCalls.add(props);
		if (nextPayAnswer != null) {
			answer(callback, nextPayAnswer);
		}
		nextPayAnswer = UNPAID;
	}

	public void bdgameExit(Activity activity, IDKSDKCallBack callback) {
		answer(callback, "{}");
	}

	public void bdgameInit(Activity activity, IDKSDKCallBack callback) {
		answer(callback, "{}");
	}

	public void resumeBaiduMobileStatistic(Activity activity) {
		statisticsCalls.add("resume");
	}

	public void pauseBaiduMobileStatistic(Activity activity) {
		statisticsCalls.add("pause");
	}

	private static void answer(final IDKSDKCallBack callback, final String answer) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResponse(answer);
			}
		});
	}
}
