/*
 * Source-only annotation whose members are just the int codes 0 to 5, one for each action that
 * earns points.
 */
package norravio.android.dada.model.point;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PointOperateType {
  //完成每日第一道题目
  int DAILY_FIRST_COMPLETED_KNOWLEDGE = 0;

  //完成知识点
  int COMPLETED_KNOWLEDGE = 1;

  //QA 活动中获胜
  int QA_WINNER = 2;

  //专题考试得分合格
  int SUBJECT_SCORES_QUALIFIED = 3;

  //完成学习专题
  int COMPLETED_SUBJECT = 4;

  //邀请人拉取新用户
  int PULL_NEW_USER = 5;

}
