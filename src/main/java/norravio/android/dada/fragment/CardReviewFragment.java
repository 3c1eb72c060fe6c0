/*
 * Pages through review questions in a ViewPager2 backed by QuestionAdapter2. The questions come
 * either from every wrong-question review of the current subject or from one knowledge item,
 * chosen by a boolean argument. The shared questions list is the adapter's data, and every action
 * (note editing, knowledge lookup, deletion, jumping from the list) works on
 * pager.getCurrentItem() after a bounds check against that list. Note editing makes a round trip:
 * openNoteEditor starts NoteEditActivity, onActivityResult builds a NoteModel for the page shown
 * at that moment, and onNoteSaved attaches the saved note to that question and redraws only its
 * page. The load callbacks clear and refill the list, then apply the optional start position.
 */
package norravio.android.dada.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import norravio.android.dada.R;
import norravio.android.dada.activity.NoteEditActivity;
import norravio.android.dada.adapter.QuestionAdapter2;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.ToastUtils;

public class CardReviewFragment extends BaseFragment {

    public static final String ARG_LOAD_ALL = FileUploadUrlBody.decodeXorText("");
    public static final String ARG_START_POSITION = FileUploadUrlBody.decodeXorText("");
    public static final String ARG_KNOWLEDGE_ID = FileUploadUrlBody.decodeXorText("");

