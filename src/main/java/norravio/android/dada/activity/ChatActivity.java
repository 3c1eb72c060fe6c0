/*
 * Runs a room session screen. It opens with an OnlineMatch from the intent, shows a ChatFragment,
 * and reacts to system messages from the message sender: it starts and stops the session timer,
 * plays sounds, shows results, or closes when the owner leaves. Owner status, single mode and the
 * ChatSession mode decide the invite menu, the subject marks and the analytics values. The
 * activity registers as a message consumer in onCreate and unregisters in onDestroy. Leaving by
 * the back button sends an exit message, stops ChatMsgService and waits for exitRoom before
 * finishing.
 */
package norravio.android.dada.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.tracker.Tracker;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.fragment.ChatFragment;
import norravio.android.dada.fragment.InviteDialogFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.ChatSession;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.learn.GlobalRoom;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.model.msg.extra.SystemExtra;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.service.ChatMsgService;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.EventTracker;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.SessionTimer;
import norravio.android.dada.utils.ToastUtils;
import norravio.android.dada.utils.VibrationUtils;

public class ChatActivity extends BaseFragmentActivity implements MessageConsumer {
    /**
     * The room being joined. It is read from the intent before super.onCreate and is null only
     * when the intent carried none.
     */
    private OnlineMatch match;
    /**
     * Wall-clock start in milliseconds, used on exit to log how long the user stayed.
     */
    private long startTime;

    public static void startChat(Context context, OnlineMatch data) {
        startChat(context, data, null);
    }

    /**
     * A null allSubjectIds list and an index of -1 are the defaults when callers omit them.
     */
    public static void startChat(Context context, OnlineMatch data, ArrayList<String> allSubjectIds) {
        startChat(context, data, allSubjectIds, -1);
    }

    public static void startChat(Context context, OnlineMatch match, int index) {
        startChat(context, match, null, index);
    }

    public static void startChat(Context context, OnlineMatch match, ArrayList<String> allSubjectIds, int index) {
        // A match without a subject id never opens the screen; the user sees a toast instead.
        if (TextUtils.isEmpty(match.subjectId)) {
            ToastUtils.showToast(R.string.error_subject_empty);
            return;
        }

        context.startActivity(new Intent(context, ChatActivity.class)
                .putStringArrayListExtra(NormalExtra.decodeString(""), allSubjectIds)
                .putExtra(GenerateASRResponse.decodeXorText(""), index)
                .putExtra(NormalExtra.decodeString(""), match));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must happen before super.onCreate, because the base class calls getTitleText and
        // createFragment from there and both read match.
        match = (OnlineMatch) getIntent().getSerializableExtra(
                NormalExtra.decodeString(""));
        super.onCreate(savedInstanceState);
        // super.onCreate has already built the fragment by this point. In the null case the title
        // falls back to the default room name, then the message service is stopped and the screen
        // closes.
        if (match == null) {
            ToastUtils.showToast(R.string.error_internal);
            ChatMsgService.requestStop(this);
            DisplayUtils.finishActivity(this);
            return;
        }
        startTime = System.currentTimeMillis();

        DisplayUtils.keepScreenOn(this, true);
        ManagerProvider.getMessageSender().addMessageConsumer(this);
        // The invite button is set up only outside single mode; in single mode the right menu
        // keeps its layout default.
        if (!isSingleMode()) {
            setRightMenuIcon(R.drawable.icon_invite_persion);
            setRightMenuColor(R.color.text_highlight_3);
            setRightMenuListener(v -> {
                Tracker.onClick(v);
                ManagerProvider.getTransactionManager().getInvitationCode(match.room_id, (code, error) -> {
                    // An error is shown and nothing else happens. An empty code without an error
                    // gets its own failure toast.
                    if (error != null) {
                        DisplayUtils.showError(error);
                        return;
                    }

                    if (!TextUtils.isEmpty(code)) {
                        EventTracker.logEventWithValue(match.room_id);
                        InviteDialogFragment.showInviteCode(getSupportFragmentManager(), code);
                    } else {
                        ToastUtils.showToast(R.string.room_invitation_code_get_failed);
                    }
                });
            });
        }
    }

    @Override
    protected String getTitleText() {
        return match == null ? getString(R.string.default_room_name) : match.room_name;
    }

    @Override
    public Fragment createFragment() {
        ArrayList<String> allSubjectIds = getIntent().getStringArrayListExtra(GenerateASRResponse.decodeXorText(""));
        int level = getIntent().getIntExtra(NormalExtra.decodeString(""), -1);
        return ChatFragment.newInstance(match, allSubjectIds, level);
    }

