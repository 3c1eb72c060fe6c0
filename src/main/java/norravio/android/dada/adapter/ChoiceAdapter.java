/*
 * Renders answer options as a list whose rows highlight when selected, with the selection kept as
 * a set of adapter positions. The mode given to setMode decides how toggleSelect changes that set:
 * multi mode flips one position, and single mode keeps at most one. Every toggle redraws all rows.
 * getSelectedLetters turns the chosen positions into letters.
 */
package norravio.android.dada.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.widget.ChatInputPanel;

public class ChoiceAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    /**
     * Adapter positions of the selected rows; in single mode it holds zero or one entry.
     */
    private HashSet<Integer> selectedSet = new HashSet<>();
    // 1: 单选，2: 多选
    private int mode;

    public ChoiceAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.item_text,item);
        TextView tv = helper.getView(R.id.item_text);
        tv.setText(item);
        if (selectedSet.contains(helper.getAdapterPosition())) {
            tv.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_highlight_3));
            tv.setBackgroundResource(R.drawable.bg_shape_home_card_stroke_yellow_r20);
        } else {
            tv.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_label_normal));
            tv.setBackgroundResource(R.drawable.bg_shape_stroke_black_r20);
        }

        // In single mode the multi-select icon is always gone; in multi mode it shows only on
        // selected rows, since the second argument of setGone is the visibility.
        if (mode == ChatInputPanel.MODE_CHOICE_SINGLE){
            helper.setGone(R.id.multi_icon, false);
        }else {
            if (selectedSet.contains(helper.getAdapterPosition())) helper.setGone(R.id.multi_icon, true);
            else helper.setGone(R.id.multi_icon, false);

        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * A mode other than the two constants leaves the set unchanged but still redraws. In single
     * mode, tapping the selected row clears it and tapping another row replaces it.
     */
    public void toggleSelect(int position){
        if (mode == ChatInputPanel.MODE_CHOICE_MULTI){
            if (selectedSet.contains(position)){
                selectedSet.remove(position);
            }else {
                selectedSet.add(position);
            }
        }else if (mode == ChatInputPanel.MODE_CHOICE_SINGLE){
            if (selectedSet.isEmpty()) selectedSet.add(position);
            else if (selectedSet.contains(position)) selectedSet.clear();
            else {
                selectedSet.clear();
                selectedSet.add(position);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Maps each position to a letter counted from 'A' (0 gives "A", 2 gives "C") and joins them
     * with the separator from JoinRoomBody.decode; an empty selection returns "".
     */
    public String getSelectedLetters(){
        if (selectedSet.isEmpty()) return "";
        List<String> stringList = new ArrayList<>(selectedSet.size());

        for (int s : selectedSet){
            stringList.add(String.valueOf((char)('A' + s)));
        }
        return TextUtils.join(JoinRoomBody.decode(""), stringList);
    }

    public int getSelectedCount(){
        return selectedSet.size();
    }
}
