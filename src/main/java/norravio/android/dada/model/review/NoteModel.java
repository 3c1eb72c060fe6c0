/*
 * Serializable note text keyed by subject, knowledge and question ids.
 */
package norravio.android.dada.model.review;

import java.io.Serializable;

/**
 * 笔记模型
 */
public class NoteModel implements Serializable {
  public String subject_id;
  public String knowledge_id;
  public int question_id;
  public String text;
}
