/*
 * Manages rooms and messages over two paths: server-backed rooms whose messages are sent to the
 * server and read back from a streamed monitor response, and local single-user rooms whose
 * messages are dispatched straight on this device. Room requests run on the io scheduler, convert
 * the server Room into an OnlineMatch and report on the main thread. joinRoom starts a background
 * loop that keeps polling the monitor stream while monitoredRoomId still names that room,
 * dispatching each parsed message on the main thread. History is paged separately through
 * loadMessages, which keeps its own cursor. clearAll stops the loop by clearing the monitored
 * room.
 */
package norravio.android.dada.manager;

import android.text.TextUtils;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.service.OnlineMatchService;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.BaseResp;
import norravio.android.dada.model.api.CreateRoomBody;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.api.MsgListResponse;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.api.SendMessageBody;
import norravio.android.dada.model.api.SendMessageResponse;
import norravio.android.dada.model.learn.Room;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.type.MsgType;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.ThreadUtils;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * 房间与消息：建房、加入、离开，收发消息。
 * 在线时消息经服务器转发，监听流（monitor）每行一条 JSON 消息；离线（本机单人）时消息直接在本机分发。
 */
public class RoomTransaction implements OnlineMatchService {
    /**
     * Number of messages requested per history page in loadMessages.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Holds the subscriptions of pending room and send requests so clearPending can drop them;
     * clear() disposes them but leaves the container usable for later requests.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Room the monitor loop listens to; changing it to another id or null ends both the loop and
     * any line-by-line read in progress. It is volatile because the caller thread writes it and
     * the background loop reads it.
     */
    private volatile String monitoredRoomId;
    /**
     * User id of the room owner; toMsg marks messages sent by this user as owner messages.
     */
    private volatile String ownerId;
    /**
     * Id of the last message line read from the monitor stream, passed as the cursor of the next
     * poll.
     */
    private volatile String lastMessageId;
    /**
     * Cursor for the next older history page; null when the server reports no more pages or before
     * the first load.
     */
    private volatile String olderMessagesCursor;

    // ---------- 房间 ----------

    /** 本机单人学习：当前专题的一个本地房间 */
    @Override
    public void createMatch(ResultCallback<OnlineMatch> callback) {
        // Without a current subject there is nothing to study, so the callback gets a null match
        // and an IllegalStateException.
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        if (subject == null) {
            ThreadUtils.runOnMainThread(() -> callback.onResult(null, new IllegalStateException()));
            return;
        }
        // The local match exists only on this device: a random UUID room id, the current user as
        // sole member and owner, a one-member limit and singleMode set; created_at is epoch
        // milliseconds as a string.
        OnlineMatch match = new OnlineMatch();
        match.room_id = UUID.randomUUID().toString();
        match.room_name = subject.subjectName;
        match.ownerId = SubjectManager.getInstance().getUserId();
        match.userList.add(match.ownerId);
        match.subjectId = subject.subjectId;
        match.subjectName = subject.subjectName;
        match.subjectCategory = subject.category;
        match.maxMemberNum = 1;
        match.singleMode = true;
        match.created_at = String.valueOf(System.currentTimeMillis());
        ThreadUtils.runOnMainThread(() -> callback.onResult(match, null));
    }

    /** 在服务器上建房间，subjectName 是当前专题 */
    @Override
    public void createRoom(String subjectName, int maxMembers, int range, ResultCallback<OnlineMatch> callback) {
        // Subject id and category are filled only when a current subject exists, while the name
        // always comes from the argument.
        SubjectModel subject = SubjectManager.getInstance().getCurrentSubject();
        Room.RoomExt ext = new Room.RoomExt();
        if (subject != null) {
            ext.subject_id = subject.subjectId;
            ext.subject_category = subject.category;
        }
        ext.subject_name = subjectName;
        ext.max_member_num = maxMembers;
        ext.learn_knowledge_range = range;
        // partner_ext carries the caller's avatar keyed by user id so other members can show it.
        ext.partner_ext = myAvatar();
        request(ApiServerManager.get().getApiServer().createRoom(new CreateRoomBody(subjectName, ext)), callback);
    }

    /** 学当前专题：自己做房主的房间 */
    @Override
    public void requestQuickMatch(SubjectModel subject, ResultCallback<OnlineMatch> callback) {
        // A quick match is a server room with a one-member limit and knowledge range 0, owned by
        // the caller.
        createRoom(subject.subjectName, 1, 0, callback);
    }

    @Override
    public void fetchRoom(String roomId, ResultCallback<OnlineMatch> callback) {
        request(ApiServerManager.get().getApiServer().getRoom(roomId), callback);
    }

    /** 用邀请码加入房间 */
    @Override
    public void queryMatchByCode(String code, ResultCallback<OnlineMatch> callback) {
        request(ApiServerManager.get().getApiServer().joinRoom(new JoinRoomBody(code,
                SubjectManager.getInstance().getAvatar())), callback);
    }

