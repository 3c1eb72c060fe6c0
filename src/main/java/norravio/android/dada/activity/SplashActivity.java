/*
 * Gates app entry. On first launch it shows a privacy dialog: agreeing records consent,
 * initializes the SDKs and continues to the login check, while declining closes all activities.
 * The login check sends logged-out users to the login screen. Logged-in users first have their
 * user info fetched behind a progress HUD. They are then routed to re-login only on an
 * unauthorized error, and to the main screen in every other case.
 */
package norravio.android.dada.activity;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.api.server.RequestException;
import norravio.android.dada.fragment.CommonDialogFragment;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before agreement the SDKs are not started here; App.initSdks is called only from the
        // agree handler.
        if (!SubjectManager.getInstance().isPrivacyAgreed()) {
            SpannableString spannableString = DisplayUtils.buildHighlightedText(this,
                    getString(R.string.splash_user_privacy_content),
                    ContextCompat.getColor(this, R.color.colorPrimary));

            CommonDialogFragment.newInstance()
                    .setTitle(getString(R.string.splash_user_privacy))
                    .setDescText(spannableString)
                    .setConfirmText(getString(R.string.common_agree))
                    .setOnConfirmListener(this::onAgreeClick)
                    .setCancelText(getString(R.string.common_not_disagree))
                    .setOnCancelListener(SplashActivity::onDisagreeClick)
                    .showDialog(getSupportFragmentManager());
        } else {
            checkLogin();
        }
    }

    /**
     * Records agreement, starts the SDKs, then continues exactly as an already-agreed launch
     * would.
     */
    private void onAgreeClick(View v) {
        Tracker.onClick(v);
        SubjectManager.getInstance().agreePrivacy();
        App.initSdks();
        checkLogin();
    }

    /**
     * Touches no instance state, so it is static and can be passed as a method reference; it ends
     * by calling the inherited finishAllActivities.
     */
    private static void onDisagreeClick(View v) {
        Tracker.onClick(v);
        finishAllActivities();
    }

    /**
     * Splash finishes after starting the login screen, so back does not return here.
     */
    private void checkLogin() {
        if (!SubjectManager.getInstance().isLoggedIn()) {
            LoginActivity.start(SplashActivity.this);
            finish();
        } else {
            // 去取一下用户信息，判断一下 token 是否失效
            KProgressHUD hud = KProgressHUD.create(this).show();
            // The callback reduces the user info to a success flag, true when the info is not
            // null.
            SubjectManager.getInstance().fetchUserInfo((info, e) -> onLoginChecked(hud, info != null, e));
        }
    }

    /**
     * The HUD is dismissed first in every branch. Only a missing result together with an
     * unauthorized RequestException leads to the kicked-login screen; there splash is not
     * finished. Success and any other error both go to the main screen and finish splash.
     */
    private void onLoginChecked(KProgressHUD hud, Boolean s, Exception e) {
        hud.dismiss();
        // 只有token失效才需要重新登录
        if (!s && e instanceof RequestException && ((RequestException) e).isUnAuthorizedException()) {
            ToastUtils.showToast(R.string.user_token_expired);
            LoginActivity.startWithKickedFlag(this, true, true);
        } else {
            // 其它异常也让用户继续
            MainActivity.start(SplashActivity.this);
            finish();
        }
    }
}
