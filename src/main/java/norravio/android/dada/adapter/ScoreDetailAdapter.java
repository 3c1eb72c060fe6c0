/*
 * Binds per-question score details to rows: a face icon chosen by score band, the score as a whole
 * percentage, and the question text rendered from HTML.
 */
package norravio.android.dada.adapter;

import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.learn.ScoreResult;

public class ScoreDetailAdapter extends BaseQuickAdapter<ScoreResult.ScoreDetail, BaseViewHolder> {
    public ScoreDetailAdapter(int layoutResId, List<ScoreResult.ScoreDetail> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScoreResult.ScoreDetail item) {
        helper.setImageResource(R.id.score_flag, scoreToFaceIcon(item));
        // Multiplying by 100 and then casting truncates, so 0.876 shows as "87".
        helper.setText(R.id.score_match, String.valueOf((int) (item.score * 100)));
        helper.setText(R.id.question_desc, Html.fromHtml(item.text));

    }

    /**
     * Each band includes its lower bound, so exactly 0.7 gives the good face and 0.69 gives the
     * normal one.
     */
    private int scoreToFaceIcon(ScoreResult.ScoreDetail item) {
        //  >= 0.9 优秀， >= 0.7 良好， >= 0.5 一般， 其余较差
        return item.score >= 0.9f ? R.drawable.icon_face_great :
                item.score >= 0.7f? R.drawable.icon_face_good :
                    item.score >= 0.5f ? R.drawable.icon_face_normal :
                            R.drawable.icon_face_bad;
    }
}
