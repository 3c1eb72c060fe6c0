/*
 * Single-method callback that reports an int index through onInputTextNumChanged.
 */
package norravio.android.dada.widget;

public interface OnInputTextNumChangeListener {
    void onInputTextNumChanged(int index);
}
