/*
 * Bridges a Unity game to the OneSDK library: Unity calls methods on the shared instance, and
 * these forward to OneSDK by function name, usually after checking isSupportFunction. OneSDK
 * answers later through onCallBack with integer codes. onCallBack updates the shared flags
 * initialized and paymentStarted and relays each result to Unity as one text message built by
 * sendToUnity. Role details live in one map, currentRoleInfo, which is created on the first
 * submitRoleInfo call, updated on each later one and merged into every payment. init must run
 * first, because logIn, exit and pay use the onesdk field it sets without checking it.
 */
package company.greenergrass.onesdkapi;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.callbacks.OneSDKListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class API implements OneSDKListener {
    private OneSDK onesdk;

    // region Unity callback methods
    private final String ANY_CALLBACK = "ANY";
    /**
     * These names, together with ANY above, become the [METHOD] part of each message sent to
     * Unity; ANY is sent only for code -1 (PARAM_ERROR).
     */
    private final String LOGIN_CALLBACK = "LOGIN";
    private final String LOGOUT_CALLBACK = "LOGOUT";
    private final String PAY_CALLBACK = "PAY";
    private final String EXIT_CALLBACK = "EXIT";
    // endregion

    // region Private fields
    private static API _instance;

    /**
     * Role fields sent with extendInfoSubmit and copied into each payment; null until the first
     * submitRoleInfo call, after which only roleId and type change.
     */
    private HashMap<String, Object> currentRoleInfo;
    /**
     * Set only by setPlayerId; used as the role ID when currentRoleInfo does not exist yet.
     */
    private String playerId;

    /**
     * Becomes true only on the INIT_SUCCESS callback (code 1) and is never reset; it gates
     * getChannelId, reportLevelUp and every extendInfoSubmit call.
     */
    private boolean initialized;
    /**
     * True from pay until a payment result, PARAM_ERROR or the delayed manual cancel arrives;
     * while it is false, focus changes are ignored.
     */
    private boolean paymentStarted;
    /**
     * Generation counter for delayed cancel checks: each pay and each focus loss increments it,
     * and a pending check acts only if the value it captured is still current.
     */
    private int manualCancelId;
    // endregion

    // region Init
    public static API instance() {
        // Lazily creates the shared instance on first use; later calls return the same object,
        // which GGOneSDKActivity also uses for focus events.
        if (_instance == null)
            _instance = new API();

        return _instance;
    }

    public API() { }
    // endregion

    // region Call onesdk
    public void init(String appKey, String appSecret, Activity activity) {
        this.onesdk = OneSDK.getInstance();

        Log.i("Unity", "OneSDK: Initialize OneSDK api");

        Map<String, Object> params = new HashMap();
        params.put("appKey", appKey);
        params.put("appSecret", appSecret);
        // Registering the listener before init lets the init result (code 1 or 2) reach
        // onCallBack.
        onesdk.setListener(this);
        onesdk.init(activity, params);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;

        // Also reports createRole; before INIT_SUCCESS this only fills currentRoleInfo and logs,
        // and nothing is sent to OneSDK.
        submitRoleInfo(playerId, "createRole");
    }

    public void logIn() {
        Log.i("Unity", "OneSDK: Login");

        // Without openLogin, Unity receives a LOGIN message with an empty error, which has the
        // same shape as a successful login.
        if (!onesdk.isSupportFunction("openLogin")) {
            Log.i("Unity", "OneSDK: 'openLogin' function does not exist");
            sendToUnity(this.LOGIN_CALLBACK);
        }
        else {
            // Success or failure arrives later through onCallBack codes 11 to 13; only an
            // exception thrown here is reported at once, with its message as the error text.
            try {
                Map<String, Object> params = new HashMap();
                onesdk.callFunction("openLogin", params);
            }
            catch (Exception error) {
                String log = "OneSDK: 'openLogin' crashed (error: " + error.getMessage() + ")";
                Log.e("Unity", log);
                sendToUnity(this.LOGIN_CALLBACK, log);
            }
        }
    }

    /**
     * Returns the channel string from OneSDK, or an empty string when not initialized or when
     * getSdkChannel is unsupported.
     */
    public String getChannelId() {
        Log.i("Unity", "OneSDK: GetChannelId");

        if (initialized) {
            if (onesdk.isSupportFunction("getSdkChannel"))
                return onesdk.callStringFunction("getSdkChannel");
            else
                Log.w("Unity", "OneSDK: 'getSdkChannel' is not supported.");
        }
        else
            Log.e("Unity", "OneSDK: Tried to get channel before the plugin has initialized.");

        return "";
    }

    public void reportLevelUp() {
        Log.i("Unity", "OneSDK: ReportLevelUp");
        // Before initialization nothing happens at all, so currentRoleInfo keeps its previous
        // type.
        if (initialized)
            submitRoleInfo("levelUp");
    }

    public void exit() {
        Log.i("Unity", "OneSDK: Exit");

        // When OneSDK handles exit, the role submit and the EXIT message happen later in the
        // EXIT_GAME callback (code 91); otherwise both happen here at once.
        if (onesdk.isSupportFunction("exitSDK"))
            onesdk.callFunction("exitSDK");
        else
        {
            submitRoleInfo("exitServer");
            sendToUnity(this.EXIT_CALLBACK);
        }
    }

    /**
     * price is passed through unchanged as money; the outcome arrives later through onCallBack
     * codes 31 to 36 or 42.
     */
    public void pay(String orderNo, String payload, String productId, int price, String productName, String productDescription) {
        Log.i("Unity", "OneSDK: Pay");

        HashMap<String, Object> payment = new HashMap<>();

        payment.put("orderNo", orderNo);
        payment.put("money", price);		//money amount
        payment.put("productId", productId);
        payment.put("productName", productName);	//product name
        payment.put("productDesc", productDescription);	//product description
        payment.put("count", "1");			    //product count
        payment.put("productUnit", "个");			//product unit
        payment.put("extendInfo", payload);		//custom information passed through the payment

        // If no role has been submitted yet, the order carries only the product fields.
        if (currentRoleInfo != null)
            payment.putAll(currentRoleInfo);

        // Incrementing the counter makes any delayed cancel check from an earlier payment stale;
        // for example, a check that captured 3 stops acting once this sets 4.
        paymentStarted = true;

        // Cancel the old queries.
        manualCancelId = manualCancelId + 1;
        Log.i("Unity", "OneSDK: Payment started, increased manualCancelId to invalidate existing manual cancellations.");

        onesdk.callFunction("pay", payment);
    }
    // endregion

    // region Focus handling and OneSDKListener
    public void onWindowFocusChanged(boolean hasFocus) {
        // With no payment in progress, focus changes have no effect.
        if (!paymentStarted)
            return;

        // Losing focus invalidates any check that is already waiting, so only a check started by
        // the latest regain of focus can report a cancel.
        if (!hasFocus) {
            manualCancelId = manualCancelId + 1;
            Log.i("Unity", "OneSDK: Lost focus, increased manualCancelId to invalidate existing manual cancellations.");
        }
        else {
            // Captures the counter value so the delayed check can tell whether anything has
            // happened since. Example: focus returns with the counter at 5. If after 5000 ms the
            // counter is still 5 and paymentStarted is still true, a cancel is reported. If focus
            // was lost again (counter 6), or a result cleared paymentStarted first, the check does
            // nothing.
            final int currentManualCancelId = manualCancelId;
            Log.i("Unity", "OneSDK: Received focus, started manual cancellation with id " + currentManualCancelId + ".");

            // Report a cancellation if the payment is still pending 5 seconds
            // after regaining focus and no newer payment or focus loss happened.
            Handler handler = new Handler();
            // The no-argument Handler uses the calling thread's Looper, so run executes on the
            // thread that delivered the focus event.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("Unity", "OneSDK: Handler.run[" + currentManualCancelId + "] (paymentStarted: " + paymentStarted + ", manualCancelId: " + manualCancelId + ")");
                    if(!paymentStarted || currentManualCancelId != manualCancelId)
                        return;

                    // Routes the cancel through the normal callback path, so paymentStarted is
                    // cleared and Unity receives PAY with PAYMENT_CANCEL, the same as a cancel
                    // reported by OneSDK.
                    onCallBack(42, ""); // PAYMENT_CANCEL
                }
            }, 5000);
        }
    }

    @Override
    public void onCallBack(int code, String msg) {
        Log.i("Unity", "OneSDK: Received message (code: " + code + ", msg: " + msg + ")");

        // Codes not listed below are only logged.
        switch (code) {
            // region Plugin init
            case 1:
                Log.i("Unity", "OneSDK: INIT_SUCCESS");
                // Without this callback, role submits and channel queries stay disabled for the
                // whole session.
                this.initialized = true;

                if (onesdk.isSupportFunction("createFloatButton"))
                    onesdk.callFunction("createFloatButton");
                break;
            case 2:
                Log.e("Unity", "OneSDK: INIT_FAIL");
                break;
            case -1:
                Log.e("Unity", "OneSDK: PARAM_ERROR");
                // Clears paymentStarted so that no delayed cancel fires, and reports on ANY
                // because the call that failed is not known here.
                this.paymentStarted = false;
                sendToUnity(this.ANY_CALLBACK, "PARAM_ERROR");
                break;
            // endregion

            // region Log in
            case 11:
                Log.i("Unity", "OneSDK: LOGIN_SUCCESS");

                // Game info submit
                String uid = extractUserId(msg);
                // If msg does not parse or has no uid, enterServer is still submitted, with an
                // empty role ID.
                submitRoleInfo(uid, "enterServer");

                sendToUnity(this.LOGIN_CALLBACK);
                break;
            case 12:
                Log.e("Unity", "OneSDK: LOGIN_FAIL");
                sendToUnity(this.LOGIN_CALLBACK, "LOGIN_FAIL");
                break;
            case 13:
                Log.i("Unity", "OneSDK: LOGIN_CANCEL");
                sendToUnity(this.LOGIN_CALLBACK, "LOGIN_CANCEL");
                break;
            // endregion

            // region Log out
            case 21:
                Log.i("Unity", "OneSDK: LOGOUT_SUCCESS");
                sendToUnity(this.LOGOUT_CALLBACK);
                break;
            case 22:
                Log.e("Unity", "OneSDK: LOGOUT_FAIL");
                sendToUnity(this.LOGOUT_CALLBACK, "LOGOUT_FAIL");
                break;
            case 23:
                Log.i("Unity", "OneSDK: LOGOUT_CANCEL");
                sendToUnity(this.LOGOUT_CALLBACK, "LOGOUT_CANCEL");
                break;

            // endregion

            // region Payment
            case 31:
                Log.i("Unity", "OneSDK: PAYMENT_SUCCESS");
                this.paymentStarted = false;
                // On success the OneSDK message goes to Unity as DATA with an empty error; each
                // failure case sends its name as the error, with empty data.
                sendToUnity(this.PAY_CALLBACK, null, msg);
                break;
            case 32:
                // Leaves paymentStarted true and sends nothing, so the payment still counts as
                // pending for the focus-based cancel check; the same holds for PAYMENT_WAITING.
                Log.i("Unity", "OneSDK: REPLACEMENT_SUCCESS");
                break;
            case 33:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL");
                this.paymentStarted = false;
                sendToUnity(this.PAY_CALLBACK, "PAYMENT_FAIL");
                break;
            case 41:
                Log.i("Unity", "OneSDK: PAYMENT_WAITING");
                break;
            case 34:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL_GET_ORDERNO");
                this.paymentStarted = false;
                sendToUnity(this.PAY_CALLBACK, "PAYMENT_FAIL_GET_ORDERNO");
                break;
            case 35:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL_REPEAT");
                this.paymentStarted = false;
                sendToUnity(this.PAY_CALLBACK, "PAYMENT_FAIL_REPEAT");
                break;
            case 36:
                Log.e("Unity", "OneSDK: PAYMENT_FAIL_UNKNOWN");
                this.paymentStarted = false;
                sendToUnity(this.PAY_CALLBACK, "PAYMENT_FAIL_UNKNOWN");
                break;
            case 42:
                Log.i("Unity", "OneSDK: PAYMENT_CANCEL");
                this.paymentStarted = false;
                sendToUnity(this.PAY_CALLBACK, "PAYMENT_CANCEL");
                break;
            // endregion

            // region User info
            case 61:
                Log.e("Unity", "OneSDK: USERINFO_VALID");
                // Invalid user info leads straight to a new login attempt.
                logIn();
                break;
            case 62:
                Log.i("Unity", "OneSDK: USERINFO_SUCCESS");
                break;
            case 63:
                Log.e("Unity", "OneSDK: USERINFO_FAIL");
                break;
            // endregion

            case 71:
                Log.i("Unity", "OneSDK: PLATFORM_ENTER");
                break;
            case 72:
                Log.e("Unity", "OneSDK: PLATFORM_ENTER_FAIL");
                break;
            case 73:
                Log.i("Unity", "OneSDK: PLATFORM_BACK");
                break;

            // region Account switching
            case 81:
                Log.i("Unity", "OneSDK: ACCOUNTSWITCH_SUCCESS");
                // After an account switch the login flow is started again, so a new LOGIN_SUCCESS
                // submits enterServer for the new uid.
                logIn();
                break;
            case 82:
                Log.e("Unity", "OneSDK: ACCOUNTSWITCH_FAIL");
                break;
            case 83:
                Log.i("Unity", "OneSDK: ACCOUNTSWITCH_CANCEL");
                break;
            // endregion

            // region Other
            case 91:
                Log.i("Unity", "OneSDK: EXIT_GAME");

                // Removes the float button created at init, submits exitServer with the current
                // role ID, then tells Unity.
                if (onesdk.isSupportFunction("dismissFloatButton"))
                    onesdk.callFunction("dismissFloatButton");

                submitRoleInfo("exitServer");

                sendToUnity(this.EXIT_CALLBACK);
                break;
            case 101:
                Log.i("Unity", "OneSDK: QUERY_ORDER_STATUS_SUCCESS");
                break;
            case 102:
                Log.e("Unity", "OneSDK: QUERY_ORDER_STATUS_FAIL");
                break;
            case 103:
                Log.i("Unity", "OneSDK: QUERY_ORDER_STATUS_DEALING");
                break;
            case 104:
                Log.e("Unity", "OneSDK: QUERY_ORDER_STATUS_UNKNOWN");
                break;
            // endregion

            default:
                Log.e("Unity", "OneSDK: Unhandled message");
                break;
        }
    }
    // endregion

    // region Private methods
    private String extractUserId(String msg) {
        // Returns the uid string from a JSON object, or an empty string if parsing or the lookup
        // throws; for example, {"uid":"42"} yields 42.
        Log.e("Unity", "OneSDK: Trying to extract user ID (data: " + msg + ")");

        String userId = "";
        try {
            JSONObject json = new JSONObject(msg);
            userId = json.getString("uid");
            Log.i("Unity", "OneSDK: User ID extracted (ID: " + userId + ")");
        } catch (Exception e) {
            Log.e("Unity", "OneSDK: Extracting user ID failed (error: " + e.getMessage() + ")");
        }

        return userId;
    }

    /**
     * Uses the stored roleId once the map exists, otherwise playerId, which is null until
     * setPlayerId has run.
     */
    private void submitRoleInfo(String type) {
        Log.i("Unity", "OneSDK: SetRoleInfo(type: '" + type + "')");

        String roleId;

        if (currentRoleInfo != null && currentRoleInfo.containsKey("roleId"))
            roleId = (String)currentRoleInfo.get("roleId");
        else
            roleId = playerId;

        submitRoleInfo(roleId, type);
    }

    /**
     * On the first call, builds the map with default role values. Later calls replace only roleId
     * and type, so roleCTime keeps the time of the first call. The map is sent with
     * extendInfoSubmit only after INIT_SUCCESS; before that the update is kept locally and is not
     * retried.
     */
    private void submitRoleInfo(String roleId, String type) {
        Log.i("Unity", "OneSDK: submitRoleInfo(id: '" + roleId + "', type: '" + type + "')");

        if(currentRoleInfo == null) {
            Log.i("Unity", "OneSDK: Created new roleInfo");
            currentRoleInfo = new HashMap<>();

            currentRoleInfo.put("roleId", roleId);//Role Id
            currentRoleInfo.put("roleName", "default");//Role name
            currentRoleInfo.put("roleLevel",0);//Level
            currentRoleInfo.put("serverId", "0");//Server Id
            currentRoleInfo.put("serverName", "None");//Server Name
            // Milliseconds divided by 1000 and cast to int; for example, 12345 ms becomes 12.
            currentRoleInfo.put("roleCTime", (int)(System.currentTimeMillis()/1000));// Seconds
            currentRoleInfo.put("type", type);//Status: create role (createRole), enter server (enterServer), exit server (exitServer), level up (levelUp)
        }
        else {
            Log.i("Unity", "OneSDK: RoleInfo already exists, updating values...");

            currentRoleInfo.remove("roleId");
            currentRoleInfo.put("roleId", roleId);

            currentRoleInfo.remove("type");
            currentRoleInfo.put("type", type);
        }

        // A failure inside extendInfoSubmit is only logged, so callers such as the login and exit
        // paths carry on.
        if(initialized) {
            if(!onesdk.isSupportFunction("extendInfoSubmit"))
                Log.w("Unity", "OneSDK: ExtendInfoSubmit function does not exist");
            else {
                try {
                    onesdk.callFunction("extendInfoSubmit", currentRoleInfo);
                }
                catch (Exception error) {
                    Log.e("Unity", "OneSDK: extendInfoSubmit crashed (error: " + error.getMessage() + ")");
                }
            }
        }
        else
            Log.e("Unity", "OneSDK: Was going to call 'extendInfoSubmit', but the plugin has not been initialized yet!");

    }

    private void sendToUnity(String method) {
        sendToUnity(method, null, null);
    }
    private void sendToUnity(String method, String error) {
        sendToUnity(method, error, null);
    }
    /**
     * Null parts become empty strings, and each double quote is escaped with a backslash. The
     * parts are joined with markers and sent to the Unity object OneSDKApiCallbacks, method
     * OnMessage. For example, a login failure sends [METHOD]LOGIN[ERROR]LOGIN_FAIL[DATA].
     */
    private void sendToUnity(String method, String error, String data) {
        if (error == null)
            error = "";
        if (data == null)
            data = "";

        error = error.replace("\"", "\\\"");
        data = data.replace("\"", "\\\"");

        String msg = "[METHOD]" + method + "[ERROR]" + error + "[DATA]" + data;

        UnityPlayer.UnitySendMessage("OneSDKApiCallbacks", "OnMessage", msg);
    }
    // endregion
}
