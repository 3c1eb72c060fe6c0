/*
 * Binds a ReviewModel to a question row with its text, an optional label and the type text of its
 * original question.
 */
package norravio.android.dada.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.AbConfigUtils;
import norravio.android.dada.utils.DisplayUtils;

public class ReviewQuestionAdapter extends BaseQuickAdapter<ReviewModel, BaseViewHolder> {

    public ReviewQuestionAdapter(int layoutResId, List<ReviewModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReviewModel item) {
        DisplayUtils.setText((TextView) helper.getView(R.id.question_title), item.text, -1, false);
        // Resets the label text on every bind, so a recycled row never keeps the previous item's
        // label.
        if (TextUtils.isEmpty(item.label)) {
            helper.setText(R.id.label, "");
        } else {
            helper.setText(R.id.label, item.label);
        }

        // Only items where isZhenTi is true keep the label visible, with the label formatted into
        // a template; for all other items the label view is hidden.
        if (item.isZhenTi()) {
            helper.setText(R.id.label, String.format(AbConfigUtils.decodeString(""), item.label));
            helper.setGone(R.id.label, true);
        } else {
            helper.setGone(R.id.label, false);
        }

        // origin_question must be non-null here, because its type text is read on every bind.
        helper.setText(R.id.question_type, String.format(FileUploadReportResponse.decodeXorText(""), item.origin_question.formatTypeText()));
    }
}
