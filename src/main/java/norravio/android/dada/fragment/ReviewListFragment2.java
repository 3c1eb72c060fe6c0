/*
 * Shows review cards in a SlideLayout, starting from a serialized ReviewModel argument, and keeps
 * a learn button in step with the card being shown. Switching cards stores the new card in the
 * arguments and in currentModel. refreshLearnState then sets the button text, asking the subject
 * service whether a card not yet learned has since been completed. The learn button requests a
 * quick match and opens a chat for the card's knowledge id. Note editing goes through
 * NoteEditActivity and onActivityResult, and the saved note is attached to the current card, which
 * is then redrawn.
 */
package norravio.android.dada.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.NoteEditActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.widget.slide.SlideLayout;
import norravio.android.dada.widget.slide.SwitchCardListener;

public class ReviewListFragment2 extends BaseFragment implements SwitchCardListener {

    public static String ARG_REVIEW_MODEL = NormalExtra.decodeString("");
    public static String ARG_CURRENT_MODEL = FileUploadUrlBody.decodeXorText("");
    private TextView learnButton;
    private SlideLayout slideLayout;
    /**
     * The card whose learn state the button shows. onCardSwitched updates it, and
     * refreshLearnState reads it.
     */
    private ReviewModel currentModel;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_card_review_list_layout;
    }

    public static ReviewListFragment2 newInstance(ReviewModel model) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REVIEW_MODEL, model);
        ReviewListFragment2 fragment = new ReviewListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        learnButton = view.findViewById(R.id.learn);
        learnButton.setOnClickListener(this::onLearnClick);
        view.findViewById(R.id.edit_note).setOnClickListener(this::onEditNoteButtonClick);
        slideLayout = view.findViewById(R.id.slide_layout);
        // The initial card goes to the slide layout. currentModel prefers a card saved by an
        // earlier switch, because arguments survive recreation of the fragment.
        ReviewModel model = (ReviewModel) getArguments().getSerializable(ARG_REVIEW_MODEL);
        slideLayout.setOnSwitchCardListener(this);
        slideLayout.setEditNoteClick(this::onSlideEditNoteClick);
        slideLayout.setCurrentModel(model);
        if (getArguments().getSerializable(ARG_CURRENT_MODEL) != null) {
            currentModel = (ReviewModel) getArguments().getSerializable(ARG_CURRENT_MODEL);
        } else {
            currentModel = model;
        }
    }

    // 发起学习
    private void onLearnClick(View v) {
        Tracker.onClick(v);
        // Reads the card from the slide layout rather than currentModel. A null card stops the
        // request before any progress view appears.
        ReviewModel model = slideLayout.getCurrentModel();
        if (model == null) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }
        PrefsHelper.setFlag(false);
        // The progress view cannot be cancelled and is dismissed only in onMatchFound, so the
        // screen stays blocked until the match request answers.
        KProgressHUD progressHUD = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .show();
        ManagerProvider.getTransactionManager().requestQuickMatch(
                SubjectManager.getInstance().getCurrentSubject(),
                (match, e) -> onMatchFound(progressHUD, model, match, e)
        );
    }

    private void onMatchFound(KProgressHUD progressHUD, ReviewModel model, OnlineMatch match, Exception e) {
        progressHUD.dismiss();
        if (match != null && e == null) {
            // Marks the match as started from review, then opens the chat with a one-element list
            // holding this card's knowledge id.
            match.isFromReview = true;
            ChatActivity.startChat(
                    requireActivity(), match, new ArrayList<>(Arrays.asList(model.knowledge_id))
            );
        } else {
            DisplayUtils.showError(e);
        }
    }

    private void onEditNoteButtonClick(View v) {
        Tracker.onClick(v);
        openNoteEditor();
    }

    private void onSlideEditNoteClick(View view) {
        Tracker.onClick(view);
        openNoteEditor();
    }

    private void openNoteEditor() {
        ReviewModel model = slideLayout.getCurrentModel();
        if (model == null) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }
        String noteText = "";
        if (model.origin_note != null) {
            noteText = model.origin_note.text;
        }
        NoteEditActivity.start(requireActivity(), noteText);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a chat or another screen rechecks whether the
        // current card is now learned.
        refreshLearnState();
    }

    @Override
    public void onCardSwitched(ReviewModel model) {
        if (getArguments() != null) {
            // Saving the switched card in the arguments lets onViewCreated restore it as
            // currentModel after recreation.
            getArguments().putSerializable(ARG_CURRENT_MODEL, model);
        }
        this.currentModel = model;
        refreshLearnState();
    }

    private void refreshLearnState() {
        if (currentModel == null) {
            return;
        }
        // 已学习过的模型直接返回展示
        if (currentModel.hasLearned()) {
            learnButton.setText(R.string.review_relearn);
            return;
        }
        // 如果进入时为未学习，则需要再次判断是否已完成学习
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            ToastUtils.showToast(R.string.review_please_select_subject);
            return;
        }
        ManagerProvider.getSubjectService().isKnowledgeCompleted(
                subject.subjectId, currentModel.knowledge_id,
                (status, e) -> onLearnStatusLoaded(status, e)
        );
    }

    private void onLearnStatusLoaded(Boolean status, Exception e) {
        if (e != null) {
            DisplayUtils.showError(e);
            return;
        }
        // A completed card gets the relearn label right away and triggers a reload of the
        // subject's knowledge reviews, behind a non-cancellable progress view. An incomplete card
        // shows the start label.
        if (status) {
            KProgressHUD progressHUD = KProgressHUD.create(requireActivity())
                    .setCancellable(false)
                    .show();
            ManagerProvider.getSubjectService().loadKnowledgeReviews(
                    currentModel.subject_id, (models, error) ->
                            onRelearnLoaded(progressHUD, models, error)
            );
            learnButton.setText(R.string.review_relearn);
        } else {
            learnButton.setText(R.string.room_start_learn);
        }
    }

    private void onRelearnLoaded(KProgressHUD progressHUD, List<ReviewModel> models, Exception error) {
        // After the reload, the card is looked up again by the current knowledge id. When a review
        // is found it replaces the shown card and both argument entries, so recreation brings back
        // the refreshed card. The progress view is dismissed whether or not a review was found.
        ReviewModel review = ManagerProvider.getSubjectService().findReview(currentModel.knowledge_id, 0);
        if (review != null) {
            slideLayout.setCurrentModel(review);
            if (getArguments() != null) {
                getArguments().putSerializable(ARG_REVIEW_MODEL, review);
                getArguments().putSerializable(ARG_CURRENT_MODEL, review);
            }
        }
        progressHUD.dismiss();
    }

    private NoteModel buildNoteModel(String noteText) {
        ReviewModel model = slideLayout.getCurrentModel();
        NoteModel noteModel = new NoteModel();
        noteModel.knowledge_id = model.knowledge_id;
        // Sets question_id to -1. Only the knowledge id and the subject id identify this card's
        // note.
        noteModel.question_id = -1;
        noteModel.subject_id = SubjectManager.getInstance().getCurrentSubject().subjectId;
        noteModel.text = noteText;
        return noteModel;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == NoteEditActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String noteText = data.getStringExtra(NormalExtra.decodeString(""));
                // Builds the note for the card shown when the result arrives and saves it. The
                // card is updated only in onNoteSaved.
                NoteModel model = this.buildNoteModel(noteText);
                ManagerProvider.getSubjectService().saveNote(model, (s, e) -> onNoteSaved(model, s, e));
            }
        }
    }

    private void onNoteSaved(NoteModel model, Boolean success, Exception e) {
        if (!success) {
            ToastUtils.showToast(R.string.review_note_save_failure);
            return;
        }
        // Reads the shown card again in the callback, attaches the saved note, and redraws it
        // through refreshCard.
        ReviewModel reviewModel = slideLayout.getCurrentModel();
        if (reviewModel == null) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }
        reviewModel.origin_note = model;
        slideLayout.refreshCard();
    }
}
