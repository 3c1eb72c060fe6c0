// Stand-in for WheelView (com.contrarywind), which the registry does not serve: a vertical picker that shows
// its adapter's items, snaps to a row on release, highlights the centre row and may wrap around.
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.contrarywind.adapter.WheelAdapter;

public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private WheelAdapter adapter;
    private boolean cyclic;
    private int currentItem;
    private int visibleCount = 5;
    private int textXOffset;
    private int centerColor = Color.BLACK;
    private float lastY;
    private float offset;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
        dividerPaint.setColor(Color.LTGRAY);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public void setCurrentItem(int currentItem) {
        this.currentItem = currentItem;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }

    public void setTextXOffset(int textXOffset) {
        this.textXOffset = textXOffset;
    }

    public void setTextColorCenter(int color) {
        this.centerColor = color;
    }

    /**
     * An even count is kept here, though the library makes it odd; with 4, rows -2 to 2 draw, five
     * at quarter height.
     */
    public void setItemsVisibleCount(int count) {
        this.visibleCount = count;
    }

    /**
     * Rows split the view's height, e.g. 250 px over 5 gives 50 px; the library sizes rows from
     * its text.
     */
    private float rowHeight() {
        return Math.max(1, getHeight()) / (float) visibleCount;
    }

    private int index(int i) {
        int count = adapter.getItemsCount();
        if (cyclic) {
            return ((i % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, i));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int rows = (int) (offset / rowHeight());
                if (rows != 0) {
                    currentItem = index(currentItem - rows);
                    offset -= rows * rowHeight();
                }
                invalidate();
                return true;
            // Release or cancel drops the leftover drag at once; the library scrolls smoothly to
            // the nearest row and carries flings on.
            default:
                offset = 0;
                invalidate();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        float row = rowHeight();
        float centerY = getHeight() / 2f;
        canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, dividerPaint);
        canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, dividerPaint);
        int half = visibleCount / 2;
        for (int i = -half; i <= half; i++) {
            int at = currentItem + i;
            if (!cyclic && (at < 0 || at >= adapter.getItemsCount())) {
                continue;
            }
            textPaint.setColor(i == 0 ? centerColor : Color.GRAY);
            float y = centerY + i * row + offset - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(String.valueOf(adapter.getItem(index(at))), getWidth() / 2f + textXOffset, y, textPaint);
        }
    }
}
