/*
 * Thin static wrappers over the SubSDK carrier one-tap login SDK. Each callback is adapted with a
 * method reference, so the SDK's success flag and data string reach AuthCallback unchanged. Calls
 * that act on the whole SDK use the application context, while the login-token call needs the
 * login activity and builds both view configurations from it.
 */
package norravio.android.dada.utils;

import com.submail.onelogin.sdk.client.SubSDK;

import norravio.android.dada.App;
import norravio.android.dada.activity.LoginActivity;
import norravio.android.dada.model.onelogin.CmOneLoginViewConfig;
import norravio.android.dada.model.onelogin.OneLoginViewConfig;

/**
 * 运营商一键登录 SDK 的封装
 */
public class OneLoginHelper {
    public interface AuthCallback {
        void onResult(boolean success, String data);
    }

    /** 初始化 SDK */
    public static void requestAuthToken(String appId, String appKey, AuthCallback callback) {
        // Passes the app id and key to SubSDK.init; the callback reports the outcome of that call.
        SubSDK.init(App.getContext(), appId, appKey, callback::onResult);
    }

    /** 预取号：脱敏手机号与运营商 */
    public static void requestPhoneAuth(AuthCallback callback) {
        SubSDK.getLoginAccessCode(callback::onResult);
    }

    /** 1 移动，2 联通，3 电信 */
    public static int getOperatorType() {
        // Returns the SDK's value without any mapping.
        return SubSDK.getOperatorType();
    }

    /** 拉起授权页取登录 token */
    public static void requestLoginToken(LoginActivity activity, AuthCallback callback) {
        SubSDK.getLoginToken(activity, OneLoginViewConfig.initXmlConfig(activity),
                CmOneLoginViewConfig.initConfig(activity), callback::onResult);
    }

    public static void dismissAuthPage() {
        SubSDK.quitActivity(App.getContext());
    }
}
