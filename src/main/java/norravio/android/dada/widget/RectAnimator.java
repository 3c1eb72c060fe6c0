/*
 * Animates a rectangle on a PinchImageView by moving left, top, right and bottom in a straight
 * line from a start rectangle to an end rectangle. Each frame stores the result in
 * view.animatedRect and redraws. The coordinates are copied at construction, so the source RectFs
 * may be changed afterwards.
 */
package norravio.android.dada.widget;

import android.animation.ValueAnimator;
import android.graphics.RectF;

class RectAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    final PinchImageView view;
    /**
     * 动画起始位置
     */
    private float[] startRect = new float[4];

    /**
     * 动画结束位置
     */
    private float[] endRect = new float[4];

    /**
     * 动画过程中变化的值
     */
    private float[] currentRect = new float[4];

    public RectAnimator(PinchImageView view, RectF startRectF, RectF endRectF, long durationMillis) {
        this.view = view;
        this.setFloatValues(0f, 1f);
        this.setDuration(durationMillis);
        this.addUpdateListener(this);

        startRect[0] = startRectF.left;
        startRect[1] = startRectF.top;
        startRect[2] = startRectF.right;
        startRect[3] = startRectF.bottom;

        endRect[0] = endRectF.left;
        endRect[1] = endRectF.top;
        endRect[2] = endRectF.right;
        endRect[3] = endRectF.bottom;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (float) animation.getAnimatedValue();
        for (int i = 0; i < 4; i++) {
            // Example: a left edge going from 0 to 100 is at 25 when the fraction is 0.25.
            currentRect[i] = startRect[i] + (endRect[i] - startRect[i]) * f;
        }
        // The view's rectangle is created once and then reused on every later frame.
        if (view.animatedRect == null) {
            view.animatedRect = new RectF();
        }
        view.animatedRect.set(currentRect[0], currentRect[1], currentRect[2], currentRect[3]);
        view.invalidate();
    }
}
