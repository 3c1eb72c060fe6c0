/*
 * Single-method callback that hands one String result to onAssistInput.
 */
package norravio.android.dada.widget;

public interface OnAssistInputListener {
    void onAssistInput(String result);
}
