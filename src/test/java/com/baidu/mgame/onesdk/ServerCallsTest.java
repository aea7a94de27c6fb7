/*
 * Robolectric tests start the game activity against the local SdkServer from GameTestBase, then
 * check the requests the server received and what came back. Answers from the OneSDK server calls
 * are collected as text in answers, in arrival order. awaitAnswer waits for the n-th entry, so
 * each call is made only after the previous one has answered.
 */
package com.baidu.mgame.onesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.baidu.mgame.onesdk.callbacks.OneSdkHttpListener;

import company.greenergrass.onesdkapi.GGOneSDKActivity;
import company.greenergrass.onesdkapi.GameTestBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The version check, the statistics points and the server calls that OneSDKAbstract offers adapters. */
public class ServerCallsTest extends GameTestBase {

	/**
	 * Filled by listener as "status:msg", or as "error status:msg" for errors.
	 */
	private final List<String> answers = new ArrayList<String>();

	private final OneSdkHttpListener listener = new OneSdkHttpListener() {
		@Override
		public void onResponse(int statusCode, String msg) {
			answers.add(statusCode + ":" + msg);
		}

		@Override
		public void onError(int statusCode, String msg) {
			answers.add("error " + statusCode + ":" + msg);
		}
	};

	@Test
	public void updatePromptOnlyForNewerVersion() throws Exception {
		// First start without an update offered: waits for the version check, then gives its
		// answer time to return before checking that no dialog appeared.
		start();
		await(() -> server.requests("checkVersion").size() == 1);
		// The sleep lets the background request finish; idle(0) then runs the callback it posted
		// to the main looper.
		Thread.sleep(200);
		idle(0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		String apk = server.url() + "game-2.apk";
		server.offerUpdate(1, apk, "new levels", 1);
		GGOneSDKActivity activity = start();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("new levels", shadowOf(dialog).getMessage());
		// The negative button is hidden, which DownloadUtils does only for type FORCED.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(apk, download.getDataString());
		// The dialog stays open after the click, because DownloadUtils set the button's listener
		// after show.
		assertTrue(dialog.isShowing());
	}

	@Test
	public void firstInitOnlySendsLoginbeg() throws Exception {
		start();
		await(() -> server.requests("dataStatistics").size() == 1);
		assertEquals("loginbeg", server.requests("dataStatistics").get(0).get("point"));
		// The second start must send no point: after its version check and a sleep for any late
		// request, the count is still 1.
		start();
		await(() -> server.requests("checkVersion").size() == 2);
		Thread.sleep(200);
		assertEquals(1, server.requests("dataStatistics").size());
	}

	@Test
	public void adapterServerCallsAnswerTheirListener() throws Exception {
		start();
		OneSDK sdk = OneSDK.getInstance();
		Map<String, String> order = new HashMap<String, String>();
		order.put("orderNo", "G1");
		sdk.uploadOrderSignNetWork(server.url() + "orderSign", order, listener);
		// The order-sign answer is code 0 followed by a 40-digit lowercase hex string.
		assertTrue(awaitAnswer(1).matches("0:[0-9a-f]{40}"));
		sdk.paramSignNetWork(server.url() + "paramsSign", order, listener);
		assertTrue(awaitAnswer(2).startsWith("0:orderNo=G1&sign="));
		sdk.sendOrderInfo2Platform(server.url() + "orderInfo", order, listener);
		assertTrue(awaitAnswer(3).contains("orderInfo"));

		Map<String, String> login = new HashMap<String, String>();
		login.put("uid", "u1");
		login.put("token", "t1");
		sdk.sessionVerification(login, listener);
		assertTrue(awaitAnswer(4).startsWith("0:{\"uid\":\"u1\""));
		sdk.sessionVerification(login, listener);
		// A second verification with the same login; only its effect on the points below is
		// checked.
		awaitAnswer(5);
		await(() -> server.requests("dataStatistics").size() == 2);
		Thread.sleep(200);
		// Two points in all, one of them loginend with the uid. The requests run on separate
		// threads, so their arrival order is not fixed and loginend is picked by its point.
		List<Map<String, String>> points = server.requests("dataStatistics");
		assertEquals(2, points.size());
		Map<String, String> loginend = points.get(0).get("point").equals("loginend") ? points.get(0) : points.get(1);
		assertEquals("loginend", loginend.get("point"));
		assertEquals("u1", loginend.get("uid"));
	}

	/**
	 * Idles the main looper until the n-th answer has arrived; n counts from 1.
	 */
	private String awaitAnswer(final int n) throws Exception {
		await(() -> answers.size() >= n);
		return answers.get(n - 1);
	}
}
