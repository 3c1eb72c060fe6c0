/*
 * Lists subjects in one of two modes chosen by the type argument. Type 1 shows owned subjects as
 * horizontal snapping cards, and tapping a card switches the current subject. Any other type shows
 * a vertical list, and tapping an item adds that subject. Loaded data goes through
 * onSubjectsLoaded into allSubjects, and filter copies the keyword matches into subjects, the list
 * the adapter shares. The package-level members are reachable by the scroll listener and callbacks
 * that receive this fragment.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.adapter.SubjectAdapter;
import norravio.android.dada.adapter.SubjectCardAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.widget.OnlyVerticalSwipeRefreshLayout;

/**
 * 专题列表：type 1 是我的专题（横向卡片，点一张切换为当前专题），type 2 是还没有的专题（点一个加入）
 */
public class HostFragment extends BaseFragment {
    /**
     * Key for the int type argument; a missing value reads as 1 in isOwnedList.
     */
    private static final String ARG_TYPE = "type";

    OnlyVerticalSwipeRefreshLayout refreshLayout;
    View contentView;
    /**
     * The list the adapter renders. It is cleared and refilled in place, so the adapter keeps the
     * same reference.
     */
    final List<SubjectModel> subjects = new ArrayList<>();
    /**
     * Id of the subject to bring into view. It is read from SubjectManager when the view is
     * created and updated on switch, and is null when there is no current subject.
     */
    String currentSubjectId;

    /**
     * Every non-null subject from the last load, before keyword filtering.
     */
    private final List<SubjectModel> allSubjects = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView recyclerView;
    private BaseQuickAdapter<SubjectModel, ?> adapter;
    private String searchKeyword;
    /**
     * Blocks a second tap while an add is in progress. It is cleared on failure here and through
     * onAddFinished.
     */
    private boolean adding;

    public static HostFragment newInstance(int type) {
        HostFragment fragment = new HostFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isOwnedList() {
        // Only type 1 gives the card layout; 2 or any other value gives the vertical list.
        return requireArguments().getInt(ARG_TYPE, 1) == 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_host_layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        contentView = view.findViewById(R.id.subject_rcv);
        recyclerView = (RecyclerView) contentView;
        if (isOwnedList()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
            // Makes the horizontal list stop with one card centred, which getSnappedPosition later
            // reads.
            snapHelper.attachToRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(new SubjectScrollListener(this));
            adapter = new SubjectCardAdapter(R.layout.item_subject_card_layout, subjects);
            // Positions index into subjects, the filtered list, so a tap maps to the item shown.
            adapter.setOnItemClickListener((a, v, position) -> switchSubject(subjects.get(position)));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            adapter = new SubjectAdapter(R.layout.item_subject_layout, subjects);
            adapter.setOnItemClickListener((a, v, position) -> addSubject(subjects.get(position)));
        }
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this::loadSubjects);
        SubjectModel current = SubjectManager.getInstance().getCurrentSubject();
        currentSubjectId = current == null ? null : current.subjectId;
        loadSubjects();
    }

    private void loadSubjects() {
        ManagerProvider.getSubjectService().loadSubjects(isOwnedList(), new SubjectLoadCallback(this));
    }

    void onSubjectsLoaded(List<SubjectModel> data) {
        // Results can arrive after the view is destroyed; this check keeps contentView and the
        // adapter untouched in that case.
        if (getView() == null) {
            return;
        }
        allSubjects.clear();
        // Nulls are dropped so that filter and the id comparison below can read fields directly.
        for (SubjectModel subject : data) {
            if (subject != null) {
                allSubjects.add(subject);
            }
        }
        filter();
        contentView.setVisibility(View.VISIBLE);
        // Every matching entry is scrolled to in turn, so if several entries share the id, the
        // last one wins.
        for (int i = 0; i < subjects.size(); i++) {
            if (TextUtils.equals(subjects.get(i).subjectId, currentSubjectId)) {
                selectItem(i);
            }
        }
    }

    /** 只列出名字里有搜索词的专题 */
    public void setSearchKeyword(String keyword) {
        this.searchKeyword = keyword;
        // Before onViewCreated the adapter is null. The keyword is still stored and is applied by
        // filter on the first load.
        if (adapter != null) {
            filter();
        }
    }

    private void filter() {
        subjects.clear();
        for (SubjectModel subject : allSubjects) {
            // An empty keyword keeps everything. Otherwise the match is a case-sensitive substring
            // test: "Bio" matches "Biology" but not "biology".
            if (TextUtils.isEmpty(searchKeyword)
                    || (subject.subjectName != null && subject.subjectName.contains(searchKeyword))) {
                subjects.add(subject);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** 卡片停下时居中的那一张，没有时为 -1 */
    int getSnappedPosition() {
        // findSnapView returns the child nearest the snap point, and getPosition turns it into an
        // adapter position.
        View snapped = snapHelper.findSnapView(recyclerView.getLayoutManager());
        return snapped == null ? -1 : recyclerView.getLayoutManager().getPosition(snapped);
    }

    void selectItem(int position) {
        recyclerView.scrollToPosition(position);
    }

    /** 选中的卡片变了，重画卡片 */
    void refreshSubject() {
        adapter.notifyDataSetChanged();
    }

    void onAddFinished() {
        adding = false;
    }

    /** 换成这个专题学习，同步它的知识点后回去 */
    private void switchSubject(SubjectModel subject) {
        // Set before the sync so that a later reload brings this card into view.
        currentSubjectId = subject.subjectId;
        SubjectManager.getInstance().setCurrentSubject(subject);
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false);
        // The HUD and this fragment are handed to LoadingCallback together.
        ManagerProvider.getSubjectService().syncKnowledge(subject.subjectId, new LoadingCallback(this, hud));
    }

    /** 加入这个专题并开始学它 */
    private void addSubject(SubjectModel subject) {
        if (adding) {
            return;
        }
        adding = true;
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false).show();
        // A null or false result means failure: the HUD is dismissed, the guard is released and
        // the error is shown. On success the subject becomes current before its knowledge is
        // synced, and adding stays true here, leaving onAddFinished as the path that clears it.
        ManagerProvider.getSubjectService().markSubjectOwned(subject, (owned, e) -> {
            if (owned == null || !owned) {
                hud.dismiss();
                adding = false;
                DisplayUtils.showError(e);
                return;
            }
            SubjectManager.getInstance().setCurrentSubject(subject);
            ManagerProvider.getSubjectService().syncKnowledge(subject.subjectId, new SubjectAddCallback(this, hud));
        });
    }
}
