/*
 * Mutable snapshot of emcee progress: learned knowledge, current question id, cached answer
 * messages, a countdown counter, a message sign and a creation timestamp.
 */
package norravio.android.dada.model.learn;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import norravio.android.dada.model.msg.NormalMsg;

public class EmceeSnapshot {

    /**
     * The capacity of 3 only sizes the backing array, so the list can still grow past three
     * entries.
     */
    public List<Knowledge> mLearnedKnowledge = new ArrayList<>(3);
    public int mQuestionId = -2;
    public List<NormalMsg> mCacheAnswerMsg = new LinkedList<>();
    public int countDownCnt = 0;
    public int lastMsgSign = 0;
    public long timestamp; // 这个状态生成的时间戳
}
