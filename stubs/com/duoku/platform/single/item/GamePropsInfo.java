// Stand-in for the channel's payment and ad SDK (the game brings the real one); not in the plugin jar.
package com.duoku.platform.single.item;

/** A billing point as the pay center gets it. */
public class GamePropsInfo {

	public final String propsId;
	public final String price;
	public final String title;
	public final String userdata;
	public String thirdPay;

	public GamePropsInfo(String propsId, String price, String title, String userdata) {
		this.propsId = propsId;
		this.price = price;
		this.title = title;
		this.userdata = userdata;
	}

	public void setThirdPay(String thirdPay) {
		this.thirdPay = thirdPay;
	}
}
