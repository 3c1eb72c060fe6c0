/*
 * Shows one review list, either knowledge points or wrong questions, chosen by an int argument set
 * in newInstance and read back in getListType. Each onResume reloads the list for the current
 * subject through the subject service, while a loading view covers the wait. onDataLoaded refills
 * reviewList, the list the adapter was built on. Item taps and the empty-state action open screens
 * that depend on the list type.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.activity.KnowledgeListActivity;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.activity.QuestionListActivity;
import norravio.android.dada.activity.SubjectListActivity;
import norravio.android.dada.adapter.ReviewKnowledgeAdapter;
import norravio.android.dada.adapter.ReviewQuestionAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.Preconditions;

public class ReviewListFragment extends BaseFragment {

    private final List<ReviewModel> reviewList = new ArrayList<>();
    private BaseQuickAdapter adapter;
    private View loadingView;
    public static final int TYPE_KNOWLEDGE = 1;
    public static final int TYPE_QUESTION = 2;
    /**
     * Set once in onViewCreated. Any value other than TYPE_KNOWLEDGE picks the question adapter
     * and the question empty text.
     */
    private int listType;

    public static ReviewListFragment newInstance(int type) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle args = new Bundle();
        args.putInt(Preconditions.unscramble(""), type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_review_list_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loadingView = view.findViewById(R.id.loading_view);

        RecyclerView rcv = view.findViewById(R.id.rcv);
        rcv.setLayoutManager(new LinearLayoutManager(requireActivity()));

        listType = getListType();
        if (listType == TYPE_KNOWLEDGE) {
            adapter = new ReviewKnowledgeAdapter(R.layout.item_review_knowledge_layout, reviewList);
        } else {
            adapter = new ReviewQuestionAdapter(R.layout.item_review_question_layout, reviewList);
        }
        rcv.setAdapter(adapter);
        adapter.setOnItemClickListener(this::onItemClick);

        // The adapter shows this view when reviewList is empty, and its action text and target
        // follow the list type.
        View emptyView = LayoutInflater.from(requireActivity()).inflate(R.layout.item_empty_layout, null);
        TextView emptyAction = emptyView.findViewById(R.id.empty_action);
        if (listType == TYPE_KNOWLEDGE) {
            emptyAction.setText(R.string.review_please_select_subject);
        } else {
            emptyAction.setText(R.string.review_go_study);
        }
        emptyAction.setOnClickListener(this::onEmptyActionClick);
        adapter.setEmptyView(emptyView);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        ReviewModel reviewModel = reviewList.get(position);
        if (listType == TYPE_KNOWLEDGE) {
            KnowledgeListActivity.start(requireActivity(), reviewModel);
        } else if (listType == TYPE_QUESTION) {
            // Question items pass the tapped position rather than the model.
            QuestionListActivity.start(requireActivity(), true, null, position);
        }
    }

    private void onEmptyActionClick(View view) {
        Tracker.onClick(view);
        if (listType == TYPE_KNOWLEDGE) {
            SubjectListActivity.start(requireActivity());
        } else {
            // Switching to tab 0 needs MainActivity as the host. In any other host the tap only
            // records the click.
            if (requireActivity() instanceof MainActivity) {
                ((MainActivity) requireActivity()).selectTab(0);
            }
        }
    }

    private void loadData() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        // Without a current subject nothing is requested, and the list keeps whatever it already
        // held.
        if (subject == null) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        if (listType == TYPE_KNOWLEDGE) {
            ManagerProvider.getSubjectService()
                    .loadKnowledgeReviews(subject.subjectId, this::onDataLoaded);
        } else {
            ManagerProvider.getSubjectService()
                    .loadWrongQuestionReviews(subject.subjectId, false, this::onDataLoaded);
        }
    }

    private void onDataLoaded(List<ReviewModel> data, Exception e) {
        // The callback may arrive after the fragment has detached. With no context, nothing is
        // touched.
        if (getContext() == null) {
            return;
        }
        if (loadingView == null) {
            return;
        }
        // The loading view is hidden on every outcome, but a failed or null result leaves the
        // previous items in place.
        loadingView.setVisibility(View.GONE);
        if (data == null || e != null) {
            return;
        }

        // The list is refilled in place because the adapter was constructed on this list instance.
        reviewList.clear();
        reviewList.addAll(data);
        adapter.notifyDataSetChanged();
    }

    private int getListType() {
        // Missing arguments, or a missing key, default to the knowledge list.
        if (getArguments() == null) {
            return TYPE_KNOWLEDGE;
        }
        return getArguments().getInt(JoinRoomBody.decode(""), TYPE_KNOWLEDGE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so returning from a detail screen or a subject change
        // shows fresh data.
        loadData();
    }
}
