// Stand-in for the channel's payment and ad SDK (the game brings the real one); not in the plugin jar.
package com.duoku.platform.single;

public class DKPlatformSettings {

	public enum SdkMode {
		SDK_PAY
	}
}
