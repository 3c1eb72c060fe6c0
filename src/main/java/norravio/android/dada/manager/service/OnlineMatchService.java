package norravio.android.dada.manager.service;

import android.util.Pair;

import io.reactivex.Observable;

import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.msg.BaseMsg;

public interface OnlineMatchService {
    void checkMatch(String matchId, ResultCallback<Boolean> resultCallback);

    void createMatch(ResultCallback<OnlineMatch> resultCallback);

    void createRoom(String matchId, ResultCallback<String> resultCallback);

    void fetchMatch(String matchId, ResultCallback<OnlineMatch> resultCallback);

    void joinMatch(SubjectModel subjectModel, ResultCallback<OnlineMatch> resultCallback);

    Observable<Pair<List<BaseMsg>, String>> loadMessages(String matchId, boolean flag);

    void pollMessages(String matchId, String cursor, ResultCallback<Pair<Boolean, List<BaseMsg>>> resultCallback);

    void refreshMatch(String matchId, ResultCallback<OnlineMatch> resultCallback);

    void leaveMatch();

    void resendMessage(String matchId, BaseMsg baseMsg, boolean flag, ResultCallback<Boolean> resultCallback);

    void sendMessage(String matchId, BaseMsg baseMsg, boolean flag, ResultCallback<Boolean> resultCallback);

    void sendText(String matchId, String text);

    void startMatch(String matchId, int first, int second, ResultCallback<OnlineMatch> resultCallback);

    void submitAnswer(String matchId, String answer, boolean flag, ResultCallback<Boolean> resultCallback);
}
