/*
 * Measures the soft keyboard with an invisible popup, 1 pixel wide and full height, shown over the
 * activity's content view and set to resize with the input method. Each layout pass of the popup
 * reaches checkKeyboardHeight through KeyboardLayoutListener. That method compares the visible
 * frame with the display height and reports the result to the listener. show must be called after
 * the activity's window is attached, and dismissAndClear ends reporting.
 */
package norravio.android.dada.utils.keyboard;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import norravio.android.dada.R;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.utils.StringDecoder;

public class KeyboardPopupWindow extends PopupWindow {
    private static final String TAG = GenerateASRResponse.decode("");
    /**
     * When positive, the measured height is replaced by forcedHeight minus the content view's
     * measured height.
     */
    private int forcedHeight = 0;
    private Activity activity;
    /**
     * view  which provide PopupWindow  with context and window
     */
    private View anchorView;
    /**
     * Package-private so that KeyboardLayoutListener can check it before measuring.
     */
    View contentView;
    /**
     * Hold the last non-zero height for each orientation. They are written here and only passed on
     * through the listener.
     */
    private int portraitHeight; //portraitHeight
    private int landscapeHeight; // landscapeHeight
    /**
     * refresh the layout when the toggled between portraitHeight and landscapeHeight
     */
    private KeyboardHeightListener listener;

    public KeyboardPopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        contentView = ((LayoutInflater) activity.getSystemService(StringDecoder.decode("")))
                .inflate(R.layout.widget_keyboard_pop_view, null, false);

        // Adjust-resize makes the popup window shrink when the keyboard opens, so its visible
        // frame bottom moves up by the keyboard height.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        setContentView(contentView);

        anchorView = activity.findViewById(android.R.id.content);
        setWidth(1);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new KeyboardLayoutListener(this));
    }

    /**
     * Shows the popup if it is not showing and the anchor is attached to a window.
     */
    public void show() {
        // Without a window token the anchor is not yet attached and a popup cannot be shown on it,
        // so the call does nothing.
        if (!isShowing() && anchorView.getWindowToken() != null) {
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Clear keyboard height listener before popup destruction
     */
    public void dismissAndClear() {
        // The listener is cleared before dismiss so that layout passes caused by dismissal do not
        // report to it.
        listener = null;
        dismiss();
    }

    public void setListener(KeyboardHeightListener listener) {
        this.listener = listener;
    }

    final void checkKeyboardHeight() {
        Point realSize = new Point();
        activity.getWindowManager().getDefaultDisplay()
                .getSize(realSize);

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);
        int orientation = getOrientation();
        // Example: a 2200-pixel display with a visible frame ending at 1400 gives 800. With the
        // keyboard closed, the bottom equals the display height and the value is 0.
        int keyboardHeight = realSize.y - rect.bottom;
        if (forcedHeight > 0){
            keyboardHeight = forcedHeight - contentView.getMeasuredHeight();
        }

        // A zero height is reported without changing the stored portrait or landscape heights.
        if (keyboardHeight == 0) {
            notifyHeightChanged(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitHeight = keyboardHeight;
            notifyHeightChanged(portraitHeight, orientation);

        } else {
            landscapeHeight = keyboardHeight;
            notifyHeightChanged(landscapeHeight, orientation);
        }
    }

    public void setForcedHeight(int forcedHeight) {
        this.forcedHeight = forcedHeight;
    }

    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void notifyHeightChanged(int height, int orientation) {
        if (listener != null) {
            listener.onHeightChanged(height, orientation);
        }
    }
}
