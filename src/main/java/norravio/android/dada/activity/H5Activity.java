/*
 * Opens a web page either in an external app, through an intent built from the parsed URL, or
 * inside this activity, which hosts an H5Fragment. Each static helper gets a title from string
 * resources and a URL, either from the config service or by formatting a string resource, and
 * passes both to open. For in-app display, open puts the URL and title into intent extras.
 * getTitleText and createFragment read those extras back using the same decoder calls as open, so
 * the writing and reading sides must stay in step.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import norravio.android.dada.R;
import norravio.android.dada.fragment.H5Fragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.ToastUtils;

public class H5Activity extends BaseFragmentActivity {
    public static void openFeedback(Context context) {
        String REFERRAL_CODE_URL = ManagerProvider.getConfigService().getFeedbackUrl();
        open(context, context.getString(R.string.setting_feedback), REFERRAL_CODE_URL, false);
    }

    public static void openCashRewards(Context context) {
        String CASH_REWARDS_URL = ManagerProvider.getConfigService().getCashRewardsUrl();
        open(context, context.getString(R.string.cash_rewards), CASH_REWARDS_URL, true);
    }

    public static void openDeleteAccount(Context context) {
        String DELETE_ACCOUNT_URL = ManagerProvider.getConfigService().getDeleteAccountUrl();
        open(context, context.getString(R.string.setting_delete_account), DELETE_ACCOUNT_URL, false);
    }

    public static void openUserServiceAgreement(Context context) {
        open(context, context.getString(R.string.setting_user_service_agreement), context.getString(R.string.user_service_agreement, OneLoginAccessModel.decode("")), true);
    }

    public static void openPrivacyPolicy(Context context) {
        open(context, context.getString(R.string.setting_privacy_policy), context.getString(R.string.privacy_policy, Statistic.decodeXorText("")), true);
    }

    public static void open(Context context, String title, String url, boolean inApp) {
        // A null or empty URL only shows a toast; neither the external nor the in-app path runs
        // for it.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(R.string.error_url_empty);
            return;
        }
        // The external launch is tried first when inApp is false. If parsing or startActivity
        // throws, for example because no app handles the intent, it falls back to the in-app page.
        // That recursion goes one level at most, because the inApp branch never calls open again.
        if (!inApp) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(OneLoginAccessModel.decode(""), uri);
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                open(context, title, url, true);
            }
        } else {
            // This is an explicit intent back to this activity, so it starts without a new-task
            // flag only when context is an Activity.
            Intent intent = new Intent(context, H5Activity.class);
            intent.putExtra(Statistic.decodeXorText(""), url);
            intent.putExtra(OneLoginAccessModel.decode(""), title);
            context.startActivity(intent);
        }
    }

    /**
     * This returns null when the intent carries no title extra.
     */
    @Override
    protected String getTitleText() {
        return getIntent().getStringExtra(OneLoginAccessModel.decode(""));
    }

    /**
     * The URL and title extras set by open are handed straight to the fragment, which does the
     * actual page loading.
     */
    @Override
    public Fragment createFragment() {
        return H5Fragment.newInstance(getIntent().getStringExtra(Statistic.decodeXorText("")), getIntent().getStringExtra(OneLoginAccessModel.decode("")));
    }
}