    private boolean isSingleMode() {
        return match != null && match.singleMode;
    }

    public void hideMenu() {
        hideRightMenu();
    }

    @Override
    public void onBackPressed() {
        // The exit confirmation appears only while a subject is in progress and the match is
        // known; otherwise normal back handling applies.
        if (!TextUtils.isEmpty(SubjectManager.getInstance().getCurrentSubjectId()) && match != null) {
            DisplayUtils.showExitConfirmDialog(this, v -> {
                Tracker.onClick(v);
                // The owner's mark depends on the ChatSession mode: modes 2 and 1 each set a mark,
                // and any other mode leaves it unchanged. Every other member gets the same mark
                // regardless of mode.
                if (ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
                    if (ChatSession.getInstance().getMode() == 2) {
                        SubjectManager.getInstance().setMark(GenerateASRResponse.decodeXorText(""));
                    } else if (ChatSession.getInstance().getMode() == 1) {
                        SubjectManager.getInstance().setMark(NormalExtra.decodeString(""));
                    }
                } else {
                    SubjectManager.getInstance().setMark(GenerateASRResponse.decodeXorText(""));
                }

                String roomId = match.room_id;
                MsgCenter.sendExitRoomMessage(roomId);
                // Logs the seconds spent since onCreate. For example, 95,400 ms elapsed gives 95,
                // because integer division drops the remainder.
                EventTracker.logEventWithCount(roomId, (int) ((System.currentTimeMillis() - startTime) / 1000));
                // A non-cancellable progress HUD blocks the screen until exitRoom answers.
                KProgressHUD progressHUD = KProgressHUD.create(ChatActivity.this)
                        .setCancellable(false)
                        .show();
                ChatSession.getInstance().leave();
                ChatMsgService.requestStop(ChatActivity.this);
                // The HUD is dismissed and the screen finished whether or not exitRoom reports an
                // error.
                ManagerProvider.getTransactionManager().exitRoom(roomId, (result, error2) -> {
                    progressHUD.dismiss();
                    finish();
                });
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void consume(BaseMsg data) {
        // Only system messages are handled here; every other message type is ignored.
        if (data instanceof SystemMsg) {
            handleSystemMsg((SystemMsg) data);
        }
    }

    private void handleSystemMsg(SystemMsg msg) {
        SystemExtra extra = msg.extra;
        // The level is -1 when the intent carries none, and only values above 0 change the
        // single-mode analytics value below.
        int currentLevel = getIntent().getIntExtra(GenerateASRResponse.decodeXorText(""), -1);
        switch (extra.event_type) {
            case EventType.ROOM_BEGIN_LEARNING: // 答题开始
                // Starts the shared session timer that SHOW_RESULT stops.
                SessionTimer.getInstance().start();
                if (!isSingleMode() && match != null) {
                    // Once learning begins, members who are not the owner of a shared room lose
                    // the invite button.
                    if (!ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
                        hideMenu();
                    }
                }
                if (!TextUtils.isEmpty(extra.data)) {
                    if (match != null) {
                        try {
                            // extra.data is read as a JSON array of user ids. Any parse or logging
                            // failure is printed and swallowed so the session continues.
                            List<String> userIds = JsonUtils.fromJson(extra.data, new StringListTypeToken(this).getType());
                            String subjectMode = NormalExtra.decodeString("");
                            // subjectMode starts from one value. It is reassigned for an owner in
                            // ChatSession mode 2, for any member who is not the owner, and in
                            // single mode when the level is above 0.
                            if (!match.singleMode) {
                                if (ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
                                    if (ChatSession.getInstance().getMode() == 2) {
                                        subjectMode = GenerateASRResponse.decodeXorText("");
                                    }
                                } else {
                                    subjectMode = NormalExtra.decodeString("");
                                }
                            } else if (currentLevel > 0) {
                                subjectMode = GenerateASRResponse.decodeXorText("");
                            }
                            // The member count comes from GlobalRoom at the moment learning
                            // starts, not from the parsed id list.
                            int userNum = GlobalRoom.getMemberCountInRoom(match.room_id);
                            EventTracker.logEventWithDetails(
                                    match.room_id, match.subjectId,
                                    userIds, subjectMode, userNum);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case EventType.REPORT_NEW_USER_ID: // 新用户标记
                if (match == null) {
                    return;
                }
                // Only members who are not the owner run the new-user check. When it reports true,
                // a new-user mark is sent to the room.
                if (!ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
                    SubjectManager.getInstance().checkNewUser((aBoolean, throwable) -> {
                        if (aBoolean) {
                            MsgCenter.sendNewUserMark(match.room_id);
                        }
                    });
                }
                break;
            case EventType.SHOW_RESULT: // 答题结束
                SessionTimer.getInstance().stop();
                // If anything ResultActivity needs is missing, the screen ends with an
                // internal-error toast instead.
                if (match == null
                        || extra.scoreResultFinal == null
                        || TextUtils.isEmpty(extra.subjectId)) {
                    ToastUtils.showToast(R.string.error_internal);
                    DisplayUtils.finishActivity(this);
                    return;
                }
                if (!match.singleMode) {
                    int sessionType = ChatSession.getInstance().getMode();
                    if (sessionType == 1) {
                        SubjectManager.getInstance().setMark(NormalExtra.decodeString(""));
                    } else if (sessionType == 2) {
                        // The challenge is marked finished before the mark state is read, so the
                        // state reflects that call. States 1 and 3 each map to a different mark,
                        // and other states are left as they are.
                        SubjectManager.getInstance().markChallengeFinished();
                        int currentMark = SubjectManager.getInstance().getMarkState();
                        if (currentMark == 1) {
                            SubjectManager.getInstance().setMark(GenerateASRResponse.decodeXorText(""));
                        } else if (currentMark == 3) {
                            SubjectManager.getInstance().setMark(NormalExtra.decodeString(""));
                        }
                    }
                }
                ArrayList<String> allSubjectIds = getIntent().getStringArrayListExtra(
                        GenerateASRResponse.decodeXorText(""));
                // This is true only for a non-null, non-empty list. A null from the intent and an
                // empty list both disable moving on to the next subject.
                boolean canGoNext = allSubjectIds != null && !allSubjectIds.isEmpty();

                // Only single mode stops the message service at this point; shared rooms keep it
                // running when they move to results.
                if (isSingleMode()) {
                    ChatMsgService.requestStop(this);
                }

                // The result screen follows this one, and finish() is called next so that going
                // back from results does not return to the ended session.
                ResultActivity.start(this, match, extra.scoreResultFinal,
                        canGoNext, currentLevel, ChatSession.getInstance().getResultInfo());
                finish();
                break;
            case EventType.ROOM_USER_EXIT: // 房主退出
                if (match == null) {
                    return;
                }
                if (!match.singleMode && !ManagerProvider.getFileManager().isCurrentUser(match.ownerId)) {
                    // Only the owner's exit closes a shared room for the other members. ownerId
                    // must be non-null for this equals call.
                    if (match.ownerId.equals(extra.uid)) { //是房主
                        ChatMsgService.requestStop(this);
                        showExitDialog(R.string.room_owner_exit_dialog_desc);
                    }
                }
                break;
            case EventType.ROOM_OWNER_TIME_OUT: // 房主网络异常
                // Shown to every member, including the owner and single mode, because no owner or
                // mode check is made here.
                showExitDialog(R.string.room_owner_network_error);
                break;
            case EventType.ROOM_PLAY_SOUND:
                String data = extra.data;
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                // An empty uid means the sound is for everyone; otherwise only the named user
                // plays it. The first substring that matches picks the vibration call.
                if (TextUtils.isEmpty(extra.uid) || ManagerProvider.getFileManager().isCurrentUser(extra.uid)
                ) {
                    ManagerProvider.getPlayerManager().playAudio(data);
                    if (data.contains(NormalExtra.decodeString(""))) {
                        VibrationUtils.onResume(this);
                    } else if (data.contains(GenerateASRResponse.decodeXorText(""))) {
                        VibrationUtils.onPause(this);
                    } else if (data.contains(NormalExtra.decodeString(""))) {
                        VibrationUtils.onStart(this);
                    } else if (data.contains(GenerateASRResponse.decodeXorText(""))) {
                        VibrationUtils.onStop(this);
                    }
                    // This break sits inside the if. When the sound targets another user, control
                    // falls into default, which also just breaks.
                    break;
                }
            default:
                break;
        }
    }

    private void showExitDialog(int msgId) {
        // A dialog cannot be shown on a destroyed activity, so messages that arrive late are
        // ignored.
        if (isDestroyed()) {
            return;
        }
        // The dialog's single button stops the message service and closes the screen.
        DisplayUtils.showDialog(this,
                getString(R.string.room_owner_exit_dialog_title),
                getString(msgId),
                false,
                getString(R.string.result_back_home),
                v -> {
                    Tracker.onClick(v);
                    ChatMsgService.requestStop(this);
                    DisplayUtils.finishActivity(this);
                },
                null,
                null,
                false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer and unregisters the consumer, so no further messages reach this
        // destroyed activity.
        ManagerProvider.getRecognizerManager().release();
        ManagerProvider.getMessageSender().removeMessageConsumer(this);
    }
}
