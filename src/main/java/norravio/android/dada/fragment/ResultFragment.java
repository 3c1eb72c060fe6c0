/*
 * Shows a player's result after a learning match and records it. onViewCreated reads the
 * OnlineMatch from the arguments and wires the views, then submitScores builds per-question
 * details and a score percent for the current user. Depending on the extra-count argument, scores
 * go either to a period-score upload, or to saving completed knowledge and wrong questions
 * followed by a progress reload; both paths end in bindResult behind a non-cancellable HUD. From
 * the buttons the user can go back, start another single-player room, or, as a room owner,
 * announce a new room that other players are offered through ROOM_COME_AGAIN system messages.
 */
package norravio.android.dada.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.H5Activity;
import norravio.android.dada.adapter.ScoreDetailAdapter;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.couchdb.WrongQuestion;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.learn.ScoreResult;
import norravio.android.dada.model.learn.ScoreResult.ScoreDetail;
import norravio.android.dada.model.learn.ScoreResultFinal;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.service.ChatMsgService;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.MatchFlags;
import norravio.android.dada.utils.MatchJoinHelper;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.utils.ToastUtils;

import per.wsj.library.AndRatingBar;

/**
 * Registered as a message consumer from onViewCreated until onDestroy, so system messages about
 * the room reach handleSystemMsg while the result screen is alive.
 */
public class ResultFragment extends BaseFragment implements MessageConsumer {
    public static final String EXTRA_SCORE = OneLoginAccessModel.decode("");
    public static final String EXTRA_RELEARN = AltConfigStrings.get("");
    public static final String EXTRA_PERIOD_TEST_STAGE = OneLoginAccessModel.decode("");
    public static final String EXTRA_NEW_USER_COUNT = AltConfigStrings.get("");
    public static final String EXTRA_ONLINE_MATCH = OneLoginAccessModel.decode("");
    private TextView learnedProgress;
    private CircleImageView userAvatar;
    private RecyclerView scoreRecycler;
    private ProgressBar scoreProgress;
    private AndRatingBar rateBar;
    private ImageView winnerCrown;
    private View oneMoreView;
    /**
     * Match the result belongs to; set in onViewCreated and read by nearly every handler without a
     * null check, so it must be assigned before initViews and any click.
     */
    private OnlineMatch match;
    /**
     * Copied from the match in initViews; decides in leaveRoom whether "one more" creates a
     * single-player room or asks for a new multiplayer room.
     */
    private boolean singleMode;
    /**
     * Set when the views are built; click handlers subtract it to log how many whole seconds the
     * user stayed on this screen.
     */
    private long startTime;

    /**
     * Packs the match, the final scores, the relearn flag, the extra knowledge count and the
     * new-user count into the arguments Bundle, so they survive fragment recreation; the
     * serializable values must be Serializable for putSerializable.
     */
    public static ResultFragment newInstance(OnlineMatch onlineMatch,
                                             ScoreResultFinal scoreResult,
                                             boolean relearnMatch,
                                             int extraKnowledgeCount,
                                             int userCount) {
        ResultFragment fragment = new ResultFragment();
        Bundle extras = new Bundle();
        extras.putSerializable(OneLoginAccessModel.decode(""), onlineMatch);
        extras.putSerializable(AltConfigStrings.get(""), scoreResult);
        extras.putBoolean(OneLoginAccessModel.decode(""), relearnMatch);
        extras.putInt(AltConfigStrings.get(""), extraKnowledgeCount);
        extras.putInt(OneLoginAccessModel.decode(""), userCount);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_result;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no match or score to show, so the hosting activity is closed
        // instead of showing an empty screen.
        if (getArguments() == null) {
            DisplayUtils.finishActivity(requireActivity());
            return;
        }

        // Must come before initViews, which reads match.isFromReview and match.ownerId, and before
        // submitScores, which returns early when this is null.
        match = (OnlineMatch) getArguments().getSerializable(OneLoginAccessModel.decode(""));
        ManagerProvider.getMessageSender().addMessageConsumer(this);
        // Views are found before submitting scores because the upload callbacks end in bindResult
        // and showProgress, which write into these views.
        initViews(view);
        submitScores();

        // Marks the subject data as synced once a result is reached, and only writes the flag when
        // it is not already set.
        if (!SubjectManager.getInstance()
                           .isSynced()) {
            SubjectManager.getInstance()
                          .setSynced(true);
        }

        ManagerProvider.getPlayerManager()
                       .playAudio(AltConfigStrings.get(""));
    }

