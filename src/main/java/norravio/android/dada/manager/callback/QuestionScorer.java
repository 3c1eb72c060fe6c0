/*
 * Declares four methods that each return an int score, taking free text, a Knowledge or a
 * Question; two of them take a Question.
 */
package norravio.android.dada.manager.callback;

import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;

public interface QuestionScorer {
    int scoreByText(String text);

    int scoreByKnowledge(Knowledge knowledge);

    int scoreByQuestion(Question question);

    int scoreQuestion(Question question);
}
