// Stand-in for the channel's payment and ad SDK (the game brings the real one); not in the plugin jar.
package com.duoku.platform.single.item;

/** A billing point as the pay center gets it: its id and price are kept for the record. */
public class GamePropsInfo {

	public final String propsId;
	public final String price;

	public GamePropsInfo(String propsId, String price, String title, String userdata) {
		this.propsId = propsId;
		this.price = price;
	}

	/** The third-party card channel; the stand-in has no such payment. */
	public void setThirdPay(String thirdPay) {
	}
}
