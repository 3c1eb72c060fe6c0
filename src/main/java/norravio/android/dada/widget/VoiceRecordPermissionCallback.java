/*
 * Handles the outcome of the permission request made by VoiceRecordButton. A grant starts the
 * press only if the finger has not been lifted. A denial shows a dialog when the button sits in a
 * FragmentActivity: after a permanent denial the dialog offers the system permission settings,
 * otherwise a new check. In any other context a toast is shown instead.
 */
package norravio.android.dada.widget;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.fragment.CommonDialogFragment;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;

class VoiceRecordPermissionCallback implements OnPermissionCallback {
    final VoiceRecordButton button;

    VoiceRecordPermissionCallback(VoiceRecordButton voiceRecordButton) {
        this.button = voiceRecordButton;
    }

    @Override
    public void onGranted(List<String> permissions, boolean all) {
        // Uses the same guard as the granted branch of checkPermissionAndStart. pressBlocked turns
        // true once ACTION_UP or ACTION_CANCEL reaches the button, so a slow grant does not start
        // a press.
        if (button.pressListener != null && !button.pressBlocked) {
            button.pressListener.onPressStart();
        }
    }

    @Override
    public void onDenied(List<String> permissions, boolean never) {
        // The dialog needs a FragmentActivity's support fragment manager; any other context gets
        // only a toast.
        Activity activity = DisplayUtils.getActivity(button);
        if (activity instanceof FragmentActivity) {
            // never marks a denial that can no longer be requested again, so confirming opens the
            // permission settings screen instead.
            if (never) {
                CommonDialogFragment.newInstance()
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setDesc(activity.getString(R.string.permission_voice_record_denied_forever))
                        .setConfirmText(activity.getString(R.string.permission_request_go_grant))
                        .setCancelText(activity.getString(R.string.permission_request_cancel))
                        .setOnConfirmListener(v -> openPermissionSettings(activity, v))
                        .showDialog(((FragmentActivity) activity).getSupportFragmentManager());
            } else {
                CommonDialogFragment.newInstance()
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setDesc(activity.getString(R.string.permission_request_voice_record))
                        .setConfirmText(activity.getString(R.string.permission_request_go_grant))
                        .setCancelText(activity.getString(R.string.permission_request_cancel))
                        .setOnConfirmListener(this::onRetryClick)
                        .showDialog(((FragmentActivity) activity).getSupportFragmentManager());
            }
        } else {
            ToastUtils.showToast(R.string.permission_request_voice_record);
        }
    }

    private static void openPermissionSettings(Activity activity, View v) {
        Tracker.onClick(v);
        XXPermissions.startPermissionActivity(activity, new String[]{FileUploadReportResponse.decodeXorText("")});
    }

    /**
     * Retrying runs the full check again; even if permission is now granted, the press starts only
     * while pressBlocked is false.
     */
    private void onRetryClick(View v) {
        Tracker.onClick(v);
        // 点击重试，重新检测权限
        button.checkPermissionAndStart();
    }
}
