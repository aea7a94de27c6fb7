package com.baidu.mgame.onesdk.callbacks;

/** Receives every result of the SDK as a code and a message. */
public interface OneSDKListener {

	void onCallBack(int code, String msg);
}
