/*
 * Geometry helpers for image transforms, backed by two shared pools of Matrix and RectF objects
 * created with size 16. The obtain and copy methods take objects from the pools, and the recycle
 * methods give them back. computeDisplayRect and mapPointsInverse borrow temporary objects and
 * return them before finishing. The other methods measure distances between points, read scale
 * factors, build rect-to-rect matrices and work out where an image of a given size lands in a view
 * rectangle for each ImageView scale type.
 */
package norravio.android.dada.widget;

import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.RectF;
import android.widget.ImageView.ScaleType;

/**
 * Transform工具类，对于Matrix、RectF的对象池管理
 */
public class TransformUtils {
    /**
     * The pools are static, so every caller shares them; do not use an object after recycling it,
     * because the pool may hand it out again.
     */
    private static MatrixPool matrixPool = new MatrixPool(16);
    private static RectPool rectPool = new RectPool(16);

    public static Matrix obtainMatrix() {
        return matrixPool.acquire();
    }

    /** 复制一个新的Matrix */
    public static Matrix copyMatrix(Matrix from) {
        Matrix result = obtainMatrix();
        if (from != null) {
            result.set(from);
        }
        return result;
    }

    /** 回收Matrix */
    public static void recycleMatrix(Matrix value) {
        matrixPool.release(value);
    }


    /** 获取一个RectF */
    public static RectF obtainRect() {
        return rectPool.acquire();
    }

    /** 获取一个设置了坐标的RectF */
    public static RectF obtainRectOf(float left, float top, float right, float bottom) {
        RectF rect = rectPool.acquire();
        rect.set(left, top, right, bottom);
        return rect;
    }

    /** 复制一个RectF对象 */
    public static RectF copyRect(RectF from) {
        RectF result = obtainRect();
        if (from != null) {
            result.set(from);
        }
        return result;
    }

    /** 回收Rect对象 */
    public static void recycleRect(RectF recyle) {
        rectPool.release(recyle);
    }


    /**
     * 计算两点之间的距离
     */
    public static float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        // Straight-line distance; for example, (0,0) to (3,4) gives 5.
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 两点的中点
     */
    public static float[] midpoint(float x1, float y1, float x2, float y2) {
        float x = (x1 + x2) / 2;
        float y = (y1 + y2) / 2;
        return new float[] {
                x, y
        };
    }

    /**
     * 获取矩阵的缩放比例
     */
    public static float[] getScaleXY(Matrix matrix) {
        // These are the raw scale entries, which equal the scale factors only when the matrix has
        // no rotation or skew; a null matrix gives {0, 0}.
        float[] values = new float[9];
        if (matrix != null) {
            matrix.getValues(values);
            return new float[] {
                    values[Matrix.MSCALE_X],
                    values[Matrix.MSCALE_Y]
            };
        }
        return new float[2];
    }

    /**
     * 将点数组(坐标x1, y1; x2, y2 ... 形式)通过给定的Matrix的反矩阵进行变换
     * @param points 作为src
     * @param matrix 透视变换的矩阵
     * @return 一组坐标
     */
    public static float[] mapPointsInverse(float[] points, Matrix matrix) {
        // The result has the length of points, or is a length-2 array of zeros when points is
        // null; with a null matrix the zeros are returned unmapped.
        float[] dst = new float[points != null ? points.length : 2];
        if (points != null && matrix != null) {
            Matrix inverseMatrix = obtainMatrix();
            // The inverse maps coordinates back into the matrix's source space; for example, a
            // scale by 2 turns (100, 50) into (50, 25).
            matrix.invert(inverseMatrix);
            inverseMatrix.mapPoints(dst, points);
            recycleMatrix(inverseMatrix);
        }
        return dst;
    }

