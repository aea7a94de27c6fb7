package com.baidu.mgame.onesdk.netresponse;

import org.json.JSONException;
import org.json.JSONObject;

/** An answer of the SDK server. */
public class BaseResult {

	private final String mContent;

	/** For answers that carry one value: the value of key in the answer's JSON. */
	protected final String value;

	public BaseResult(String content) {
		this.mContent = content;
		this.value = null;
	}

	protected BaseResult(String content, String key) throws JSONException {
		this.mContent = content;
		this.value = new JSONObject(content).getString(key);
	}

	/** The answer's text. */
	public String getmContent() {
		return mContent;
	}
}
