/*
 * Runs a foreground service that drives one learning room session at a time. Static helpers build
 * intents, and onStartCommand routes them to room setup, stop or the start of learning. Setup
 * stores the match and registers the service as a message consumer. For the room owner in multi
 * mode, and unless a stored flag is set, setup then chains a room join, a start message, the chat
 * session start and a begin-button message. Incoming messages are buffered in static collections
 * and passed to registered listeners, with the buffered ones replayed to late registrants.
 * resetState tears down the match, the static collections and the shared managers.
 */
package norravio.android.dada.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import norravio.android.dada.R;
import norravio.android.dada.manager.ChatSession;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SceneGenerator;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.model.learn.GlobalRoom;
import norravio.android.dada.model.learn.SceneMode;
import norravio.android.dada.model.learn.SceneRoom;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.SystemExtra;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.RandomNamePicker;
import norravio.android.dada.utils.SessionTimer;
import norravio.android.dada.utils.ToastUtils;

public class ChatMsgService extends Service implements MessageConsumer {

    private static final String ACTION_START = SendMessageResponse.decodeXorText("");

    private static final String ACTION_STOP = AltConfigStrings.decode("");

    public static final String EXTRA_MATCH = SendMessageResponse.decodeXorText("");

    public static final String EXTRA_INDEX = AltConfigStrings.decode("");

    public static final String EXTRA_KNOWLEDGE_IDS = SendMessageResponse.decodeXorText("");

    public static final String ACTION_ENTER = AltConfigStrings.decode("");

    public static final String ACTION_LEAVE = SendMessageResponse.decodeXorText("");

    /**
     * A fixed id, so each startForeground call replaces the same notification.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * 当前所处房间ID
     */
    private static String currentRoomId;

    /**
     * 消息接收者监听器列表
     */
    private static final HashSet<MessageConsumer> listeners = new HashSet<>();

    /**
     * 待消费的消息
     */
    private static final List<BaseMsg> pendingMessages = new LinkedList<>();

    /**
     * 已经处理过的房间ID
     */
    private static final HashSet<String> handledRoomIds = new HashSet<>();

    /**
     * 竞赛信息
     */
    private OnlineMatch currentMatch;

    private volatile boolean joined = false;

    /**
     * Set once beginLearning starts loading, so repeated requests load no second question; only
     * resetState clears it.
     */
    private volatile boolean learningStarted = false;

    /**
     * -1 when no index was supplied; in single mode, a value above 0 selects the subject-test mode
     * and scene state 3.
     */
    private int questionIndex = -1;

    /**
     * Replaced in setupRoom by the intent's list, which can be null when the extra is absent;
     * resetState checks for null before clearing it.
     */
    private ArrayList<String> knowledgeIds = new ArrayList<>();

