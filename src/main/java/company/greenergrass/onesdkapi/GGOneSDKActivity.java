/*
 * Unity's main activity subclass: it starts OneSDK through API once during creation and forwards
 * Android lifecycle, intent, activity-result and focus events to OneSDK or API. init runs before
 * super.onCreate, so the listener and the init request are in place before the Unity player is set
 * up. Focus events reach API only after init has been called, and the back button does nothing.
 */
package company.greenergrass.onesdkapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;

import com.baidu.mgame.onesdk.OneSDK;
import com.unity3d.player.UnityPlayerActivity;

public class GGOneSDKActivity extends UnityPlayerActivity {
	/**
	 * Shared by both onCreate overloads, so whichever runs first does the setup, and focus
	 * forwarding is enabled from then on.
	 */
	private boolean initCalled;

	// region SDK init
	private void init() {
		// Make sure init is being called only once
		if (!initCalled) {
			initCalled = true;

			API api = API.instance();
			String appKey = "YOUR_APP_KEY";
			String appSecret = "YOUR_APP_SECRET";

			Log.i("Unity", String.format("OneSDK: AppKey = %s", appKey));
			// Only the key is logged in clear; the secret is masked.
			Log.i("Unity", "OneSDK: AppSecret = ***");

			api.init(appKey, appSecret, this);
		}
	}
	// endregion

	// region On create
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		Log.i("Unity", "OneSDK: onCreate(Bundle)");

		init();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onCreate (Bundle savedInstanceState, PersistableBundle persistentState) {
		Log.i("Unity", "OneSDK: onCreate(Bundle, PersistableBundle)");

		init();

		super.onCreate(savedInstanceState, persistentState);
	}
	// endregion

	// region Android Lifecycle
	@Override
	protected void onResume() {
		Log.i("Unity", "OneSDK: onResume()");

		super.onResume();
		// In each forwarded callback below, OneSDK is notified after the Unity activity has done
		// its own handling.
		OneSDK.getInstance().onResume();
	}

	@Override
	protected void onRestart() {
		Log.i("Unity", "OneSDK: onRestart()");

		super.onRestart();
		OneSDK.getInstance().onRestart();
	}

	@Override
	protected void onPause() {
		Log.i("Unity", "OneSDK: onPause()");

		super.onPause();
		OneSDK.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		Log.i("Unity", "OneSDK: onStop()");

		super.onStop();
		OneSDK.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("Unity", "OneSDK: onDestroy()");

		super.onDestroy();
		OneSDK.getInstance().onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("Unity", "OneSDK: onNewIntent(Intent)");

		super.onNewIntent(intent);
		OneSDK.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("Unity", "OneSDK: onActivityResult(int, int, Intent)");

		super.onActivityResult(requestCode, resultCode, data);
		OneSDK.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.i("Unity", "OneSDK: onWindowFocusChanged(boolean:" + hasFocus + ")");

		super.onWindowFocusChanged(hasFocus);
		
		// Skipped until init has run, so focus events during early startup never reach API.
		if (initCalled)
			API.instance().onWindowFocusChanged(hasFocus);
	}

	@Override
    public void onBackPressed() {
        Log.i("Unity", "OneSDK: onBackPressed()");
        // Disable back press system button.
    }
	// endregion
}
