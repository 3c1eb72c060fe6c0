/*
 * Shows one quick-review item in a WebView: a knowledge point, a question or its answer, chosen by
 * mode. onViewCreated reads the arguments, sets label text and visibility by mode, issues the
 * subject-service requests for the note and the content, then configures the WebView. The load
 * callbacks check getContext, so replies that arrive after detach are dropped. Previous/next,
 * switch and show-knowledge taps start a new QuickReviewActivity. For adjacent items this screen
 * is also finished. The note can be masked behind placeholder text while its real text is kept in
 * noteLabel's tag, and edits come back through onActivityResult and are saved.
 */
package norravio.android.dada.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.Arrays;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.NoteEditActivity;
import norravio.android.dada.activity.QuickReviewActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.Preconditions;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.html.HtmlRenderer;
import norravio.android.dada.webview.WebViewJavascriptInterface;

public class ReviewFragment2 extends BaseFragment{

    public static final int MODE_QUESTION = 1;///< 题目
    public static final int MODE_KNOWLEDGE = 2;///< 知识点
    public static final int MODE_ANSWER = 3;///< 答案

    public static final String EXTRA_TYPE = Preconditions.unscramble("");
    public static final String EXTRA_KNOWLEDGE_ID = GenerateASRResponse.decodeXorText("");
    public static final String EXTRA_SUBJECT_ID = Preconditions.unscramble("");
    public static final String EXTRA_QUESTION_ID = GenerateASRResponse.decodeXorText("");
    public static final String EXTRA_MODE = Preconditions.unscramble("");
    public static final String EXTRA_NAVIGABLE = GenerateASRResponse.decodeXorText("");

    /**
     * Compared against MODE_QUESTION, MODE_KNOWLEDGE and MODE_ANSWER. It reads as MODE_KNOWLEDGE
     * when the argument is absent.
     */
    private int mode;///< mode

    private String subjectId;///< 科目 id
    private String knowledgeId;///< knowledge id
    /**
     * -2 marks a missing question id, and readArguments treats it as an error.
     */
    private int questionId;///< 题目 id
    private boolean navigable = true;///< 是否允许上、下一题切换

    /**
     * Drives the switch label in knowledge mode. While false, onResume asks the service again on
     * every resume.
     */
    private boolean learned;///< 是否已学习/回顾过

    private TextView typeLabel;///< question type

    private TextView noteTextLabel;///< note label

    private TextView switchLabel;///< switch label

    /**
     * Tap target that masks or reveals the note. Its tag holds the real note text while the note
     * is masked and is null while the text is visible.
     */
    private TextView noteLabel;

    /**
     * Both icons are loaded lazily in toggleNote on first use and then reused.
     */
    private Drawable hidePasswordIcon;///< hide note

    private Drawable showPasswordIcon;///< show note

    private WebView contentWebView;///< content webview

    /**
     * True while a previous/next request is in flight, so extra taps are dropped. It is reset in
     * that request's callback.
     */
    private boolean submitting = false;


    /**
     * Packs the item's ids, the learned state and whether previous/next is allowed into the
     * arguments bundle that readArguments reads.
     */
    public static ReviewFragment2 newInstance(int type, String knowledgeId, String subjectId, int questionId, boolean learned, boolean navigable) {

        ReviewFragment2 fragment = new ReviewFragment2();
        Bundle args = new Bundle();
        args.putInt(Preconditions.unscramble(""), type);
        args.putString(GenerateASRResponse.decodeXorText(""), knowledgeId);
        args.putString(Preconditions.unscramble(""), subjectId);
        args.putInt(GenerateASRResponse.decodeXorText(""), questionId);
        args.putBoolean(Preconditions.unscramble(""), learned);
        args.putBoolean(GenerateASRResponse.decodeXorText(""), navigable);
        fragment.setArguments(args);
        return fragment;
    }

