/*
 * Base class for dialogs. Subclasses supply the layout and may override width, height, gravity and
 * cancel on outside touch. onCreateView removes the title bar and inflates the layout. onStart
 * applies the window settings each time the dialog starts. Defaults are full width, wrap-content
 * height, gravity at the bottom, and cancel on outside touch.
 */
package norravio.android.dada.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * 对话框基类：加载布局，按子类给出的宽、高、位置显示
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Package-private and abstract, so only subclasses in this package can implement it.
     */
    abstract int getLayoutId();

    /** 对话框宽度（像素），默认占满 */
    protected int getDialogWidthRatio() {
        // The value goes straight to Window.setLayout as the width, so it must be a pixel size or
        // a LayoutParams constant.
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /** 对话框高度（像素），默认包裹内容 */
    protected int getDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Called before the inflated view becomes the dialog's content, as
            // requestWindowFeature requires. getDialog can be null when the fragment is not shown
            // as a dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // The dialog's window is set up here in onStart. With no dialog or window, the settings
        // are skipped and the rest of the start still runs.
        if (dialog == null || dialog.getWindow() == null) {
            return;
        }
        dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
        Window window = dialog.getWindow();
        // The transparent window background leaves only the inflated layout's own background
        // visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(getDialogWidthRatio(), getDialogHeight());
        window.setGravity(getGravity());
    }
}