    /**
     * A null payload makes toMatch throw inside map, and that exception reaches the callback as
     * the error with a null match.
     */
    private void request(Observable<BaseResp<Room>> request, ResultCallback<OnlineMatch> callback) {
        disposables.add(request.subscribeOn(Schedulers.io())
                .map(resp -> toMatch(resp.payload))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(match -> callback.onResult(match, null),
                        throwable -> callback.onResult(null, (Exception) throwable)));
    }

    /**
     * Returns an empty map when the user has no avatar, so the room extension never carries a null
     * entry.
     */
    private static HashMap<String, AvatarModel> myAvatar() {
        HashMap<String, AvatarModel> avatars = new HashMap<>();
        AvatarModel avatar = SubjectManager.getInstance().getAvatar();
        if (avatar != null) {
            avatars.put(SubjectManager.getInstance().getUserId(), avatar);
        }
        return avatars;
    }

    /**
     * userList starts with the owner and then appends partners not yet listed; for owner "a" and
     * partners [a, b] the list is [a, b]. Without ext_data the subject fields and member limit
     * keep OnlineMatch defaults.
     */
    static OnlineMatch toMatch(Room room) {
        OnlineMatch match = new OnlineMatch();
        match.room_id = room.room_id;
        match.room_name = room.room_name;
        match.created_at = room.created_at;
        if (room.owner != null) {
            match.ownerId = room.owner.id;
            match.userList.add(room.owner.id);
        }
        if (room.partnerList != null) {
            for (Room.Partner partner : room.partnerList) {
                if (!match.userList.contains(partner.id)) {
                    match.userList.add(partner.id);
                }
            }
        }
        if (room.ext_data != null) {
            match.subjectId = room.ext_data.subject_id;
            match.subjectName = room.ext_data.subject_name;
            match.subjectCategory = room.ext_data.subject_category;
            match.learnKnowledgeRange = room.ext_data.learn_knowledge_range;
            match.maxMemberNum = room.ext_data.max_member_num;
            if (room.ext_data.partner_ext != null) {
                match.userAvatar.putAll(room.ext_data.partner_ext);
            }
        }
        return match;
    }

    @Override
    public void getInvitationCode(String roomId, ResultCallback<String> callback) {
        // A response without payload yields a null code and no error.
        disposables.add(ApiServerManager.get().getApiServer().getRoomInvitationCode(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onResult(resp.payload == null ? null : resp.payload.getInvitationCode(), null),
                        throwable -> callback.onResult(null, (Exception) throwable)));
    }

    @Override
    public void exitRoom(String roomId, ResultCallback<Boolean> callback) {
        // Any server response counts as success; only a failed request reports false with its
        // error.
        disposables.add(ApiServerManager.get().getApiServer().exitRoom(roomId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onResult(true, null),
                        throwable -> callback.onResult(false, (Exception) throwable)));
    }

    // ---------- 消息 ----------

    /** 离线：消息只在本机分发 */
    @Override
    public void send(String roomId, BaseMsg msg, boolean persistent, ResultCallback<Boolean> callback) {
        // Offline path: the message is marked as the user's own before dispatch, because no server
        // tags its sender; the callback may be null.
        ThreadUtils.runOnMainThread(() -> {
            msg.markAsOwner();
            ManagerProvider.getMessageSender().dispatch(msg);
            if (callback != null) {
                callback.onResult(true, null);
            }
        });
    }

