/*
 * Once a gesture has moved horizontally farther than the system touch slop, this refresh layout
 * stops intercepting it for the rest of that gesture, leaving horizontal swipes to its children;
 * other events take the normal refresh handling.
 */
package norravio.android.dada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * 横向滑动时不拦截触摸事件的 SwipeRefreshLayout
 */
public class OnlyVerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;

    private boolean isHorizontalScroll;
    private float downX;

    public OnlyVerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            isHorizontalScroll = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only horizontal distance from the down point is measured, so vertical movement never
            // sets the flag. For example, with a slop of 8 px, a 10 px sideways move sets it, and
            // every later move returns false until the next down.
            float dx = Math.abs(ev.getX() - downX);
            if (isHorizontalScroll || dx > touchSlop) {
                isHorizontalScroll = true;
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
