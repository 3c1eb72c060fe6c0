// Stand-in for the Submail one-tap login SDK (com.submail.onelogin.sdk), a carrier sign-in service that is not
// rebuilt here. It answers as the SDK does on a phone with a carrier network: after init, the masked number of
// the phone's line and its operator, then a login token for that line, which the backend stand-in accepts.
// The line number is the device's (TelephonyManager); with none, there is no carrier network and it fails.
package com.submail.onelogin.sdk.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.cmic.sso.sdk.AuthThemeConfig;
import com.submail.onelogin.sdk.ui.LoginPageConfig;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubSDK {
    public interface Callback {
        void onResult(boolean success, String data);
    }

    private static Context appContext;
    private static String appId;

    public static void init(Context context, String id, String key, Callback callback) {
        appContext = context.getApplicationContext();
        appId = id;
        answer(callback, !TextUtils.isEmpty(id) && !TextUtils.isEmpty(key), "{}");
    }

    /** 1 China Mobile, 2 Unicom, 3 Telecom, 0 none. */
    public static int getOperatorType() {
        String operator = telephony() == null ? null : telephony().getSimOperator();
        if (TextUtils.isEmpty(operator)) {
            return 0;
        }
        switch (operator) {
            case "46001": case "46006": case "46009":
                return 2;
            case "46003": case "46005": case "46011":
                return 3;
            default:
                return 1;
        }
    }

    public static void getLoginAccessCode(Callback callback) {
        String line = line();
        if (line == null) {
            answer(callback, false, "{}");
            return;
        }
        try {
            answer(callback, true, new JSONObject().put("accessCode", Long.toHexString(line.hashCode()))
                    .put("phone", line.substring(0, 3) + "****" + line.substring(line.length() - 4))
                    .put("operator", getOperatorType()).toString());
        } catch (JSONException e) {
            answer(callback, false, "{}");
        }
    }

    public static void getLoginToken(Context context, LoginPageConfig config, AuthThemeConfig.Builder cmConfig,
                                     Callback callback) {
        String line = line();
        if (line == null || appId == null) {
            answer(callback, false, "{}");
            return;
        }
        String token = "carrier." + Base64.encodeToString(line.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
        try {
            answer(callback, true, new JSONObject().put("token", token).put("operator", getOperatorType())
                    .put("expiresIn", 600).put("others", new JSONObject().put("gwAuth", appId)).toString());
        } catch (JSONException e) {
            answer(callback, false, "{}");
        }
    }

    public static void quitActivity(Context context) {
    }

    private static TelephonyManager telephony() {
        return appContext == null ? null : (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressWarnings("MissingPermission")
    private static String line() {
        try {
            String line = telephony() == null ? null : telephony().getLine1Number();
            return line == null || line.length() < 7 ? null : line;
        } catch (SecurityException e) {
            return null;
        }
    }

    private static void answer(Callback callback, boolean success, String data) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(success, data));
    }
}
