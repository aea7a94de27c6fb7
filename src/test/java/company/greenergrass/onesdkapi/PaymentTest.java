/*
 * Tests run API.pay against DKPlatform, whose next pay-center answer each test sets as JSON text
 * or null, and against the local server, which records the getOrderId and notifyPayment requests.
 * They check the progress dialog, the price given to the pay center, the notice sent to the server
 * and the PAY message the game receives. They also check the cancel that comes five seconds after
 * focus returns.
 */
package company.greenergrass.onesdkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.baidu.mgame.onesdk.Config;
import com.duoku.platform.single.DKPlatform;
import com.duoku.platform.single.item.GamePropsInfo;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/** pay and the manual cancel, from API as the game calls it. */
public class PaymentTest extends GameTestBase {

	/**
	 * The same DKPlatform instance the adapter uses; GameTestBase clears its recorded calls before
	 * each test.
	 */
	private final DKPlatform channel = DKPlatform.getInstance();

	@Test
	public void paidPaymentIsNotifiedAndReported() throws Exception {
		startAndLogIn();
		// With status 3010 the payment ends notified and successful below. 3012 and 3014 in the
		// next test end as PAYMENT_CANCEL.
		channel.setNextPayAnswer("{\"function_status_code\":3010,\"bd_order_id\":\"BD7\",\"bd_order_pay_channel\":\"wechat\"}");
		API.instance().pay("G1", "payload", "46925", 600, "Gems", "60 gems");
		Dialog progress = ShadowDialog.getLatestDialog();
		// The progress dialog shows while the payment is in flight and is closed by the time the
		// PAY message arrives.
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());

		String message = awaitMessage(2);
		assertFalse(progress.isShowing());
		GamePropsInfo props = channel.payCenterCalls.get(0);
		assertEquals("52630", props.propsId);
		// 600 fen appears as "6.00" yuan, both here and as payfee in the notice.
		assertEquals("6.00", props.price);
		Map<String, String> notice = server.requests("notifyPayment").get(0);
		assertEquals("BD7", notice.get("orderid"));
		assertEquals("wechat", notice.get("paytype"));
		assertEquals("6.00", notice.get("payfee"));
		assertTrue(message.startsWith(game("PAY", "", "")));
		// The data part carries escaped quotes, which are unescaped here before parsing it as
		// JSON.
		JSONObject data = new JSONObject(message.substring(game("PAY", "", "").length()).replace("\\\"", "\""));
		assertEquals("G1", data.getString("gameTradeNo"));
		assertEquals("BD7", data.getString("channelTradeNo"));
		// The same OneSDK order id appears in the game's data and in the notice to the server.
		assertEquals("OS1", data.getString("oneSDKTradeNo"));
		assertEquals("OS1", notice.get("onesdk_orderid"));
		assertEquals("payload", data.getString("extendInfo"));

		// a paid payment whose notice can't reach the server still reaches the game
		channel.setNextPayAnswer("{\"function_status_code\":3010,\"bd_order_id\":\"BD8\",\"bd_order_pay_channel\":\"wechat\"}");
		API.instance().pay("G2", "", "46925", 600, "Gems", "");
		// Switched after pay was called, so only later requests, such as the notice, go to the
		// stopped server.
		SdkServer stopped = new SdkServer();
		stopped.stop();
		Config.hostUrl = stopped.url();
		assertTrue(awaitMessage(3).contains("BD8"));
	}

	@Test
	public void unpaidCancelledAndRefusedPayments() throws Exception {
		startAndLogIn();
		// With GameTestBase's default UNPAID answer, the game gets PAYMENT_FAIL.
		API.instance().pay("G1", "", "46925", 600, "Gems", "");
		assertEquals(game("PAY", "PAYMENT_FAIL", ""), awaitMessage(2));
		channel.setNextPayAnswer("{\"function_status_code\":3012}");
		API.instance().pay("G2", "", "46925", 600, "Gems", "");
		assertEquals(game("PAY", "PAYMENT_CANCEL", ""), awaitMessage(3));
		channel.setNextPayAnswer("{\"function_status_code\":3014}");
		API.instance().pay("G3", "", "46925", 600, "Gems", "");
		assertEquals(game("PAY", "PAYMENT_CANCEL", ""), awaitMessage(4));
		// A null product name and an unknown product id are parameter errors. A null game order
		// number fails as PAYMENT_FAIL_GET_ORDERNO.
		API.instance().pay("G4", "", "46925", 600, null, "");
		assertEquals(game("ANY", "PARAM_ERROR", ""), awaitMessage(5));
		API.instance().pay("G5", "", "99999", 600, "Gems", "");
		assertEquals(game("ANY", "PARAM_ERROR", ""), awaitMessage(6));
		API.instance().pay(null, "", "46925", 600, "Gems", "");
		assertEquals(game("PAY", "PAYMENT_FAIL_GET_ORDERNO", ""), awaitMessage(7));
	}

	@Test
	public void focusBackForFiveSecondsCancelsPendingPayment() throws Exception {
		GGOneSDKActivity activity = startAndLogIn();
		payLeftOpen(1);
		// Losing and then regaining focus while a payment is open starts a timer: at 4999 ms there
		// is no message, at 5000 ms PAYMENT_CANCEL.
		activity.onWindowFocusChanged(false);
		activity.onWindowFocusChanged(true);
		idle(4999);
		assertEquals(1, UnityPlayer.messages.size());
		idle(1);
		assertEquals(game("PAY", "PAYMENT_CANCEL", ""), awaitMessage(2));

		// a focus loss, then a new payment, each drop the check that focus started
		payLeftOpen(2);
		// Focus regained and then lost: the loss drops the timer, so 5000 ms pass with no message.
		activity.onWindowFocusChanged(true);
		activity.onWindowFocusChanged(false);
		idle(5000);
		activity.onWindowFocusChanged(true);
		// After focus returns, a new payment drops that timer too. Another 5000 ms leave only the
		// two messages.
		payLeftOpen(3);
		idle(5000);
		assertEquals(2, UnityPlayer.messages.size());
	}

	/** Pays, and the pay center stays open without an answer. */
	private void payLeftOpen(final int payCenterCalls) throws Exception {
		// A null answer leaves the pay center open. The wait ends once the pay center has been
		// called payCenterCalls times in all.
		channel.setNextPayAnswer(null);
		API.instance().pay("G1", "", "46925", 600, "Gems", "");
		await(() -> channel.payCenterCalls.size() == payCenterCalls);
	}
}
