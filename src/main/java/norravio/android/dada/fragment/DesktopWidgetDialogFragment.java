/*
 * Builds a confirm dialog with CommonDialogFragment's chained setters. On confirm it asks
 * WidgetPinner to pin the review widget and shows a toast when that call returns false.
 */
package norravio.android.dada.fragment;

import androidx.fragment.app.FragmentActivity;

import norravio.android.dada.R;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.WidgetPinner;

/**
 * 把复习小组件加到桌面
 */
public class DesktopWidgetDialogFragment {
    public static void show(FragmentActivity activity) {
        CommonDialogFragment.newInstance()
                .setTitle(activity.getString(R.string.widget_add_title))
                .setDesc(activity.getString(R.string.widget_add_desc))
                .setConfirmText(activity.getString(R.string.widget_add_confirm))
                .setOnConfirmListener(v -> {
                    // Only a false result produces the toast; a true result gives no feedback from
                    // this code.
                    if (!WidgetPinner.pinWidget(true)) {
                        ToastUtils.showToast(R.string.widget_add_unsupported);
                    }
                })
                .setCancelText(activity.getString(R.string.common_cancel))
                .showDialog(activity.getSupportFragmentManager());
    }
}
