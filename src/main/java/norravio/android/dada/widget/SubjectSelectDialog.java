/*
 * Dialog fragment that lists subjects for the user to pick from, with close and logout buttons.
 * Callers chain newInstance with setSubjects and the callback setters, then call showIn. onStart
 * sizes and locks the window, onCreateView and onViewCreated build the list, and clicks update the
 * SubjectManager selection and report to the callbacks. The adapter shares the subjects list that
 * this fragment owns.
 */
package norravio.android.dada.widget;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.adapter.SubjectDialogAdapter;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.utils.AbConfigUtils;
import norravio.android.dada.utils.DisplayUtils;

public class SubjectSelectDialog extends DialogFragment {

    private RecyclerView recyclerView;

    private final List<SubjectModel> subjects = new ArrayList<>();

    private SubjectDialogAdapter adapter;

    private ResultCallback<SubjectModel> selectCallback;
    private ResultCallback<Boolean> logoutCallback;

    /**
     * Copies the entries into this fragment's own list, so later changes to the caller's list are
     * not seen; the adapter reads this same list object.
     */
    public SubjectSelectDialog setSubjects(List<SubjectModel> subjects) {
        this.subjects.clear();
        this.subjects.addAll(subjects);
        return this;
    }

    public SubjectSelectDialog setSelectCallback(ResultCallback<SubjectModel> selectCallback) {
        this.selectCallback = selectCallback;
        return this;
    }

    public SubjectSelectDialog setLogoutCallback(ResultCallback<Boolean> logoutCallback) {
        this.logoutCallback = logoutCallback;
        return this;
    }

    public static SubjectSelectDialog newInstance() {
        return new SubjectSelectDialog();
    }

    public void showIn(FragmentManager fm) {
        this.show(fm, AbConfigUtils.decodeString(""));
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The back key and outside taps do not close the dialog, so it is closed from its own
            // buttons.
            dialog.setCancelable(false);
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The width is the screen width minus a 32 dp margin; for example, 1080 px minus
                // 96 px at density 3 gives 984 px. The transparent background lets the layout's
                // own shape show.
                int width = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(activity, 32f);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
                dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature must be requested before the dialog's content is set, which is why
            // this happens here and not in onStart.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        return inflater.inflate(R.layout.widget_select_subject_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.dialog_close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.dialog_logout).setOnClickListener(this::onLogoutClick);

        recyclerView = view.findViewById(R.id.subject_rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new SubjectDialogAdapter(R.layout.item_select_subject_layout, subjects);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);
    }

    private void onCloseClick(View v) {
        Tracker.onClick(v);
        // dismissAllowingStateLoss does not throw if the host's state has already been saved.
        dismissAllowingStateLoss();
    }

    private void onLogoutClick(View v) {
        Tracker.onClick(v);
        // The dialog is dismissed before the callback runs, and the callback receives true with a
        // null second argument.
        dismissAllowingStateLoss();
        if (logoutCallback != null) {
            logoutCallback.onResult(true, null);
        }
    }

    /**
     * The adapter parameter hides the field, hence this.adapter below. The dialog stays open after
     * a selection, and every row is rebound so the list can show the new selection.
     */
    private void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        SubjectManager.getInstance().select(subjects.get(position));
        this.adapter.notifyDataSetChanged();
        if (selectCallback != null) {
            selectCallback.onResult(subjects.get(position), null);
        }
    }
}
