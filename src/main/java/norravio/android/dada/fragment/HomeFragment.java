/*
 * Drives the home screen: the user's avatar and current subject, a random background, an optional
 * activity banner, a progress notice with its numbers in bold, and the buttons that start matches
 * and open ChatActivity. On view creation it binds the views, then fetches user info and switches
 * to the user's selected subject before filling the header. onResume and onHiddenChanged refresh
 * the header and the notice. Callbacks that touch views first check getContext(), so results that
 * arrive after detach are dropped. learnedCount comes from the knowledge service, gates the period
 * test and is passed to chat.
 */
package norravio.android.dada.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.activity.ActivitiesH5Activity;
import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.SettingActivity;
import norravio.android.dada.activity.SubjectListActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.StartupBannerHelper;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.activities.ActivityBanner;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.user.UserInfo;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.ImageLoader;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.utils.ToastUtils;

public class HomeFragment extends BaseFragment {

    /**
     * Seven backgrounds; randomizeBackground picks one of them each time the views are created.
     */
    private final int[] backgroundResIds = new int[]{
            R.drawable.icon_home_bg_1,
            R.drawable.icon_home_bg_2,
            R.drawable.icon_home_bg_3,
            R.drawable.icon_home_bg_4,
            R.drawable.icon_home_bg_5,
            R.drawable.icon_home_bg_6,
            R.drawable.icon_home_bg_7
    };

    private RelativeLayout learnSingleLayout;
    private ImageView learnSingleIcon, bgImage;
    private CircleImageView avatarView;
    private TextView subjectNameView, categoryView, learnedNotifyView, periodTestView;
    private LinearLayout periodTestContainer;

