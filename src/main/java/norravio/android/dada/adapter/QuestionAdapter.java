/*
 * Lists questions with a 1-based number and text rendered from HTML, and colors one row's text as
 * highlighted.
 */
package norravio.android.dada.adapter;

import android.text.Html;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.utils.DisplayUtils;

public class QuestionAdapter extends BaseQuickAdapter<Question, BaseViewHolder> {
    /**
     * Defaults to 0, so the first question is highlighted until this is set; a change affects only
     * rows bound afterwards, because no notify call is made here.
     */
    private int highlightPosition;

    public QuestionAdapter(int layoutResId, List<Question> data) {
        super(layoutResId, data);
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, Question item) {
        // Position 0 is numbered 1, and the number is formatted with the pattern from
        // FileUploadReportResponse.decodeXorText.
        helper.setText(R.id.num, String.format(FileUploadReportResponse.decodeXorText(""), helper.getAdapterPosition() + 1));
        // The text passes through DisplayUtils.formatText before Html.fromHtml turns its markup
        // into styled text.
        helper.setText(R.id.content, Html.fromHtml(DisplayUtils.formatText(item.text)));

        if (highlightPosition == helper.getAdapterPosition()){
            helper.setTextColor(R.id.content, ContextCompat.getColor(App.getContext(), R.color.text_highlight_6 ));
        }else {
            helper.setTextColor(R.id.content, ContextCompat.getColor(App.getContext(), R.color.text_label_normal ));
        }
    }
}
