/*
 * Single-method callback that receives an int index and a String result through onEmceeBegin.
 */
package norravio.android.dada.widget;

public interface EmceeBeginListener {
    void onEmceeBegin(int index, String result);
}