    /**
     * Holds the last nonzero count from computeLearnStage and stays 0 until one arrives;
     * startPeriodMatch refuses to start while it is 0 or less.
     */
    private int learnedCount;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_match;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views are bound before loading user info because applyUserInfo refreshes the avatar
        // and subject views.
        initViews(view);
        loadUserInfo();
    }

    private void initViews(View view) {
        learnedNotifyView = view.findViewById(R.id.learned_notify);
        learnSingleIcon = view.findViewById(R.id.learn_single_icon);
        learnSingleLayout = view.findViewById(R.id.learn_single);
        periodTestContainer = view.findViewById(R.id.period_test_container);
        periodTestView = view.findViewById(R.id.period_test);
        bgImage = view.findViewById(R.id.image_view);
        learnSingleLayout.setOnClickListener(this::onLearnSingleClick);

        avatarView = view.findViewById(R.id.user_avatar);
        subjectNameView = view.findViewById(R.id.current_subject);
        categoryView = view.findViewById(R.id.current_subject_category);
        avatarView.setOnClickListener(this::onAvatarClick);

        View userTopPanel = view.findViewById(R.id.user_top_panel);

        userTopPanel.setOnClickListener(this::onSubjectClick);
        view.findViewById(R.id.enter_room).setOnClickListener(this::onEnterRoomClick);

        // 加载Banner
        StartupBannerHelper.loadBanner((banner, e) -> {
            // The banner area stays hidden unless a banner arrives; the error argument is not
            // read, so a failed load just leaves it hidden.
            if (banner != null) {
                View bannerView = view.findViewById(R.id.activity_banner);
                bannerView.setVisibility(View.VISIBLE);
                ImageView bannerImg = view.findViewById(R.id.img_banner);
                ImageLoader.load(bannerImg, banner.bannerSquareImagePath);

                // Tapping the banner opens its page, while the separate close button hides it for
                // good.
                bannerView.setOnClickListener(v -> onBannerClick(banner, v));
                view.findViewById(R.id.activity_banner_close).setOnClickListener(v ->
                        onBannerCloseClick(bannerView, v));
            }
        });

        randomizeBackground();
    }

    private void onLearnSingleClick(View view) {
        Tracker.onClick(view);

        // The single-learn card starts a quick match.
        startQuickMatch();
    }

    private void onAvatarClick(View view) {
        Tracker.onClick(view);

        SettingActivity.start(requireActivity());
    }

    private void onSubjectClick(View view) {
        Tracker.onClick(view);

        SubjectListActivity.start(requireActivity());
    }

    private void onEnterRoomClick(View view) {
        Tracker.onClick(view);

        RoomEntryDialog.show(requireActivity().getSupportFragmentManager());
    }

    private void onBannerClick(ActivityBanner banner, View view) {
        Tracker.onClick(view);
        // Opens the banner's activity page in the in-app web activity, using the title and URL
        // carried by the banner.
        ActivitiesH5Activity.start(
                requireActivity(),
                banner.activityPageTitle,
                banner.activityPageUrl);
    }

    private void onBannerCloseClick(View bannerView, View view) {
        Tracker.onClick(view);

        // The banner is hidden at once and marked as shown through StartupBannerHelper before the
        // explanation dialog appears.
        bannerView.setVisibility(View.GONE);
        StartupBannerHelper.markBannerShown();

        // One-button notice that closes on confirm or on a tap outside it.
        CommonDialogFragment.newInstance()
                .setTitle(getString(R.string.app_activity_banner_close_dialog_title))
                .setDesc(getString(R.string.app_activity_banner_close_dialog_content))
                .setCancelableOnTouchOutside(true)
                .setShowCancelButton(false)
                .setConfirmText(getString(R.string.i_know_hint))
                .setDismissOnConfirm(true)
                .showDialog(requireActivity().getSupportFragmentManager());
    }

    private void randomizeBackground() {
        // Returns without effect if the background view has not been bound yet.
        if (bgImage == null) {
            return;
        }
        Random random = new Random();
        // nextInt(7) yields 0 to 6; for example, 3 selects icon_home_bg_4.
        int index = random.nextInt(backgroundResIds.length);
        bgImage.setImageResource(backgroundResIds[index]);
    }

    /**
     * Shows the period test entry only when a subject is selected; it runs after a nonzero learned
     * count arrives.
     */
    private void updatePeriodTest() {
        if (periodTestView == null) {
            return;
        }
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            periodTestContainer.setVisibility(View.GONE);
            setLearnDone(false);
            return;
        }
        // The click listener is attached here, so the entry reacts only once a count has loaded.
        periodTestView.setOnClickListener(this::onPeriodTestClick);

        periodTestContainer.setVisibility(View.VISIBLE);
        setLearnDone(true);
    }

    private void onPeriodTestClick(View view) {
        Tracker.onClick(view);
        startPeriodMatch();
    }

    /**
     * Puts the white card background and the read icon on the single-learn card, and is skipped
     * until both views are bound.
     */
    private void setLearnDone(boolean done) {
        if (learnSingleLayout != null && learnSingleIcon != null) {
            learnSingleLayout.setBackgroundResource(R.drawable.bg_shape_home_card_white);
            learnSingleIcon.setImageResource(R.drawable.icon_read);
        }
    }

    /**
     * Without a subject the period test is hidden; otherwise the knowledge service computes the
     * learn stage and reports to onLearnedCountLoaded.
     */
    private void loadLearnedCount() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            periodTestContainer.setVisibility(View.GONE);
            return;
        }
        ManagerProvider.getKnowledgeService().computeLearnStage(subject.subjectId,
                this::onLearnedCountLoaded);
    }

    private void onLearnedCountLoaded(Integer count, Exception e) {
        // 当前Fragment还依附于Activity
        if (getContext() == null) {
            return;
        }

        // A zero count hides the entry; a nonzero count is stored in learnedCount and then shows
        // the entry.
        if (count == 0) {
            periodTestContainer.setVisibility(View.GONE);
            setLearnDone(false);
            return;
        }
        learnedCount = count;
        updatePeriodTest();
    }

    private void startPeriodMatch() {
        // Stores the flag as true; the getFlag check below picks createMatch when it reads true,
        // or otherwise a single room through createRoom.
        PrefsHelper.setFlag(true);

        // Guards against starting before any learned count has loaded.
        if (learnedCount <= 0) {
            ToastUtils.showToast(R.string.error_internal);
            return;
        }

        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            ToastUtils.showToast(R.string.remind_please_select_subject);
            return;
        }

        if (PrefsHelper.getFlag()) {
            // The match result goes to onPeriodMatchFound, which forwards learnedCount to the
            // chat.
            ManagerProvider.getTransactionManager().createMatch(this::onPeriodMatchFound);
        } else {
            // The room result goes to launchSingleChat, which marks the room as single mode.
            ManagerProvider.getTransactionManager().createRoom(subject.subjectName, 1, 0, this::launchSingleChat);
        }
    }

    private void onPeriodMatchFound(OnlineMatch match, Exception e) {
        if (getContext() == null) {
            return;
        }
        // Either a missing match or an error counts as failure and is shown through
        // DisplayUtils.showError.
        if (match == null || e != null) {
            DisplayUtils.showError(e);
            return;
        }
        ChatActivity.startChat(requireActivity(), match, learnedCount);
    }

    private void launchSingleChat(OnlineMatch match, Exception e) {
        if (getContext() == null) {
            return;
        }
        if (match != null && e == null) {
            // singleMode is set on the match before it is handed to ChatActivity.
            match.singleMode = true;
            ChatActivity.startChat(requireActivity(), match, learnedCount);
        } else {
            DisplayUtils.showError(e);
        }
    }

    /**
     * With no subject selected, sends the user to the subject list; otherwise it clears the flag
     * and shows the room choice dialog.
     */
    private void showRoomChoice() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            SubjectListActivity.start(requireActivity());
            return;
        }
        PrefsHelper.setFlag(false);
        RoomChoiceDialogFragment.show(requireActivity().getSupportFragmentManager());
    }

    /**
     * A subject is required; without one the user goes to the subject list instead.
     */
    private void startQuickMatch() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            SubjectListActivity.start(requireActivity());
            return;
        }
        PrefsHelper.setFlag(false);

        // A non-cancellable progress indicator stays up until requestQuickMatch calls back.
        KProgressHUD hud = KProgressHUD.create(requireActivity()).setCancellable(false).show();

        ManagerProvider.getTransactionManager().requestQuickMatch(subject, (match, e) -> {
            // The indicator is dismissed before the context check, so it is closed even when the
            // fragment has detached.
            hud.dismiss();
            if (getContext() == null) {
                return;
            }
            if (match != null && e == null) {
                // The room id is logged as an event before the chat opens.
                EventTracker.logTextEvent(match.room_id);
                ChatActivity.startChat(requireActivity(), match);
            } else {
                DisplayUtils.showError(e);
            }
        });
    }

    /**
     * Same subject check as the quick match, but the flag is set to true so getFlag steers the
     * request to createMatch.
     */
    private void startSingleMatch() {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            SubjectListActivity.start(requireActivity());
            return;
        }
        PrefsHelper.setFlag(true);
        if (PrefsHelper.getFlag()) {
            // The createMatch result goes straight to enterMatch, which checks the subject again
            // before opening the chat.
            ManagerProvider.getTransactionManager().createMatch((match, e) ->
                    enterMatch(match));
            return;
        }
        ManagerProvider.getTransactionManager().createRoom(subject.subjectName, 1, 0, this::onSingleMatchFound);
    }

    /**
     * Handles the createRoom result by marking the match as single mode before entering it, or by
     * showing the error.
     */
    private void onSingleMatchFound(OnlineMatch match, Exception e) {
        if (getContext() == null) {
            return;
        }
        if (match != null && e == null) {
            match.singleMode = true;
            enterMatch(match);
        } else {
            DisplayUtils.showError(e);
        }
    }

    private void refreshSubjectInfo() {
        // Both guards protect against running before the views are bound or after detach.
        if (subjectNameView == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            // Without a subject, placeholder text prompts the user to pick one.
            subjectNameView.setText(R.string.remind_select_subject);
            categoryView.setText(R.string.remind_learning_empty);
            return;
        }

        subjectNameView.setText(subject.subjectName);
        categoryView.setText(subject.category);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, refreshes the avatar, the subject header, the learned count and the
        // notice.
        refreshAvatar();
        refreshSubjectInfo();
        loadLearnedCount();
        loadLearningNotify();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched by hide and show gets no onResume, so the header and notice are
        // refreshed here when it becomes visible again.
        if (!hidden) {
            refreshSubjectInfo();
            loadLearningNotify();
        }
    }

    /**
     * Opens the chat through launchChatWithSubject, which first checks that a subject is selected.
     */
    private void enterMatch(OnlineMatch match) {
        launchChatWithSubject(match);
    }

    private void loadUserInfo() {
        // The grace time keeps the progress indicator from appearing if the info arrives within
        // 100 ms.
        KProgressHUD hud = KProgressHUD.create(requireActivity())
                .setCancellable(false)
                .setGraceTime(100)
                .show();

        SubjectManager.getInstance().fetchUserInfo((info, e) -> {
            // With no info, the indicator is only dismissed; otherwise the user's selected subject
            // is switched in first, and the info is applied whether or not the switch succeeded.
            if (info == null) {
                applyUserInfo(null, hud);
            } else {
                ManagerProvider.getSubjectService().switchSubject(info.getSelectSubjectId(),
                        (success, e1) -> applyUserInfo(info, hud));
            }
        });
    }

    private void applyUserInfo(UserInfo info, KProgressHUD hud) {
        // The indicator is dismissed only while the fragment is attached.
        if (getContext() != null) {
            hud.dismiss();
        }
        if (info != null) {
            refreshAvatar();
            // Links the analytics logs to this user's id.
            AppLog.setUserUniqueID(info.getId());
            refreshSubjectInfo();
        }
    }

    private void refreshAvatar() {
        // Skipped until the avatar view is bound; the avatar URL comes from SubjectManager.
        if (avatarView == null) {
            return;
        }
        ImageLoader.loadAvatar(avatarView, SubjectManager.getInstance().getUserAvatar());
    }

    private void loadLearningNotify() {
        // Returns if the notice view is not bound; otherwise the text is loaded and passed to
        // setNotifyText.
        if (learnedNotifyView == null) {
            return;
        }
        loadNotifyText(this::setNotifyText);
    }

    private void setNotifyText(String text, Exception e) {
        // A null or empty text hides the notice.
        if (TextUtils.isEmpty(text)) {
            learnedNotifyView.setVisibility(View.GONE);
            return;
        }

        List<Pair<Integer, Integer>> numberSpans = new ArrayList<>();

        // 找到所有数字的起始和结束位置
        char[] chars = text.toCharArray();
        // Scans for runs of ASCII digits. For "3 days left, 12 items" it records the spans (0,1)
        // and (13,15).
        for (int i = 0; i < chars.length; i++) {
            // 跳过非数字字符
            while (i < chars.length && !(chars[i] >= '0' && chars[i] <= '9')) {
                i++;
            }

            if (i < chars.length) {
                int start = i;
                int end = start + 1;

                // 记录连续的数字
                while (end < chars.length && chars[end] >= '0' && chars[end] <= '9') {
                    end++;
                }

                numberSpans.add(Pair.create(start, end));
                // Setting i to end - 1 lets the loop increment land on the first character after
                // the run.
                i = end - 1;
            } else {
                break;
            }
        }

        // With no digits the plain string is shown; otherwise each run is set in bold.
        if (numberSpans.isEmpty()) {
            learnedNotifyView.setText(text);
        } else {
            SpannableString spannableString = new SpannableString(text);
            for (Pair<Integer, Integer> info : numberSpans) {
                // Each span covers start (inclusive) to end (exclusive), which matches the
                // recorded pair.
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), info.first, info.second, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            learnedNotifyView.setText(spannableString);
        }
        // The notice is made visible only after its text is set.
        learnedNotifyView.setVisibility(View.VISIBLE);
    }

    private void loadNotifyText(ResultCallback<String> callback) {
        // Without a subject, a null text is delivered, which hides the notice.
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            callback.onResult(null, null);
            return;
        }

        ManagerProvider.getSubjectService().loadLearnProgress(subject.subjectId, (info, e) -> {
            if (info == null || e != null) {
                // On a failed load, the empty result is posted to the main thread; the success
                // branches below call back directly.
                ThreadUtils.runOnMainThread(() -> notifyEmpty(callback));
                return;
            }

            // The progress pair gives the remaining count as second minus first; for example, 30
            // of 50 leaves 20.
            int remained = info.second - info.first;

            // With no exam date, the message shows either the remaining count or that learning is
            // complete.
            if (TextUtils.isEmpty(subject.examTime)) {
                if (remained > 0) {
                    callback.onResult(App.getContext().getString(R.string.home_notify_no_exam_time, remained),
                            null);
                    return;
                }
                callback.onResult(App.getContext().getString(R.string.home_notify_learned_complete_no_exam_time), null);
                return;
            }

            // Counts the days from now until the parsed exam date.
            int days = DisplayUtils.daysUntil(DisplayUtils.parseDate(subject.examTime));
            // Zero days gives the exam-today message, and a positive count gives a message with
            // the days and any remaining items. A past date gives null, which hides the notice.
            if (days == 0) {
                callback.onResult(App.getContext().getString(R.string.home_notify_exam_today), null);
            } else if (days > 0) {
                if (remained > 0) {
                    callback.onResult(App.getContext().getString(R.string.home_notify_with_exam_time, days, remained),
                            null);
                    return;
                }
                callback.onResult(App.getContext().getString(R.string.home_notify_learned_complete_with_exam_time, days), null);
            } else {
                callback.onResult(null, null);
            }
        });
    }

    /**
     * Delivers an empty result, which hides the notice.
     */
    private static void notifyEmpty(ResultCallback callback) {
        callback.onResult(null, null);
    }

    /**
     * Opens the chat only while a subject is selected; unlike the period path, it passes no
     * learned count.
     */
    private void launchChatWithSubject(OnlineMatch match) {
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            ToastUtils.showToast(R.string.remind_please_select_subject);
            return;
        }

        ChatActivity.startChat(requireActivity(), match);
    }

}