    /**
     * 设置矩形到矩形的变换
     */
    public static void setRectToRectMatrix(RectF src, RectF dst, Matrix matrix) {
        if (src != null
                && dst != null
                && matrix != null) {
            // 需要保证源矩形的宽高不为0
            if (src.width() != 0 && src.height() != 0) {
                // The post calls apply in order, so a point is shifted, then scaled, then shifted
                // again. For example, src (10,10,20,20) to dst (0,0,100,100) scales by 10 and maps
                // (15,15) to (50,50). A zero-width or zero-height source leaves the matrix
                // unchanged.
                matrix.reset();
                // 进行平移操作，平移到原点
                matrix.postTranslate(-src.left, -src.top);
                // 进行缩放，缩放到目标矩形的大小
                matrix.postScale(dst.width() / src.width(), dst.height() / src.height());
                // 进行平移，平移到目标矩形的位置
                matrix.postTranslate(dst.left, dst.top);
            }
        }
    }


    /**
     * Writes into outputRect where an image of the given size sits inside viewRect for the given
     * scale type, in viewRect's coordinates. Null rectangles or a zero image side return with
     * outputRect untouched. A null scale type is treated as FIT_CENTER, and a type not handled
     * below gets the whole view rectangle.
     */
    public static void computeDisplayRect(RectF viewRect, float imageWidth, float imageHeight, ScaleType scaleType, RectF outputRect) {
        if (viewRect == null || outputRect == null) return;
        if (imageWidth == 0 || imageHeight == 0) return;

        ScaleType st = scaleType;
        if (st == null) st = ScaleType.FIT_CENTER;

        outputRect.setEmpty();

        if (ScaleType.FIT_XY.equals(st)) {
            outputRect.set(viewRect);
            return;
        }

        if (ScaleType.CENTER.equals(st)) {
            Matrix m = obtainMatrix();

            RectF tempSrc = obtainRectOf(0,0,imageWidth,imageHeight);

            // CENTER only centres the image without scaling. For example, a 40×20 image in a
            // 100×100 view at (10,10) is shifted by (30,40), giving (30,40,70,60), and then
            // (40,50,80,70) after the view offset.
            m.setTranslate((viewRect.width() - imageWidth) * 0.5f,
                    (viewRect.height() - imageHeight) * 0.5f);
            m.mapRect(outputRect, tempSrc);
            recycleRect(tempSrc);
            recycleMatrix(m);
            // Each branch builds the rectangle relative to the view's top-left corner, so these
            // four additions move it into viewRect's coordinates.
            outputRect.left += viewRect.left;
            outputRect.right += viewRect.left;
            outputRect.top += viewRect.top;
            outputRect.bottom += viewRect.top;
            return;
        }

        if (ScaleType.CENTER_CROP.equals(st)) {
            Matrix m = obtainMatrix();

            RectF tempSrc = obtainRectOf(0, 0, imageWidth, imageHeight);

            float dx = 0, dy = 0;
            float scale;

            // This cross-multiplied aspect test is true when the view is relatively taller than
            // the image, so height sets the scale and the overflow is split left and right. For
            // example, a 50×50 image in a 100×200 view gives 10000 > 5000, scale 4 and dx -50, so
            // (-50,0,150,200) before the offset.
            if (viewRect.height() * imageWidth > viewRect.width() * imageHeight) {
                scale = viewRect.height() / imageHeight;

                dx = (viewRect.width() - imageWidth * scale) * 0.5f;

            } else {
                scale = viewRect.width() / imageWidth;

                dy = (viewRect.height() - imageHeight * scale) * 0.5f;
            }
            m.setScale(scale, scale);
            m.postTranslate(dx, dy);

            m.mapRect(outputRect, tempSrc);
            recycleRect(tempSrc);
            recycleMatrix(m);

            outputRect.left += viewRect.left;
            outputRect.right += viewRect.left;
            outputRect.top += viewRect.top;
            outputRect.bottom += viewRect.top;
            return;
        }

        if (ScaleType.CENTER_INSIDE.equals(st)) {
            Matrix m = obtainMatrix();
            RectF tempSrc = obtainRectOf(0, 0, imageWidth, imageHeight);

            float scale;
            float dx;
            float dy;


            // An image that already fits keeps scale 1 and is only centred; otherwise it shrinks
            // by the smaller ratio. For example, a 200×50 image in a 100×100 view gives scale 0.5,
            // dx 0 and dy 37.5, so (0,37.5,100,62.5).
            if (imageWidth <= viewRect.width()
                    && imageHeight <= viewRect.height()) {
                scale = 1.0f;
            } else {
                scale = Math.min(viewRect.width() / imageWidth,
                                 viewRect.height() / imageHeight);
            }

            dx = (viewRect.width() - imageWidth * scale) * 0.5f;
            dy = (viewRect.height() - imageHeight * scale) * 0.5f;


            m.setScale(scale, scale);
            m.postTranslate(dx, dy);
            m.mapRect(outputRect, tempSrc);

            recycleRect(tempSrc);
            recycleMatrix(m);
            outputRect.left += viewRect.left;
            outputRect.right += viewRect.left;
            outputRect.top += viewRect.top;
            outputRect.bottom += viewRect.top;
            return;
        }

        if (ScaleType.FIT_CENTER.equals(st)) {
            Matrix m = obtainMatrix();

            RectF tempSrc = obtainRectOf(0, 0, imageWidth, imageHeight);

            RectF srcRect = obtainRectOf(0, 0, imageWidth, imageHeight);
            // The view rectangle is rebuilt at the origin so setRectToRect works in the view's own
            // space. ScaleToFit.CENTER keeps the aspect ratio and fits the whole image; for
            // example, 200×100 in 100×100 gives (0,25,100,75).
            RectF viewRectSave = obtainRectOf(0, 0, viewRect.width(), viewRect.height());
            m.setRectToRect(srcRect, viewRectSave, ScaleToFit.CENTER);
            m.mapRect(outputRect, tempSrc);
            recycleRect(viewRectSave);
            recycleRect(srcRect);
            recycleRect(tempSrc);
            recycleMatrix(m);
            outputRect.left += viewRect.left;
            outputRect.right += viewRect.left;
            outputRect.top += viewRect.top;
            outputRect.bottom += viewRect.top;
            return;
        }

        if (ScaleType.FIT_START.equals(st)) {
            Matrix m = obtainMatrix();

            RectF tempSrc = obtainRectOf(0, 0, imageWidth, imageHeight);

            RectF srcRect = obtainRectOf(0, 0, imageWidth, imageHeight);
            RectF viewRectSave = obtainRectOf(0, 0, viewRect.width(), viewRect.height());
            // START aligns the fitted image to the top-left; for example, 200×100 in 100×100 gives
            // (0,0,100,50).
            m.setRectToRect(srcRect, viewRectSave, ScaleToFit.START);
            m.mapRect(outputRect, tempSrc);
            recycleRect(viewRectSave);
            recycleRect(srcRect);
            recycleRect(tempSrc);
            recycleMatrix(m);

            outputRect.left += viewRect.left;
            outputRect.right += viewRect.left;
            outputRect.top += viewRect.top;
            outputRect.bottom += viewRect.top;
            return;
        }

        if (ScaleType.FIT_END.equals(st)) {
            Matrix m = obtainMatrix();

            RectF tempSrc = obtainRectOf(0, 0, imageWidth, imageHeight);

            RectF srcRect = obtainRectOf(0, 0, imageWidth, imageHeight);
            RectF viewRectSave = obtainRectOf(0, 0, viewRect.width(), viewRect.height());
            // END aligns the fitted image to the bottom-right; for example, 200×100 in 100×100
            // gives (0,50,100,100).
            m.setRectToRect(srcRect, viewRectSave, ScaleToFit.END);
            m.mapRect(outputRect, tempSrc);
            recycleRect(viewRectSave);
            recycleRect(srcRect);
            recycleRect(tempSrc);
            recycleMatrix(m);

            outputRect.left += viewRect.left;
            outputRect.right += viewRect.left;
            outputRect.top += viewRect.top;
            outputRect.bottom += viewRect.top;
            return;
        }

        outputRect.set(viewRect);
    }
}
