/*
 * Drives a login screen that uses a phone number and a verification code. A shared text watcher on
 * the phone and code fields calls updateLoginButtonState so the login button is enabled only when
 * both are filled. Sending a code validates the phone and asks SubjectManager for a code; on
 * success countdownSeconds is reset to 60 and COUNTDOWN_MESSAGE is posted to the main-looper
 * handler, and onDestroy removes pending ones. Logging in needs a valid phone, the privacy
 * checkbox and a code, then passes a LoginCallback to SubjectManager.login. onLoginSuccess clears
 * the inputs, schedules study notifications and switches to MainActivity.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.LoginActivity;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.manager.StudyNotificationManager;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.record.WavePathRenderer;
import norravio.android.dada.widget.text.TextWatcherAdapter;

public class LoginFragment extends BaseFragment {
    private EditText phoneNumInput;
    private EditText passwordInput;
    private ImageView hidePwdIcon;
    private TextView loginButton;
    TextView sendCodeButton;
    private EditText verifyCodeInput;
    private CheckBox agreePrivacyCheckBox;

    /**
     * Seconds left in the send-code countdown, reset to 60 after each successful send.
     */
    int countdownSeconds = 60;
    private static final int COUNTDOWN_MESSAGE = 1;
    /**
     * Bound to the main looper, so countdown messages are handled on the UI thread.
     */
    final Handler handler = new CountdownHandler(this, Looper.getMainLooper());

    private KProgressHUD progressHud;

    private final TextWatcherAdapter textWatcher = new EditTextWatcher(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        agreePrivacyCheckBox = rootView.findViewById(R.id.agree_privacy);
        sendCodeButton = rootView.findViewById(R.id.sendVerifyCode);
        verifyCodeInput = rootView.findViewById(R.id.verifyCode);
        // The watcher is attached here before phoneNumInput and loginButton are looked up, which
        // is why updateLoginButtonState guards against those views being null.
        verifyCodeInput.addTextChangedListener(textWatcher);
        passwordInput = rootView.findViewById(R.id.passwordInput);
        phoneNumInput = rootView.findViewById(R.id.phoneNumInput);
        phoneNumInput.addTextChangedListener(textWatcher);

        hidePwdIcon = rootView.findViewById(R.id.hidePwd);
        hidePwdIcon.setOnClickListener(this::onHidePasswordClick);
        loginButton = rootView.findViewById(R.id.btnLogin);
        loginButton.setOnClickListener(this::onLoginClick);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);

        rootView.findViewById(R.id.close_login).setOnClickListener(this::onCloseClick);

        setupPrivacyText();
    }

    private void onHidePasswordClick(View view) {
        Tracker.onClick(view);
        togglePasswordVisibility();
    }

    private void onLoginClick(View v) {
        Tracker.onClick(v);
        doLogin();
    }

    private void onSendCodeClick(View v) {
        Tracker.onClick(v);
        sendVerifyCode();
    }

    private void onCloseClick(View v) {
        Tracker.onClick(v);
        closeLoginActivity();
    }

    private void setupPrivacyText() {
        final SpannableString spannableString = DisplayUtils.buildPrivacyText(requireActivity(),
                App.getInstance().getString(R.string.user_privacy),
                ContextCompat.getColor(App.getInstance(), R.color.text_label_normal));
        // Links here use text_label_normal; the privacy dialog builds the same text with
        // colorPrimary.
        agreePrivacyCheckBox.setText(spannableString);
        agreePrivacyCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        agreePrivacyCheckBox.setOnTouchListener(LoginFragment::onPrivacyTouch);
    }

    // 点击链接文字时只触发链接，不切换勾选状态
    private static boolean onPrivacyTouch(View v, MotionEvent event) {
        // Only a CheckBox that has a movement method, spannable text and an ACTION_DOWN event is
        // examined; anything else falls through to normal handling.
        if (!(v instanceof CheckBox)) {
            return false;
        }
        final CheckBox widget = (CheckBox) v;
        final MovementMethod movementMethod = widget.getMovementMethod();
        if (movementMethod == null
                || !(widget.getText() instanceof Spannable)
                || event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // A touch whose x lies within the view's measured height from the left edge is left alone
        // and still toggles the box; with a view 48 px high, x 30 toggles while x 100 goes on to
        // the link test.
        if (event.getX() <= v.getMeasuredHeight()) {
            return false;
        }
        if (movementMethod.onTouchEvent(widget, (Spannable) widget.getText(), event)) {
            // When the movement method handled a link, rewriting the event to ACTION_CANCEL keeps
            // the CheckBox from treating the press as a toggle.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        // Every path returns false, so the view's own touch handling still receives the event,
        // cancelled or not.
        return false;
    }

    /**
     * 刷新登录按钮状态
     */
    final void updateLoginButtonState() {
        if (phoneNumInput == null || verifyCodeInput == null || loginButton == null) {
            return;
        }
        String phone = phoneNumInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        // Both fields must be non-empty; with the phone filled and the code empty the button is
        // disabled at alpha 0.4.
        boolean canClick = !TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifyCode);
        if (canClick) {
            loginButton.setAlpha(1.0f);
            loginButton.setEnabled(true);
        } else {
            loginButton.setAlpha(0.4f);
            loginButton.setEnabled(false);
        }
    }

    /**
     * 关闭登陆界面
     */
    private void closeLoginActivity() {
        // Only a LoginActivity host is closed; with any other host the close click does nothing.
        if (requireActivity() instanceof LoginActivity) {
            ((LoginActivity) requireActivity()).dismissFragment();
        }
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        if (!validatePhoneNumber()) {
            return;
        }
        // The send button stays disabled until onVerifyCodeSent runs, so no second request can
        // start while one is pending.
        sendCodeButton.setEnabled(false);
        DisplayUtils.showLoading(requireActivity());
        SubjectManager.getInstance().sendVerifyCode(phoneNumInput.getText().toString(), this::onVerifyCodeSent);
    }

    private void onVerifyCodeSent(Boolean result, Exception e) {
        // The reply may arrive after the view is gone, so the button is re-enabled only while a
        // context and the button still exist.
        if (getContext() != null && sendCodeButton != null) {
            sendCodeButton.setEnabled(true);
        }
        DisplayUtils.hideLoading();
        if (result) {
            // Each success restarts the countdown at 60 and posts one COUNTDOWN_MESSAGE straight
            // away.
            countdownSeconds = 60;
            handler.sendEmptyMessage(COUNTDOWN_MESSAGE);
            ToastUtils.showToast(R.string.verify_code_send_success);
        } else {
            DisplayUtils.showError(e);
        }
    }

    /**
     * An empty input and a failed format match each show their own toast and return false;
     * sendVerifyCode and doLogin both stop on false.
     */
    private boolean validatePhoneNumber() {
        String phoneNum = phoneNumInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtils.showToast(R.string.username_is_empty_hint);
            return false;
        }
        if (!DisplayUtils.matches(FileUploadUrlBody.decodeXorText(""), phoneNum)) {
            ToastUtils.showToast(R.string.phone_invalidate);
            return false;
        }
        return true;
    }

    private void togglePasswordVisibility() {
        if (passwordInput == null) {
            return;
        }
        //改变小眼睛的显示
        if (passwordInput.getTag() == null) {
            String displayTag = WavePathRenderer.decodeString("");
            passwordInput.setTag(displayTag);
        } else {
            passwordInput.setTag(null);
        }
        // The tag just flipped is the visibility flag: null selects masking and the hidden-eye
        // icon, any other value plain text and the shown-eye icon.
        if (passwordInput.getTag() == null) {
            // 隐藏密码
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            hidePwdIcon.setImageResource(R.drawable.icon_hide_password);
        } else {
            // 显示密码
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            hidePwdIcon.setImageResource(R.drawable.icon_show_password);
        }
        // Swapping the transformation method moves the cursor, so it is put back at the end of the
        // text.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Checks run in the order phone, privacy consent, code; the first failure gives feedback and
     * stops the login.
     */
    private void doLogin() {
        String phoneNum = phoneNumInput.getText().toString();
        if (!validatePhoneNumber()) {
            return;
        }
        if (!agreePrivacyCheckBox.isChecked()) {
            // The dialog's agree button checks the box and calls doLogin again, so the login
            // restarts from the phone check.
            showPrivacyDialog();
            return;
        }
        // 验证码
        String verifyCode = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showToast(R.string.verify_code_is_empty_hint);
            return;
        }
        SubjectManager.getInstance()
                .login(phoneNum, verifyCode, new LoginCallback(this));
    }

    private void showPrivacyDialog() {
        final SpannableString spannableString = DisplayUtils.buildPrivacyText(requireActivity(),
                App.getInstance().getString(R.string.user_privacy),
                ContextCompat.getColor(requireActivity(), R.color.colorPrimary));

        CommonDialogFragment.newInstance()
                .setDescText(spannableString)
                .setConfirmText(getString(R.string.common_agree_and_login))
                .setOnConfirmListener(this::onAgreeAndLoginClick)
                .setCancelText(getString(R.string.common_disagree))
                .showDialog(requireActivity().getSupportFragmentManager());
    }

    private void onAgreeAndLoginClick(View view) {
        Tracker.onClick(view);
        agreePrivacyCheckBox.setChecked(true);
        doLogin();
    }

    final void showProgress() {
        // Not cancellable, so only hideProgress removes it.
        progressHud = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .show();
    }

    final void hideProgress() {
        // Does nothing when no HUD was created or it is already gone.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    final void onLoginSuccess() {
        phoneNumInput.setText("");
        passwordInput.setText("");
        ToastUtils.showToast(R.string.login_succeed);
        final StudyNotificationManager manager = StudyNotificationManager.getInstance();
        manager.scheduleWork();
        // 启动MainActivity
        MainActivity.start(requireActivity());
        // MainActivity is started first and the login activity is then finished, so back does not
        // return to login.
        DisplayUtils.finishActivity(requireActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending countdown messages are dropped so none is handled after the fragment is
        // destroyed.
        handler.removeMessages(COUNTDOWN_MESSAGE);
    }
}
