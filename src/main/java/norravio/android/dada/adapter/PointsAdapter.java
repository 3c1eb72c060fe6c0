/*
 * Binds point records to rows: a title, an amount and a formatted creation time.
 */
package norravio.android.dada.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.point.PointsModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.StringDecoder;

public class PointsAdapter extends BaseQuickAdapter<PointsModel, BaseViewHolder> {
    public PointsAdapter(int layoutResId, List<PointsModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PointsModel item) {
        helper.setText(R.id.title,item.title);
        // Positive amounts go through the format pattern from StringDecoder.decode; zero and
        // negative amounts show as plain numbers, so -5 shows as "-5".
        helper.setText(R.id.num,item.num >0 ? String.format(StringDecoder.decode(""), item.num) : String.valueOf(item.num));
        helper.setText(R.id.created_at, DisplayUtils.formatTime(item.created_at));
    }
}
