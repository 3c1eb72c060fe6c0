/*
 * Text view that shows optional left, top and right compound drawables at sizes taken from XML
 * attributes, with a 20dp default for each. applyAttributes reads the drawables and sizes,
 * onMeasure applies the sizes as bounds, and onDraw installs the drawables on the text view. The
 * setters replace a drawable and invalidate. The bottom slot is always empty.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import norravio.android.dada.R;
import norravio.android.dada.utils.DisplayUtils;

public class TextDrawable extends AppCompatTextView {
    private Drawable drawableLeft, drawableRight, drawableTop;
    /**
     * Pixel sizes per side. Each starts at 20dp and keeps that value unless the side's drawable
     * and size attribute are both given.
     */
    private int leftWidth, leftHeight, rightWidth, rightHeight, topWidth, topHeight;

    /**
     * Kept so the resource-id setters can load drawables after construction.
     */
    private final Context context;

    public TextDrawable(Context context) {
        super(context);
        this.context = context;
        applyAttributes(context, null);
    }

    public TextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        applyAttributes(context, attrs);
    }

    public TextDrawable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // The defaults are set before the attrs check, so views created in code still get 20dp
        // sizes.
        leftWidth = leftHeight = rightWidth = rightHeight = topWidth = topHeight = DisplayUtils.dpToPx(context, 20);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextDrawable);
            // Styleable indices 0, 3 and 6 hold the left, right and top drawables. Each side's
            // height and width sit at the next two indices in that order, for example left height
            // at 1 and left width at 2.
            drawableLeft = typedArray.getDrawable(0);
            drawableRight = typedArray.getDrawable(3);
            drawableTop = typedArray.getDrawable(6);
            if (drawableLeft != null) {
                leftWidth = typedArray.getDimensionPixelOffset(
                        2,
                        DisplayUtils.dpToPx(context, 20));

                leftHeight = typedArray.getDimensionPixelOffset(
                        1,
                        DisplayUtils.dpToPx(context, 20));
            }

            if (drawableRight != null) {
                rightWidth = typedArray.getDimensionPixelOffset(
                        5,
                        DisplayUtils.dpToPx(context, 20));

                rightHeight = typedArray.getDimensionPixelOffset(
                        4,
                        DisplayUtils.dpToPx(context, 20));
            }

            if (drawableTop != null) {
                topWidth = typedArray.getDimensionPixelOffset(
                        8,
                        DisplayUtils.dpToPx(context, 20));

                topHeight = typedArray.getDimensionPixelOffset(
                        7,
                        DisplayUtils.dpToPx(context, 20));
            }
            // The TypedArray is obtained only when attrs exist, and is recycled after every value
            // is read.
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Bounds are refreshed on every measure because setCompoundDrawables uses a drawable's
        // existing bounds, not its intrinsic size.
        if (drawableLeft != null) {
            drawableLeft.setBounds(0, 0, leftWidth, leftHeight);
        }
        if (drawableRight != null) {
            drawableRight.setBounds(0, 0, rightWidth, rightHeight);
        }
        if (drawableTop != null) {
            drawableTop.setBounds(0, 0, topWidth, topHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Arguments map to the left, top, right and bottom slots; bottom is always null.
        setCompoundDrawables(drawableLeft, drawableTop, drawableRight, null);
    }

    /**
     * A drawable set from code uses this side's current size, from attributes or the 20dp default.
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        this.drawableLeft = drawableLeft;
        invalidate();
    }

    public void setDrawableLeft(int res) {
        this.drawableLeft = context.getResources().getDrawable(res);
        invalidate();
    }

    public void setDrawableRight(Drawable drawableRight) {
        this.drawableRight = drawableRight;
        invalidate();
    }

    public void setDrawableRight(int res) {
        this.drawableRight = context.getResources().getDrawable(res);
        invalidate();
    }

    /**
     * Sets the top drawable, the Drawable counterpart of setDrawableTop(int).
     */
    public void setDrawable(Drawable drawableTop) {
        this.drawableTop = drawableTop;
        invalidate();
    }

    public void setDrawableTop(int res) {
        this.drawableTop = context.getResources().getDrawable(res);
        invalidate();
    }
}
