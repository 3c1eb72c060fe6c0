/*
 * Dialog that lists questions for the current subject. When keyword is set, it loads that
 * knowledge entry's questions; otherwise it loads the original questions of the wrong-question
 * reviews. Tapping a row reports its position to the SelectionListener and dismisses the dialog.
 * The caller sets the callback, selectedPosition and keyword before the view is created, because
 * onViewCreated and loadQuestions read them then.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.adapter.QuestionAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.SeparatorDecoration;

public class QuestionListFragment extends BaseDialogFragment {

    /**
     * The adapter is built over this list, so loads refill it with clear and addAll and then
     * notify the adapter.
     */
    private final List<Question> questions = new ArrayList<>();
    private SelectionListener callback;
    /**
     * -1 means no row is selected; any in-range value is highlighted and scrolled into view.
     */
    private int selectedPosition = -1;

    private QuestionAdapter adapter;

    private RecyclerView recyclerView;

    public void setCallback(SelectionListener listener) {
        this.callback = listener;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    int getLayoutId() {
        return R.layout.fragment_question_list_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        recyclerView.addItemDecoration(new SeparatorDecoration(1, ContextCompat.getColor(App.getContext(), R.color.divider_color)));
        adapter = new QuestionAdapter(R.layout.item_question_list_layout, questions);
        // The highlight is set once when the adapter is created.
        adapter.setHighlightPosition(selectedPosition);
        adapter.setOnItemClickListener(this::onItemClick);
        recyclerView.setAdapter(adapter);

        view.findViewById(R.id.iv_close).setOnClickListener(this::onCloseClick);

        loadQuestions();
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (callback != null) {
            // The position is an index into questions.
            callback.onSelected(position);
        }
        dismissAllowingStateLoss();
    }

    private void onCloseClick(View view) {
        Tracker.onClick(view);
        dismissAllowingStateLoss();
    }

    private void loadQuestions() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        // Reads subject.subjectId, so a current subject must be selected. A non-empty keyword
        // chooses the knowledge source.
        if (!TextUtils.isEmpty(keyword)) {
            ManagerProvider.getSubjectService().loadKnowledge(subject.subjectId, keyword, this::onKnowledgeLoaded);
        } else {
            ManagerProvider.getSubjectService().loadWrongQuestionReviews(subject.subjectId, true, this::onReviewsLoaded);
        }
    }

    private void onKnowledgeLoaded(Knowledge knowledge, Exception e) {
        // An empty or failed load shows a toast and leaves the list unchanged.
        if (knowledge == null || knowledge.questions.isEmpty()) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }

        // The attachment check comes after the toast, so the toast still shows when the dialog has
        // detached.
        if (getContext() == null) {
            return;
        }

        questions.clear();
        questions.addAll(knowledge.questions);
        refreshList();
    }

    private void onReviewsLoaded(List data, Exception e) {
        if (data == null || data.isEmpty()) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }

        if (getContext() == null) {
            return;
        }

        questions.clear();
        // Each element is treated as a ReviewModel, and its origin_question is the entry that gets
        // listed.
        List<ReviewModel> list = (data);
        for (ReviewModel model : list) {
            questions.add(model.origin_question);
        }
        refreshList();
    }

    private void refreshList() {
        // cap the list height at 60% of the screen height
        if (questions.size() > 6) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            int height = (int) (DisplayUtils.getScreenHeight(requireActivity()) * .6);
            layoutParams.height = height;
            recyclerView.setLayoutParams(layoutParams);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Scrolls only when the preset selection falls within the loaded list.
        if (selectedPosition > -1 && selectedPosition < questions.size()) {
            recyclerView.scrollToPosition(selectedPosition);
        }
    }

    /**
     * Set by the caller before showing; it selects the knowledge source over reviews.
     */
    public String keyword;
}