    /**
     * Returns silently when there is no match, room id, user id or scored knowledge. Otherwise it
     * computes details and rate locally, starts one of two async upload paths, and, without
     * waiting for them, saves a local learn record, clears the current room and logs per-question
     * events.
     */
    private void submitScores() {
        if (match == null) {
            return;
        }

        String roomId = match.room_id;
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        String uid = SubjectManager.getInstance()
                                   .getUserId();
        if (TextUtils.isEmpty(uid)) {
            return;
        }

        // The assert only holds when assertions are enabled; onViewCreated has already returned
        // when arguments are missing, so they are present here.
        assert getArguments() != null;
        final ScoreResultFinal scoreResult =
                (ScoreResultFinal) getArguments().getSerializable(AltConfigStrings.get(""));

        if (scoreResult == null || scoreResult.mKnowledgeList == null || scoreResult.mKnowledgeList.isEmpty()) {
            return;
        }

        // Details skip questions with empty text, while the percent counts every question, so the
        // two can disagree when some questions have no text.
        final List<ScoreDetail> scoreDetails = buildScoreDetails(uid, scoreResult);
        final int rate = computeScorePercent(uid, scoreResult);

        final ScoreResult result = new ScoreResult();
        result.rate = rate;
        result.avatar = SubjectManager.getInstance()
                                      .getAvatar();
        result.score_detail = scoreDetails;
        result.uid = uid;

        // A match without a subject cannot be saved, so the user sees an internal error and the
        // activity closes; the HUD has not been shown yet at this point.
        String subjectId = match.subjectId;
        if (TextUtils.isEmpty(subjectId)) {
            ToastUtils.showToast(R.string.error_internal);
            DisplayUtils.finishActivity(getActivity());
            return;
        }

        // Not cancellable, so the user cannot act on the screen until an upload callback dismisses
        // it.
        KProgressHUD hud = KProgressHUD.create(requireActivity())
                                       .setCancellable(false)
                                       .show();

        HashMap<String, CompletedKnowledge> completedMap = new HashMap<>();
        List<WrongQuestion> wrongQuestions = new ArrayList<>();
        Map<String, Double> scoreMap = new HashMap<>();
        // Sums detail scores per knowledge id and records every question scoring under 0.6 as
        // wrong. Example: scores 1.0, 1.0, 0.5 and 0.0 for one knowledge give a sum of 2.5 and two
        // wrong questions.
        for (ScoreDetail scoreDetail : scoreDetails) {
            if (scoreMap.get(scoreDetail.kId) == null) {
                scoreMap.put(scoreDetail.kId, 0.0d);
            }
            double sum = scoreMap.get(scoreDetail.kId);
            scoreMap.put(scoreDetail.kId, sum + scoreDetail.score);
            if (scoreDetail.score < 0.6d) {
                wrongQuestions.add(new WrongQuestion(subjectId, scoreDetail.kId, scoreDetail.qId));
            }
        }

        double rateCache = 0d;
        // Averages each knowledge's sum over all its questions, including those without text.
        // Continuing the example, 2.5 over 4 questions gives 0.625. Knowledge with no scored
        // details or no questions is stored with average 0. rateCache keeps the highest average.
        for (Knowledge knowledge : scoreResult.mKnowledgeList) {
            double avg = 0d;
            if (scoreMap.containsKey(knowledge._id) && knowledge.questions.size() > 0) {
                avg = scoreMap.get(knowledge._id) / knowledge.questions.size();
                rateCache = Math.max(avg, rateCache);
            }
            completedMap.put(knowledge._id, new CompletedKnowledge(subjectId, knowledge._id, avg));
        }

        // Turns the best average into a 0 to 100 value, e.g. 0.625 becomes 62.5; the period upload
        // divides it back to a fraction.
        rateCache *= 100;

        // Defaults to -1 when the argument is absent, so an absent key takes the normal
        // learning-result path below.
        final int extraKnowledgeCount = getExtraCount();

        // A positive extra count selects the period-test path: only the best average is uploaded,
        // and progress is derived from the count in onScoreUploaded instead of being reloaded.
        if (extraKnowledgeCount > 0) {
            double score = rateCache;
            ManagerProvider.getKnowledgeService()
                           .updatePeriodScore(subjectId,
                                        extraKnowledgeCount,
                                        score / 100,
                                        (uploaded, error) -> onScoreUploaded(hud,
                                                                            result,
                                                                            extraKnowledgeCount, uploaded,
                                                                            error));
        } else {
            // Normal path: saves per-knowledge averages and wrong questions, then loadProgress
            // fetches the learned/total pair that fills the progress text and bar.
            ManagerProvider.getSubjectService()
                           .saveLearningResult(subjectId,
                                          completedMap,
                                          wrongQuestions,
                                          (aBoolean, e) -> {
                                              loadProgress(subjectId, hud, result, aBoolean, e);
                                          });
        }

        // Runs right after the async uploads start, not after they finish, so the record is saved
        // even if an upload later fails.
        ManagerProvider.getStatisticManager()
                       .saveLearnRecord(completedMap.size(), 0, rateCache, null);
        SubjectManager.getInstance()
                      .setCurrentRoom(null);

        if (getArguments() == null) {
            return;
        }

        // Reads the new-user count by its argument key; only a positive count is sent, and the
        // callback result is ignored.
        int newUserCount = getArguments().getInt(OneLoginAccessModel.decode(""));
        if (newUserCount > 0) {
            ManagerProvider.getStatisticManager()
                           .updateRecordCount(newUserCount,
                                           (count, error) -> {
                                               // ignore
                                           });
        }

        // Logs one counted event per question score of the current user. The score is scaled to 0
        // to 100 and truncated, so 0.755 is logged as 75.
        for (ScoreResult questionScore : scoreResult.mScoreResult) {
            if (!ManagerProvider.getFileManager()
                                .isCurrentUser(questionScore.uid)) {
                continue;
            }
            String path = String.format(AltConfigStrings.get(""), questionScore.knowledge_id, questionScore.question_id);
            EventTracker.logNamedCountEvent(match.room_id, path, (int) (questionScore.score * 100));
        }
    }

