/*
 * Single-method listener that receives the PinchImageView passed to onTransform.
 */
package norravio.android.dada.widget;

public interface PinchCallback {

    void onTransform(PinchImageView view);

}
