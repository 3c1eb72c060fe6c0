/*
 * Hosts a multiplayer room from the owner's device as a message consumer. Chained setters
 * configure it, and prepare clears the previous round and registers with the message sender. begin
 * then plays room.scenes in order through an Rx concatMap; each scene holds the chain until its
 * delay timer or a skip completes its emitter. consume records members and answers from incoming
 * messages and admits or rejects join requests. Evaluate scenes turn the collected answers into
 * scores, and a final-score scene bundles them. A single shared instance lives in a static field.
 */
package norravio.android.dada.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.learn.GlobalRoom;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.learn.Scene;
import norravio.android.dada.model.learn.SceneAction;
import norravio.android.dada.model.learn.SceneRoom;
import norravio.android.dada.model.learn.SceneTimeLeft;
import norravio.android.dada.model.learn.ScoreResult;
import norravio.android.dada.model.learn.ScoreResultFinal;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.model.msg.type.QuestionType;
import norravio.android.dada.model.msg.type.VoiceType;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.JsonUtils;

/**
 * 主持人：房主的手机按场景剧本一幕幕发出主持人的消息和动作，收集大家的作答，
 * 每题结束时评分并给出参考答案，最后发出总成绩（事件 12）。
 */
public class ChatSession implements MessageConsumer {
    private static ChatSession instance;

    /**
     * Starts at 1 and is restored to 1 by reset; here it is only written by setState and read by
     * getMode.
     */
    private int mode = 1;
    /**
     * Set only by markOwner and cleared by reset. It gates begin and the handling of system
     * messages.
     */
    private boolean owner;
    private String roomId;
    private String subjectId;
    /**
     * Member cap used when admitting; values below 1 act as 1.
     */
    private int maxMembers = 1;
    private SceneRoom room;
    private List<Knowledge> knowledges = new ArrayList<>();
    /**
     * When false, scene messages go out with auto_play off, so send also skips speech synthesis
     * for them.
     */
    private boolean roomActive = true;
    /**
     * True from begin until the script completes or is stopped. It is passed along when a user is
     * admitted.
     */
    private boolean playing;
    private long startTime;
    /**
     * Subscription to the whole scene chain; disposing it stops every later scene.
     */
    private Disposable script;
    /**
     * Emitter of the scene now playing. Completing it ends that scene early, and it is null when
     * no script is running.
     */
    private ObservableEmitter<Object> currentScene;

    /** uid -> (knowledgeId/questionId -> 作答) */
    private final Map<String, Map<String, String>> answers = new HashMap<>();
    /** 房间里的人：uid -> 昵称、头像 */
    private final Map<String, NormalExtra> members = new LinkedHashMap<>();
    /**
     * One entry per member per evaluated question, in evaluation order.
     */
    private final List<ScoreResult> scores = new ArrayList<>();
    /**
     * Uids reported by NEW_USER events; a set, so repeats count once in getResultInfo.
     */
    private final Set<String> newUsers = new HashSet<>();

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized ChatSession getInstance() {
        if (instance == null) {
            instance = new ChatSession();
        }
        return instance;
    }

    public int getMode() {
        return mode;
    }

    public void markOwner() {
        owner = true;
    }

    public ChatSession setState(int mode) {
        this.mode = mode;
        return this;
    }

