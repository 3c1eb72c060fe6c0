/*
 * Builds a reusable confirm/cancel dialog through chained setters that only store values;
 * onViewCreated and onStart read those fields to fill the title, description and buttons and to
 * set cancelability, so the setters must run before showDialog. A spannable description overrides
 * the plain one and gets link handling. Confirm runs its listener and then dismisses unless
 * dismissOnConfirm is false, cancel dismisses after its listener, and each dismissal runs the
 * dismiss listener.
 */
package norravio.android.dada.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.DisplayUtils;

/**
 * 通用对话框
 */
public class CommonDialogFragment extends BaseDialogFragment {
    private String title;
    private String desc;
    private SpannableString descSpannableString;
    private OnClickListener onConfirmListener;
    private OnClickListener onCancelListener;
    private String confirm;
    private String cancel;
    /**
     * Default false, so neither an outside touch nor back closes the dialog until the setter
     * enables it.
     */
    private boolean cancelableIfOutside = false;
    private boolean showCancel = true;
    // 内边距
    private int padding = -1;
    // 内容背景
    private int descBgRes = -1;

    public static CommonDialogFragment newInstance() {
        return new CommonDialogFragment();
    }

    public CommonDialogFragment showDialog(FragmentManager fragmentManager) {
        // Exceptions from show are caught and printed, so the chain still gets the instance back
        // even when the fragment manager refuses the show, for example after its state is saved.
        try {
            this.show(fragmentManager, AltConfigStrings.decode(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public CommonDialogFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialogFragment setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    /**
     * Whenever this spannable is non-null it is shown in place of the setDesc text.
     */
    public CommonDialogFragment setDescText(SpannableString desc) {
        this.descSpannableString = desc;
        return this;
    }

    public CommonDialogFragment setOnConfirmListener(OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
        return this;
    }

    public CommonDialogFragment setOnCancelListener(OnClickListener onCancelListener) {
        this.onCancelListener = onCancelListener;
        return this;
    }

    public CommonDialogFragment setConfirmText(String confirm) {
        this.confirm = confirm;
        return this;
    }

    public CommonDialogFragment setCancelText(String cancel) {
        this.cancel = cancel;
        return this;
    }

    public CommonDialogFragment setCancelableOnTouchOutside(boolean cancelableIfOutside) {
        this.cancelableIfOutside = cancelableIfOutside;
        return this;
    }

    public CommonDialogFragment setShowCancelButton(boolean showCancel) {
        this.showCancel = showCancel;
        return this;
    }

    /**
     * Applied to all four sides of the description only when greater than 0; the default -1 keeps
     * the layout's padding.
     */
    public CommonDialogFragment setPaddingPx(int padding) {
        this.padding = padding;
        return this;
    }

    /**
     * -1 is the sentinel for keeping the layout's own background.
     */
    public CommonDialogFragment setDescBackgroundRes(int descBgRes) {
        this.descBgRes = descBgRes;
        return this;
    }

    /**
     * Called with a null view, since onDismiss has no clicked view to pass, so the listener must
     * not use its argument.
     */
    private OnClickListener onDismissListener;
    /**
     * When true, the default, a confirm click dismisses the dialog after running its listener;
     * false keeps it showing.
     */
    private boolean dismissOnConfirm = true;

    public CommonDialogFragment setOnDismissListener(OnClickListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public CommonDialogFragment setDismissOnConfirm(boolean dismissOnConfirm) {
        this.dismissOnConfirm = dismissOnConfirm;
        return this;
    }


    @Override
    public void onStart() {
        super.onStart();
        // With no dialog created the cancelability settings are skipped.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancelableIfOutside);
            // setCancelable gets the same flag, so back press and outside touch are enabled or
            // disabled together.
            dialog.setCancelable(cancelableIfOutside);
        }
    }

    @Override
    public void onViewCreated(@NonNull View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        TextView titleView = rootView.findViewById(R.id.title);

        // A null or empty title hides the title view instead of leaving a blank row.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        TextView descView = rootView.findViewById(R.id.desc);
        if (this.descSpannableString != null) {
            descView.setText(this.descSpannableString);
            // LinkMovementMethod makes clickable spans in the description respond to taps.
            descView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            descView.setText(this.desc);
        }

        if (descBgRes != -1) {
            descView.setBackgroundResource(descBgRes);
        }

        if (padding > 0) {
            descView.setPadding(padding, padding, padding, padding);
        }

        TextView confirmView = rootView.findViewById(R.id.confirm);

        // Confirm text has no fallback; if setConfirmText was never called the view receives null
        // and shows empty text.
        confirmView.setText(confirm);
        confirmView.setOnClickListener(this::onConfirmClick);

        TextView cancelView = rootView.findViewById(R.id.cancel);
        // A hidden cancel button gets neither text nor a listener.
        if (!showCancel) {
            cancelView.setVisibility(View.GONE);
        } else {
            cancelView.setText(cancel);
            cancelView.setOnClickListener(this::onCancelClick);
        }
    }

    private void onConfirmClick(View v) {
        // Both click handlers report the click to the tracker before running the caller's
        // listener.
        Tracker.onClick(v);
        if (onConfirmListener != null) {
            onConfirmListener.onClick(v);
        }
        if (dismissOnConfirm) {
            // dismissAllowingStateLoss lets the dismissal go through even after the host's state
            // has been saved.
            dismissAllowingStateLoss();
        }
    }

    private void onCancelClick(View v) {
        Tracker.onClick(v);
        if (onCancelListener != null) {
            onCancelListener.onClick(v);
        }
        // Cancel dismisses regardless of its listener or of dismissOnConfirm.
        dismissAllowingStateLoss();
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_common_dialog_layout;
    }

    @Override
    protected int getDialogWidthRatio() {
        // Returns 80% of the screen width as an int, truncated: a width of 1080 gives 864.
        return (int) (DisplayUtils.getScreenWidth() * 0.8);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on each dismissal, whether it comes from confirm, cancel, or an outside touch or
        // back press when cancelable.
        if (onDismissListener != null) {
            onDismissListener.onClick(null);
        }
    }
}
