/*
 * Shows one review card with a knowledge title and body text, a mastery rating or an unlearned
 * label, an optional note that runs a click listener when tapped, and an optional list of
 * questions. setModel stores the model and calls bindModel. bindModel fills every section and,
 * when questions are shown, schedules adjustExtraHeight to pad the card with a blank view until it
 * is at least as tall as an ancestor four levels up. The two visibility flags and the note click
 * listener are only read while binding, so set them before setModel.
 */
package norravio.android.dada.widget.slide;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.QuestionListActivity;
import norravio.android.dada.adapter.WrongQuestionAdapter;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;

import per.wsj.library.AndRatingBar;

public class SlideCard extends LinearLayout {
    private LinearLayout masterContainer;
    private AndRatingBar rateBar;
    private TextView unlearnLabel;
    private TextView knowledgeText;
    private TextView knowledgeContent;
    private RecyclerView questionList;
    private WrongQuestionAdapter questionAdapter;
    private TextView noteText;
    private View noteContent;
    private ReviewModel model;
    private View.OnClickListener editNoteClickListener;
    /**
     * Blank spacer: adjustExtraHeight raises its height and hideExtraHeight sets it back to zero.
     */
    private View extraHeightView;

    private boolean showNote = true;
    private boolean showQuestions = true;

    public SlideCard(Context context) {
        super(context);
        initViews(context);
    }

    public SlideCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SlideCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public SlideCard setNoteVisible(boolean visible) {
        this.showNote = visible;
        return this;
    }

    public SlideCard setQuestionsVisible(boolean visible) {
        this.showQuestions = visible;
        return this;
    }

    public SlideCard setEditNoteClickListener(OnClickListener l) {
        this.editNoteClickListener = l;
        return this;
    }

    public void setModel(ReviewModel model) {
        this.model = model;
        bindModel();
    }

    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.item_slide_card_layout, this);

        masterContainer = findViewById(R.id.master_container);
        unlearnLabel = findViewById(R.id.label_unlearn);
        rateBar = findViewById(R.id.rate_bar);
        noteContent = findViewById(R.id.note_content);
        noteText = findViewById(R.id.note_text);

        extraHeightView = findViewById(R.id.extra_height);

        knowledgeText = findViewById(R.id.knowledge_text);
        knowledgeContent = findViewById(R.id.knowledge_content);

        questionList = findViewById(R.id.question_list);
        questionList.setLayoutManager(new LinearLayoutManager(context));
        questionList.setNestedScrollingEnabled(false);
    }

    /**
     * Hides the note block and collapses the spacer to zero, so a later adjustExtraHeight measures
     * the card without old padding. bindNote shows the note again if it has text.
     */
    public void hideExtraHeight() {
        if (noteContent != null) noteContent.setVisibility(View.GONE);
        if (extraHeightView == null) return;
        ViewGroup.LayoutParams lp = extraHeightView.getLayoutParams();
        lp.height = 0;
        extraHeightView.setLayoutParams(lp);
    }

    /**
     * The note is hidden and its text cleared when notes are turned off, the model has no note, or
     * the note text is empty. Otherwise the text is shown and the current click listener is
     * attached.
     */
    public void bindNote() {
        if (model == null) return;

        if (!showNote || model.origin_note == null || TextUtils.isEmpty(model.origin_note.text)) {
            noteText.setText(null);
            noteContent.setVisibility(View.GONE);
        } else {
            noteText.setText(model.origin_note.text);
            noteContent.setVisibility(View.VISIBLE);
            noteContent.setOnClickListener(editNoteClickListener);
        }
    }

    public void bindModel() {
        // With no model nothing is bound, and the views keep their previous content.
        if (model == null) return;

        bindNote();

        knowledgeText.setText(model.title);

        // Width left for the body text is the screen width less 24dp on each side. For example,
        // 1080px at density 3 gives 1080 - 144 = 936px.
        int contentWidth = DisplayUtils.getScreenWidth()
                - DisplayUtils.dp2px(App.getContext(), 24 + 24);
        DisplayUtils.setContentText(knowledgeContent, model.origin_knowledge.text, contentWidth, true);

        // A negative score marks the knowledge as not yet learned, so the label replaces the
        // rating row.
        if (model.score < 0) {
            unlearnLabel.setVisibility(VISIBLE);
            masterContainer.setVisibility(GONE);
        } else {
            unlearnLabel.setVisibility(GONE);
            rateBar.setRating(
                    DisplayUtils.scoreToRating(model.score));
            masterContainer.setVisibility(VISIBLE);
        }

        // Returning here keeps any adapter from an earlier bind and skips the spacer adjustment.
        if (!showQuestions) {
            return;
        }

        questionAdapter = new WrongQuestionAdapter(
                R.layout.item_slide_question_layout,
                model.origin_knowledge.questions,
                model.origin_knowledge.wrong_question_ids
        );

        questionAdapter.setOnItemClickListener(
                (adapter, view, position) -> onQuestionClick(adapter, view, position));
        questionList.setAdapter(questionAdapter);
        // Deferred with post so the height comparison runs after the current binding rather than
        // during it, once a layout pass can measure the new content.
        post(() -> adjustExtraHeight());
    }

    private void onQuestionClick(BaseQuickAdapter adapter, View view, int position) {
        // Opens the question list at the tapped position for this card's knowledge id.
        QuestionListActivity
                .start(getContext(),
                        false,
                        model.knowledge_id,
                        position);
    }

    /**
     * 调整额外的空白视图高度，保证内容能够填充父控件
     */
    private void adjustExtraHeight() {
        // Relies on the card sitting exactly four levels below the view whose height it must fill.
        // Any other nesting would measure a different view.
        ViewGroup viewPagerLayout =
                (ViewGroup) getParent()
                        .getParent()
                        .getParent()
                        .getParent();
        int parentHeight = viewPagerLayout.getMeasuredHeight();
        // A negative diff means the card is shorter than that ancestor. A 1500px card under an
        // 1800px ancestor gives diff -300, so the spacer becomes 300px tall. A taller card leaves
        // the spacer height unchanged.
        int diff = getMeasuredHeight() - parentHeight;
        if (diff < 0) {
            ViewGroup.LayoutParams lp = extraHeightView.getLayoutParams();
            lp.height = diff * -1;
            extraHeightView.setLayoutParams(lp);
        }
    }
}
