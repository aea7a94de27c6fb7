package com.baidu.mgame.onesdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.baidu.mgame.onesdk.OneSDKAbstract;

public class DownloadUtils {

	/** Type of a forced update: the dialog has no cancel button and stays. */
	public static final int FORCED = 1;

	/** Shows the update log; the button hands the APK's url to the system to download. */
	public static void downloadApk(OneSDKAbstract sdk, final String url, String update_log, int type) {
		final Activity activity = sdk.activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("发现新版本")
				.setMessage(update_log)
				.setPositiveButton("下载", null)
				.setCancelable(type != FORCED);
		if (type != FORCED) {
			builder.setNegativeButton("取消", null);
		}
		AlertDialog dialog = builder.show();
		// Set after show, so that the button keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
	}
}
