/*
 * Binds SubjectModel items to subject cards with text, counts, a thumbnail and position-dependent
 * margins. Two parts of each card open a BubbleTips popup 156dp wide when tapped. The subject
 * category shows the subject name above it, and the learn-day description shows a fixed
 * explanatory string below it.
 */
package norravio.android.dada.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.utils.AbConfigUtils;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.widget.bubble.BubbleTips;

/**
 * Subject Cards Adapter
 */

public class SubjectAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {

    public SubjectAdapter(int layoutResId, List<SubjectModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectModel item) {
        int position = helper.getAdapterPosition();
        int count = getItemCount();
        // Passes the last index (count - 1) along with the position, so the helper can tell the
        // first and last cards from the rest.
        DisplayUtils.applyItemMargin(helper.itemView, position, count - 1);
        //科目
        helper.setText(R.id.card_subject_category, item.subjectName);
        TextView subjectCategory = helper.getView(R.id.card_subject_category);
        subjectCategory.setOnClickListener(v -> showSubjectBubble(item, v));
        //名称
        String name = TextUtils.isEmpty(item.second_category)
                ? item.category : item.category + AbConfigUtils.decodeString("") + item.second_category;
        helper.setText(R.id.card_subject_name, name);
        //描述
        helper.setText(R.id.card_subject_summary, item.desc);
        //知识点数量
        helper.setText(R.id.card_knowledge_num, String.valueOf(item.knowledgeNum));
        helper.setText(R.id.card_learn_day, String.valueOf(item.planLearnDays));
        //图片
        ImageLoader.loadImage(helper.getView(R.id.card_thumbnail), item.thumbnail);
        View learnDayView = helper.getView(R.id.card_learn_day_desc);
        learnDayView.setOnClickListener(v -> showLearnDayBubble(v));
    }

    private static void showSubjectBubble(SubjectModel item, View v) {
        Tracker.onClick(v);
        Context context = App.getContext();
        int width = DisplayUtils.dp2px(context, 156f);
        // The horizontal offset is half the bubble width.
        int horizontalOffset = width / 2;
        BubbleTips.show(v, item.subjectName, Gravity.TOP, width, horizontalOffset);
    }

    private static void showLearnDayBubble(View v) {
        Tracker.onClick(v);
        Context context = App.getContext();
        int width = DisplayUtils.dp2px(context, 156f);
        // Adds half the anchor's measured width and subtracts half of 12dp; for example, at
        // density 2 with a 100px view this gives 156 + 50 - 12 = 194px.
        int horizontalOffset = width / 2 + v.getMeasuredWidth()/2 - DisplayUtils.dp2px(context, 12f) / 2;
        BubbleTips.show(v, context.getString(R.string.subject_learn_day_introduce), Gravity.BOTTOM, width, horizontalOffset);
    }
}