    /**
     * 启动服务
     */
    public static void startRoom(Context context, OnlineMatch match, int index,
                                 ArrayList<String> knowledgeIds) {
        // Carries the match, question index and knowledge ids to setupRoom; on O and later, a
        // foreground start requires a startForeground call soon after, which dispatchAction makes
        // for every action but the one it tests first.
        final Intent intent = new Intent(context, ChatMsgService.class);
        intent.setAction(AltConfigStrings.decode(""));
        intent.putExtra(SendMessageResponse.decodeXorText(""), match);
        intent.putExtra(AltConfigStrings.decode(""), index);
        intent.putExtra(SendMessageResponse.decodeXorText(""), knowledgeIds);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 启动服务
     */
    public static void requestStart(Context context) {
        // Sends an action with no extras, starting in the foreground on O and later, like
        // startRoom.
        final Intent intent = new Intent(context, ChatMsgService.class);
        intent.setAction(SendMessageResponse.decodeXorText(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * 停止服务
     */
    public static void requestStop(Context context) {
        // Uses plain startService on every API level, so this request never starts a foreground
        // service.
        final Intent intent = new Intent(context, ChatMsgService.class);
        intent.setAction(AltConfigStrings.decode(""));
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the base class result; a service the system restarts can receive a null intent,
        // which dispatchAction ignores.
        dispatchAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 分发任务
     */
    private void dispatchAction(Intent intent) {
        // A null intent does nothing, not even the notification.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Every action except this one posts the foreground notification first, unknown actions
        // included; at most one of the three tests below then routes to setupRoom, handleStop or
        // beginLearning.
        if (!AltConfigStrings.decode("").equals(action)) {
            startForegroundNotification(this);
        }
        if (SendMessageResponse.decodeXorText("").equals(action)) {
            setupRoom(intent);
        } else if (AltConfigStrings.decode("").equals(action)) {
            handleStop(intent);
        } else if (SendMessageResponse.decodeXorText("").equals(action)) {
            beginLearning(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // handleStop also calls resetState just before stopSelf, so a stop request tears down
        // twice and every step must tolerate already cleared state.
        resetState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    /**
     * 加载第一道题
     */
    private void beginLearning(final Intent intent) {
        // Needs a match from setupRoom and runs once per match; the flag is set before loading, so
        // a failed load is not retried by a later request.
        if (currentMatch == null || learningStarted) {
            return;
        }
        learningStarted = true;
        // Single mode enters GlobalRoom with the user's id; an index above 0 selects subject-test
        // mode, while -1 (none given) or 0 selects single mode.
        if (isSingleMode()) {
            GlobalRoom.enterRoom(SubjectManager.getInstance().getUserId(), currentMatch.room_id);
            if (getQuestionIndex() > 0) {
                loadQuestion(SceneMode.MODE_SUBJECT_TEST);
            } else {
                loadQuestion(SceneMode.MODE_SINGLE);
            }
            return;
        }
        // A multi-mode room with only one member, for example a count of 1, is played in single
        // mode.
        if (GlobalRoom.getMemberCountInRoom(currentMatch.room_id) > 1) {
            loadQuestion(SceneMode.MODE_MULTI);
        } else {
            loadQuestion(SceneMode.MODE_SINGLE);
        }
    }

    private void setupRoom(Intent intent) {
        // A repeated setup with a non-empty, different room id resets everything and continues
        // with the new match; the same id, or an empty one, leaves the current session as it is.
        if (currentMatch != null) {
            final OnlineMatch incomingMatch = (OnlineMatch) intent
                    .getSerializableExtra(AltConfigStrings.decode(""));
            if (!TextUtils.isEmpty(incomingMatch.room_id)
                    && !incomingMatch.room_id.equals(currentMatch.room_id)) {
                resetState();
            } else {
                return;
            }
        }
        currentMatch = (OnlineMatch) intent.getSerializableExtra(SendMessageResponse.decodeXorText(""));
        questionIndex = intent.getIntExtra(AltConfigStrings.decode(""), -1);
        knowledgeIds = intent.getStringArrayListExtra(SendMessageResponse.decodeXorText(""));
        // The random name pool is refilled in multi mode only.
        if (!currentMatch.singleMode) {
            RandomNamePicker.getInstance().refillPool();
        }
        // From here on, consume receives messages from the message sender; resetState removes this
        // consumer again.
        ManagerProvider.getMessageSender().addMessageConsumer(this);
        if (ManagerProvider.getFileManager().isCurrentUser(currentMatch.ownerId)) {
            ChatSession.getInstance().markOwner();
        }
        // Sets the scene state before joining, using the same mode and index rule as
        // beginLearning.
        updateSceneState();
        // checkAndEnterRoom runs after the join reply whatever that reply holds, because
        // onRoomCheckDone ignores both its result and its error.
        if (!PrefsHelper.getFlag()) {
            ManagerProvider.getTransactionManager().joinRoom(
                    currentMatch.room_id,
                    currentMatch.ownerId, false, (result, error) -> onRoomCheckDone(result, error));
        }
    }

    private void onRoomCheckDone(Boolean result, Exception exception) {
        checkAndEnterRoom();
    }

    private void startForegroundNotification(Context context) {
        // On O and later the channel is created on every call before being set on the builder.
        final NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context,
                        AltConfigStrings.decode(""));
        final NotificationManager manager = (NotificationManager) context
                .getSystemService(SendMessageResponse.decodeXorText(""));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            manager.createNotificationChannel(new NotificationChannel(
                    AltConfigStrings.decode(""),
                    SendMessageResponse.decodeXorText(""),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(
                    AltConfigStrings.decode(""));
        }
        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(getString(R.string.room_learning))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.icon_logo_notification);
        startForeground(NOTIFICATION_ID, builder.build());
    }

    /**
     * 当前单人模式
     */
    private boolean isSingleMode() {
        // Returns false while no match is stored.
        return currentMatch != null && currentMatch.singleMode;
    }

    private int getQuestionIndex() {
        return questionIndex;
    }

    /**
     * 更新场景
     */
    private void updateSceneState() {
        // For example, single mode with index 2 gives state 3 and with index -1 gives state 1;
        // multi mode always gives 2.
        if (isSingleMode()) {
            if (getQuestionIndex() > 0) {
                ChatSession.getInstance().setState(3);
            } else {
                ChatSession.getInstance().setState(1);
            }
        } else {
            ChatSession.getInstance().setState(2);
        }
    }

    /**
     * 进入聊天室
     */
    private void checkAndEnterRoom() {
        // Only the room owner in multi mode goes on; single mode and non-owners return silently.
        if (currentMatch == null) {
            return;
        }
        if (isSingleMode()) {
            return;
        }
        if (!canEnterRoom()) {
            return;
        }
        // A member limit that is not positive, for example 0, is reported with a toast and an
        // internal-error message, and the room is not started.
        if (currentMatch.maxMemberNum <= 0) {
            ToastUtils.showToast(R.string.error_room_max_member_num);
            sendInternalError();
            return;
        }
        // onRoomJoined runs only when onSystemMsgSent sees a true success flag and no error.
        sendStartMessage((success, e) -> onRoomJoined(success, e));
    }

    private void onRoomJoined(Boolean data, Exception e) {
        // Sends the enter-room request, then configures and starts the chat session; once the
        // start reports back, the begin-button message is sent whatever the result.
        MsgCenter.sendRequestEnterRoomMessage(currentMatch.room_id);
        ChatSession.getInstance()
                .setMaxMembers(currentMatch.maxMemberNum)
                .setRoomId(currentMatch.room_id)
                .prepare()
                .start((result, exception) -> onJoinFinished(result, exception));
    }

    private void onJoinFinished(Boolean data, Exception exception) {
        sendShowBeginButton();
    }

    /**
     * 加载一道题
     */
    private void loadQuestion(final int state) {
        // Rebuilds the subject from the match on each load; auto-advance follows single mode, and
        // the room id labels the scenes.
        SubjectModel subject = new SubjectModel();
        subject.subjectId = currentMatch.subjectId;
        subject.subjectName = currentMatch.subjectName;
        subject.category = currentMatch.subjectCategory;
        SceneGenerator.getInstance()
                .setAutoAdvance(currentMatch.singleMode)
                .setLabel(currentMatch.room_id)
                .loadScenes(state, currentMatch.learnKnowledgeRange, getQuestionIndex(), subject,
                        knowledgeIds, (room, exception) -> onQuestionLoaded(state, room, exception));
    }

    private void onQuestionLoaded(final int state, SceneRoom data, Exception exception) {
        // If reset or stop cleared the match while scenes were loading, the late result is
        // dropped.
        if (currentMatch == null) {
            return;
        }
        // When no room was loaded, shows a toast and sends an internal-error message; the session
        // is not begun.
        if (data == null) {
            ToastUtils.showToast(R.string.error_question_not_found);
            sendInternalError();
            return;
        }
        // The knowledges come from the loaded room, not from the knowledgeIds passed to the scene
        // request.
        ChatSession.getInstance()
                .setRoomId(currentMatch.room_id)
                .setState(state)
                .setRoom(data)
                .setKnowledges(data.knowledges)
                .setSubjectId(currentMatch.subjectId)
                .begin();
    }

    /**
     * 发送系统消息
     */
    private void sendStartMessage(ResultCallback<Boolean> responseCallback) {
        // Without a match, nothing is sent and responseCallback is never called.
        if (currentMatch == null) {
            return;
        }
        SystemMsg message = MsgCenter.newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = EventType.ROOM_NEW_ROOM_START;
        extra.uid = SubjectManager.getInstance().getUserId();
        extra.nick_name = SubjectManager.getInstance().getNickName();
        message.extra = extra;
        ManagerProvider.getMessageSender()
                .sendMessage(currentMatch.room_id, message,
                        (success, exception) -> onSystemMsgSent(responseCallback, success, exception));
    }

    private static void onSystemMsgSent(ResultCallback responseCallback, Boolean success,
                                        Exception exception) {
        // An error is shown as a toast and the callback is skipped; a false or null success with
        // no error calls nothing either, so the join chain stops silently in both cases.
        if (exception != null) {
            ToastUtils.showToast(exception.getMessage());
        } else if (Boolean.TRUE.equals(success) && responseCallback != null) {
            responseCallback.onResult(true, null);
        }
    }

    /**
     * 停止服务
     */
    private void handleStop(Intent intent) {
        // State is reset before stopSelf, so nothing of the old room survives even if stopping
        // throws; such an exception is only printed.
        resetState();

        try {
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetState() {
        // The static listeners and buffered messages are cleared too, so listeners registered
        // before must register again for the next room.
        joined = false;
        learningStarted = false;
        currentMatch = null;
        listeners.clear();
        pendingMessages.clear();
        questionIndex = -1;
        if (knowledgeIds != null) {
            knowledgeIds.clear();
        }
        // After this, isCurrentRoom returns false for every id and every room counts as unhandled.
        setCurrentRoomId(null);
        handledRoomIds.clear();
        ManagerProvider.getPlayerManager().stopAll();
        ManagerProvider.getPlayerManager().release();
        ManagerProvider.getRecognizerManager().stopRecognition();
        ManagerProvider.getPlayerManager().clear();
        ManagerProvider.getMessageSender().removeMessageConsumer(this);
        ManagerProvider.getMessageSender().clear();
        ManagerProvider.getTransactionManager().clearPending(null, null);
        ManagerProvider.getTransactionManager().clearAll();
        GlobalRoom.clear();
        ChatSession.getInstance().reset();
        SessionTimer.getInstance().stop();
    }

    private boolean canEnterRoom() {
        // True only when a match exists and the file manager judges its owner id to be the current
        // user.
        return currentMatch != null
                && ManagerProvider.getFileManager().isCurrentUser(currentMatch.ownerId);
    }

    private void sendShowBeginButton() {
        // Both message helpers below return silently when no match is stored.
        if (currentMatch == null) {
            return;
        }
        MsgCenter.sendShowRoomBeginButton(currentMatch.room_id);
    }

    private void sendInternalError() {
        if (currentMatch == null) {
            return;
        }
        MsgCenter.sendRoomInternalError(currentMatch.room_id);
    }

    /**
     * 注册消息监听器
     */
    public static void registerListener(MessageConsumer listener) {
        // 原先的消息
        for (BaseMsg msg : pendingMessages) {
            // Replays every buffered message to the new listener in arrival order before adding
            // it; registering the same listener twice replays the history again, but the set keeps
            // one entry.
            listener.consume(msg);
        }
        listeners.add(listener);
    }

    /**
     * 反注册消息监听器
     */
    public static void unregisterListener(MessageConsumer listener) {
        // Buffered messages are kept, so a listener that registers again later gets the full
        // history replayed.
        listeners.remove(listener);
    }

    @Override
    public void consume(BaseMsg message) {
        // Countdown system messages go only to current listeners and are never buffered, so late
        // registrants never replay them; every other message is buffered until resetState and
        // passed to each listener.
        boolean onlySend = false;
        if (message instanceof SystemMsg) {
            SystemExtra extra = ((SystemMsg) message).extra;
            if (extra != null && extra.event_type == EventType.NOTIFY_COUNT_DOWN) {
                onlySend = true;
            }
        }
        if (!onlySend) {
            pendingMessages.add(message);
        }
        for (MessageConsumer consumer : listeners) {
            consumer.consume(message);
        }
    }

    public static void markRoomHandled(String room) {
        // Ids collect in a static set until resetState clears it; adding an id twice keeps one
        // entry.
        handledRoomIds.add(room);
    }

    public static boolean isRoomUnhandled(String roomId) {
        return !handledRoomIds.contains(roomId);
    }

    public static boolean isCurrentRoom(String roomId) {
        // Null or empty ids never match, and while no current room is set every id returns false.
        if (TextUtils.isEmpty(roomId)) {
            return false;
        }
        return roomId.equals(currentRoomId);
    }

    public static void setCurrentRoomId(String roomId) {
        // The value is static, so every caller shares it whether or not the service is running;
        // resetState sets it back to null.
        currentRoomId = roomId;
    }

}