    /** 在线：发到服务器，再经监听流回到各成员（包括自己） */
    @Override
    public void enqueue(String roomId, BaseMsg msg, boolean persistent, ResultCallback<Boolean> callback) {
        // Online path: nothing is dispatched locally here; the message returns through the monitor
        // stream, where toMsg marks it as owner when the sender is the owner. The callback only
        // reports whether the server accepted the request and may be null.
        disposables.add(ApiServerManager.get().getApiServer()
                .sendMessage(roomId, new SendMessageBody(String.valueOf(msg.getMsgType()), msg, persistent))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (callback != null) {
                        callback.onResult(true, null);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onResult(false, (Exception) throwable);
                    }
                }));
    }

    /** 开始监听房间的新消息；连上后回调 */
    @Override
    public void joinRoom(String roomId, String ownerId, boolean persistent, ResultCallback<Boolean> callback) {
        // Setting the monitored room first makes any loop running for a different room exit, and
        // resetting both cursors makes the new room start without leftover positions.
        this.monitoredRoomId = roomId;
        this.ownerId = ownerId;
        this.lastMessageId = null;
        this.olderMessagesCursor = null;
        ThreadUtils.runInBackground(() -> monitor(roomId, callback));
    }

    /**
     * Each pass makes one blocking poll from lastMessageId; the loop runs until monitoredRoomId no
     * longer equals roomId or the thread is interrupted.
     */
    private void monitor(String roomId, ResultCallback<Boolean> connected) {
        ResultCallback<Boolean> pending = connected;
        while (roomId.equals(monitoredRoomId)) {
            // A one-element array lets the callback lambda record the result; pollMessages calls
            // back on this thread, so the value is set before it is read.
            boolean[] ok = {false};
            pollMessages(roomId, lastMessageId, (result, e) -> ok[0] = e == null);
            // The connect callback fires once, after the first poll, on the main thread with that
            // poll's success; later polls do not report.
            if (pending != null) {
                ResultCallback<Boolean> callback = pending;
                boolean success = ok[0];
                ThreadUtils.runOnMainThread(() -> callback.onResult(success, null));
                pending = null;
            }
            // After a failed poll the loop waits one second before retrying, while a successful
            // poll reconnects at once.
            if (!ok[0]) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /**
     * 读一次监听流：服务器每行写一条消息，空闲一段时间后结束应答。收到的消息都在主线程分发。
     * 回调（在本线程）给出是否收到了消息和收到的消息。
     */
    @Override
    public void pollMessages(String roomId, String cursor, ResultCallback<Pair<Boolean, List<BaseMsg>>> callback) {
        // blockingFirst waits on this thread for the response, so pollMessages must not be called
        // on the main thread.
        List<BaseMsg> received = new ArrayList<>();
        try {
            ResponseBody body = ApiServerManager.get().getApiServer()
                    .monitorRoomMessageModified(roomId, cursor).blockingFirst();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(body.byteStream(), StandardCharsets.UTF_8))) {
                // Reading stops when the stream ends or the monitored room changes, so leaving a
                // room stops dispatch after the current line.
                for (String line = reader.readLine(); line != null && roomId.equals(monitoredRoomId);
                     line = reader.readLine()) {
                    // Blank lines carry no message and leave the cursor unchanged.
                    if (TextUtils.isEmpty(line.trim())) {
                        continue;
                    }
                    SendMessageResponse response = JsonUtils.fromJson(line, SendMessageResponse.class);
                    BaseMsg msg = toMsg(response);
                    // The cursor advances even for lines that yield no message, so the next poll
                    // does not request them again.
                    lastMessageId = response.id;
                    if (msg != null) {
                        received.add(msg);
                        ThreadUtils.runOnMainThread(() -> ManagerProvider.getMessageSender().dispatch(msg));
                    }
                }
            }
            // The Boolean is true only when at least one message was parsed; on an exception the
            // messages read so far, already dispatched, come back with the error.
            callback.onResult(Pair.create(!received.isEmpty(), received), null);
        } catch (Exception e) {
            callback.onResult(Pair.create(false, received), e);
        }
    }

    /** 服务器存的一条消息还原成消息对象，房主发的标上房主 */
    private BaseMsg toMsg(SendMessageResponse response) {
        // A missing response or empty payload gives null, which callers skip.
        if (response == null || TextUtils.isEmpty(response.payload)) {
            return null;
        }
        // The type field is compared with MsgType.SYSTEM as a string: equal parses a SystemMsg,
        // anything else a NormalMsg.
        BaseMsg msg = String.valueOf(MsgType.SYSTEM).equals(response.type)
                ? JsonUtils.fromJson(response.payload, SystemMsg.class)
                : JsonUtils.fromJson(response.payload, NormalMsg.class);
        if (msg != null && ownerId != null && ownerId.equals(response.from_user_id)) {
            msg.markAsOwner();
        }
        return msg;
    }

    /** 往前翻一页历史消息，first 时从最新的开始；给出消息（从旧到新）和下一页的游标 */
    @Override
    public Observable<Pair<List<BaseMsg>, String>> loadMessages(String roomId, boolean first) {
        // The request runs synchronously inside fromCallable on the io scheduler; a first load
        // passes a null cursor to start from the newest message.
        return Observable.fromCallable(() -> {
            Response<BaseResp<MsgListResponse>> response = ApiServerManager.get().getApiServer()
                    .getMessageList(roomId, PAGE_SIZE, first ? null : olderMessagesCursor, "desc").execute();
            List<BaseMsg> messages = new ArrayList<>();
            MsgListResponse page = response.body() == null ? null : response.body().payload;
            if (page != null && page.message_list != null) {
                for (SendMessageResponse item : page.message_list) {
                    BaseMsg msg = toMsg(item);
                    if (msg != null) {
                        // Pages arrive newest first ("desc"), so inserting each message at index 0
                        // yields oldest to newest: [m3, m2, m1] becomes [m1, m2, m3].
                        messages.add(0, msg);
                    }
                }
                // A page without message_list leaves the cursor unchanged.
                olderMessagesCursor = page.has_more ? page.next_id : null;
            }
            // The end of history is returned as an empty string rather than null.
            return Pair.create(messages, olderMessagesCursor == null ? "" : olderMessagesCursor);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** 丢掉还没处理的请求 */
    @Override
    public void clearPending(String roomId, String text) {
        // Disposes every tracked request, whatever the room; their callbacks then never run. The
        // monitor loop and loadMessages are not tracked here.
        disposables.clear();
    }

    /** 停止监听，清空状态 */
    @Override
    public void clearAll() {
        // Clearing monitoredRoomId ends the monitor loop after the current line or poll; pending
        // requests in disposables are kept.
        monitoredRoomId = null;
        ownerId = null;
        lastMessageId = null;
        olderMessagesCursor = null;
    }
}
