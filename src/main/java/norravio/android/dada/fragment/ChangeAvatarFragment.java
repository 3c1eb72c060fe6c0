/*
 * Shows the user's avatar and lets them ask SubjectManager for a random new one. A tap on the
 * random button goes to changeAvatar, which throttles requests, shows a blocking progress HUD and
 * passes a callback to randomAvatar. onAvatarChanged then hides the HUD and either shows the error
 * or reloads the image from the manager's current avatar URL. The throttle uses both
 * lastChangeTime and whether the HUD is showing, so a request still in flight also counts as too
 * frequent.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import norravio.android.dada.R;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.ToastUtils;

public class ChangeAvatarFragment extends BaseFragment {
    CircleImageView avatarView;
    KProgressHUD loadingHud;

    /**
     * Wall-clock time of the last accepted request; 0 means none yet, so the first tap always
     * passes the time check.
     */
    private long lastChangeTime = 0;

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        avatarView = root.findViewById(R.id.avatar);
        loadingHud = KProgressHUD.create(requireActivity());

        root.findViewById(R.id.random).setOnClickListener(v -> onRandomClick(v));

        showAvatar();
    }

    private void onRandomClick(View v) {
        Tracker.onClick(v);
        changeAvatar();
    }

    private void changeAvatar() {
        // Rejects a tap that comes less than 3000 ms after the last accepted one (for example 2500
        // ms later), or while the HUD from an unfinished request is still up.
        if (System.currentTimeMillis() - lastChangeTime < DateUtils.SECOND_IN_MILLIS * 3
                || loadingHud.isShowing()) {
            ToastUtils.showToast(R.string.change_avatar_frequency_is_too_high);
            return;
        }
        lastChangeTime = System.currentTimeMillis();
        loadingHud.show();
        SubjectManager.getInstance().randomAvatar((data, e) -> onAvatarChanged(data, e));
    }

    private void onAvatarChanged(Boolean data, Exception e) {
        loadingHud.dismiss();
        // A false result means the change failed: the error is shown and the old avatar stays on
        // screen.
        if (!data) {
            DisplayUtils.showError(e);
            return;
        }
        showAvatar();
        ToastUtils.showToast(R.string.change_avatar_success);
    }

    /**
     * The URL is read at call time, so after a successful change this picks up whatever the
     * manager now holds.
     */
    private void showAvatar() {
        ImageLoader.loadAvatar(avatarView, SubjectManager.getInstance().getAvatarUrl());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_avatar_layout;
    }
}
