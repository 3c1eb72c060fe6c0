/*
 * Fills a settings screen with the nickname, masked phone number, avatar, app version and cache
 * size, and wires each row to its action. Most rows open another screen; the cache row clears
 * files and re-reads the size, the upgrade row fetches the server config, and logout asks for
 * confirmation before starting LoginActivity. The avatar is reloaded from SubjectManager on each
 * resume rather than once, so whatever avatar it holds on return is shown.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ChangeAvatarActivity;
import norravio.android.dada.activity.H5Activity;
import norravio.android.dada.activity.LoginActivity;
import norravio.android.dada.activity.MoreHelpActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.ServerConfig;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.ToastUtils;

public class SettingFragment extends BaseFragment {

    /**
     * Kept as a field because the clean-cache click refreshes it after the view is built.
     */
    private TextView cacheSizeText;

    /**
     * Kept for refreshAvatar, which runs on every onResume.
     */
    private CircleImageView avatarImage;

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // 显示用户名
        TextView nameTextView = rootView.findViewById(R.id.nick_name);
        // Nickname and phone are read once at view creation, unlike the avatar.
        nameTextView.setText(SubjectManager.getInstance().getNickName());
        TextView accountTextView = rootView.findViewById(R.id.account);
        String hiddenMobile = DisplayUtils
                .maskPhoneNumber(SubjectManager.getInstance().getPhoneNumber());
        accountTextView.setText(hiddenMobile);
        // 头像
        avatarImage = rootView.findViewById(R.id.avatar);
        avatarImage.setOnClickListener(this::onAvatarClick);
        // 版本
        TextView versionTextView = rootView.findViewById(R.id.version);
        versionTextView.setText(App.getInstance().getString(R.string.app_version, DisplayUtils.getVersionName()));
        // 缓存大小
        cacheSizeText = rootView.findViewById(R.id.cache_size);
        // 退出系统
        rootView.findViewById(R.id.logout).setOnClickListener(this::onLogoutClick);
        // 在线客服
        rootView.findViewById(R.id.feedback_container).setOnClickListener(this::onFeedbackClick);
        // 清除缓存
        rootView.findViewById(R.id.clean_container).setOnClickListener(this::onCleanCacheClick);
        // 检查更新
        rootView.findViewById(R.id.check_upgrade).setOnClickListener(this::onCheckUpgradeClick);
        // 刷新缓存大小
        refreshCacheSize();
        // 用户服务协议
        rootView.findViewById(R.id.user_service_icon_container).setOnClickListener(this::onUserServiceClick);
        // 隐私政策
        rootView.findViewById(R.id.privacy_policy_container).setOnClickListener(this::onPrivacyPolicyClick);
        // 更多帮助
        rootView.findViewById(R.id.more_help).setOnClickListener(this::onMoreHelpClick);
    }

    private void onAvatarClick(View v) {
        // Each click handler reports the click to the tracker before acting.
        Tracker.onClick(v);
        ChangeAvatarActivity.start(requireActivity());
    }

    private void onLogoutClick(View v) {
        Tracker.onClick(v);
        showLogoutDialog();
    }

    private void onFeedbackClick(View v) {
        Tracker.onClick(v);
        openUserService();
    }

    private void onCleanCacheClick(View v) {
        Tracker.onClick(v);
        // The size is re-read only after clearAll returns; in the reverse order the label would
        // show the size from before the clear. The toast comes last.
        clearCache();
        refreshCacheSize();
        ToastUtils.showToast(R.string.setting_cache_clean_completed);
    }

    private void onCheckUpgradeClick(View v) {
        Tracker.onClick(v);
        checkUpgrade();
    }

    private void onUserServiceClick(View v) {
        Tracker.onClick(v);
        H5Activity.openUserServiceAgreement(requireActivity());
    }

    private void onPrivacyPolicyClick(View v) {
        Tracker.onClick(v);
        H5Activity.openPrivacyPolicy(requireActivity());
    }

    private void onMoreHelpClick(View v) {
        Tracker.onClick(v);
        MoreHelpActivity.start(requireActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, including the first one after onViewCreated, so coming back from
        // ChangeAvatarActivity shows the avatar SubjectManager now holds.
        refreshAvatar();
    }

    /**
     * 刷新头像
     */
    private void refreshAvatar() {
        // Without a bound view there is nothing to load the image into.
        if (avatarImage == null) {
            return;
        }
        final AvatarModel userAvatar = SubjectManager.getInstance().getAvatar();
        ImageLoader.loadAvatar(avatarImage, userAvatar);
    }

    /**
     * 检查更新
     */
    private void checkUpgrade() {
        // A 100 ms grace time means the HUD appears only if the config fetch takes longer than
        // that.
        final KProgressHUD progressDialog = KProgressHUD.create(requireActivity())
                .setGraceTime(100)
                .show();
        // 服务器配置
        ManagerProvider.getConfigService()
                .fetchServerConfig((serverConfig, e) -> onUpgradeConfigLoaded(serverConfig, e, progressDialog));
    }

    private void onUpgradeConfigLoaded(ServerConfig serverConfig, Exception e, KProgressHUD progressDialog) {
        // The HUD is dismissed first on both outcomes.
        progressDialog.dismiss();
        if (serverConfig != null) {
            // Only the android_client part of the config is passed on; a null config shows the
            // error instead.
            DisplayUtils.showUpgrade(requireActivity(), serverConfig.android_client, false);
        } else {
            DisplayUtils.showError(e);
        }
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        ManagerProvider.getFileManager().clearAll();
    }

    /**
     * 刷新缓存大小
     */
    private void refreshCacheSize() {
        final long size = ManagerProvider.getFileManager().getTotalSpace();
        final String sizeFormatted = DisplayUtils.formatFileSize(size);
        cacheSizeText.setText(sizeFormatted);
    }

    /**
     * 在线客服
     */
    private void openUserService() {
        H5Activity.openFeedback(requireActivity());
    }

    /**
     * 显示退出登陆对话框
     */
    private void showLogoutDialog() {
        // Only the confirm action is given a handler, onLogoutConfirmed.
        DisplayUtils.showConfirmDialog(requireActivity(), R.string.setting_logout_title, R.string.setting_logout_message, this::onLogoutConfirmed);
    }

    private void onLogoutConfirmed(View v) {
        Tracker.onClick(v);
        // Logout goes through LoginActivity.startWithKickedFlag with both flags true.
        LoginActivity.startWithKickedFlag(requireActivity(), true, true);
    }
}
