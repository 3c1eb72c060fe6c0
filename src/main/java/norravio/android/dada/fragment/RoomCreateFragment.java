/*
 * Lets the user configure and create a study room for the current subject: a member count picked
 * from a horizontal list, and one of two knowledge options. On view creation it checks the
 * subject's learning progress under a blocking HUD. It then disables whichever option cannot be
 * used, or closes the activity if the progress is unusable. Confirm sends the subject name, member
 * count and knowledge type to the transaction manager, and a returned match opens the chat and
 * finishes this activity. selectedIndex is the state shared by the option clicks, the progress
 * check and room creation.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.adapter.MemberAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.ToastUtils;

public class RoomCreateFragment extends BaseFragment {

    private MemberAdapter memberNumAdapter;
    private ImageView notMasterIcon;
    private ImageView masterIcon;
    private ConstraintLayout notMasterLayout;
    private ConstraintLayout masterLayout;
    /**
     * 0 selects the not-mastered option and 1 the mastered option. Both updateSelectionIcons and
     * createRoom read it.
     */
    private int selectedIndex = 0;

    public static RoomCreateFragment newInstance() {
        RoomCreateFragment fragment = new RoomCreateFragment();
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_room_create;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView memberRcv = view.findViewById(R.id.memberRcv);
        memberRcv.setLayoutManager(new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false));

        String[] members = App.getContext().getResources().getStringArray(R.array.room_member_num);
        List<String> memberList = new ArrayList<>(Arrays.asList(members));
        memberNumAdapter = new MemberAdapter(R.layout.item_member_num_layout, memberList);
        memberNumAdapter.setOnItemClickListener(this::onMemberNumClick);
        memberRcv.setAdapter(memberNumAdapter);

        View confirm = view.findViewById(R.id.confirm);
        confirm.setOnClickListener(this::onConfirmClick);

        masterIcon = view.findViewById(R.id.knowledge_master_icon);
        notMasterIcon = view.findViewById(R.id.knowledge_not_master_icon);
        notMasterLayout = view.findViewById(R.id.knowledge_not_master);
        notMasterLayout.setOnClickListener(this::onNotMasterClick);
        masterLayout = view.findViewById(R.id.knowledge_master);
        masterLayout.setOnClickListener(this::onMasterClick);

        // Icons are drawn for the default selection first, and the progress check may change that
        // selection afterward.
        updateSelectionIcons();
        showSubjectLabels(view);
        checkRoomAvailability();
    }

    /**
     * The selection is stored in the adapter, and createRoom reads it back as a position.
     */
    private void onMemberNumClick(BaseQuickAdapter adapter, View view, int position) {
        memberNumAdapter.setSelectedPosition(position);
    }

    private void onConfirmClick(View view) {
        Tracker.onClick(view);
        createRoom();
    }

    private void onNotMasterClick(View view) {
        Tracker.onClick(view);
        selectedIndex = 0;
        updateSelectionIcons();
    }

    private void onMasterClick(View view) {
        Tracker.onClick(view);
        selectedIndex = 1;
        updateSelectionIcons();
    }

    private void checkRoomAvailability() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        // With no subject selected the screen cannot work, so the activity closes before any
        // request is made.
        if (subject == null) {
            ToastUtils.showToast(R.string.remind_please_select_subject);
            DisplayUtils.finishActivity(requireActivity());
            return;
        }

        // The HUD is not cancellable, so the user cannot interact until the progress result
        // dismisses it.
        KProgressHUD hud = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .show();
        ManagerProvider.getSubjectService().loadLearnProgress(subject.subjectId,
                ((result, e) -> {
                    onAvailabilityChecked(hud, result, e);
                }));
    }

    // Disables the option that has no knowledge points to match against.
    private void onAvailabilityChecked(
            KProgressHUD hud,
            Pair<Integer, Integer> result,
            Exception e) {
        hud.dismiss();
        // first is read as the not-mastered count and second as the mastered count.
        int notMaster = result.first;
        int master = result.second;
        // Progress is unusable when the mastered count is 0 or when the not-mastered count exceeds
        // it, for example 4 and 3. In that case the error is shown and the activity closes.
        if (master == 0 || notMaster > master) {
            DisplayUtils.showError(e);
            DisplayUtils.finishActivity(requireActivity());
            return;
        }

        // Examples: counts of 0 and 5 disable option 1 and select 0. Counts of 3 and 3 disable
        // option 0 and select 1. Counts of 2 and 5 leave both options enabled with the current
        // selection.
        if (notMaster == 0) {
            disableOption(1);
            selectedIndex = 0;
        } else if (notMaster == master) {
            disableOption(0);
            selectedIndex = 1;
        }
        updateSelectionIcons();
    }

    private void disableOption(int index) {
        ConstraintLayout target;
        if (index == 0) {
            target = notMasterLayout;
        } else {
            target = masterLayout;
        }
        // Half alpha marks the option as disabled, and removing the listener stops it from
        // changing selectedIndex.
        target.setAlpha(0.5f);
        target.setOnClickListener(null);
    }

    private void showSubjectLabels(View view) {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.label_1))
                .setText(subject.subjectName);
        ((TextView) view.findViewById(R.id.label_2))
                .setText(subject.category);
    }

    private void updateSelectionIcons() {
        if (selectedIndex == 0) {
            notMasterIcon.setImageResource(R.drawable.icon_dot_fill);
            masterIcon.setImageResource(R.drawable.icon_dot_outline);
        } else {
            notMasterIcon.setImageResource(R.drawable.icon_dot_outline);
            masterIcon.setImageResource(R.drawable.icon_dot_fill);
        }
    }

    private void createRoom() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            ToastUtils.showToast(R.string.remind_please_select_subject);
            return;
        }
        int memberPos = memberNumAdapter.getSelectedPosition();
        // The member count options start at two.
        int memberNum = memberPos + 2;
        int knowledgeType;
        // Option 0 maps to knowledge type 1 and option 1 to type 2.
        if (selectedIndex == 0) {
            knowledgeType = 1;
        } else {
            knowledgeType = 2;
        }
        KProgressHUD hud = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .show();
        ManagerProvider.getTransactionManager().createRoom(subject.subjectName, memberNum,
                knowledgeType, (match, e) -> {
                    onRoomCreated(hud, match, e);
                });
    }

    private void onRoomCreated(KProgressHUD hud, OnlineMatch match, Exception e) {
        // A result that arrives after the fragment has detached is ignored.
        if (getContext() == null) {
            return;
        }
        hud.dismiss();
        // On failure the screen stays open, so the user can press confirm again.
        if (match == null || e != null) {
            DisplayUtils.showError(e);
            return;
        }

        // The room id is logged before the chat opens and this activity closes.
        EventTracker.logTextEvent(match.room_id);
        ChatActivity.startChat(requireActivity(), match);
        DisplayUtils.finishActivity(requireActivity());
    }
}
