/*
 * Forwards each global layout pass of the popup's content view to checkKeyboardHeight, and skips
 * the pass while the content view is null.
 */
package norravio.android.dada.utils.keyboard;

import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyboardPopupWindow popup;
    KeyboardLayoutListener(KeyboardPopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        if (popup.contentView != null) {
            popup.checkKeyboardHeight();
        }
    }
}
