/*
 * Shows a list of names with a single highlighted row, tracked by adapter position. The
 * highlighted row gets a yellow outline, the highlight text color and full opacity. Other rows get
 * a black outline, the normal color and 70% opacity. Changing the selection redraws the whole
 * list.
 */
package norravio.android.dada.adapter;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;

public class MemberAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Starts at 0, so the first row is highlighted before any choice is made; a value outside the
     * list highlights no row.
     */
    private int selectedPosition = 0;

    public MemberAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.member_text);
        textView.setText(item);
        if (selectedPosition == helper.getAdapterPosition()){
            textView.setBackgroundResource(R.drawable.bg_shape_stroke_yellow);
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_3));
            textView.setAlpha(1f);
        }else {
            textView.setBackgroundResource(R.drawable.bg_shape_stroke_black);
            textView.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_label_normal));
            textView.setAlpha(.7f);
        }

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

}
