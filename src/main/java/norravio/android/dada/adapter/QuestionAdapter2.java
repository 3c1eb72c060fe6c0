/*
 * Binds each Question to a card that shows a position counter, type text, laid-out content, an
 * optional note, an optional label_zhenti label, a wrong-answer marker and a collapsible
 * reference-answer panel. The setters change shared adapter state, and convert reads that state
 * each time a card is bound. The reference panel always starts hidden on bind. Tapping the label
 * runs toggleReference, which slides the panel vertically by the card's measured height and uses
 * the panel's view tag as a guard against overlapping animations, while updateReferenceLabel keeps
 * the label text in step with the panel's visibility.
 */
package norravio.android.dada.adapter;

import android.animation.ObjectAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.DisplayUtils;

public class QuestionAdapter2 extends BaseQuickAdapter<Question, BaseViewHolder> {

    private View.OnClickListener noteClickListener;
    private boolean showAllAnswers = false;
    /**
     * Holds a copy of the caller's set, so later changes to the caller's set do not affect binding
     * until the setter is called again.
     */
    private final HashSet<Integer> wrongQuestionIds = new HashSet<>();

    public QuestionAdapter2(int layoutResId, List<Question> data) {
        super(layoutResId, data);
    }

    /**
     * Replaces the whole set; passing null leaves it empty, so no card shows label_wrong unless
     * showAllAnswers is true.
     */
    public void setWrongQuestionIds(HashSet<Integer> wrongQuestionIds) {
        this.wrongQuestionIds.clear();
        if (wrongQuestionIds == null) return;
        this.wrongQuestionIds.addAll(wrongQuestionIds);
    }

    public void setNoteClickListener(View.OnClickListener listener) {
        this.noteClickListener = listener;
    }

    public void setShowAllAnswers(boolean isShowAllAnswer){
        this.showAllAnswers = isShowAllAnswer;
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {

        // The adapter position is zero-based, so adding 1 gives the first card 1 alongside the
        // total count, for example 1 and 10 for ten items.
        String num = String.format(Statistic.decodeXorText(""), helper.getAdapterPosition() + 1, getItemCount());
        helper.setText(R.id.card_num, num);
        helper.setText(R.id.question_type, String.format(OneLoginAccessModel.decode(""), item.formatTypeText()));
        //去掉card的margin，内容再去掉padding
        int contentWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(App.getContext(), 48f);
        TextView textView = helper.getView(R.id.content);
        DisplayUtils.setContentText(textView, item.getCompatText(), contentWidth, true);
        // The note block is shown and made clickable only when the note exists and its text is
        // non-empty; with BaseViewHolder, setGone(id, true) makes the view visible.
        if (item.origin_note != null && !TextUtils.isEmpty(item.origin_note.text)) {
            helper.setText(R.id.note_text, item.origin_note.text);
            helper.setGone(R.id.note_content, true);
            helper.getView(R.id.note_content).setOnClickListener(noteClickListener);
        } else {
            helper.setGone(R.id.note_content, false);
        }
        TextView showReferenceLabel = helper.getView(R.id.show_reference);
        ConstraintLayout referenceContainer = helper.getView(R.id.reference_container);
        // The panel is reset to hidden on every bind because views are recycled; without this, a
        // panel opened on one question could appear open on another.
        referenceContainer.setVisibility(View.GONE);
        ConstraintLayout container = helper.getView(R.id.main_container);
        helper.setText(R.id.reference_text, Html.fromHtml(item.answer));
        if (item.isZhenTi()) {
            helper.setText(R.id.label_zhenti, String.format(Statistic.decodeXorText(""), item.label));
            helper.setGone(R.id.label_zhenti, true);
        } else {
            helper.setGone(R.id.label_zhenti, false);
        }
        // Shown on every card when showAllAnswers is set, otherwise only for question ids found in
        // the wrong set.
        helper.setGone(R.id.label_wrong, showAllAnswers || wrongQuestionIds.contains(item.question_id));
        showReferenceLabel.setOnClickListener(v -> toggleReference(referenceContainer, container, helper, v));
        updateReferenceLabel(helper, referenceContainer);
    }

    private void toggleReference(ConstraintLayout referenceContainer, ConstraintLayout container, BaseViewHolder helper, View v) {
        Tracker.onClick(v);
        Object tag = referenceContainer.getTag();
        if (tag != null) {
            //这说明正在动画过程中(隐藏或者显示)，不再响应后续动作
            return;
        }
        // Marks the animation as running before it starts, so a tap that arrives meanwhile returns
        // at the check above; later taps are handled only once the tag is null again.
        referenceContainer.setTag(OneLoginAccessModel.decode(""));
        // The card's measured height is used as the slide distance, so the panel moves between
        // that offset and its resting position at 0.
        int translateHeight = container.getMeasuredHeight();
        if (referenceContainer.getVisibility() == View.VISIBLE) {
            //隐藏
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(referenceContainer, Statistic.decodeXorText(""), 0, translateHeight);
            objectAnimator.setDuration(200);
            // The hide path hands the holder to its listener and does not update the label here,
            // unlike the show path.
            objectAnimator.addListener(new HideItemListener(this, referenceContainer, helper));
            objectAnimator.start();
        } else {
            //显示
            referenceContainer.setTranslationY(translateHeight);
            referenceContainer.setVisibility(View.VISIBLE);
            ObjectAnimator objectAnimator =
                    ObjectAnimator.ofFloat(referenceContainer, OneLoginAccessModel.decode(""), translateHeight, 0);
            objectAnimator.addListener(new TagClearListener(this, referenceContainer));
            objectAnimator.setDuration(200);
            objectAnimator.start();
            // Runs right after start, while visibility is already VISIBLE, so the label switches
            // to the hide text immediately.
            updateReferenceLabel(helper, referenceContainer);
        }
    }

    /**
     * Chooses between the two string resources based only on the panel's current visibility.
     */
    final void updateReferenceLabel(BaseViewHolder helper, ConstraintLayout referenceContainer) {
        if (referenceContainer.getVisibility() == View.VISIBLE) {
            helper.setText(R.id.show_reference, R.string.click_hide_reference);
        } else {
            helper.setText(R.id.show_reference, R.string.click_show_reference);
        }
    }
}
