/*
 * Exposes the "orderId" string of a server answer. A body without that key makes the constructor
 * throw JSONException.
 */
package com.baidu.mgame.onesdk.model;

import com.baidu.mgame.onesdk.netresponse.BaseResult;

import org.json.JSONException;

/** The server's answer that carries "orderId". */
public class RequestResultGetOrderId extends BaseResult {

	public RequestResultGetOrderId(String content) throws JSONException {
		super(content, "orderId");
	}

	public String getOrderId() {
		return value;
	}
}
