/*
 * Receives the soft keyboard height in pixels, 0 when hidden, together with the current
 * orientation.
 */
package norravio.android.dada.utils.keyboard;

public interface KeyboardHeightListener {
    void onHeightChanged(int height, int orientation);
}
