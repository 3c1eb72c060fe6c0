/*
 * Binds each Question to a row showing an optional label, a wrong-answer marker, its type, and its
 * text rendered as HTML.
 */
package norravio.android.dada.adapter;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.HashSet;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.Preconditions;

public class WrongQuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {

    /**
     * Question ids to mark as wrong. The constructor replaces the initial empty set with the
     * caller's set and keeps that same object, so later changes by the caller appear on the next
     * bind.
     */
    HashSet<Integer> wrongIds = new HashSet<>();

    public WrongQuestionAdapter(int layoutResId, List<Question> data, HashSet<Integer> wrongIds) {
        super(layoutResId, data);
        this.wrongIds = wrongIds;
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {
        if (item.isZhenTi()) {
            helper.setText(R.id.label_zhenti, String.format(AltConfigStrings.get(""), item.label));
            helper.setGone(R.id.label_zhenti, true);
        } else {
            helper.setGone(R.id.label_zhenti, false);
        }

        // The marker is visible only when the item's question_id is in that set.
        if (wrongIds.contains(item.question_id)) {
            helper.setGone(R.id.label_wrong, true);
        } else {
            helper.setGone(R.id.label_wrong, false);
        }

        helper.setText(R.id.label_question_type, String.format(Preconditions.unscramble(""), item.formatTypeText()));
        // The text goes through formatHtml before Html.fromHtml parses it, so markup in it is
        // rendered as styled text rather than shown raw.
        helper.setText(R.id.question_text, Html.fromHtml(DisplayUtils.formatHtml(item.text)));
    }
}