    /**
     * Shared end of the period upload and of a failed learning save. Returns without touching
     * views if the fragment is detached, otherwise dismisses the HUD and shows either the error or
     * the bound result.
     */
    private void onScoreUploaded(KProgressHUD hud, ScoreResult result, int extraCount, Boolean o, Exception e) {
        if (getContext() == null) {
            return;
        }

        hud.dismiss();
        if (!o) {
            DisplayUtils.showError(e);
            return;
        }

        // Integer arithmetic on a scale of four: extraCount 3 gives 100 * 3 / 4 = 75, and a count
        // above 4 gives more than 100.
        result.progress = 100 * extraCount / 4;
        bindResult(result);
    }

    /**
     * Second step of the learning path: only after the save succeeds is the progress loaded. A
     * failed save is routed to onScoreUploaded with false so the HUD is dismissed and the error
     * shown.
     */
    private void loadProgress(final String subjectId, final KProgressHUD hud,
                              final ScoreResult result, Boolean aBoolean, Exception e) {
        if (!aBoolean) {
            onScoreUploaded(hud, result, 0, false, e);
            return;
        }
        ManagerProvider.getSubjectService()
                       .loadLearnProgress(subjectId, (progress, error) -> onProgressLoaded(hud, result, progress, error));
    }

    /**
     * Final step of the learning path. A null pair or any error shows the error and leaves the
     * result unbound; otherwise the text, percent and bar are updated and the flag in PrefsHelper
     * is cleared.
     */
    private void onProgressLoaded(KProgressHUD hud, ScoreResult result, Pair<Integer, Integer> progress, Exception error) {
        if (getContext() == null) {
            return;
        }

        hud.dismiss();
        if (progress == null || error != null) {
            DisplayUtils.showError(error);
            return;
        }
        int current = progress.first;
        int total = progress.second;
        showProgress(current, total);
        // Integer percent of learned over total, e.g. 3 of 8 gives 100 * 3 / 8 = 37.
        result.progress = 100 * current / total;
        EventTracker.logTextCountEvent(match.room_id, current);
        bindResult(result);
        PrefsHelper.setFlag(false);
    }

