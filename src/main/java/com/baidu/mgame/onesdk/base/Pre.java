/*
 * Subclasses get the host activity through init(Activity) and the result listener through
 * setListener, and hand results on through onCallBack. Reflection over the runtime class's public
 * methods lets callers test for an operation and invoke it by name. The lifecycle hooks here only
 * log under the "onesdk" tag until a subclass overrides them.
 */
package com.baidu.mgame.onesdk.base;

import android.app.Activity;
import android.content.Intent;

import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.baidu.mgame.onesdk.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Base of every channel adapter: keeps the game's activity and listener, receives the lifecycle
 * events, and lets the game call the adapter's public methods by name.
 */
public class Pre {

	public Activity activity;

	private OneSDKListener listener;

	public void init(Activity context) {
		this.activity = context;
	}

	/** The channel SDK's own init; adapters override it. */
	public void init() {
	}

	public void setListener(OneSDKListener listener) {
		this.listener = listener;
	}

	/**
	 * A result is dropped without notice when no listener has been set.
	 */
	public void onCallBack(int code, String msg) {
		if (listener != null) {
			listener.onCallBack(code, msg);
		}
	}

	public String getSdkChannel() {
		return "";
	}

	public String getSdkVersion() {
		return "";
	}

	/**
	 * Matching is by name only, over all public methods including inherited ones, so Pre's own
	 * methods such as onPause also count as supported.
	 */
	public boolean isSupportFunction(String name) {
		for (Method method : getClass().getMethods()) {
			if (method.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public Object callFunction(String name, Object... args) {
		for (Method method : getClass().getMethods()) {
			// The first public method with this name and argument count wins. Overloads of equal
			// arity are not told apart by argument types.
			if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
				try {
					return method.invoke(this, args);
				} catch (InvocationTargetException e) {
					// Rethrows the invoked method's own exception as the cause, not the reflection
					// wrapper.
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// Reached when no public method matches both the name and the argument count.
		throw new UnsupportedOperationException(name);
	}

	public String callStringFunction(String name) {
		return (String) callFunction(name);
	}

	public void onResume() {
		LogUtils.d("onesdk", "onResume");
	}

	public void onPause() {
		LogUtils.d("onesdk", "onPause");
	}

	public void onRestart() {
		LogUtils.d("onesdk", "onRestart");
	}

	public void onStop() {
		LogUtils.d("onesdk", "onStop");
	}

	public void onDestroy() {
		LogUtils.d("onesdk", "onDestroy");
	}

	public void onNewIntent(Intent intent) {
		LogUtils.d("onesdk", "onNewIntent");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtils.d("onesdk", "onActivityResult " + requestCode + " " + resultCode);
	}
}
