/*
 * Exposes the "loginParams" string of a server answer. A body without that key makes the
 * constructor throw JSONException.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;

/** The server's answer that carries "loginParams". */
public class RequestResultGetParamsSign extends BaseResult {

	public RequestResultGetParamsSign(String content) throws JSONException {
		super(content, "loginParams");
	}

	public String getLoginParams() {
		return value;
	}
}
