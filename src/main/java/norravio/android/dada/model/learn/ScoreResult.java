/*
 * Per-user result record: avatar, nickname and uid, question and answer text, knowledge id, score
 * details, an int winner flag, rate, score, progress and creation time.
 */
package norravio.android.dada.model.learn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.model.user.AvatarModel;

/**
 * 计算得分最小单元（一题，一个用户）
 */
public class ScoreResult implements Serializable {

    public AvatarModel avatar;
    public String nick_name;
    public String uid;
    public String question_text;
    public String user_answer_text;
    public int question_id;
    public String knowledge_id;
    public List<ScoreDetail> score_detail = new ArrayList<>();
    public int question_type;
    /**
     * An int rather than a boolean, defaulting to 0.
     */
    public int is_winner = 0;
    public int rate; // 正确率

    public double score;

    public int progress;

    public long created_at;

    /**
     * One detail entry keyed by knowledge id kId and question id qId, with its score and text.
     */
    public static class ScoreDetail implements Serializable {
        public String kId;
        public int qId;
        public double score;
        public String text;
    }
}
