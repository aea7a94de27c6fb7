package com.baidu.mgame.onesdk.callbacks;

/** Receives the answer of one call to the SDK server. */
public interface OneSdkHttpListener {

	void onResponse(int statusCode, String msg);

	void onError(int statusCode, String msg);
}
