package company.greenergrass.onesdkapi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mgame.onesdk.Config;
import com.duoku.platform.single.DKPlatform;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import sdkserver.SdkServer;

/** Each test is a fresh game process: its own SDK server stand-in, a new API and no messages. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

	protected SdkServer server;

	protected ActivityController<GGOneSDKActivity> controller;

	@Before
	public void freshGame() throws Exception {
		server = new SdkServer();
		Config.hostUrl = server.url();
		Field api = API.class.getDeclaredField("_instance");
		api.setAccessible(true);
		api.set(null, null);
		UnityPlayer.messages.clear();
		DKPlatform.getInstance().payCenterCalls.clear();
		DKPlatform.getInstance().statisticsCalls.clear();
		DKPlatform.getInstance().setNextPayAnswer(DKPlatform.UNPAID);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Starts the game's activity; the virtual login follows 1.5 s later (see startAndLogIn()). */
	protected GGOneSDKActivity start() {
		controller = Robolectric.buildActivity(GGOneSDKActivity.class).setup();
		return controller.get();
	}

	protected GGOneSDKActivity startAndLogIn() {
		GGOneSDKActivity activity = start();
		idle(1500);
		return activity;
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while the server calls come back. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the game's n-th message and returns it as the stand-in recorded it. */
	protected static String awaitMessage(final int n) throws Exception {
		await(() -> UnityPlayer.messages.size() >= n);
		return UnityPlayer.messages.get(n - 1);
	}

	protected static String game(String method, String error, String data) {
		return "OneSDKApiCallbacks.OnMessage: [METHOD]" + method + "[ERROR]" + error + "[DATA]" + data;
	}
}
