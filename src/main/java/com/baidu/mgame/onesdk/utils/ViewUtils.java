package com.baidu.mgame.onesdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

public class ViewUtils {

	/** Shows a progress dialog and returns it, so that its caller can close it. */
	public static ProgressDialog showProgress(Context context, String title, String message,
			boolean indeterminate, boolean cancelable) {
		return ProgressDialog.show(context, title, message, indeterminate, cancelable);
	}
}
