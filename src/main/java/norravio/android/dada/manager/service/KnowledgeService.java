package norravio.android.dada.manager.service;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.learn.Knowledge;

public interface KnowledgeService {
    void computeLearnStage(String category, ResultCallback<Integer> resultCallback);

    void loadKnowledge(String category, int id, ResultCallback<Knowledge> resultCallback);

    void updatePeriodScore(String category, int id, double value, ResultCallback<Boolean> resultCallback);
}
