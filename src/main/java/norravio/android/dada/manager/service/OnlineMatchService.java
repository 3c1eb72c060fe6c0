/*
 * Declares operations on online match rooms identified by matchId: creating, joining, exiting and
 * looking up rooms, invitation codes, and exchanging messages. Every result arrives through
 * ResultCallback except in loadMessages, which returns an RxJava Observable of a Pair holding a
 * BaseMsg list and a String. clearAll and clearPending return nothing. enqueue, send and joinRoom
 * each take a persistent flag.
 */
package norravio.android.dada.manager.service;

import android.util.Pair;

import io.reactivex.Observable;

import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.msg.BaseMsg;

public interface OnlineMatchService {
    void exitRoom(String matchId, ResultCallback<Boolean> resultCallback);

    void createMatch(ResultCallback<OnlineMatch> resultCallback);

    void getInvitationCode(String matchId, ResultCallback<String> resultCallback);

    void fetchRoom(String matchId, ResultCallback<OnlineMatch> resultCallback);

    void requestQuickMatch(SubjectModel subjectModel, ResultCallback<OnlineMatch> resultCallback);

    Observable<Pair<List<BaseMsg>, String>> loadMessages(String matchId, boolean first);

    /**
     * Takes a String cursor, the same type that loadMessages emits as the second element of its
     * Pair. The result arrives as a Pair of a Boolean and a BaseMsg list.
     */
    void pollMessages(String matchId, String cursor, ResultCallback<Pair<Boolean, List<BaseMsg>>> resultCallback);

    void queryMatchByCode(String code, ResultCallback<OnlineMatch> resultCallback);

    void clearAll();

    void enqueue(String matchId, BaseMsg baseMsg, boolean persistent, ResultCallback<Boolean> resultCallback);

    void send(String matchId, BaseMsg baseMsg, boolean persistent, ResultCallback<Boolean> resultCallback);

    void clearPending(String matchId, String text);

    void createRoom(String subjectName, int maxMembers, int range, ResultCallback<OnlineMatch> resultCallback);

    void joinRoom(String matchId, String ownerId, boolean persistent, ResultCallback<Boolean> resultCallback);
}
