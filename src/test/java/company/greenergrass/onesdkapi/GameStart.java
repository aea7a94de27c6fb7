package company.greenergrass.onesdkapi;

import org.junit.Test;

/**
 * The start: runs the plugin as a game does, against the stand-ins in stubs/ (the SDK server's on
 * 127.0.0.1), and the Unity stand-in prints each message that the game receives.
 * Not part of the plain test run: mvn test -Dtest=GameStart
 */
public class GameStart extends GameTestBase {

	@Test
	public void play() throws Exception {
		System.out.println("SDK server stand-in: " + server.url());
		start();
		idle(1500);

		// what the game's C# scripts call
		API api = API.instance();
		api.setPlayerId("player-1");
		api.logIn();
		System.out.println("channel: " + api.getChannelId());
		api.reportLevelUp();
		api.pay("order-1", "chest-42", "46925", 600, "60 gems", "a bag of 60 gems");
		awaitMessage(3);
		api.exit();
		awaitMessage(4);
	}
}
