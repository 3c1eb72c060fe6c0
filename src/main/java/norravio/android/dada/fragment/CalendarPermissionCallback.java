/*
 * Handles the answer to a calendar permission request started by a CalendarRemindDialog. When the
 * permission is granted, it asks that dialog to add its calendar event. When it is refused, it
 * shows a CommonDialogFragment. If the user chose not to be asked again, that dialog's confirm
 * button opens the system permission settings through XXPermissions. Otherwise the confirm button
 * asks the dialog to request the permission again. Both confirm handlers report the click to
 * Tracker before acting.
 */
package norravio.android.dada.fragment;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.msg.extra.NormalExtra;

class CalendarPermissionCallback implements OnPermissionCallback {
        /**
         * The dialog that made the request; every outcome is handed back to it.
         */
        final CalendarRemindDialog fragment;

        CalendarPermissionCallback(CalendarRemindDialog calendarRemindDialog) {
            this.fragment = calendarRemindDialog;
        }

        @Override
        public void onGranted(List<String> permissions, boolean allGranted) {
            // Hands control back to the dialog, which creates the calendar event.
            fragment.addCalendarEvent();
        }

        @Override
        public void onDenied(List<String> permissions, boolean doNotAskAgain) {
            FragmentActivity activity = fragment.requireActivity();
            // When doNotAskAgain is set, the system prompt will not appear again, so only the
            // settings page can grant the permission.
            if (doNotAskAgain) {
                CommonDialogFragment.newInstance()
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setDesc(activity.getString(R.string.calendar_permission_calendar_denied_forever))
                        .setConfirmText((activity.getString(R.string.permission_request_go_grant)))
                        .setCancelText(activity.getString(R.string.permission_request_cancel))
                        .setOnConfirmListener(view -> openPermissionSettings(activity, view))
                        .showDialog(activity.getSupportFragmentManager());
            } else {
                // The user can still be prompted, so confirming here runs the request again.
                CommonDialogFragment.newInstance()
                        .setTitle(activity.getString(R.string.permission_request_title))
                        .setDesc(activity.getString(R.string.calendar_permission_request_calendar))
                        .setConfirmText((activity.getString(R.string.permission_request_go_grant)))
                        .setCancelText(activity.getString(R.string.permission_request_cancel))
                        .setOnConfirmListener(view -> onRetryClick(view))
                        .showDialog(activity.getSupportFragmentManager());
            }
        }

        private static void openPermissionSettings(FragmentActivity activity, View view) {
            Tracker.onClick(view);
            // Opens the permission settings page for the single permission named in the array.
            XXPermissions.startPermissionActivity(activity, new String[]{NormalExtra.decodeString("")});
        }

        private void onRetryClick(View view) {
            Tracker.onClick(view);
            fragment.requestCalendarPermission();
        }
    }
