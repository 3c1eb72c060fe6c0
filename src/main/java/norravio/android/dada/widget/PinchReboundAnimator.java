/*
 * Animates a decaying rebound on a PinchImageView, using a 0-to-1 animator with a very long
 * duration only as a per-frame tick.
 */
package norravio.android.dada.widget;

import android.animation.ValueAnimator;

class PinchReboundAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    private float[] reboundVelocity;
    final PinchImageView view;

    public PinchReboundAnimator(PinchImageView v, float vx, float vy) {
        super();
        view = v;
        setFloatValues(0, 1);
        setDuration(1000000);
        addUpdateListener(this);
        reboundVelocity = new float[]{vx, vy};
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Each frame applies the current velocity, then scales it by 0.9, so a component of 100
        // becomes 90, 81, 72.9 and is under 1 after 44 frames. The animation cancels when no
        // movement was applied or the velocity distance drops below 1.
        boolean isMove = view.applyReboundStep(reboundVelocity[0], reboundVelocity[1]);
        reboundVelocity[0] = reboundVelocity[0] * 0.9f;
        reboundVelocity[1] = reboundVelocity[1] * 0.9f;
        if (!isMove ||
                GeometryUtils.distance(0f, 0f, reboundVelocity[0], reboundVelocity[1]) < 1) {
            animation.cancel();
        }
    }

}
