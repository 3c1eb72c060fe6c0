/*
 * Centred dialog with two paths. One looks up a match by the typed invite code through the
 * transaction manager and hands it to MatchJoinHelper. The other opens CreateRoomActivity. The
 * dialog closes after a successful lookup or when creating a room. It stays open, showing a
 * message, when the code is blank or no match is found.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.R;
import norravio.android.dada.activity.CreateRoomActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.MatchJoinHelper;
import norravio.android.dada.utils.ToastUtils;

/**
 * 进房间：输入邀请码加入，或者自己建一个房间
 */
public class RoomEntryDialog extends BaseDialogFragment {

    public static void show(FragmentManager fragmentManager) {
        new RoomEntryDialog().show(fragmentManager, RoomEntryDialog.class.getSimpleName());
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_room_entry_layout;
    }

    @Override
    protected int getDialogWidthRatio() {
        // A pixel width, 80% of the screen width, not a ratio.
        return (int) (DisplayUtils.getScreenWidth() * 0.8);
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText codeInput = view.findViewById(R.id.room_code);
        view.findViewById(R.id.confirm).setOnClickListener(v -> {
            Tracker.onClick(v);
            // Trimming makes a code of only spaces count as empty and keeps surrounding spaces out
            // of the query.
            String code = codeInput.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                ToastUtils.showToast(R.string.error_room_id_empty);
                return;
            }
            // The activity is captured before the asynchronous query. Once
            // dismissAllowingStateLoss detaches this fragment, requireActivity would throw, but
            // the join still needs the activity.
            FragmentActivity activity = requireActivity();
            ManagerProvider.getTransactionManager().queryMatchByCode(code, (match, e) -> {
                // A null match is the only failure signal. The error is shown and the dialog stays
                // open for another try.
                if (match == null) {
                    DisplayUtils.showError(e);
                    return;
                }
                dismissAllowingStateLoss();
                MatchJoinHelper.getInstance().join(activity, match);
            });
        });
        view.findViewById(R.id.create_room).setOnClickListener(v -> {
            Tracker.onClick(v);
            // The activity is started before dismissing, because requireActivity needs the
            // fragment to be attached.
            CreateRoomActivity.start(requireActivity());
            dismissAllowingStateLoss();
        });
    }
}
