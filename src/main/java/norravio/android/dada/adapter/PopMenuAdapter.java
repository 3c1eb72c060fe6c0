/*
 * Binds popup menu entries, each made of a string resource for the label and a drawable resource
 * for the icon.
 */
package norravio.android.dada.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.model.PopMenuModel;

public class PopMenuAdapter extends BaseQuickAdapter<PopMenuModel, BaseViewHolder> {

    public PopMenuAdapter(int layoutResId, List<PopMenuModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PopMenuModel item) {
        // The int overload of setText loads the string resource rather than printing the number.
        helper.setText(R.id.menu_text, item.textResId);
        helper.setImageResource(R.id.menu_icon, item.menuResId);
    }
}
