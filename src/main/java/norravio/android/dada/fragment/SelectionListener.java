/*
 * Callback interface that receives the position the user selected.
 */
package norravio.android.dada.fragment;

public interface SelectionListener {

    void onSelected(int position);
}