    private ViewPager2 pager;
    private QuestionAdapter2 adapter;
    /**
     * The same list instance is handed to QuestionAdapter2, so changes made here show up only
     * after an adapter notify call.
     */
    private final List<Question> questions = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_review_layout;
    }

    /**
     * startPosition is applied only if it falls inside the loaded list. knowledgeId is used only
     * when loadAll is false.
     */
    public static CardReviewFragment newInstance(boolean loadAll, String knowledgeId, int startPosition) {
        CardReviewFragment fragment = new CardReviewFragment();
        Bundle args = new Bundle();
        args.putBoolean(FileUploadUrlBody.decodeXorText(""), loadAll);
        args.putInt(FileUploadUrlBody.decodeXorText(""), startPosition);
        args.putString(FileUploadUrlBody.decodeXorText(""), knowledgeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.viewPage);
        // Keeps three pages on each side of the current one laid out, so neighbouring cards are
        // ready while swiping.
        pager.setOffscreenPageLimit(3);
        adapter = new QuestionAdapter2(R.layout.item_card_review_layout, questions);
        // Reads a boolean argument that defaults to false when absent and passes it to the adapter
        // before the adapter is attached.
        boolean showAllAnswers = getArguments().getBoolean(FileUploadUrlBody.decodeXorText(""), false);
        adapter.setShowAllAnswers(showAllAnswers);
        adapter.setNoteClickListener(this::onEditClick);
        pager.setAdapter(adapter);
        RecyclerView recyclerView;
        // ViewPager2 hosts its pages in an internal RecyclerView as its first child. Turning off
        // overscroll there removes the edge glow at the first and last page.
        View childAt = pager.getChildAt(0);
        if (childAt instanceof RecyclerView) {
            recyclerView = (RecyclerView) childAt;
            recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // 跳转题目列表页
        view.findViewById(R.id.question_list).setOnClickListener(this::onQuestionListClick);
        // 查看所属知识点
        view.findViewById(R.id.show_knowledge).setOnClickListener(this::onKnowledgeClick);
        view.findViewById(R.id.edit_note).setOnClickListener(this::onEditNoteClick);
        ImageView ivDelete = view.findViewById(R.id.question_delete);
        // This argument defaults to true, so the delete button stays active unless the flag is
        // explicitly false.
        boolean showDeleteBtn = getArguments().getBoolean(FileUploadUrlBody.decodeXorText(""), true);
        if (showDeleteBtn) {
            ivDelete.setOnClickListener(this::onDeleteClick);
        } else {
            ivDelete.setVisibility(View.GONE);
        }
        // 加载数据
        loadQuestions();
    }

    private void onEditClick(@NonNull View v) {
        Tracker.onClick(v);
        openNoteEditor();
    }

    private void onQuestionListClick(View v) {
        Tracker.onClick(v);
        showQuestionList();
    }

    private void onKnowledgeClick(View v) {
        Tracker.onClick(v);
        int position = pager.getCurrentItem();
        // Guards against taps before the data loads, when the list is still empty and index 0
        // would be out of range.
        if (position < 0 || position >= questions.size()) {
            return;
        }
        Question model = questions.get(position);
        // Looks up the review for the question's origin knowledge id. When the service returns
        // null, no dialog is shown.
        ReviewModel origin = ManagerProvider.getSubjectService().findReview(model.origin_knowledge_id, 0);
        if (origin == null) {
            return;
        }
        KnowledgeDialogFragment.show(getChildFragmentManager(), origin);
    }

    private void onEditNoteClick(View v) {
        Tracker.onClick(v);
        openNoteEditor();
    }

    private void onDeleteClick(View v) {
        Tracker.onClick(v);
        confirmDelete();
    }

    private void openNoteEditor() {
        int position = pager.getCurrentItem();
        if (position < 0 || position >= questions.size()) {
            return;
        }
        Question model = questions.get(position);
        // Starts from an empty string so the editor still opens for a question without a note.
        String noteText = "";
        if (model.origin_note != null) {
            noteText = model.origin_note.text;
        }
        NoteEditActivity.start(requireActivity(), noteText);
    }

    private void confirmDelete() {
        DisplayUtils.showConfirmDialog(
                requireActivity(), R.string.review_delete_confirm_title, R.string.review_delete_confirm_desc,
                this::onDeleteConfirmed
        );
    }

    private void onDeleteConfirmed(View dialog) {
        Tracker.onClick(dialog);
        if (pager == null) {
            return;
        }
        int position = pager.getCurrentItem();
        if (position < 0 || position >= questions.size()) {
            return;
        }
        // The position is captured before the asynchronous delete and passed to the callback.
        // onQuestionDeleted then removes that index, not whatever page is current when the reply
        // arrives.
        Question question = questions.get(position);
        SubjectModel subjectModel = SubjectManager.getInstance().getCurrentSubject();
        ManagerProvider.getSubjectService().deleteWrongQuestion(
                subjectModel.subjectId, question.origin_knowledge_id, question.question_id,
                (success, e) -> onQuestionDeleted(position, success, e)
        );
    }

    private void onQuestionDeleted(int position, Boolean value, Exception e) {
        // The callback treats a false result or any exception as failure, shows the error and
        // leaves the list unchanged.
        if (!value || e != null) {
            DisplayUtils.showError(e);
            return;
        }
        // Example: with three questions and index 2 deleted, the list drops to two and the whole
        // adapter is refreshed. Removing the only question empties the list and finishes the host
        // activity.
        questions.remove(position);
        adapter.notifyDataSetChanged();
        if (questions.isEmpty()) {
            DisplayUtils.finishActivity(requireActivity());
        }
    }

    private void loadQuestions() {
        SubjectModel model = SubjectManager.getInstance().getCurrentSubject();
        // In load-all mode the knowledge id argument is ignored. Otherwise a null or empty id
        // returns here, and the pager stays empty.
        if (getArguments().getBoolean(FileUploadUrlBody.decodeXorText(""))) {
            ManagerProvider.getSubjectService().loadWrongQuestionReviews(model.subjectId, true, this::onReviewsLoaded);
        } else {
            String knowledgeId = getArguments().getString(FileUploadUrlBody.decodeXorText(""));
            if (TextUtils.isEmpty(knowledgeId)) {
                return;
            }
            ManagerProvider.getSubjectService().loadKnowledge(model.subjectId, knowledgeId, this::onKnowledgeLoaded);
        }
    }

    private void onReviewsLoaded(List<ReviewModel> models, Exception e) {
        // An empty result is treated like a failure. The toast appears before the attachment
        // check.
        if (models == null || models.isEmpty()) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }
        // Skips the update once the fragment has lost its context, since the callback can arrive
        // after the view is gone.
        if (getContext() == null) {
            return;
        }
        questions.clear();
        for (ReviewModel model : models) {
            // Each review contributes its origin_question, so page i shows the question of review
            // i.
            questions.add(model.origin_question);
        }
        refreshPager();
    }

    private void onKnowledgeLoaded(Knowledge knowledge, Exception e) {
        if (knowledge == null || knowledge.questions.isEmpty()) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }
        if (getContext() == null) {
            return;
        }
        questions.clear();
        // The wrong ids are handed to the adapter before the questions are added, so they are in
        // place when refreshPager notifies it.
        adapter.setWrongQuestionIds(knowledge.wrong_question_ids);
        questions.addAll(knowledge.questions);
        refreshPager();
    }

    private void refreshPager() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The start position defaults to -1, meaning none. Example: a start of 5 with three
        // questions fails the check, and the pager stays on page 0. The jump runs after every
        // load, without animation.
        int startPosition = getArguments().getInt(FileUploadUrlBody.decodeXorText(""), -1);
        if (startPosition > -1 && startPosition < questions.size()) {
            pager.setCurrentItem(startPosition, false);
        }
    }

    private void showQuestionList() {
        QuestionListFragment fragment = new QuestionListFragment();
        // The list dialog opens with the current page preselected and calls moveToPage with
        // whichever entry the user picks.
        fragment.setSelectedPosition(pager.getCurrentItem());
        fragment.keyword = getArguments().getString(FileUploadUrlBody.decodeXorText(""));
        fragment.setCallback(this::moveToPage);
        fragment.show(getChildFragmentManager(), FileUploadUrlBody.decodeXorText(""));
    }

    private void moveToPage(int position) {
        // Ignores positions below zero or above questions.size(). Otherwise it jumps without a
        // smooth scroll.
        if (position < 0 || position > questions.size()) {
            return;
        }
        pager.setCurrentItem(position, false);
    }

    private Question getCurrentQuestion() {
        int position = pager.getCurrentItem();
        // Returns null while the list is empty or the pager index is out of range. Callers must
        // check for it.
        if (position < 0 || position >= questions.size()) {
            return null;
        }
        return questions.get(position);
    }

    private NoteModel buildNoteModel(String noteText) {
        Question question = getCurrentQuestion();
        if (question == null) {
            ToastUtils.showToast(R.string.error_internal);
            return null;
        }
        NoteModel model = new NoteModel();
        model.knowledge_id = question.origin_knowledge_id;
        model.question_id = question.question_id;
        // requireNonNull throws a NullPointerException if no subject is selected, instead of
        // building a note without a subject id.
        model.subject_id = Objects.requireNonNull(SubjectManager.getInstance().getCurrentSubject())
                .subjectId;
        model.text = noteText;
        return model;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result from NoteEditActivity that carries data is handled. A cancelled
        // or empty return leaves the note untouched.
        if (requestCode == NoteEditActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String noteText = data.getStringExtra(FileUploadUrlBody.decodeXorText(""));
                // The note is built for the page current when the result arrives, which is the
                // page the editor was opened from unless the user moved the pager.
                NoteModel model = this.buildNoteModel(noteText);
                if (model != null) {
                    ManagerProvider.getSubjectService().saveNote(
                            model,
                            (s, e) -> onNoteSaved(model, s, e)
                    );
                } else {
                    ToastUtils.showToast(R.string.error_internal);
                }
            }
        }
    }

    private void onNoteSaved(NoteModel model, Boolean success, Exception e) {
        if (!success) {
            ToastUtils.showToast(R.string.review_note_save_failure);
            return;
        }
        // Looks up the current question again when the save callback arrives, then stores the
        // saved model as its note.
        Question question = getCurrentQuestion();
        if (question == null) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }
        question.origin_note = model;
        int position = pager.getCurrentItem();
        if (adapter != null && position > -1 && position < questions.size()) {
            // Refreshes just this page instead of the whole adapter, so the other pages keep their
            // state.
            adapter.notifyItemChanged(position);
        }
    }
}
