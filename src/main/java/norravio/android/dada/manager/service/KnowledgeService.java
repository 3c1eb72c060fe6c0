/*
 * Declares per-subject learning operations keyed by subjectId. computeLearnStage yields an Integer
 * stage, which matches the int stage parameter of loadKnowledge, and updatePeriodScore reports a
 * Boolean.
 */
package norravio.android.dada.manager.service;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.learn.Knowledge;

public interface KnowledgeService {
    void computeLearnStage(String subjectId, ResultCallback<Integer> resultCallback);

    void loadKnowledge(String subjectId, int stage, ResultCallback<Knowledge> resultCallback);

    void updatePeriodScore(String subjectId, int period, double score, ResultCallback<Boolean> resultCallback);
}