    /**
     * Returns -1 when the key is missing, so callers test "> 0" to detect a period test.
     */
    private int getExtraCount() {
        return getArguments().getInt(OneLoginAccessModel.decode(""), -1);
    }

    /**
     * Divides the sum of the current user's scores by the number of questions across all
     * knowledge, including questions without text. Example: 5 questions and scores adding up to
     * 4.0 give 0.8, which is handed to DisplayUtils.toPercent. With no questions it returns 0 and
     * skips the division.
     */
    private int computeScorePercent(String uid, ScoreResultFinal scoreResult) {
        int total = 0;
        for (Knowledge knowledge : scoreResult.mKnowledgeList) {
            total = total + knowledge.questions.size();
        }
        if (total == 0) {
            return 0;
        }

        double correct = 0d;
        for (ScoreResult questionScore : scoreResult.mScoreResult) {
            if (uid.equals(questionScore.uid)) {
                correct = correct + questionScore.score;
            }
        }

        return DisplayUtils.toPercent(correct / total);
    }

    /**
     * Builds one detail per question with text for the current user, in knowledge then question
     * order. A question with no matching score gets 0; when several scores match, the last one in
     * mScoreResult wins.
     */
    private List<ScoreDetail> buildScoreDetails(String uid, ScoreResultFinal scoreResult) {
        List<ScoreDetail> details = new ArrayList<>();
        for (Knowledge knowledge : scoreResult.mKnowledgeList) {
            for (Question question : knowledge.questions) {
                if (TextUtils.isEmpty(question.text)) {
                    continue;
                }

                ScoreDetail detail = new ScoreDetail();
                detail.kId = knowledge._id;
                detail.qId = question.question_id;
                detail.text = question.text;
                double realScore = 0.0d;

                for (ScoreResult questionScore : scoreResult.mScoreResult) {
                    if (uid.equals(questionScore.uid)
                            && knowledge._id.equals(questionScore.knowledge_id)
                            && question.question_id == questionScore.question_id) {
                        realScore = questionScore.score;
                    }
                }
                detail.score = realScore;
                details.add(detail);
            }
        }
        return details;
    }

    /**
     * Does nothing if the views are not built or there is no result. Otherwise it replaces the
     * adapter each time, so calling it twice shows only the latest details.
     */
    private void bindResult(ScoreResult result) {
        if (scoreRecycler == null || result == null) {
            return;
        }
        ScoreDetailAdapter adapter = new ScoreDetailAdapter(R.layout.item_score_layout, result.score_detail);
        scoreRecycler.setAdapter(adapter);
        ImageLoader.loadAvatar(userAvatar, result.avatar);
        scoreProgress.setProgress(result.progress);
        rateBar.setRating(result.rate);
        // The crown is shown only when is_winner is exactly 1; any other value hides it.
        winnerCrown.setVisibility(result.is_winner == 1 ? View.VISIBLE : View.GONE);
    }

