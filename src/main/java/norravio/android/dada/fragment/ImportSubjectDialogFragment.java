/*
 * Shows a bottom-anchored, full-width dialog with a close control and an entry for importing a
 * subject data package. onStart styles the window once the dialog exists, onCreateView inflates
 * the layout, and onViewCreated wires the two clicks. The import listener is optional and is
 * stored by the chained setter, which has to be called before showing.
 */
package norravio.android.dada.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;

public class ImportSubjectDialogFragment extends DialogFragment {
    public static ImportSubjectDialogFragment newInstance() {
        return new ImportSubjectDialogFragment();
    }
    /**
     * May stay null; an import click then only dismisses the dialog.
     */
    private OnClickListener onImportClickListener;

    public ImportSubjectDialogFragment setOnImportClickListener(OnClickListener onImportClickListener) {
        this.onImportClickListener = onImportClickListener;
        return this;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // With no dialog there is no window to style, so the settings are skipped.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A transparent window background and zero decor padding let the layout's own background
        // reach the edges, while MATCH_PARENT width and WRAP_CONTENT height keep it full width at
        // content height.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_import_subject_dialog_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);
        view.findViewById(R.id.import_subject_data_package).setOnClickListener(this::onImportClick);
    }

    private void onCloseClick(View v) {
        Tracker.onClick(v);
        dismissAllowingStateLoss();
    }

    private void onImportClick(View v) {
        Tracker.onClick(v);
        if (onImportClickListener != null) {
            // The listener runs before the dismissal, while the fragment is still attached.
            onImportClickListener.onClick(v);
        }
        dismissAllowingStateLoss();
    }
}
