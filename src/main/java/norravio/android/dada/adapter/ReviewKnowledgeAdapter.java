/*
 * Binds each ReviewModel to a knowledge row: a numbered title line, then either a rating with a
 * mastered label or an unlearned label, depending on whether the item has been learned.
 */
package norravio.android.dada.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.StringDecoder;

import per.wsj.library.AndRatingBar;

public class ReviewKnowledgeAdapter extends BaseQuickAdapter<ReviewModel, BaseViewHolder> {

    public ReviewKnowledgeAdapter(int layoutResId, List<ReviewModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewModel item) {
        // The row shows the title when present, otherwise the item's text. order is zero-based, so
        // order 0 is displayed as number 1.
        if (!TextUtils.isEmpty(item.title)) {
            DisplayUtils.setText((TextView) helper.getView(R.id.knowledge_title), String.format(StringDecoder.decodeString(""), item.order + 1, item.title), -1, false);
        } else {
            String text = item.text;
            DisplayUtils.setText((TextView) helper.getView(R.id.knowledge_title), String.format(GenerateASRResponse.decodeXorText(""), item.order + 1,text), -1, false);
        }

        AndRatingBar ratingBar = helper.getView(R.id.rate_bar);
        // setGone(id, true) makes the view visible and false hides it. Learned items therefore
        // show the mastered label with the parsed score as their rating, while other items show
        // only the unlearned label.
        if (item.hasLearned()) {
            ratingBar.setRating(DisplayUtils.parseScore(item.score));
            helper.setGone(R.id.label_master, true);
            helper.setGone(R.id.label_unlearn, false);
        } else {
            helper.setGone(R.id.label_unlearn, true);
            helper.setGone(R.id.label_master, false);
        }
    }
}