    private void initViews(View view) {
        startTime = System.currentTimeMillis();

        learnedProgress = view.findViewById(R.id.learned_progress);

        scoreRecycler = view.findViewById(R.id.score_rcv);
        scoreRecycler.setLayoutManager(new LinearLayoutManager(requireActivity()));

        TextView backHome = view.findViewById(R.id.back_home);
        // Results reached from review relabel the back button, while its click behaviour stays the
        // same.
        if (match.isFromReview) {
            backHome.setText(R.string.result_back_knowledge);
        }

        backHome.setOnClickListener(this::onBackHomeClick);

        assert getArguments() != null;
        String ownerId = match.ownerId;
        boolean relearnMatch = getArguments().getBoolean(AltConfigStrings.get(""), false);
        singleMode = match.singleMode;

        // "One more" is offered in single mode unless this was a relearn match, or in multiplayer
        // only to the room owner. It is hidden for period tests (extra count above 0) whatever the
        // other flags say.
        boolean singleNotRelearn = singleMode && !relearnMatch;
        boolean isOwner = !singleMode && ManagerProvider.getFileManager().isCurrentUser(ownerId);
        boolean showOneMore = singleNotRelearn || isOwner;
        boolean test = getExtraCount() > 0;
        boolean showRate = showOneMore && !test;

        oneMoreView = view.findViewById(R.id.one_more);
        // When hidden, no listener is attached, so onOneMoreClick can only run when the button was
        // meant to be shown.
        if (!showRate) {
            oneMoreView.setVisibility(View.GONE);
        } else {
            oneMoreView.setOnClickListener(this::onOneMoreClick);
        }

        userAvatar = view.findViewById(R.id.user_avatar);
        scoreProgress = view.findViewById(R.id.score_progress);
        rateBar = view.findViewById(R.id.rate_bar);
        winnerCrown = view.findViewById(R.id.winner_crown);

        view.findViewById(R.id.feedback)
            .setOnClickListener(this::onFeedbackClick);

        View showCalendar = view.findViewById(R.id.show_calendar_setting);
        showCalendar.setOnClickListener(this::onCalendarSettingClick);
    }

    /**
     * Only the owner of a non-empty room sends the exit-room message. Every user then stops the
     * chat service, logs the seconds spent here and closes the activity.
     */
    private void onBackHomeClick(View view) {
        Tracker.onClick(view);
        String roomId = match.room_id;

        if (!TextUtils.isEmpty(roomId) && isOwnRoom()) {
            // ignore result
            MsgCenter.sendExitRoomMessage(roomId);
        }

        ChatMsgService.requestStop(requireActivity());
        EventTracker.logDurationEvent(match.room_id, (System.currentTimeMillis() - startTime) / 1000);
        DisplayUtils.finishActivity(requireActivity());
    }

    private void onOneMoreClick(View view) {
        Tracker.onClick(view);
        leaveRoom();
    }

    private void onFeedbackClick(View view) {
        Tracker.onClick(view);
        H5Activity.openFeedback(requireActivity());
    }

    private void onCalendarSettingClick(View view) {
        Tracker.onClick(view);
        CalendarRemindDialog.showWithRemind(requireActivity(), false);
    }

