/*
 * Inflates a container holding a SlideCardGroup and its SlideCard, registers itself as the group's
 * listener, and forwards every SlideListener call to the listener set from outside. Without an
 * outer listener the prepare calls return false, so a pull never allows a switch, and the move
 * calls do nothing. Model binding and the note click listener are passed straight to the card.
 */
package norravio.android.dada.widget.slide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import norravio.android.dada.R;
import norravio.android.dada.model.review.ReviewModel;

/**
 * 两个SlideChildLayout嵌到外面的SlideLayout布局中以后，
 * SlideLayout控制它们之间的上下文切换
 */
public class SlideChildLayout extends LinearLayout implements SlideListener {

    private SlideCard slideCard;
    private SlideCardGroup cardGroup;
    private SlideListener prepareListener;

    public SlideChildLayout(Context context) {
        super(context);
        initViews(context);
    }

    public SlideChildLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SlideChildLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.include_container_layout, this);
        slideCard = findViewById(R.id.slide_card);
        cardGroup = findViewById(R.id.container);
        // Must follow the lookups above; the group's pulls reach the outer listener only through
        // this object.
        cardGroup.setPrepareListener(this);
    }

    public void setModel(ReviewModel model) {
        slideCard.setModel(model);
    }

    public void refreshNote() {
        slideCard.bindNote();
    }

    public void setPrepareListener(SlideListener prepareListener) {
        this.prepareListener = prepareListener;
    }

    public void setEditNoteClick(OnClickListener l) {
        slideCard.setEditNoteClickListener(l);
    }

    @Override
    public boolean prepareNext() {
        if (prepareListener != null) {
            return prepareListener.prepareNext();
        }
        return false;
    }

    @Override
    public boolean preparePrevious() {
        if (prepareListener != null) {
            return prepareListener.preparePrevious();
        }
        return false;
    }

    @Override
    public void movePrevious() {
        if (prepareListener != null) {
            prepareListener.movePrevious();
        }
    }

    @Override
    public void moveNext() {
        if (prepareListener != null) {
            prepareListener.moveNext();
        }
    }

    /**
     * Returns a reused child to a clean start before it shows another card: header hidden, group
     * at margin 0, scrolled to the top, and the card's spacer and note collapsed.
     */
    public void resetLayout() {
        if (cardGroup == null) return;
        cardGroup.resetHeader();
        cardGroup.restorePosition();
        cardGroup.scrollTo(0, 0);

        slideCard.hideExtraHeight();
    }
}
