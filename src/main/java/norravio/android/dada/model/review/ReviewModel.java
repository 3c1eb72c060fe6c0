/*
 * Serializable review entry that ties a subject, a knowledge item and a question to text, a score
 * and a label. It can also hold the note, knowledge and question objects it came from. hasLearned
 * and isZhenTi derive status from the score and the label.
 */
package norravio.android.dada.model.review;

import android.text.TextUtils;

import java.io.Serializable;

import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.msg.extra.NormalExtra;

/**
 * 复习文档模型
 */
public class ReviewModel implements Serializable {

  public String subject_id;
  public String knowledge_id;
  public int question_id;
  public String text;
  /**
   * title defaults to empty rather than null, while label and text stay null until set.
   */
  public String title = "";
  public double score;
  public String label;
  public int order;

  // 原始 note
  public NoteModel origin_note;
  // 原始 knowledge
  public Knowledge origin_knowledge;
  // 原始 question
  public Question origin_question;

  public void setLabel(String label) {
    this.label = label;
  }

  public ReviewModel() {
  }

  public ReviewModel(String subject_id, String knowledge_id, int question_id, String text, double score) {
    this.subject_id = subject_id;
    this.knowledge_id = knowledge_id;
    this.question_id = question_id;
    this.text = text;
    this.score = score;
  }

  /**
   * 是否已学习
   */
  public boolean hasLearned() {
    // Zero counts as learned; only a negative score, such as -1, means not yet learned.
    return score >= 0;
  }

  public boolean isZhenTi() {
    // True only when label is non-null, non-empty and contains the decoded marker text.
    return label != null && !TextUtils.isEmpty(label) && label.contains(NormalExtra.decodeString(""));
  }
}