    /**
     * Leaves the text unchanged if the view is missing, and clears it when learned exceeds total.
     * Otherwise it formats the text and colours everything before a configured marker; the span is
     * applied only when indexOf finds the marker after position 0, because -1 means it is absent
     * and 0 would give an empty range.
     */
    private void showProgress(int learned, int total) {
        if (learnedProgress == null) {
            return;
        }

        if (learned > total) {
            learnedProgress.setText(null);
            return;
        }

        String template = App.getContext().getString(R.string.subject_progress_format, learned, total);
        SpannableString spanString = new SpannableString(template);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color
                .text_highlight_6));
        int start = template.indexOf(AltConfigStrings.get(""));
        if (start > 0) {
            spanString.setSpan(colorSpan, 0, start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        learnedProgress.setText(spanString);
    }

    /**
     * Logs the time spent on this screen before leaving, then branches on the single-mode flag
     * copied in initViews.
     */
    private void leaveRoom() {
        EventTracker.logLongEvent(match.room_id, (System.currentTimeMillis() - startTime) / 1000);
        if (singleMode) {
            startSingleMatch();
            return;
        }
        requestNewRoom();
    }

    /**
     * Stops the chat service first, then fetches the current room's match so the next step can
     * either join it or, as owner, announce a new room.
     */
    private void requestNewRoom() {
        ChatMsgService.requestStop(requireActivity());
        String roomId = match.room_id;
        if (TextUtils.isEmpty(roomId)) {
            ToastUtils.showToast(R.string.error_room_id_empty);
            return;
        }

        fetchMatch(roomId, this::onNewMatchFetched);
    }

    /**
     * The fetch callback may arrive off the main thread, so handling is posted to it before
     * touching views or starting activities.
     */
    private void onNewMatchFetched(OnlineMatch newMatch, Exception error) {
        ThreadUtils.runOnMainThread(() -> handleNewMatch(newMatch, error));
    }

    private void handleNewMatch(OnlineMatch newMatch, Exception error) {
        if (newMatch == null || error != null) {
            DisplayUtils.showError(error);
            return;
        }

        if (getContext() == null) {
            return;
        }

        // Players who are not the owner join the fetched match through MatchJoinHelper, and the
        // activity closes only once the join reports true.
        if (!isOwnRoom()) {
            MatchJoinHelper.getInstance()
                           .setOnResult(this::onLeaveFinished)
                           .join(requireActivity(), newMatch);
            return;
        }

        // The owner announces the new room and, once that succeeds, onRoomCreated tells the other
        // players to come again.
        MsgCenter.sendNewRoomMessage(newMatch.room_id, (aBoolean, e) -> {
            onRoomCreated(newMatch, aBoolean, e);
        });
    }

    private void onLeaveFinished(Boolean result, Exception exception) {
        if (result) {
            DisplayUtils.finishActivity(requireActivity());
        }
    }

    /**
     * On success the come-again message is sent before the chat opens, so other players get the
     * ROOM_COME_AGAIN prompt handled in handleSystemMsg.
     */
    private void onRoomCreated(OnlineMatch newMatch, Boolean o, Exception e) {
        if (!o) {
            DisplayUtils.showError(e);
            return;
        }

        MsgCenter.sendRoomComeAgain(newMatch.room_id);
        ChatActivity.startChat(requireActivity(), newMatch);
        DisplayUtils.finishActivity(requireActivity());
    }

    /**
     * Shows a blocking HUD for the fetch; dispatchMatchResult always dismisses it before calling
     * back.
     */
    private void fetchMatch(String roomId, ResultCallback<OnlineMatch> callback) {
        KProgressHUD hud = KProgressHUD.create(requireActivity())
                                       .setCancellable(false)
                                       .show();
        ManagerProvider.getTransactionManager()
                       .fetchRoom(roomId, (result, exception) -> dispatchMatchResult(hud, callback, result, exception));
    }

    /**
     * Static, so it holds no fragment reference. It passes back either a match with no error, or
     * null with whatever exception came in, which may itself be null.
     */
    private static void dispatchMatchResult(KProgressHUD hud, ResultCallback<OnlineMatch> callback,
                                            OnlineMatch result, Exception exception) {
        hud.dismiss();
        if (result == null || exception != null) {
            callback.onResult(null, exception);
            return;
        }

        callback.onResult(result, null);
    }

    /**
     * Single-player "one more": needs a subject name. When MatchFlags is enabled it uses
     * createMatch with no HUD; otherwise it creates a room for the subject behind a blocking HUD.
     */
    private void startSingleMatch() {
        assert match != null;
        String subject = match.subjectName;
        if (TextUtils.isEmpty(subject)) {
            ToastUtils.showToast(R.string.error_subject_empty);
            return;
        }

        if (MatchFlags.isEnabled()) {
            ManagerProvider.getTransactionManager()
                           .createMatch(this::onMatchStarted);
            return;
        }

        KProgressHUD hud = KProgressHUD.create(requireActivity())
                                       .setCancellable(false)
                                       .show();
        ManagerProvider.getTransactionManager()
                       .createRoom(subject, 1, 0,
                                    (newMatch, error) -> onSingleMatchCreated(hud, newMatch, error));
    }

    private void onMatchStarted(OnlineMatch onlineMatch, Exception e) {
        if (getContext() == null) {
            return;
        }
        if (onlineMatch == null || e != null) {
            DisplayUtils.showError(e);
            return;
        }
        ChatActivity.startChat(requireActivity(), onlineMatch);
        DisplayUtils.finishActivity(requireActivity());
    }

    private void onSingleMatchCreated(KProgressHUD hud, OnlineMatch newMatch, Exception error) {
        if (getContext() == null) {
            return;
        }

        hud.dismiss();
        if (newMatch == null || error != null) {
            DisplayUtils.showError(error);
            return;
        }

        // Sets single mode on the new match so the next chat and result screen take the
        // single-player branches again.
        newMatch.singleMode = true;

        ChatActivity.startChat(requireActivity(), newMatch);
        DisplayUtils.finishActivity(requireActivity());
    }

    /**
     * Builds a confirm-only dialog whose title shows the points and whose description shows the
     * knowledge count; it is dismissed on confirm or by touching outside.
     */
    private void showRewardDialog(int points, int knowledgeCount) {
        CommonDialogFragment.newInstance()
                            .setTitle(getString(R.string.point_rewards_pull_new_title, points))
                            .setDesc(getString(R.string.point_rewards_pull_new_content, knowledgeCount))
                            .setCancelableOnTouchOutside(true)
                            .setShowCancelButton(false)
                            .setConfirmText(getString(R.string.i_accept_hint))
                            .setDismissOnConfirm(true)
                            .showDialog(requireActivity()
                                                .getSupportFragmentManager());
    }

    /**
     * Unregisters from the message sender so system messages stop reaching a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ManagerProvider.getMessageSender()
                       .removeMessageConsumer(this);
    }

    /**
     * Only system messages are acted on; every other message type is ignored.
     */
    @Override
    public void consume(BaseMsg baseMsg) {
        if (baseMsg instanceof SystemMsg) {
            SystemMsg msg = (SystemMsg) baseMsg;
            handleSystemMsg(msg);
        }
    }

    /**
     * True only when the match has a non-empty owner id that belongs to the current user, so rooms
     * without an owner count as not owned.
     */
    private boolean isOwnRoom() {
        String ownerId = match.ownerId;
        return !TextUtils.isEmpty(ownerId) && ManagerProvider.getFileManager()
                                                             .isCurrentUser(ownerId);
    }

    /**
     * Non-owners are asked whether to play again when the owner announces a new room. Confirming
     * reuses requestNewRoom, which then joins through MatchJoinHelper because the user is not the
     * owner.
     */
    private void handleSystemMsg(SystemMsg msg) {
        if (msg.extra != null
                && msg.extra.event_type == EventType.ROOM_COME_AGAIN
                && !isOwnRoom()) {
            DisplayUtils.showConfirmDialog(requireActivity(),
                                           App.getContext().getString(R.string.room_come_again_title),
                                           App.getContext().getString(R.string.room_come_again_desc),
                                           false,
                                           App.getContext().getString(R.string.result_one_more),
                                           this::onComeAgainClick,
                                           App.getContext().getString(R.string.common_cancel),
                                           null,
                                           true);
        }
    }

    private void onComeAgainClick(View view) {
        Tracker.onClick(view);
        requestNewRoom();
    }
}
