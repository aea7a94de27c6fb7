/*
 * The public request methods differ only in the address and in the BaseResult subclass that parses
 * the answer. All of them call request, which encodes the parameters on the caller's thread,
 * starts a new thread for each call and posts one listener callback to the main looper. The shared
 * instance is created lazily and holds no state.
 */
package com.baidu.mgame.onesdk.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mgame.onesdk.Config;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderId;
import com.baidu.mgame.onesdk.model.RequestResultGetOrderSign;
import com.baidu.mgame.onesdk.model.RequestResultGetParamsSign;
import com.baidu.mgame.onesdk.netresponse.BaseResult;
import com.baidu.mgame.onesdk.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Client of the SDK server: each request posts its parameters as a form off the main thread and
 * hands the parsed answer, or the error, to its listener on the main thread.
 */
public class NetUtil {

	public interface IRequestListener {

		/**
		 * Called only for an HTTP 200 answer whose body the chosen result class could parse.
		 */
		void onRequestSuccess(BaseResult responseData);

		/** statusCode is the HTTP status (-1 without an answer); errorCode is that status, or -1 when no readable answer came. */
		void onRequestError(int statusCode, int errorCode, String msg);
	}

	private static NetUtil mInstance;

	/**
	 * Synchronized, so concurrent first calls still share one instance.
	 */
	public synchronized static NetUtil getInstance() {
		if (mInstance == null) {
			mInstance = new NetUtil();
		}
		return mInstance;
	}

	public void requestSimpleDataFromServer(Map<String, String> params, String url, IRequestListener listener) {
		request(url, params, BaseResult.class, listener);
	}

	public void requestGetOrderId(Map<String, String> params, IRequestListener listener) {
		request(Constants.getOrderId, params, RequestResultGetOrderId.class, listener);
	}

	public void requestGetOrderSign(String url, Map<String, String> params, IRequestListener listener) {
		request(url, params, RequestResultGetOrderSign.class, listener);
	}

	public void requestGetParamsSign(String url, Map<String, String> params, IRequestListener listener) {
		request(url, params, RequestResultGetParamsSign.class, listener);
	}

	public void sendOrderInfo(Activity activity, String url, Map<String, String> params, IRequestListener listener) {
		request(url, params, BaseResult.class, listener);
	}

	public void sessionVerification(Map<String, String> params, IRequestListener listener) {
		request(Constants.sessionVerification, params, BaseResult.class, listener);
	}

	/** url is absolute, or relative to Config.hostUrl (see Constants). */
	private void request(String url, Map<String, String> params,
			final Class<? extends BaseResult> type, final IRequestListener listener) {
		// An address starting with "http" (so also "https") is used as is. Others, like
		// Constants.getOrderId, are appended to Config.hostUrl as it is at this moment, so
		// changing hostUrl affects only later requests.
		final String address = url.startsWith("http") ? url : Config.hostUrl + url;
		// Runs on the caller's thread, so a null params map throws here and no thread is started.
		final String form = encode(params);
		final Handler main = new Handler(Looper.getMainLooper());
		LogUtils.d("onesdk", "request " + address + " " + form);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the connection fails before a status arrives. onRequestError then
				// gets -1 as both codes.
				int status = -1;
				String body;
				BaseResult result = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(15000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					status = connection.getResponseCode();
					// For status 400 and above the body comes from the error stream, which read
					// turns into "" when it is absent.
					body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					// Only 200 is parsed. Any other status, even 201, leaves result null and ends
					// as onRequestError(201, 201, body).
					if (status == HttpURLConnection.HTTP_OK) {
						// Each result class needs a public constructor taking the body String. A
						// parse failure, such as a missing key, lands in the catch with status
						// already 200, giving onRequestError(200, -1, "unreadable answer: ...").
						result = type.getConstructor(String.class).newInstance(body);
					}
				} catch (Exception e) {
					// Uses the wrapped cause when there is one; for a failing constructor that is
					// the parser's exception.
					body = "unreadable answer: " + (e.getCause() != null ? e.getCause() : e);
				}
				final int statusCode = status;
				final String msg = body;
				final BaseResult answer = result;
				// Listener callbacks run on the main thread, so they may touch views.
				main.post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							listener.onRequestSuccess(answer);
						} else {
							LogUtils.e("onesdk", address + " failed: " + statusCode + " " + msg);
							listener.onRequestError(statusCode, statusCode == HttpURLConnection.HTTP_OK ? -1 : statusCode, msg);
						}
					}
				});
			}
		}).start();
	}

	private static String encode(Map<String, String> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with null values are left out of the form. "&" separates entries and
				// never leads.
				if (entry.getValue() != null) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return form.toString();
	}

	private static String read(InputStream in) throws java.io.IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Loops until read reports the end of the stream. The bytes are then decoded as UTF-8,
		// whatever charset the answer declares.
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
