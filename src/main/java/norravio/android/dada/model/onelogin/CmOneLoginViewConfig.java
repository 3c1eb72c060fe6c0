/*
 * Builds the com.cmic SSO SDK's auth-page theme for operator one-tap login. It sets a black status
 * bar and a blue nav bar, adds a custom content view that carries the back button, and configures
 * the login button, the privacy checkbox and the clause and agreement text. The builder is
 * returned without build(), so callers can still change it before building.
 */
package norravio.android.dada.model.onelogin;

import android.content.Context;

import com.cmic.sso.sdk.AuthThemeConfig;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.utils.Preconditions;

/**
 * 用于电信运营商登录UI配置
 */
public class CmOneLoginViewConfig {


  public static AuthThemeConfig.Builder initConfig(Context context) {
    // Colours are ARGB ints, so 0xff0000ff is opaque blue; a new SubmailCMLoginView is created on
    // each call from the given context.
    return new AuthThemeConfig.Builder()
        .setStatusBar(0xff000000, false)
        .setAuthContentView(new SubmailCMLoginView(context))
        .setNavTextSize(20)
        .setNavTextColor(0xffffffff)
        .setNavColor(0xff0000ff)
        .setNumberSize(30, false)
        .setNumberColor(0xff333333)
        .setNumFieldOffsetY(250)
        .setLogBtnImgPath(OneLoginAccessModel.decode(""))
        .setLogBtnText(App.getContext().getString(R.string.one_login_by_phone), 0xffffffff, 15, false)
        .setLogBtnOffsetY_B(400)
        .setLogBtnOffsetY(400)
        .setLogBtn(500, 50)
        .setLogBtnMargin(30, 30)
        .setCheckTipText(App.getContext().getString(R.string.one_login_check_privacy))
        .setCheckBoxImgPath(Preconditions.unscramble(""), OneLoginAccessModel.decode(""), 12, 12)
        .setPrivacyState(false)
        .setPrivacyAlignment(
            Preconditions.unscramble(""),
            App.getContext().getString(R.string.one_login_privacy_app),
            context.getString(R.string.user_service_agreement, OneLoginAccessModel.decode("")), null, null, null, null, null, null)
        .setPrivacyOffsetY_B(30)
        .setPrivacyMargin(20, 30)
        .setPrivacyText(10, 0xff999999, 0xff475fea, true, false)
        .setClauseColor(0xff999999, 0xff475fea)
        .setClauseLayoutResID(R.layout.submail_title_layout, Preconditions.unscramble(""));
  }
}
