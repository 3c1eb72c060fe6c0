/*
 * Login screen offering a carrier one-tap login and a fallback phone login shown in LoginFragment.
 * onCreate binds the views, may show a kick-out dialog, starts a looping tutorial video and builds
 * the agreement text. It then starts a chain: fetch server config, request an auth token, request
 * the phone auth and parse it into accessModel, and finally call updateLoginViews. accessModel is
 * the shared state that decides what both buttons do. With it, the login button runs the one-tap
 * flow behind the agreement check. Without it, the login button opens the fragment and the switch
 * text retries the chain.
 */
package norravio.android.dada.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;

import java.lang.reflect.Type;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.fragment.CommonDialogFragment;
import norravio.android.dada.fragment.LoginFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.StudyNotificationManager;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.ServerConfig;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.model.onelogin.OneLoginToken;
import norravio.android.dada.service.ChatMsgService;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.RoundedOutlineProvider;
import norravio.android.dada.utils.OneLoginHelper;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.utils.ToastUtils;

public class LoginActivity extends BaseActivity {
    private static final String EXTRA_LOGOUT = FileUploadUrlBody.decodeXorText("");
    private static final String EXTRA_KICKED_OUT = StringDecoder.decode("");
    private static final String EXTRA_DELETE_ACCOUNT = FileUploadUrlBody.decodeXorText("");
    private static final String EXTRA_MESSAGE = StringDecoder.decode("");
    private TextView switchLoginText;
    private VideoView videoView;
    private View videoMask;
    private CheckBox agreeCheckBox;
    /**
     * This stays null until phone auth returns data that parses. It is never reset afterwards, so
     * a later failed retry keeps the earlier model.
     */
    private OneLoginAccessModel accessModel;
    private TextView loginButton;
    private TextView localPhoneText;
    private TextView phoneText;
    private TextView autoRegisterText;
    private View loginPanel;

    public static void start(Context context) {
        startWithLogout(context, false);
    }

    public static void startWithLogout(Context context, boolean logout) {
        startWithOptions(context, logout, false, false, null);
    }

    /**
     * This passes logout true and deleteAccount true. Because handleKickOutIntent returns early
     * when logout is true, no kick-out dialog is shown for this entry.
     */
    public static void startWithMessage(Context context, String message) {
        startWithOptions(context, true, false, true, message);
    }

    public static void startWithKickedFlag(Context context, boolean logout, boolean kickedOut) {
        startWithOptions(context, logout, kickedOut, false, null);
    }

