/*
 * Shows a centered, fixed-height dialog with two cyclic wheels for picking an hour and a minute,
 * then adds a calendar event at that time on the current day. The remind button requests the
 * calendar permission group through XXPermissions and passes the result to a
 * CalendarPermissionCallback built around this dialog. addCalendarEvent reads both wheels, removes
 * the earlier event and inserts a new one. The cancel button closes the dialog and, when the
 * boolean argument set in showWithRemind is true, opens a one-button tip dialog. setupWheels must
 * fill the wheels and their backing lists before addCalendarEvent indexes into them.
 */
package norravio.android.dada.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.contrarywind.view.WheelView;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.adapter.ListWheelAdapter;
import norravio.android.dada.utils.CalendarHelper;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.ToastUtils;

public class CalendarRemindDialog extends BaseDialogFragment {

    public static final String ARG_REMIND_ENABLED = OnePassLogin.xorDecode("");
    public static final String DIALOG_TAG = FileUploadReportResponse.decodeXorText("");
    public static final String HOUR_FORMAT = OnePassLogin.xorDecode("");
    public static final String MINUTE_FORMAT = FileUploadReportResponse.decodeXorText("");

    /**
     * Holds the hour labels behind hourWheel, in wheel order. addCalendarEvent parses the selected
     * label back with Integer.parseInt, so a label that does not parse throws
     * NumberFormatException, which is caught there.
     */
    private final List<String> hours = new ArrayList<>();
    private final List<String> minutes = new ArrayList<>();
    private WheelView minuteWheel;
    private WheelView hourWheel;

    @Override
    int getLayoutId() {
        return R.layout.fragment_calendar_layout;
    }

    @Override
    protected int getDialogHeight() {
        // Sizes the dialog to 76.8% of the screen height, truncated to an int. For example, a 2000
        // px screen gives (int) 1536.0 = 1536 px.
        return (int) (DisplayUtils.getScreenHeight() * 0.768);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        // Returns false to the base class hook, so a tap outside the dialog is not treated as a
        // cancel and the user closes it with one of its two buttons.
        return false;
    }

    public static void show(FragmentActivity activity) {
        // Always passes true, so dialogs opened this way show the no-calendar tip on cancel.
        showWithRemind(activity, true);
    }

    public static void showWithRemind(FragmentActivity activity, boolean addRemind) {
        CalendarRemindDialog dialog = new CalendarRemindDialog();
        Bundle args = new Bundle();
        args.putBoolean(OnePassLogin.xorDecode(""), addRemind);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), FileUploadReportResponse.decodeXorText(""));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.hourWheel = view.findViewById(R.id.section_hour);
        this.minuteWheel = view.findViewById(R.id.section_minute);
        view.findViewById(R.id.cancel)
                .setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.remind).setOnClickListener(this::onRemindClick);
        this.setupWheels();
        // Logs a tracking event once the wheels are set up and the buttons are wired.
        EventTracker.logTrackEvent();
    }

    private void onCancelClick(View view) {
        Tracker.onClick(view);
        // Cancelling shows the no-calendar tip instead of requesting the permission.
        showNoCalendarTip();
    }

    private void onRemindClick(View view) {
        Tracker.onClick(view);
        requestCalendarPermission();
    }

    private void showNoCalendarTip() {
        // The dialog is dismissed first. The tip is then shown on the activity's fragment manager
        // rather than this dialog's child manager, so it does not depend on this dialog staying
        // open.
        this.dismissAllowingStateLoss();
        Bundle args = getArguments();
        if (args != null && args.getBoolean(OnePassLogin.xorDecode(""))) {
            CommonDialogFragment.newInstance()
                    .setTitle(App.getContext().getString(R.string.calendar_remind_no_calendar_title))
                    .setDesc(App.getContext().getString(R.string.calendar_remind_no_calendar_desc))
                    .setShowCancelButton(false)
                    .setConfirmText(App.getContext().getString(R.string.i_know_hint))
                    .showDialog(requireActivity().getSupportFragmentManager());
        }
    }

    final void requestCalendarPermission() {
        // Only requests the permission here. What happens after a grant or a denial is up to
        // CalendarPermissionCallback, which holds this dialog. The method is package-private, so
        // code in the same package can call it.
        XXPermissions.with(this)
                .permission(Permission.Group.CALENDAR)
                .request(new CalendarPermissionCallback(this));
    }

    public static long toMillis(int hour, int minute) {
        // Keeps today's date in the default time zone and replaces only the time of day. For
        // example, toMillis(20, 30) gives today at 20:30:00.000, even if that moment has already
        // passed.
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so hour 24 rolls over to 00:00 on the following day.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    final void addCalendarEvent() {
        try {
            // The wheel positions index into the same lists built in setupWheels. If setupWheels
            // has not run, the get calls fail and the catch below handles it.
            int hour = Integer.parseInt(hours.get(hourWheel.getCurrentItem()));
            int minute = Integer.parseInt(minutes.get(minuteWheel.getCurrentItem()));
            long timeStamp = toMillis(hour, minute);
            // Clears the event that the helper matches by this title before adding the new one, so
            // picking a new time goes through delete-then-add.
            CalendarHelper.deleteCalendarEvent(App.getContext(), OnePassLogin.xorDecode(""));
            boolean success = CalendarHelper.addCalendarEvent(
                    App.getContext(), FileUploadReportResponse.decodeXorText(""),
                    OnePassLogin.xorDecode(""), FileUploadReportResponse.decodeXorText(""),
                    timeStamp, 0
            );
            // On failure the method returns before the dismissal below, so the dialog stays open
            // for another try. Only success or a caught exception reach dismissAllowingStateLoss.
            if (!success) {
                ToastUtils.showToast(R.string.calendar_add_calendar_failure);
                return;
            }
            EventTracker.logNoParamEvent();
            ToastUtils.showToast(R.string.calendar_add_calendar_success);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dismissAllowingStateLoss();
    }

    private void setupWheels() {
        // 配置小时滚轮
        hourWheel.setCyclic(true);
        hours.clear();
        // Fills 24 entries for i = 1 through 24. List index n therefore holds the label formatted
        // from n + 1.
        for (int i = 1; i <= 24; i++) {
            hours.add(String.format(OnePassLogin.xorDecode(""), i));
        }
        hourWheel.setAdapter(new ListWheelAdapter<>(hours));
        // Index 19 holds the label formatted from i = 20, so the wheel opens on hour 20.
        hourWheel.setCurrentItem(19);
        styleWheel(hourWheel);

        // 配置分钟滚轮
        minuteWheel.setCyclic(true);
        minutes.clear();
        for (int i = 0; i <= 59; i++) {
            minutes.add(String.format(FileUploadReportResponse.decodeXorText(""), i));
        }
        minuteWheel.setAdapter(new ListWheelAdapter<>(minutes));
        // Minutes run from 0, so index 30 is minute 30 and the default pick is 20:30.
        minuteWheel.setCurrentItem(30);
        styleWheel(minuteWheel);
    }

    private void styleWheel(WheelView wheelView) {
        wheelView.setDividerColor(Color.TRANSPARENT);
        wheelView.setTextXOffset(0);
        wheelView.setTextColorCenter(ContextCompat.getColor(
                App.getContext(),
                R.color.text_highlight_6
        ));
        // Shows five rows at a time. The divider is transparent and only the centered row gets the
        // highlight color.
        wheelView.setItemsVisibleCount(5);
    }
}
