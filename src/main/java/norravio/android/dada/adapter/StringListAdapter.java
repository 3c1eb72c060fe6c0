/*
 * Minimal adapter that puts each string of the list into its row's text view, one row per element.
 */
package norravio.android.dada.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;

public class StringListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public StringListAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.text, item);
    }

}
