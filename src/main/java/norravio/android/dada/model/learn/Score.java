/*
 * Holds a double score starting at 0.0, the answer text, an isMeWinner flag and the question id.
 */
package norravio.android.dada.model.learn;

import java.io.Serializable;

/**
 * 计算得分最小单元（一题，一个用户）
 */
public class Score implements Serializable {

    public double score = 0.0;
    public String text;
    public boolean isMeWinner = false;
    public int questionId;
}
