/*
 * Callback that receives a selected position as an int index.
 */
package norravio.android.dada.widget;

public interface IndexCallback {
    void onIndexSelected(int position);
}
