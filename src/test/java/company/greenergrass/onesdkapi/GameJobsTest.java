/*
 * Tests drive the game-facing API and GGOneSDKActivity under Robolectric. They check the messages
 * recorded by UnityPlayer, the calls recorded by DKPlatform, and the "onesdk" log lines.
 * Main-looper time is advanced with idle to reach delayed steps, such as the login message the
 * tests expect 1.5 s after start.
 */
package company.greenergrass.onesdkapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.PersistableBundle;

import com.baidu.mgame.onesdk.Config;
import com.duoku.platform.single.DKPlatform;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The game-facing jobs, through GGOneSDKActivity and API as the game joins them. */
public class GameJobsTest extends GameTestBase {

	@Test
	public void startInitialisesOnceAndLogsInVirtually() throws Exception {
		GGOneSDKActivity activity = start();
		// A second onCreate must not bring a second login message. The Config value shows that the
		// local properties file was read.
		activity.onCreate(null, new PersistableBundle());
		assertEquals("from_local_file", Config.customParam);
		// At 1400 ms there is no message yet, and at 1500 ms exactly one login message, counted
		// from start.
		idle(1400);
		assertTrue(UnityPlayer.messages.isEmpty());
		idle(100);
		assertEquals(Arrays.asList(game("LOGIN", "", "")), UnityPlayer.messages);

		// A null first argument makes init answer PARAM_ERROR, as the second message.
		API.instance().init(null, "secret", activity);
		assertEquals(game("ANY", "PARAM_ERROR", ""), awaitMessage(2));
	}

	@Test
	public void channelIdOnlyAfterInit() {
		assertEquals("", API.instance().getChannelId());
		start();
		assertEquals("baidu_single", API.instance().getChannelId());
	}

	@Test
	public void logInAnswersAtOnce() {
		startAndLogIn();
		// After the virtual login, a second logIn answers at once, with no looper idling.
		API.instance().logIn();
		assertEquals(game("LOGIN", "", ""), UnityPlayer.messages.get(1));
	}

	@Test
	public void paymentCarriesRoleInfo() throws Exception {
		start();
		// Setting the player id before the virtual login leaves the order's serverId at "0". The
		// second half shows the same for reportLevelUp.
		API.instance().setPlayerId("player-1");
		assertEquals("0", orderServerId());

		// stopServer and freshGame rebuild the test state by hand, giving the second half its own
		// server and API instance.
		stopServer();
		freshGame();
		start();
		API.instance().reportLevelUp();
		assertEquals("0", orderServerId());
	}

	/** Pays before the virtual login and returns the serverId that reached the order request. */
	private String orderServerId() throws Exception {
		API.instance().pay("G1", "payload", "46925", 600, "Gems", "60 gems");
		await(() -> server.requests("getOrderId").size() == 1);
		return server.requests("getOrderId").get(0).get("serverId");
	}

	@Test
	public void exitThroughChannelSdk() throws Exception {
		startAndLogIn();
		API.instance().exit();
		// exit does not answer at once: only the login message exists right after the call, and
		// EXIT arrives later.
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals(game("EXIT", "", ""), awaitMessage(2));
	}

	@Test
	public void lifecycleReachesSdk() {
		GGOneSDKActivity activity = start();
		// The full pause-stop-restart-start-resume cycle. DKPlatform must see only resume and
		// pause, the first resume coming from setup.
		controller.pause().stop().restart().start().resume();
		controller.newIntent(new Intent());
		activity.onActivityResult(1, 2, null);
		activity.onBackPressed();
		// A back press must not finish the activity.
		assertFalse(activity.isFinishing());
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("resume", "pause", "resume", "pause"), DKPlatform.getInstance().statisticsCalls);
		StringBuilder logs = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("onesdk")) {
			// Keeps only the lines written by Pre's lifecycle hooks. onResume and onPause are
			// absent from the expected text.
			if (item.msg.startsWith("on")) {
				logs.append(item.msg).append(',');
			}
		}
		assertEquals("onStop,onRestart,onNewIntent,onActivityResult 1 2,onStop,onDestroy,", logs.toString());
	}
}
