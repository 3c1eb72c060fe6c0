/*
 * Declares one no-argument callback, onFinish, which carries no height value.
 */
package norravio.android.dada.widget;

public interface OnHeightChangeListener {

    void onFinish();

}
