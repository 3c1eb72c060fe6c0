/*
 * RecyclerView decoration that puts a solid bar dividerHeight pixels tall above every item except
 * the one at adapter position 0. getItemOffsets reserves the gap, and onDraw paints the bar in
 * that gap, spanning the width between the parent's left and right padding.
 */
package norravio.android.dada.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SeparatorDecoration extends RecyclerView.ItemDecoration {

    private final int dividerHeight;
    private final Paint dividerPaint;

    public SeparatorDecoration(int dividerHeight, int dividerColor) {
        this.dividerHeight = dividerHeight;
        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setColor(dividerColor);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // With a height of 2, every item after the first is pushed 2 pixels down, which leaves
        // room for the bar drawn in onDraw.
        if (parent.getChildAdapterPosition(view) != 0) {
            outRect.top = dividerHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) != 0) { //第一项不需要绘制分割线
                // The bar runs from child.getTop() minus dividerHeight down to child.getTop(),
                // which is exactly the offset reserved in getItemOffsets.
                c.drawRect(parent.getPaddingLeft(),
                        child.getTop() - dividerHeight,
                        parent.getWidth() - parent.getPaddingRight(),
                        child.getTop(), dividerPaint);
            }
        }
    }
}
