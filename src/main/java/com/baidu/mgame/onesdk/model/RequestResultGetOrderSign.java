/*
 * Exposes the "orderSign" string of a server answer. A body without that key makes the constructor
 * throw JSONException.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;

/** The server's answer that carries "orderSign". */
public class RequestResultGetOrderSign extends BaseResult {

	public RequestResultGetOrderSign(String content) throws JSONException {
		super(content, "orderSign");
	}

	public String getOrderSign() {
		return value;
	}
}
