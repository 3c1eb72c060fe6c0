/*
 * Lists subjects in a dialog and gives the subject that SubjectManager reports as selected a
 * distinct background.
 */
package norravio.android.dada.adapter;

import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;

public class SubjectDialogAdapter extends BaseQuickAdapter<SubjectModel, BaseViewHolder> {
    public SubjectDialogAdapter(int layoutResId, List<SubjectModel> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectModel item) {
        LinearLayout ll = helper.getView(R.id.container);

        SubjectModel subjectModel = SubjectManager.getInstance().getSelectedSubject();
        // Matching by subjectId rather than by object identity highlights the row even when the
        // list holds different instances. With no selected subject, every row gets the default
        // background.
        if (subjectModel != null && subjectModel.subjectId.equals(item.subjectId)){
            ll.setBackgroundResource(R.drawable.bg_shape_dialog_item_select_background);
        }else {
            ll.setBackgroundResource(R.drawable.bg_shape_dialog_item_default_background);
        }
        helper.setText(R.id.subject_text, item.subjectName);
    }
}
