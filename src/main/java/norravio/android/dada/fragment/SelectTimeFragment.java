/*
 * Dialog for picking an hour of the day on a cyclic wheel and logging the choice as an event.
 * onViewCreated fills hourItems with 24 formatted labels and binds them to the wheel. On confirm,
 * the label at the wheel's current position is parsed back to an int and logged. The dialog then
 * closes with a thanks toast whether or not the parse succeeded.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.adapter.ListWheelAdapter;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.Preconditions;
import norravio.android.dada.utils.ToastUtils;

public class SelectTimeFragment extends BaseDialogFragment {

    /**
     * Creates a new instance on every call and shows it under a fixed tag.
     */
    public static void show(FragmentManager fragmentManager) {
        SelectTimeFragment fragment = new SelectTimeFragment();
        fragment.show(fragmentManager, Preconditions.unscramble(""));
    }

    private final List<String> hourItems = new ArrayList<>();

    @Override
    public void onViewCreated(@NonNull View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        WheelView hourView = root.findViewById(R.id.section_hour);
        hourView.setCyclic(true);
        // Cleared before filling so that a recreated view does not add a second set of 24 labels.
        hourItems.clear();
        for (int i = 0; i < 24; i++) {
            hourItems.add(String.format(NormalExtra.decodeString(""), i));
        }
        hourView.setAdapter(new ListWheelAdapter<>(hourItems));
        // Starts the wheel at index 17, the eighteenth of the 24 hours.
        hourView.setCurrentItem(17);
        hourView.setDividerColor(0);
        hourView.setTextXOffset(0);
        hourView.setItemsVisibleCount(5);

        root.findViewById(R.id.confirm).setOnClickListener(v -> onConfirmClick(hourView, v));
    }

    private void onConfirmClick(WheelView hourView, View v) {
        Tracker.onClick(v);
        try {
            // The label has to parse as a plain integer. If it does not, the exception is caught
            // and nothing is logged, but the toast and the dismiss still happen.
            int now = Integer.parseInt(hourItems.get(hourView.getCurrentItem()));
            EventTracker.logIntValueEvent(now);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtils.showToast(R.string.feedback_success_thanks);
        // Allowing state loss means the dismiss does not throw when it happens after the host has
        // saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_select_time_layout;
    }
}