    private void readArguments() {

        // Without arguments, the fields keep their initial values (mode 0, null ids, questionId 0,
        // navigable true, learned false), and no error toast is shown.
        if (getArguments() == null) {
            return;
        }
        mode = getArguments().getInt(GenerateASRResponse.decodeXorText(""), ReviewFragment2.MODE_KNOWLEDGE);
        subjectId = getArguments().getString(Preconditions.unscramble(""));
        knowledgeId = getArguments().getString(GenerateASRResponse.decodeXorText(""));
        // -2 is the default for an absent key, so an unset question id can be detected below.
        questionId = getArguments().getInt(Preconditions.unscramble(""), -2);
        navigable = getArguments().getBoolean(GenerateASRResponse.decodeXorText(""), true);
        learned = getArguments().getBoolean(Preconditions.unscramble(""), true);
        // An empty subject id or a missing question id shows an internal-error toast and finishes
        // the host activity.
        if (TextUtils.isEmpty(subjectId) || questionId == -2) {
            ToastUtils.showToast(R.string.error_internal);
            DisplayUtils.finishActivity(requireActivity());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quick_review;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        readArguments();

        // A mode of -1 skips all view setup.
        if (mode == -1) {
            return;
        }

        TextView contentLabel = view.findViewById(R.id.label_content);
        // The content heading is shown only in question and answer modes. In any other mode it is
        // INVISIBLE, so it keeps its space.
        if (mode == MODE_QUESTION) {
            contentLabel.setText(R.string.review_label_question);
            contentLabel.setVisibility(View.VISIBLE);
        } else if (mode == MODE_ANSWER) {
            contentLabel.setText(R.string.review_label_answer);
            contentLabel.setVisibility(View.VISIBLE);
        } else {
            contentLabel.setVisibility(View.INVISIBLE);
        }

        TextView showKnowledgeLabel = view.findViewById(R.id.label_show_knowledge);
        // Outside knowledge mode, this label opens the related knowledge point. In knowledge mode
        // it is hidden but keeps its space.
        if (mode == MODE_KNOWLEDGE) {
            showKnowledgeLabel.setVisibility(View.INVISIBLE);
        } else {
            showKnowledgeLabel.setVisibility(View.VISIBLE);
            showKnowledgeLabel.setOnClickListener(this::onShowKnowledgeClick);
        }

        typeLabel = view.findViewById(R.id.label_type);
        // In knowledge mode the type label takes no space. In other modes its text is filled later
        // by loadQuestion.
        if (mode == MODE_KNOWLEDGE) {
            typeLabel.setVisibility(View.GONE);
        } else {
            typeLabel.setVisibility(View.VISIBLE);
        }


        noteLabel = view.findViewById(R.id.label_note);
        noteLabel.setOnClickListener(this::onNoteClick);

        noteTextLabel = view.findViewById(R.id.label_note_text);

        contentWebView = (WebView) view.findViewById(R.id.content);

        TextView noteCreateLabel = view.findViewById(R.id.label_note_create);
        noteCreateLabel.setOnClickListener(this::onCreateNoteClick);

        TextView preLabel = view.findViewById(R.id.label_pre);
        // The previous and next captions name knowledge points in knowledge mode and questions in
        // every other mode.
        preLabel.setText(mode == MODE_KNOWLEDGE ? R.string.review_pre_knowledge : R.string.review_pre_question);
        preLabel.setOnClickListener(this::onPreClick);

        TextView nextLabel = view.findViewById(R.id.label_next);
        nextLabel.setText(mode == MODE_KNOWLEDGE ? R.string.review_next_knowledge : R.string.review_next_question);
        nextLabel.setOnClickListener(this::onNextClick);

        // Previous and next are removed only on a non-navigable knowledge screen; question and
        // answer screens always keep them.
        if (mode == MODE_KNOWLEDGE && !navigable) {
            preLabel.setVisibility(View.GONE);
            nextLabel.setVisibility(View.GONE);
        }

        // The note and content requests are issued here. Their callbacks later fill noteTextLabel,
        // typeLabel and the WebView.
        loadNote();

        if (mode == MODE_KNOWLEDGE) {
            loadKnowledge();
        } else if (mode == MODE_QUESTION) {
            loadQuestion(true);
        } else {
            loadQuestion(false);
        }

        switchLabel = view.findViewById(R.id.label_switch);
        // Knowledge mode shows relearn or start-learn depending on learned. Question mode offers
        // the answer, and answer mode offers the question.
        if (mode == MODE_KNOWLEDGE) {
            updateSwitchLabel(learned);
        } else if (mode == MODE_QUESTION) {
            switchLabel.setText(R.string.review_show_answer);
        } else if (mode == MODE_ANSWER) {
            switchLabel.setText(R.string.review_show_question);
        }
        switchLabel.setOnClickListener(this::onSwitchClick);

        setupWebView();
    }

    /**
     * Opens this item's knowledge point as a knowledge-mode screen, with the same subject,
     * knowledge and question ids.
     */
    private void onShowKnowledgeClick(View v) {
        Tracker.onClick(v);
        QuickReviewActivity.startWithOptions(
                requireActivity(),
                MODE_KNOWLEDGE,
                subjectId,
                knowledgeId,
                questionId,
                false,
                true);
    }

    private void onNoteClick(View v) {
        Tracker.onClick(v);
        toggleNote(false);
    }

    /**
     * Passes the real note text to the editor: the tag while the note is masked, otherwise the
     * visible text. This keeps the mask placeholder out of the editor.
     */
    private void onCreateNoteClick(View v) {
        Tracker.onClick(v);

        String text;
        if (noteLabel.getTag() != null) {
            text = (String) noteLabel.getTag();
        } else {
            text = noteTextLabel.getText().toString();
        }

        NoteEditActivity.start(requireActivity(), text);
    }

    /**
     * submitReview(true) asks for the previous item, and submitReview(false) for the next one.
     */
    private void onPreClick(View v) {
        Tracker.onClick(v);
        submitReview(true);
    }

    private void onNextClick(View v) {
        Tracker.onClick(v);
        submitReview(false);
    }

    /**
     * Knowledge mode starts a match chat, and answer mode finishes the host activity. Question
     * mode opens the same item as a new screen in MODE_ANSWER.
     */
    private void onSwitchClick(View v) {
        Tracker.onClick(v);
        if (mode == MODE_KNOWLEDGE) {
            startMatchChat();
        } else if (mode == MODE_ANSWER) {
            DisplayUtils.finishActivity(requireActivity());
        } else if (mode == MODE_QUESTION) {
            QuickReviewActivity.start(requireActivity(),
                    MODE_ANSWER,
                    subjectId,
                    knowledgeId,
                    questionId,
                    true);
        }
    }

    private void updateSwitchLabel(boolean learned) {
        if (learned) {
            switchLabel.setText(R.string.review_relearn);
        } else {
            switchLabel.setText(R.string.room_start_learn);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an unlearned knowledge point is re-checked, once per resume. Once the service
        // reports it as completed, learned turns true and the checks stop.
        if (mode == MODE_KNOWLEDGE && !learned) {
            ManagerProvider.getSubjectService().
                    isKnowledgeCompleted(subjectId,
                            knowledgeId,
                            this::onFavoriteLoaded);
        }
    }

    /**
     * An error leaves learned and the label unchanged. Otherwise the new state updates the field,
     * the arguments bundle and the switch label.
     */
    private void onFavoriteLoaded(Boolean favorite, Exception err) {
        if (err != null) {
            return;
        }
        learned = favorite;
        if (getArguments() != null) {
            getArguments().putBoolean(GenerateASRResponse.decodeXorText(""), favorite);
        }
        updateSwitchLabel(favorite);
    }

    private void startMatchChat() {

        if (mode != MODE_KNOWLEDGE) {
            return;
        }
        // A match chat needs a currently selected subject; without one, a toast asks the user to
        // select one.
        if (SubjectManager.getInstance().getCurrentSubject() == null) {
            ToastUtils.showToast(R.string.remind_please_select_subject);
            return;
        }
        PrefsHelper.setFlag(false);

        // The HUD cannot be cancelled, so it blocks the screen until the match request answers.
        // The callback dismisses it first, whatever the outcome.
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false).show();
        ManagerProvider.getTransactionManager().requestQuickMatch(SubjectManager.getInstance().getCurrentSubject(),
                (match, error) -> {
                    hud.dismiss();
                    // getContext is null once the fragment is detached, so a late reply starts
                    // nothing.
                    if (getContext() == null) {
                        return;
                    }
                    // Only a successful match opens the chat. The match is flagged as coming from
                    // review and is passed a one-element list holding this knowledge id.
                    if (match != null && error == null) {
                        match.isFromReview = true;
                        ArrayList<String> knowledgeIds = new ArrayList<>(Arrays.asList(knowledgeId));
                        ChatActivity.startChat(requireActivity(), match, knowledgeIds);
                    }
                });
    }

    private void setupWebView() {
        if (contentWebView == null) {
            return;
        }
        // Remote WebView debugging follows the app's FLAG_DEBUGGABLE: on for debuggable builds,
        // off otherwise. The setting applies to the whole process.
        boolean debuggable = (contentWebView.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        WebView.setWebContentsDebuggingEnabled(debuggable);

        WebSettings settings = contentWebView.getSettings();
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Exposes an Inject instance to page script under the name returned by decodeXorText. Its
        // K method renders HTML back into this WebView.
        contentWebView.addJavascriptInterface(new Inject(), GenerateASRResponse.decodeXorText(""));
    }

    private void loadHtml(String html) {

        if (contentWebView == null) {
            return;
        }

        // The content is wrapped between a fixed prefix and a fixed suffix before loading. The
        // mime type and encoding come from the same two helpers.
        String sb = Preconditions.unscramble("") +
                html +
                GenerateASRResponse.decodeXorText("");
        contentWebView.loadData(
                sb,
                Preconditions.unscramble(""),
                GenerateASRResponse.decodeXorText("")
        );
        // A new WebPageClient is set on every load and replaces the previous one.
        contentWebView.setWebViewClient(new WebPageClient(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent before it is destroyed.
        if (contentWebView != null) {
            ((ViewGroup) contentWebView.getParent()).removeView(contentWebView);
            contentWebView.destroy();
        }
    }

    /**
     * silent suppresses the no-note toast; onActivityResult passes true after an empty note is
     * saved.
     */
    private void toggleNote(boolean silent) {

        if (noteLabel == null) {
            return;
        }

        String noteText = noteTextLabel.getText().toString();
        // With empty visible text there is nothing to mask or reveal.
        if (TextUtils.isEmpty(noteText)) {
            if (!silent) {
                ToastUtils.showToast(R.string.review_no_note_hidden);
            }
            return;
        }
        // A null tag means the note is visible. Its text is stashed in the tag and the mask
        // placeholder is shown in its place.
        if (noteLabel.getTag() == null) {
            noteLabel.setTag(noteText);
            noteTextLabel.setText(R.string.review_note_mask);
            if (hidePasswordIcon == null) {
                hidePasswordIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_hide_password);
                if (hidePasswordIcon != null) {
                    // setCompoundDrawables draws with the drawable's current bounds, so the bounds
                    // are set once from its minimum size.
                    hidePasswordIcon.setBounds(0, 0, hidePasswordIcon.getMinimumWidth(), hidePasswordIcon.getMinimumHeight());
                }
            }
            if (hidePasswordIcon != null) {
                noteLabel.setCompoundDrawables(null, null, hidePasswordIcon, null);
            }
        } else {
            // Reveal path: the stashed text goes back into the label and the tag is cleared, which
            // marks the note as visible again.
            noteTextLabel.setText(((CharSequence) noteLabel.getTag()));
            noteLabel.setTag(null);
            if (showPasswordIcon == null) {
                showPasswordIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.icon_show_password);
                if (showPasswordIcon != null) {
                    showPasswordIcon.setBounds(0, 0, showPasswordIcon.getMinimumWidth(), showPasswordIcon.getMinimumHeight());
                }
            }
            if (showPasswordIcon != null) {
                noteLabel.setCompoundDrawables(null, null, showPasswordIcon, null);
            }
        }
    }

    private void submitReview(boolean ahead) {
        // Drops taps while a previous/next request is in flight.
        if (submitting) {
            return;
        }
        submitting = true;
        ReviewModel review = new ReviewModel();
        review.subject_id = subjectId;
        review.knowledge_id = knowledgeId;
        review.question_id = questionId;

        // With a 100 ms grace time, the HUD appears only if the request takes longer than that.
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setGraceTime(100).show();
        ManagerProvider.getSubjectService().loadAdjacentReview(review,
                mode,
                ahead,
                (result, error) -> {
                    hud.dismiss();
                    submitting = false;
                    if (getContext() == null) {
                        return;
                    }
                    // On success the neighbouring item opens with its own ids and learned state,
                    // in the same mode. This screen then finishes, so stepping through items
                    // replaces screens instead of stacking them.
                    if (result != null && error == null) {
                        QuickReviewActivity.start(requireActivity(),
                                mode,
                                subjectId,
                                result.knowledge_id,
                                result.question_id,
                                result.hasLearned());
                        DisplayUtils.finishActivity(requireActivity());
                    } else {
                        // Any error or null result is reported as the first item when going back,
                        // or the last item when going forward.
                        if (ahead) {
                            ToastUtils.showToast(R.string.review_first_one);
                        } else {
                            ToastUtils.showToast(R.string.review_last_one);
                        }
                    }
                });
    }

    /**
     * question true renders the question text, and false renders the answer.
     */
    private void loadQuestion(boolean question) {
        ManagerProvider.getSubjectService().loadQuestion(subjectId, knowledgeId, questionId,
                (result, err) -> {
                    if (result != null && err == null && getContext() != null) {

                        if (question) {
                            // Choice questions add each option after a separator. For example,
                            // text Q with options A and B becomes Q, separator, A, separator, B.
                            if (result.isChoice()) {
                                StringBuilder text = new StringBuilder(result.text);
                                for (String option : result.option) {
                                    text.append(Preconditions.unscramble("")).append(option);
                                }
                                loadHtml(text.toString());
                            } else {
                                loadHtml(result.text);
                            }
                        } else {
                            loadHtml(result.answer);
                        }
                        // The type label is filled from the same result in both question and
                        // answer modes.
                        typeLabel.setText(App.getContext().getString(R.string.review_label_format,result.formatTypeText()));
                    }
                });
    }

    private void loadKnowledge() {
        ManagerProvider.getSubjectService().loadKnowledge(subjectId, knowledgeId,
                (result, err) -> {
                    if (result != null && err == null && getContext() != null) {

                        loadHtml(result.text);
                    }
                });
    }

    private void loadNote() {
        ManagerProvider.getSubjectService().loadNote(subjectId, knowledgeId, questionId,
                (result, err) -> {
                    if (result != null && err == null && getContext() != null) {

                        noteTextLabel.setText(result.text);
                        // The text is also stored as noteTextLabel's own tag, which is separate
                        // from the mask tag kept on noteLabel.
                        noteTextLabel.setTag(result.text);
                    }
                });
    }

    /**
     * Builds the save request from this screen's ids and the edited text.
     */
    private NoteModel buildNote(String result) {
        NoteModel note = new NoteModel();
        note.knowledge_id = knowledgeId;
        note.question_id = questionId;
        note.subject_id = subjectId;
        note.text = result;
        return note;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful NoteEditActivity result that carries data is handled.
        if (requestCode == NoteEditActivity.REQUEST_CODE_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra(Preconditions.unscramble(""));
            // While the note is masked, the new text goes into the tag so the mask stays up;
            // otherwise the text is shown directly.
            if (noteLabel.getTag() != null) {
                noteLabel.setTag(result);
            } else {
                noteTextLabel.setText(result);
            }
            ManagerProvider.getSubjectService().saveNote(buildNote(result), ReviewFragment2::onNoteSaved);
            // An empty note does not stay masked. When masked, the label still shows the
            // placeholder, so toggleNote reveals the empty text and clears the tag. When unmasked,
            // the label is already empty and toggleNote returns without a toast.
            if (TextUtils.isEmpty(result)) {
                toggleNote(true);
            }
        }
    }

    /**
     * Shows a save-failure toast when the service reports false.
     */
    private static void onNoteSaved(Boolean result, Exception err) {
        if (!result) {
            ToastUtils.showToast(R.string.review_note_save_failure);
        }
    }

    /**
     * Bridge object that setupWebView adds to the content WebView.
     */
    class Inject implements WebViewJavascriptInterface {

        // Called from page script by this name.
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void K(String html) {
            // Empty HTML from the page is ignored; otherwise HtmlRenderer renders it into
            // contentWebView.
            if (TextUtils.isEmpty(html)) {
                return;
            }
            new HtmlRenderer().render(contentWebView, html);
        }
    }
}
