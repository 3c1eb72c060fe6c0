/*
 * Animates a PinchImageView's image matrix by moving each of the nine matrix entries in a straight
 * line from a start snapshot to an end snapshot as the fraction runs from 0 to 1. Each frame
 * writes the result into view.imageMatrix and redraws.
 */
package norravio.android.dada.widget;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    final PinchImageView view;

    /**
     * 动画起始位置矩阵
     */
    private float[] startValues = new float[9];

    /**
     * 动画结束位置矩阵
     */
    private float[] endValues = new float[9];

    /**
     * 动画过程中变化的值
     */
    private float[] currentValues = new float[9];

    /**
     * getValues copies both matrices into arrays here, so later changes to the passed matrices do
     * not affect the animation.
     */
    public MatrixAnimator(PinchImageView view, Matrix startMatrix, Matrix endMatrix, long durationMillis) {
        this.view = view;
        // 动画时长
        this.setFloatValues(0f, 1f);
        this.setDuration(durationMillis);
        this.addUpdateListener(this);
        startMatrix.getValues(startValues);
        endMatrix.getValues(endValues);
    }

    /**
     * Uses a default duration of 200 ms.
     */
    public MatrixAnimator(PinchImageView view, Matrix startMatrix, Matrix endMatrix) {
        this(view, startMatrix, endMatrix, 200);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float currentValue = (float) animation.getAnimatedValue();
        // 更新变化过程中Matrix的值
        for (int i = 0; i < 9; i++) {
            // Example: a start scale of 1 and an end scale of 3 at fraction 0.5 give 1 + 2 × 0.5 =
            // 2.
            currentValues[i] = startValues[i] + (endValues[i] - startValues[i]) * currentValue;
        }
        // 设置变化过程中的值给ImageMatrix
        view.imageMatrix.setValues(currentValues);
        // 用变换后的ImageMatrix更新目标矩形
        view.applyTransform();
        // applyTransform runs before invalidate, so the redraw sees what applyTransform derives
        // from the new matrix.
        view.invalidate();
    }
}
