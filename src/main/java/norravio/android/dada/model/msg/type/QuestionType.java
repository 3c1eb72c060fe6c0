/*
 * Source-only int constants for NormalExtra.question_type. NONE (-1) is the default, and
 * setQuestionType checks for it before assigning a type.
 */
package norravio.android.dada.model.msg.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 问题类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface QuestionType {

    int NONE = -1;

    //主题
    int SUBJECT = 0;

    //单选
    int SINGLE_CHOICE = 1;

    //多选
    int MULTIPLE_CHOICE = 2;

    //填空
    int FILL_IN = 3;

    //判断
    int IDENTIFICATION = 4;

    //提示
    int INFORMATION = 5;
}
