/*
 * Holds two SlideChildLayout instances stacked in a FrameLayout and switches between them by
 * animating their top margins. A pull in the visible child calls prepareNext or preparePrevious.
 * These fetch the neighbouring review, bind it into the hidden child, and place that child just
 * below or above the visible one. A release calls moveNext or movePrevious, which slide both
 * children over 300ms. The shared AnimEndListener then calls swapLayouts to exchange the two
 * roles, commit the pending model, and notify the SwitchCardListener. The animating flag is set
 * when a move starts and cleared by that listener, and it blocks new prepares and moves until the
 * switch ends.
 */
package norravio.android.dada.widget.slide;

import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import norravio.android.dada.R;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;

public class SlideLayout extends FrameLayout implements SlideListener {
    /**
     * Must be set through setCurrentModel before any pull, since both loaders read its knowledge
     * id.
     */
    private ReviewModel currentModel;
    /**
     * Holds the neighbour loaded by the last prepare until swapLayouts commits it; it is null
     * after a failed lookup.
     */
    private ReviewModel pendingModel;
    private SlideChildLayout currentLayout;
    private SlideChildLayout nextLayout;

    private SwitchCardListener switchCardListener;

    /**
     * Package-visible so AnimEndListener can clear it.
     */
    boolean animating = false;
    private final AnimatorListenerAdapter animationEndListener =
            new AnimEndListener(this);

    public SlideLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        currentLayout = new SlideChildLayout(context);
        nextLayout = new SlideChildLayout(context);

        currentLayout.setPrepareListener(this);
        nextLayout.setPrepareListener(this);

        // Added second so currentLayout is drawn above nextLayout at start.
        addView(nextLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(currentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setCurrentModel(ReviewModel model) {
        currentModel = model;
        currentLayout.setModel(model);
    }

    public void setOnSwitchCardListener(SwitchCardListener switchCardListener) {
        this.switchCardListener = switchCardListener;
    }

    public ReviewModel getCurrentModel() {
        return currentModel;
    }

    public void refreshCard() {
        currentLayout.refreshNote();
    }

    /**
     * Both children get the listener because they swap roles after each switch.
     */
    public void setEditNoteClick(OnClickListener l) {
        currentLayout.setEditNoteClick(l);
        nextLayout.setEditNoteClick(l);
    }

    /**
     * 加载下一张卡片
     */
    private boolean loadNextCard() {
        if (nextLayout == null) return false;

        // Called with 1 here and -1 in loadPreviousCard. A null result means there is no
        // neighbour: a toast shows, false goes back as canSwitch, and the release snaps back.
        ReviewModel model = ManagerProvider.getSubjectService()
                .findReview(currentModel.knowledge_id, 1);
        pendingModel = model;
        if (model == null) {
            ToastUtils.showToast(R.string.meet_last_one);
            return false;
        }

        nextLayout.resetLayout();
        LayoutParams lp = (LayoutParams) nextLayout.getLayoutParams();
        // Parks the new card right below the current one, for example at margin 1800 when the
        // current card is 1800px tall.
        lp.topMargin = currentLayout.getMeasuredHeight();
        nextLayout.setLayoutParams(lp);
        nextLayout.setModel(pendingModel);
        nextLayout.setVisibility(VISIBLE);
        return true;
    }

    /**
     * 加载上一张卡片
     */
    private boolean loadPreviousCard() {
        if (currentLayout == null) return false;

        ReviewModel model = ManagerProvider.getSubjectService()
                .findReview(currentModel.knowledge_id, -1);
        pendingModel = model;
        if (model == null) {
            ToastUtils.showToast(R.string.meet_first_one);
            return false;
        }

        nextLayout.resetLayout();
        LayoutParams lp = (LayoutParams) nextLayout.getLayoutParams();
        // Parks the new card above, beyond the current height plus 60dp. With 1800px at density 3
        // the margin is -(1800 + 180) = -1980.
        lp.topMargin = -1 * (currentLayout.getMeasuredHeight() + DisplayUtils.dp2px(getContext(), 60));
        nextLayout.setLayoutParams(lp);
        nextLayout.setModel(pendingModel);
        nextLayout.setVisibility(VISIBLE);
        return true;
    }

    @Override
    public boolean prepareNext() {
        if (animating) return false;
        return loadNextCard();
    }

    @Override
    public boolean preparePrevious() {
        if (animating) return false;
        return loadPreviousCard();
    }

    private void setLayoutTopMargin(SlideChildLayout next, int topMargin) {
        LayoutParams lp = (LayoutParams) next.getLayoutParams();
        lp.topMargin = topMargin;
        next.setLayoutParams(lp);
    }

    /**
     * 交换current和next布局
     */
    final void swapLayouts() {
        SlideChildLayout temp = currentLayout;
        currentLayout = nextLayout;
        nextLayout = temp;

        temp.resetLayout();
        nextLayout.setVisibility(GONE);

        if (pendingModel != null) {
            currentModel = pendingModel;
            if (switchCardListener != null) {
                switchCardListener.onCardSwitched(pendingModel);
            }
        }
        pendingModel = null;
    }

    @Override
    public void movePrevious() {
        if (animating) return;
        animating = true;

        int duration = 300;
        // The height is captured once, so the animation keeps a single travel distance for its
        // whole run.
        int height = currentLayout.getMeasuredHeight();

        ValueAnimator anim = ValueAnimator
                .ofInt(0, height)
                .setDuration(duration);

        anim.addUpdateListener((animation) -> updatePrevious(height, animation));

        anim.addListener(animationEndListener);

        anim.start();
    }

    private void updatePrevious(int height, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Both cards move down together. At value 900 of 1800, current sits at 900 and next at
        // -900, and at the end next reaches 0.
        setLayoutTopMargin(currentLayout, value);
        setLayoutTopMargin(nextLayout, value - height);
    }

    @Override
    public void moveNext() {
        if (animating) return;
        animating = true;

        int duration = 300;
        int height = currentLayout.getMeasuredHeight();

        ValueAnimator anim = ValueAnimator
                .ofInt(0, height)
                .setDuration(duration);

        anim.addUpdateListener((animation) -> updateNext(height, animation));

        anim.addListener(animationEndListener);

        anim.start();
    }

    private void updateNext(int height, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Current slides up to -height while next rises from height to 0. For example, value 600
        // of 1800 gives -600 and 1200.
        setLayoutTopMargin(currentLayout, value * -1);
        setLayoutTopMargin(nextLayout, height - value);
    }

}
