/*
 * Builds the Submail one-tap SDK's login page from custom XML layouts rather than a themed default
 * page. The SDK receives the ids of the controls in those layouts. The back button gets an extra
 * handler that logs the click and closes the SDK's activity. Unlike the CM variant, this returns
 * the finished, built config.
 */
package norravio.android.dada.model.onelogin;

import android.content.Context;

import com.bytedance.applog.tracker.Tracker;
import com.submail.onelogin.sdk.client.SubSDK;
import com.submail.onelogin.sdk.ui.LoginPageConfig;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.couchdb.Statistic;

/**
 * 用于运营商一键登录UI配置
 */
public class OneLoginViewConfig {


  public static LoginPageConfig initXmlConfig(Context context) {
    // setAuthActivityViewIds takes its ids by position, so each id must stay in the slot its
    // trailing comment names, or the SDK binds the wrong control.
    return new LoginPageConfig.Builder()
        .setDialogTheme(false, 400, 500, 50, 50, false)
        .setAuthActivityLayoutId(R.layout.submail_login_activity)
        .setStatusBar(R.color.black, false, false)
        // 设置登录隐私条款提醒文案
        .setprivacyRemindText(App.getContext().getString(R.string.one_login_check_privacy))
        // 当以自定义UI加载登录界面的时候,需要设置登录页面的View控件的ID
        .setAuthActivityViewIds(
            R.id.submail_login_nav_back, // 返回按钮
            R.id.submail_login_number, // 手机号码
            R.id.submail_login_provider, // 认证提供方
            R.id.submail_login_submit_layout, // 登录按钮
            R.id.submail_login_submit_loading, // 登录中的动画图标
            R.id.submail_login_switch_tv, // 其他方式登录
            R.id.submail_login_checkbox, // 登录协议同意 checkbox
            R.id.submail_login_agreement // 登录协议 textview
        )
        .setWebviewActivityLayoutId(R.layout.submail_activity_agreement)
        .setWebviewActivityViewIds(R.id.submail_login_web_nav_iv, R.id.submail_login_webview)
        // 登录页面的跳转添加事件
        .setExtendView(R.id.submail_login_nav_back, view -> {
          // 取消按钮
          Tracker.onClick(view);
          // Quits through the context passed to initXmlConfig, which the lambda captures and holds
          // for as long as the config keeps the listener.
          SubSDK.quitActivity(context);
        })
        .setPrivacyPolicy(R.id.submail_login_agreement_primary1, context.getString(R.string.user_service_agreement,
          Statistic.decodeXorText("")))
        .build();
  }
}