    public ChatSession setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
        return this;
    }

    public ChatSession setRoomId(String roomId) {
        this.roomId = roomId;
        return this;
    }

    public ChatSession setRoom(SceneRoom room) {
        this.room = room;
        return this;
    }

    public ChatSession setKnowledges(List<Knowledge> knowledges) {
        // Null becomes an empty list so that findQuestion and sendFinalScore can iterate without
        // checks. A non-null list is held as given.
        this.knowledges = knowledges == null ? new ArrayList<>() : knowledges;
        return this;
    }

    public ChatSession setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    /** 新的一场：清空上一场收集的作答和成员，开始收消息 */
    public ChatSession prepare() {
        // Room, knowledges and owner settings are kept, so the setters can be called before or
        // after prepare.
        answers.clear();
        members.clear();
        scores.clear();
        newUsers.clear();
        ManagerProvider.getMessageSender().addMessageConsumer(this);
        return this;
    }

    /** 房主开放房间，等人进来 */
    public void start(ResultCallback<Boolean> callback) {
        // Adds the owner as a member and reports true synchronously.
        addMember(SubjectManager.getInstance().getUserId(), SubjectManager.getInstance().getNickName(),
                SubjectManager.getInstance().getAvatar());
        callback.onResult(true, null);
    }

    /** 开始按剧本主持（只有房主的手机主持） */
    public void begin() {
        if (!owner || room == null || room.scenes.isEmpty()) {
            return;
        }
        // An empty member map is taken to mean the round was not prepared, so prepare clears state
        // and registers the consumer before play starts.
        if (members.isEmpty()) {
            prepare();
        }
        addMember(SubjectManager.getInstance().getUserId(), SubjectManager.getInstance().getNickName(),
                SubjectManager.getInstance().getAvatar());
        // Stops any earlier script so that two scene chains never interleave messages.
        stopScript();
        playing = true;
        startTime = System.currentTimeMillis();
        // The begin event carries a JSON array of member uids in insertion order.
        sendEvent(EventType.ROOM_BEGIN_LEARNING, JsonUtils.toJson(new ArrayList<>(members.keySet())), null);
        // The scenes are copied, so later edits to room.scenes do not affect this run. concatMap
        // subscribes to a scene only after the previous one completes: delays of 5000 and 3000 ms
        // end at 5 s and 8 s. Errors are logged, and completion clears playing.
        script = Observable.fromIterable(new ArrayList<>(room.scenes))
                .concatMap(scene -> Observable.create(emitter -> playScene(scene, emitter)))
                .subscribe(o -> {
                }, throwable -> DisplayUtils.logException(new Exception(throwable)), () -> playing = false);
    }

    /** 跳过当前这一幕 */
    public void setActive(boolean active) {
        // Passing false does nothing. After completion, the old scene's pending timers fail the
        // checks in onTimeLeft.
        if (active && currentScene != null) {
            currentScene.onComplete();
        }
    }

    /** 用户停了自动播放的语音后，后面的主持人语音不再自动播放 */
    public void setRoomActive(boolean active) {
        this.roomActive = active;
    }

    /** 离开房间：停止主持 */
    public void leave() {
        stopScript();
        ManagerProvider.getMessageSender().removeMessageConsumer(this);
    }

    /**
     * Leaves the room and then returns every field to its initial value.
     */
    public void reset() {
        leave();
        owner = false;
        mode = 1;
        roomId = null;
        subjectId = null;
        room = null;
        knowledges = new ArrayList<>();
        roomActive = true;
        answers.clear();
        members.clear();
        scores.clear();
        newUsers.clear();
    }

    /** 这一场带来的新用户数 */
    public int getResultInfo() {
        return newUsers.size();
    }

    private void stopScript() {
        // Cleared here because disposing the chain prevents its completion handler from running.
        playing = false;
        if (script != null) {
            script.dispose();
            script = null;
        }
        // Late timers from the old scene then fail the identity check in onTimeLeft.
        currentScene = null;
    }

    // ---------- 收消息 ----------

    @Override
    public void consume(BaseMsg msg) {
        if (msg instanceof NormalMsg) {
            NormalExtra extra = ((NormalMsg) msg).extra;
            if (extra == null || TextUtils.isEmpty(extra.uid)) {
                return;
            }
            // Only answer messages are recorded. The sender is added as a member, so late arrivals
            // are scored too, and a later answer to the same question overwrites an earlier one.
            if (extra.question_answered) {
                addMember(extra.uid, extra.nick_name, extra.avatar);
                answersOf(extra.uid).put(key(extra.knowledge_id, extra.question_id), extra.data);
            }
        } else if (msg instanceof SystemMsg) {
            SystemMsg systemMsg = (SystemMsg) msg;
            // Devices that are not the owner ignore system messages entirely.
            if (systemMsg.extra == null || !owner) {
                return;
            }
            String uid = systemMsg.extra.uid;
            if (systemMsg.extra.event_type == EventType.ROOM_USER_REQUEST_ENTER && !TextUtils.isEmpty(uid)
                    && !members.containsKey(uid)) {
                // With maxMembers 4 and four members, a fifth requester is refused; a maxMembers
                // of 0 admits only one. Existing members are skipped so that repeated requests
                // send nothing.
                if (members.size() >= Math.max(1, maxMembers)) {
                    sendEvent(EventType.ROOM_REACH_MAX_MEMBER_NUM, uid, null);
                } else {
                    addMember(uid, systemMsg.extra.nick_name, null);
                    MsgCenter.sendUserEnterRoom(roomId, uid, systemMsg.extra.nick_name, playing);
                    sendEvent(EventType.ROOM_ALLOW_USER_ENTER, uid, null);
                }
            } else if (systemMsg.extra.event_type == EventType.NEW_USER && !TextUtils.isEmpty(uid)) {
                newUsers.add(uid);
            } else if (systemMsg.extra.event_type == EventType.ROOM_USER_EXIT && !TextUtils.isEmpty(uid)) {
                // Exit only updates GlobalRoom. The uid stays in members, so it is still scored
                // and still counts toward the cap.
                GlobalRoom.exitRoom(uid, roomId);
            }
        }
    }

    private void addMember(String uid, String nickName, AvatarModel avatar) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        NormalExtra member = members.get(uid);
        // GlobalRoom.enterRoom runs only on the first add. Later calls only update a non-empty
        // nickname or a non-null avatar.
        if (member == null) {
            member = new NormalExtra();
            member.uid = uid;
            members.put(uid, member);
            GlobalRoom.enterRoom(uid, roomId);
        }
        if (!TextUtils.isEmpty(nickName)) {
            member.nick_name = nickName;
        }
        if (avatar != null) {
            member.avatar = avatar;
        }
    }

    private Map<String, String> answersOf(String uid) {
        Map<String, String> map = answers.get(uid);
        if (map == null) {
            map = new HashMap<>();
            answers.put(uid, map);
        }
        return map;
    }

    private static String key(String knowledgeId, int questionId) {
        // ("k1", 3) gives "k1/3". A null knowledge id becomes "null/3" through string
        // concatenation, the same on the recording and the lookup side.
        return knowledgeId + "/" + questionId;
    }

    // ---------- 一幕 ----------

    private void playScene(Scene scene, ObservableEmitter<Object> emitter) {
        // Scoring or the final result comes before the scene's own text. Then come actions, the
        // countdown, time-left timers and the completion timer.
        currentScene = emitter;
        if (scene.type == Scene.Type.EVALUATE) {
            evaluate(scene);
        } else if (scene.type == Scene.Type.FINAL_SCORE) {
            sendFinalScore();
        }
        if (!TextUtils.isEmpty(scene.text) || scene.is_master) {
            send(buildMessage(scene));
        }
        for (SceneAction action : scene.actions) {
            SystemMsg msg = MsgCenter.buildSystemMessage(action.action_type);
            // Each action's data and optional target uid are copied onto a fresh system message.
            msg.extra.data = action.acton_data;
            if (!TextUtils.isEmpty(action.action_uid)) {
                msg.extra.uid = action.action_uid;
            }
            send(msg);
        }
        if (scene.count_down) {
            // Whole seconds by integer division: a delay of 15500 ms sends "15".
            sendEvent(EventType.NOTIFY_COUNT_DOWN, String.valueOf(scene.delay / 1000), null);
        }
        for (SceneTimeLeft timeLeft : scene.time_left) {
            // Each timer fires `left` ms before the scene ends. With a delay of 20000 and left of
            // 5000 it fires at 15000; a left larger than the delay fires at once.
            Observable.timer(Math.max(0, scene.delay - timeLeft.left), TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread())
                    .subscribe(ignored -> onTimeLeft(timeLeft, emitter));
        }
        // Ends the scene after its delay; the emitter goes to CompletionObserver along with this
        // session.
        Observable.timer(scene.delay, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe(new CompletionObserver(this, emitter));
    }

    /** 剩余时间到了的动作：交卷时锁定输入，显示或收起“跳过” */
    private void onTimeLeft(SceneTimeLeft timeLeft, ObservableEmitter<Object> scene) {
        // Ignores timers from a scene that has finished or been replaced.
        if (scene.isDisposed() || scene != currentScene) {
            return;
        }
        if (timeLeft.action == SceneTimeLeft.Action.TAKE_PAPER) {
            sendEvent(EventType.FORBID_EDIT_INPUT, null, null);
        } else if (timeLeft.action == SceneTimeLeft.Action.SKIP_CURRENT) {
            sendEvent(EventType.ROOM_SKIP_CURRENT, null, null);
        } else if (timeLeft.action == SceneTimeLeft.Action.HIDE_SKIP_CURRENT) {
            sendEvent(EventType.ROOM_HIDE_SKIP_CURRENT, null, null);
        } else if (!TextUtils.isEmpty(timeLeft.text)) {
            NormalMsg msg = MsgCenter.newNormalMsg();
            msg.extra = new NormalExtra();
            msg.extra.uid = msg.uid;
            msg.extra.data = timeLeft.text;
            send(msg);
        }
    }

    private NormalMsg buildMessage(Scene scene) {
        NormalMsg msg = MsgCenter.newNormalMsg();
        NormalExtra extra = new NormalExtra();
        extra.uid = msg.uid;
        extra.nick_name = SubjectManager.getInstance().getNickName();
        extra.avatar = SubjectManager.getInstance().getAvatar();
        extra.data = scene.text;
        extra.subject_id = subjectId;
        extra.knowledge_id = scene.knowledge_id;
        extra.question_id = scene.question_id;
        extra.is_master = scene.is_master;
        extra.is_knowledge = scene.is_knowledge;
        extra.is_question = scene.is_question;
        extra.is_assist = scene.is_assist;
        extra.is_reference = scene.is_reference;
        extra.master_label = scene.master_label;
        extra.information = scene.information;
        extra.hint = scene.hint;
        // The options are copied, so the message does not share the scene's list.
        extra.option = new ArrayList<>(scene.option);
        extra.audio_duration = scene.audio_duration;
        extra.attachmentId = scene.audio_attachment_id;
        extra.attachSign = scene.audio_attachment_sign;
        // Auto-play also requires roomActive.
        extra.auto_play = scene.auto_play && roomActive;
        if (scene.is_question) {
            extra.setQuestionType(scene.question_type);
        }
        msg.extra = extra;
        return msg;
    }

    /** 主持人的话先合成语音再发出；有录好的音频时直接发 */
    private void send(BaseMsg msg) {
        // Only auto-play normal messages with text and no attachment are synthesised. The callback
        // sends the message whatever the result, so a failed synthesis still delivers the text.
        if (msg instanceof NormalMsg && !((NormalMsg) msg).extra.hasAttachment()
                && ((NormalMsg) msg).extra.auto_play && !TextUtils.isEmpty(((NormalMsg) msg).extra.data)) {
            ManagerProvider.getFileManager().fetchAudioAttachment((NormalMsg) msg, VoiceType.VOICE_FEMALE_1,
                    (result, e) -> ManagerProvider.getMessageSender().sendMessage(roomId, msg, null));
            return;
        }
        ManagerProvider.getMessageSender().sendMessage(roomId, msg, null);
    }

    private void sendEvent(int eventType, String data, String uid) {
        SystemMsg msg = MsgCenter.buildSystemMessage(eventType);
        msg.extra.data = data;
        // A null uid keeps whatever buildSystemMessage set.
        if (uid != null) {
            msg.extra.uid = uid;
        }
        send(msg);
    }

    // ---------- 评分 ----------

    private Question findQuestion(String knowledgeId, int questionId) {
        // Returns the first match, or null, which makes evaluate skip the scene.
        for (Knowledge knowledge : knowledges) {
            if (TextUtils.equals(knowledge._id, knowledgeId)) {
                for (Question question : knowledge.questions) {
                    if (question.question_id == questionId) {
                        return question;
                    }
                }
            }
        }
        return null;
    }

    /** 一题结束：给每个人的作答评分，发出参考答案 */
    private void evaluate(Scene scene) {
        Question question = findQuestion(scene.knowledge_id, scene.question_id);
        if (question == null) {
            return;
        }
        // Every member gets a row, including members with no answer, who score 0. Rows follow join
        // order.
        for (NormalExtra member : members.values()) {
            String answer = answersOf(member.uid).get(key(scene.knowledge_id, scene.question_id));
            ScoreResult result = new ScoreResult();
            result.uid = member.uid;
            result.nick_name = member.nick_name;
            result.avatar = member.avatar;
            result.knowledge_id = scene.knowledge_id;
            result.question_id = question.question_id;
            result.question_type = question.type;
            result.question_text = question.text;
            result.user_answer_text = answer;
            result.score = score(question, answer);
            result.created_at = System.currentTimeMillis();
            scores.add(result);
        }
        NormalMsg reference = MsgCenter.newNormalMsg();
        NormalExtra extra = new NormalExtra();
        extra.uid = reference.uid;
        extra.nick_name = SubjectManager.getInstance().getNickName();
        extra.is_master = true;
        extra.is_reference = true;
        extra.knowledge_id = scene.knowledge_id;
        extra.question_id = question.question_id;
        extra.data = question.answer;
        extra.information = question.information;
        extra.hint = question.hint;
        extra.attachmentId = question.answer_audio_attachment_id;
        extra.attachSign = question.answer_audio_attachment_sign;
        extra.audio_duration = question.answer_audio_duration;
        reference.extra = extra;
        send(reference);
        if (!scene.ignore_hide_reference) {
            // The hide event names the reference message by its id.
            sendEvent(EventType.ROOM_HIDE_REFERENCE_ANSWER, reference.getId(), null);
        }
    }

    /**
     * 一个作答的得分（0..1）。选择题对照正确选项：全对 1，多选题只选对了一部分 0.5；
     * 其他题有关键词时按答中的关键词比例，没有关键词时与参考答案一致或包含参考答案为 1。
     */
    static double score(Question question, String answer) {
        // Null, empty or whitespace-only answers score 0.
        if (TextUtils.isEmpty(answer) || TextUtils.isEmpty(answer.trim())) {
            return 0;
        }
        if (question.isChoice()) {
            // Letters are compared as sets. If the key is "AC", "ca" scores 1, while "A" scores
            // 0.5 for multiple choice and 0 otherwise, and "ABC" scores 0. An empty answer key
            // scores 0.
            Set<Character> right = letters(question.answer);
            Set<Character> chosen = letters(answer);
            if (right.isEmpty()) {
                return 0;
            }
            if (right.equals(chosen)) {
                return 1;
            }
            return question.type == QuestionType.MULTIPLE_CHOICE && right.containsAll(chosen) ? 0.5 : 0;
        }
        String text = normalize(answer);
        List<String> keyWords = new ArrayList<>();
        // Key words are normalised, and any that become empty are dropped. With key words "cell"
        // and "wall", "Cell membrane" scores 1/2 = 0.5.
        for (String word : question.key_words) {
            if (!TextUtils.isEmpty(normalize(word))) {
                keyWords.add(normalize(word));
            }
        }
        if (!keyWords.isEmpty()) {
            int hit = 0;
            for (String word : keyWords) {
                if (text.contains(word)) {
                    hit++;
                }
            }
            return (double) hit / keyWords.size();
        }
        // The reference answer has HTML stripped and is normalised. An answer that contains it
        // scores 1; an empty reference scores 0.
        String reference = normalize(DisplayUtils.stripHtml(question.answer));
        return !reference.isEmpty() && text.contains(reference) ? 1 : 0;
    }

    private static Set<Character> letters(String text) {
        Set<Character> set = new HashSet<>();
        if (text != null) {
            // Uppercasing with the root locale keeps the A–Z test independent of the device
            // language.
            for (char c : text.toUpperCase(Locale.ROOT).toCharArray()) {
                if (c >= 'A' && c <= 'Z') {
                    set.add(c);
                }
            }
        }
        return set;
    }

    /** 比较用的文本：去掉空白和标点，小写 */
    private static String normalize(String text) {
        // \p{P} removes punctuation, so "Hello, World!" becomes "helloworld".
        return text == null ? "" : text.replaceAll("[\\s\\p{P}]", "").toLowerCase(Locale.ROOT);
    }

    /** 总成绩：每人每题的得分、总分最高的人，随事件 12 发出 */
    private void sendFinalScore() {
        ScoreResultFinal result = new ScoreResultFinal();
        result.roomId = roomId;
        // Whole seconds since begin.
        result.duration = (int) ((System.currentTimeMillis() - startTime) / 1000);
        for (Knowledge knowledge : knowledges) {
            // A JSON round trip copies each knowledge, so the result does not share objects with
            // this session.
            result.mKnowledgeList.add(JsonUtils.fromJson(JsonUtils.toJson(knowledge), Knowledge.class));
        }
        result.mScoreResult.addAll(scores);
        Map<String, Double> totals = new HashMap<>();
        for (ScoreResult score : scores) {
            Double total = totals.get(score.uid);
            totals.put(score.uid, (total == null ? 0 : total) + score.score);
        }
        // Winners are picked only when there is more than one member and the best total is above
        // 0, and tied totals all win. The comparison reads back the same stored sums, so equal
        // totals match.
        double best = 0;
        for (double total : totals.values()) {
            best = Math.max(best, total);
        }
        if (members.size() > 1 && best > 0) {
            for (Map.Entry<String, Double> entry : totals.entrySet()) {
                if (entry.getValue() == best) {
                    result.mFinalWinnerUserIds.add(entry.getKey());
                }
            }
            for (ScoreResult score : scores) {
                score.is_winner = result.mFinalWinnerUserIds.contains(score.uid) ? 1 : 0;
            }
        }
        result.eraserDirty();
        SystemMsg msg = MsgCenter.buildSystemMessage(EventType.SHOW_RESULT);
        msg.extra.scoreResultFinal = result;
        msg.extra.subjectId = subjectId;
        send(msg);
    }
}
