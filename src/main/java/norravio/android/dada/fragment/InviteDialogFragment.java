/*
 * Shows a room invite code, passed in the fragment arguments, in a centred dialog. The copy button
 * puts the code on the clipboard, records it with InvitationCodeDetector, toasts and closes the
 * dialog. Keeping the code in the arguments lets it survive fragment recreation.
 */
package norravio.android.dada.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.InvitationCodeDetector;
import norravio.android.dada.utils.ToastUtils;

/**
 * 房间的邀请码：复制后发给朋友，朋友打开应用时从剪贴板识别
 */
public class InviteDialogFragment extends BaseDialogFragment {
    private static final String ARG_CODE = "code";

    public static void showInviteCode(FragmentManager fragmentManager, String code) {
        InviteDialogFragment fragment = new InviteDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        fragment.setArguments(args);
        fragment.show(fragmentManager, InviteDialogFragment.class.getSimpleName());
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_invite_layout;
    }

    @Override
    protected int getDialogWidthRatio() {
        // Returns a width in pixels, not a ratio: 80% of the screen width, so 1080 px becomes 864.
        return (int) (DisplayUtils.getScreenWidth() * 0.8);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String code = requireArguments().getString(ARG_CODE);
        ((TextView) view.findViewById(R.id.invite_code)).setText(code);
        view.findViewById(R.id.copy).setOnClickListener(v -> {
            Tracker.onClick(v);
            ClipboardManager clipboard = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            // The code is used both as the clip label and as the clip text.
            clipboard.setPrimaryClip(ClipData.newPlainText(code, code));
            // 自己复制的邀请码不再弹出加入提示
            InvitationCodeDetector.getInstance().saveLastText(code);
            ToastUtils.showToast(R.string.room_invite_copied);
            // dismissAllowingStateLoss avoids an exception if the tap lands after the host's state
            // has been saved.
            dismissAllowingStateLoss();
        });
    }
}
