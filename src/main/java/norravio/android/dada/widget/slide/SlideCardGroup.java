/*
 * Scrollable wrapper around one SlideCard that watches every touch while normal scrolling goes on,
 * turning a drag past the top or bottom into a pull gesture. During a pull it shifts a sibling
 * header view and this view's own top margin, both clamped between -60dp and 0. It also asks the
 * listener once per pull direction whether a neighbouring card can be prepared. On release the two
 * margins decide whether to call moveNext, movePrevious, or snap back. Sibling views are looked up
 * on the first touch, so the parent must contain views with the header and nextTv ids.
 */
package norravio.android.dada.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import norravio.android.dada.R;
import norravio.android.dada.utils.DisplayUtils;

public class SlideCardGroup extends ScrollView {
    private View headerView;
    private View nextView;
    private SlideListener prepareListener;

    private SlideCard slideCard;
    /**
     * Raw screen Y of the previous event, so each move applies only the distance covered since the
     * last one.
     */
    float lastTouchY = 0;
    /**
     * pullingDown and pullingUp let each prepare call fire once per pull direction until release.
     * canSwitch holds that call's result and is cleared on every new touch.
     */
    boolean pullingDown = false;
    boolean pullingUp = false;
    boolean canSwitch = false;

    public SlideCardGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideCardGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPrepareListener(SlideListener listener) {
        this.prepareListener = listener;
    }

    /**
     * Runs on touch rather than in a constructor because the parent must already be measured. It
     * fixes this view's height to the parent's so the card scrolls inside it, and the guard makes
     * it run only once.
     */
    private void initCard() {
        if (slideCard != null) return;
        slideCard = (SlideCard) getChildAt(0);

        headerView = ((ViewGroup) getParent()).findViewById(R.id.header);
        nextView = ((ViewGroup) getParent()).findViewById(R.id.nextTv);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        lp.height = ((ViewGroup) getParent()).getMeasuredHeight();
        setLayoutParams(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getRawY();
                canSwitch = false;
                initCard();
                break;
            case MotionEvent.ACTION_MOVE:
                initCard();
                float diff = event.getRawY() - lastTouchY;
                if (diff > 0) { // 可以下拉更多
                    // At the top of the scroll the header follows at a fifth of the finger
                    // distance.
                    if (getScrollY() == 0) {
                        moveHeader(diff / 5);
                        if (prepareListener != null && !pullingDown) {
                            pullingDown = true;
                            pullingUp = false;
                            canSwitch = prepareListener.preparePrevious();
                        }
                    }
                    // A positive diff can only raise this view's margin back toward 0, undoing an
                    // earlier upward lift.
                    moveGroup(diff);
                } else if (diff < 0) { // 可以上拉更多
                    moveHeader(diff);
                    // The bottom is reached when the visible window covers the card's end. Only
                    // then does the group lift, damped to a fifth of the distance.
                    if (getScrollY() + getMeasuredHeight() >= slideCard.getMeasuredHeight()) {
                        nextView.setVisibility(VISIBLE);
                        moveGroup(diff / 5);
                        if (prepareListener != null && !pullingUp) {
                            pullingUp = true;
                            pullingDown = false;
                            canSwitch = prepareListener.prepareNext();
                        }
                    }
                }
                lastTouchY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullingDown = false;
                pullingUp = false;

                // At density 3 the threshold is 180px, so the header test compares against -120px
                // and the group test against -60px. Both tests need canSwitch, so a failed prepare
                // always snaps back.
                int threshold = DisplayUtils.dp2px(getContext(), 60);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
                LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) getLayoutParams();
                if (lp.topMargin > -1 * (float) 2 * threshold / 3 && canSwitch) {
                    if (prepareListener != null) {
                        prepareListener.moveNext();
                    }
                } else if (lp2.topMargin < -1 * (float) threshold / 3 && canSwitch) {
                    if (prepareListener != null) {
                        prepareListener.movePrevious();
                    }
                } else {
                    resetHeader();
                    restorePosition();
                }
                break;
        }
    }

    /**
     * Keeps the header margin between -60dp, where resetHeader parks it, and 0.
     */
    private void moveHeader(float diff) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.topMargin += diff;
        lp.topMargin = Math.max(lp.topMargin, DisplayUtils.dp2px(getContext(), -60));
        lp.topMargin = Math.min(0, lp.topMargin);
        headerView.setLayoutParams(lp);
    }

    /**
     * Applies the same clamp as moveHeader to this view's own margin.
     */
    private void moveGroup(float diff) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        lp.topMargin += diff;
        lp.topMargin = Math.max(lp.topMargin, DisplayUtils.dp2px(getContext(), -60));
        lp.topMargin = Math.min(0, lp.topMargin);
        setLayoutParams(lp);
    }

    public void resetHeader() {
        if (headerView == null) return;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        lp.topMargin = DisplayUtils.dp2px(getContext(), -60);
        headerView.setLayoutParams(lp);
    }

    /**
     * Puts this view back at margin 0 and hides the next hint. nextView stays null until the first
     * touch, hence the check.
     */
    public void restorePosition() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        lp.topMargin = 0;
        setLayoutParams(lp);

        if (nextView != null) {
            nextView.setVisibility(INVISIBLE);
        }
    }

}