    /**
     * Logging out clears the subject and stops the chat service before the login screen is
     * launched, so the new screen starts without a session.
     */
    public static void startWithOptions(Context context, boolean logout, boolean kickedOut, boolean deleteAccount, String message) {
        if (logout) {
            SubjectManager.getInstance().clearSubject();
            ChatMsgService.requestStop(context);
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(FileUploadUrlBody.decodeXorText(""), logout);
        intent.putExtra(StringDecoder.decode(""), kickedOut);
        intent.putExtra(FileUploadUrlBody.decodeXorText(""), deleteAccount);
        intent.putExtra(StringDecoder.decode(""), message);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, otherwise
        // startActivity throws.
        if (context instanceof Application) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // The other activities are closed only after the login launch has been requested.
        if (logout) {
            finishAllActivities();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginPanel = findViewById(R.id.login_panel);
        switchLoginText = findViewById(R.id.switch_login);
        switchLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                switchLogin();
            }
        });
        localPhoneText = findViewById(R.id.local_phone);
        phoneText = findViewById(R.id.phone);
        loginButton = findViewById(R.id.btn_login);
        agreeCheckBox = findViewById(R.id.login_agree);
        autoRegisterText = findViewById(R.id.login_auto_register);
        videoMask = findViewById(R.id.video_mask);
        videoView = findViewById(R.id.vide_view);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                handleLogin();
            }
        });

        FrameLayout container = findViewById(R.id.login_container);
        // The cast assumes the container's parent uses margin layout params. Otherwise it throws
        // ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // The top margin equals the status bar height, so the login content sits below the status
        // bar.
        params.topMargin = DisplayUtils.getStatusBarHeight();
        container.setLayoutParams(params);

        // These calls use the views bound above, so they must stay after the findViewById calls.
        // loadServerConfig comes last because it shows the loading indicator that the async chain
        // hides.
        handleKickOutIntent();
        setupVideo();
        setupPrivacyText();
        loadServerConfig(true);
    }

    /**
     * shouldAutoLogin separates the silent start-up attempt (true) from a retry the user triggers
     * through switchLogin (false). In the shown code it only decides whether failures show a
     * toast.
     */
    private void loadServerConfig(final boolean shouldAutoLogin) {
        DisplayUtils.showLoading(this);

        ManagerProvider.getConfigService().fetchServerConfig((ServerConfig config, Exception err) -> {
            // Missing config, missing one-pass settings, or an empty appid or appkey ends the
            // chain early. The loading indicator is hidden and the fallback state, with no
            // accessModel, is shown.
            if (config == null || config.onepass_login == null || TextUtils.isEmpty(config.onepass_login.appid) || TextUtils.isEmpty(config.onepass_login.appkey)) {
                DisplayUtils.hideLoading();
                updateLoginViews();
                return;
            }

            fetchOnePassToken(shouldAutoLogin, config.onepass_login.appid, config.onepass_login.appkey);
        });
    }

    private void fetchOnePassToken(final boolean shouldAutoLogin, String appid, String appkey) {
        OneLoginHelper.requestAuthToken(appid, appkey, (success, data) -> onOnePassTokenResult(shouldAutoLogin, success, data));
    }

    /**
     * On failure the views are refreshed on the main thread and loading is hidden. On success
     * loading stays up, and the phone auth request is posted to the main thread, where
     * onAccessModelParsed will later hide it.
     */
    private void onOnePassTokenResult(final boolean shouldAutoLogin, boolean success, String data) {
        if (!success) {
            if (!shouldAutoLogin) {
                ToastUtils.showToast(R.string.one_login_get_phone_failure);
            }
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateLoginViews();
                }
            });
            DisplayUtils.hideLoading();
            return;
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestPhoneToken(shouldAutoLogin);
            }
        });
    }

    private void requestPhoneToken(final boolean shouldAutoLogin) {
        OneLoginHelper.requestPhoneAuth((success, data) -> onAccessModelParsed(shouldAutoLogin, success, data));
    }

    /**
     * Loading is hidden first on every outcome, then the views are refreshed on the main thread
     * whether parsing worked or not.
     */
    private void onAccessModelParsed(boolean shouldAutoLogin, boolean success, String data) {
        DisplayUtils.hideLoading();

        if (success) {
            try {
                // The parse target type comes from OneLoginAccessTypeToken. Any exception from
                // building it or from the parse is logged and swallowed, leaving accessModel
                // unchanged.
                Type type = new OneLoginAccessTypeToken(this).getType();
                accessModel = JsonUtils.fromJson(data, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!shouldAutoLogin) {
                ToastUtils.showToast(R.string.one_login_get_phone_failure);
            }
        }

        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                updateLoginViews();
            }
        });
    }

    private void switchLogin() {
        if (accessModel != null) {
            showLoginFragment();
            return;
        }
        loadServerConfig(false);
    }

    private void setupPrivacyText() {
        Context context = App.getContext();
        SpannableString span = DisplayUtils.buildPrivacyText(this, context.getString(R.string.user_privacy),
                ContextCompat.getColor(context, R.color.text_label_normal));
        agreeCheckBox.setText(span);
        agreeCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreeCheckBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View widget, MotionEvent event) {
                return onCheckBoxTouch(widget, event);
            }
        });
    }

    // Taps on a link in the label open the link instead of toggling the checkbox
    private static boolean onCheckBoxTouch(View widget, MotionEvent event) {
        if (widget instanceof CheckBox) {
            CheckBox checkBox = (CheckBox) widget;
            CharSequence text = checkBox.getText();
            MovementMethod method = checkBox.getMovementMethod();
            if (method != null && text instanceof Spannable) {
                // Only a down press to the right of the button area counts. The measured height
                // stands in for the width of the square check box at the left. When the movement
                // method claims the press for a link, the event becomes a cancel, so the CheckBox
                // does not start a toggle. Returning false still lets the CheckBox handle the
                // event.
                if (event.getAction() == MotionEvent.ACTION_DOWN && event.getX() > widget.getMeasuredHeight() && method.onTouchEvent(checkBox, (Spannable) text, event)) {
                    event.setAction(MotionEvent.ACTION_CANCEL);
                }
            }
        }
        return false;
    }

    /**
     * The two states swap the labels of switchLoginText and loginButton, matching how handleLogin
     * and switchLogin branch on accessModel. The agreement checkbox is shown only in the one-tap
     * state.
     */
    private void updateLoginViews() {
        if (accessModel == null) {
            switchLoginText.setText(R.string.one_login_by_phone);
            loginButton.setText(R.string.label_login_by_phone);
            localPhoneText.setVisibility(View.GONE);
            phoneText.setVisibility(View.GONE);
            autoRegisterText.setVisibility(View.VISIBLE);
            agreeCheckBox.setVisibility(View.GONE);
            loginPanel.setVisibility(View.VISIBLE);
        } else {
            localPhoneText.setVisibility(View.VISIBLE);
            phoneText.setVisibility(View.VISIBLE);

            // The carrier's number is shown when present. Otherwise the operator type picks a
            // name: 1, 2 and 3 map to the cm, unicom and ct strings, and any other value maps to
            // the unknown string. For example, 2 shows the unicom name with the service-from
            // label.
            if (!TextUtils.isEmpty(accessModel.phone)) {
                localPhoneText.setText(R.string.one_login_local_phone);
                phoneText.setText(accessModel.phone);
            } else {
                int operator = OneLoginHelper.getOperatorType();
                if (operator == 1) {
                    phoneText.setText(R.string.one_login_operator_cm);
                } else if (operator == 2) {
                    phoneText.setText(R.string.one_login_operator_unicom);
                } else if (operator == 3) {
                    phoneText.setText(R.string.one_login_operator_ct);
                } else {
                    phoneText.setText(R.string.one_login_operator_unknow);
                }
                localPhoneText.setText(R.string.one_login_operator_service_from);
            }

            autoRegisterText.setVisibility(View.GONE);
            agreeCheckBox.setVisibility(View.VISIBLE);
            switchLoginText.setText(R.string.label_login_by_phone);
            loginButton.setText(R.string.one_login_by_phone);
            loginPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This appears when one-tap login is attempted without agreement. Confirming checks the box
     * and re-enters startOneLogin, which then passes the check. No cancel listener is set, so
     * disagreeing only closes the dialog.
     */
    private void showPrivacyDialog() {
        SpannableString spannable = DisplayUtils.buildPrivacyText(this, App.getContext().getString(R.string.user_privacy),
                ContextCompat.getColor(LoginActivity.this, R.color.colorPrimary));
        CommonDialogFragment.newInstance()
                .setDescText(spannable)
                .setConfirmText(getString(R.string.common_agree_and_login))
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onAgreeAndLogin(v);
                    }
                })
                .setCancelText(getString(R.string.common_disagree))
                .showDialog(getSupportFragmentManager());
    }

    private void onAgreeAndLogin(View v) {
        Tracker.onClick(v);
        agreeCheckBox.setChecked(true);
        startOneLogin();
    }

    /**
     * The null checks in the lifecycle methods are needed because onDestroy clears videoView.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null) {
            videoView.start();
        }
    }

    /**
     * The view is detached and its listeners cleared before the field is nulled. This drops the
     * anonymous listeners that hold this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }

            ViewGroup parent = (ViewGroup) videoView.getParent();
            if (parent != null) {
                parent.removeView(videoView);
            }
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.setOnPreparedListener(null);
            videoView = null;
        }
    }

    /**
     * The error, completion and prepared listeners are all removed again in onDestroy. The 16 dp
     * rounded outline only takes effect because clip-to-outline is enabled.
     */
    private void setupVideo() {
        Uri videoUrl = DisplayUtils.getRawUri(R.raw.landing_tutorial);
        videoView.setVideoURI(videoUrl);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return onVideoError(mp, what, extra);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playLoopingVideo(mp);
            }
        });
        videoView.setOutlineProvider(new RoundedOutlineProvider(DisplayUtils.dpToPx(this, 16.0F)));
        videoView.setClipToOutline(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });

        // Don't take audio focus from other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }
        videoView.start();
    }

    /**
     * This runs on the first completion. It restarts playback and turns on looping, so later loops
     * happen inside the player without another completion callback.
     */
    private static void playLoopingVideo(MediaPlayer mp) {
        mp.start();
        mp.setLooping(true);
    }

    /**
     * The mask stays over the video until 200 ms after preparation. If preparation never succeeds,
     * the mask is never hidden.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        videoMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideVideoMask();
            }
        }, 200L);
    }

    private void hideVideoMask() {
        videoMask.setVisibility(View.GONE);
    }

    /**
     * The dialog shows only when the logout extra is explicitly false and the kicked-out flag is
     * true. A missing logout extra counts as true and skips everything.
     */
    private void handleKickOutIntent() {
        if (getIntent() == null) {
            return;
        }

        boolean logout = getIntent().getBooleanExtra(FileUploadUrlBody.decodeXorText(""), true);
        if (logout) {
            return;
        }

        boolean kickedOut = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        boolean deleteAccount = getIntent().getBooleanExtra(FileUploadUrlBody.decodeXorText(""), false);

        if (kickedOut) {
            // Show the kick-out notice only once
            getIntent().removeExtra(StringDecoder.decode(""));

            String kickOutDesc = getString(R.string.user_kick_out_desc);
            if (deleteAccount) {
                String phone = getIntent().getStringExtra(FileUploadUrlBody.decodeXorText(""));
                kickOutDesc = getString(R.string.user_kick_out_desc_with_delete_account, phone);
            }
            // The link span runs from the first opening marker through the closing marker, because
            // of the plus one. For example, markers at 10 and 20 give the range 10 to 21. The
            // spans are set only when end lies after start.
            int start = kickOutDesc.indexOf(StringDecoder.decode(""));
            int end = kickOutDesc.indexOf(FileUploadUrlBody.decodeXorText("")) + 1;
            SpannableString spannedDesc = new SpannableString(kickOutDesc);
            if (end > start) {
                int color = ContextCompat.getColor(App.getContext(), R.color.colorPrimary);
                // FeedbackLinkSpan makes the marked range clickable, and UnderlineColorSpan draws
                // it underlined in the primary color.
                spannedDesc.setSpan(new FeedbackLinkSpan(this), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                spannedDesc.setSpan(new UnderlineColorSpan(this, color), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            String title = getString(deleteAccount ? R.string.user_kick_out_with_delete_account : R.string.user_kick_out);
            CommonDialogFragment.newInstance()
                    .setTitle(title)
                    .setDescText(spannedDesc)
                    .setConfirmText(getString(R.string.common_confirm))
                    .setShowCancelButton(false)
                    .showDialog(getSupportFragmentManager());
        }
    }

    /**
     * The same button either starts one-tap login or falls back to the phone login fragment,
     * depending on whether phone auth has produced accessModel.
     */
    private void handleLogin() {
        if (accessModel != null) {
            startOneLogin();
            return;
        }

        showLoginFragment();
    }

    @Override
    public void onBackPressed() {
        // The login fragment is not put on the back stack, so Back is handled here. Back first
        // dismisses the fragment and only leaves the activity when no fragment is present.
        if (getSupportFragmentManager().findFragmentByTag(StringDecoder.decode("")) != null) {
            dismissFragment();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * commitAllowingStateLoss lets this run after state is saved without throwing, at the cost of
     * the transaction possibly being lost on restore. replace keeps at most one fragment in the
     * container.
     */
    private void showLoginFragment() {
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.anim_bottom_slide_in, 0)
                .replace(R.id.login_container, new LoginFragment(),
                        StringDecoder.decode(""))
                .commitAllowingStateLoss();
    }

    /**
     * One-tap login never starts until the agreement box is checked. Otherwise the privacy dialog
     * offers to check it and continue.
     */
    private void startOneLogin() {
        if (!agreeCheckBox.isChecked()) {
            showPrivacyDialog();
            return;
        }

        OneLoginHelper.requestLoginToken(this, (success, data) -> onLoginTokenReceived(success, data));
    }

    private void onLoginTokenReceived(boolean success, String data) {
        // The carrier auth page is closed first, whatever the result.
        OneLoginHelper.dismissAuthPage();

        if (success) {
            try {
                OneLoginToken result = JsonUtils.fromJson(data, OneLoginToken.class);
                int operator = OneLoginHelper.getOperatorType();
                // gwAuth is optional and is passed as null when the token has no others section.
                // The operator type is read again here for the server call.
                String gwAuth = result.others != null ? result.others.gwAuth : null;
                SubjectManager.getInstance().loginWithOnePass(result.token, operator,
                        gwAuth, new LoginCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
                // A failure to parse the token or start the login call is shown as an error. When
                // the helper reports failure, showError gets null instead of an exception.
                DisplayUtils.showError(e);
            }
        } else {
            DisplayUtils.showError(null);
        }
    }

    /**
     * This shows a toast, schedules the study notification work, opens the main screen and
     * finishes this activity, in that order.
     */
    final void onLoginSucceed() {
        ToastUtils.showToast(R.string.login_succeed);
        StudyNotificationManager.getInstance().scheduleWork();
        MainActivity.start(this);
        DisplayUtils.finishActivity(this);
    }

    /**
     * This looks up its fragment with a FileUploadUrlBody decoder call, while showLoginFragment
     * and onBackPressed use StringDecoder. Nothing is removed if no fragment carries that tag.
     */
    public void dismissFragment() {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(FileUploadUrlBody.decodeXorText(""));
        if (fragment == null) {
            return;
        }

        manager.beginTransaction()
                .setCustomAnimations(0, R.anim.anim_bottom_slide_out)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog of its own.
     */
    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
