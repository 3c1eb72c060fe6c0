/*
 * Final result of a room session: room id, duration, the knowledge studied, every score result and
 * the winning user ids. GlobalRoom.saveScore files it under roomId, and eraserDirty trims its
 * content in place.
 */
package norravio.android.dada.model.learn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import norravio.android.dada.utils.DisplayUtils;

public class ScoreResultFinal implements Serializable {

    public String roomId;
    public int duration;
    public List<Knowledge> mKnowledgeList = new ArrayList<>();
    public List<ScoreResult> mScoreResult = new LinkedList<>();
    public List<String> mFinalWinnerUserIds = new LinkedList<>();

    /**
     * Empties knowledge text and cached text, question options, keywords, robot answers, answers
     * and cached texts, and each result's question_text, keeping the HTML-stripped question text.
     * The lists become immutable empty lists, so adding to them later throws. With the caches
     * cleared, later getTextIgnoreHtml calls recompute from the reduced fields.
     */
    public void eraserDirty() {
        for (Knowledge knowledge : mKnowledgeList) {
            knowledge.text = "";
            knowledge.text_ignore_html = "";
            for (Question question : knowledge.questions) {
                question.option = Collections.emptyList();
                question.key_words = Collections.emptyList();
                question.robot_answer = Collections.emptyList();
                question.answer = "";
                question.text_ignore_html = "";
                question.answer_text_ignore_html = "";
                // Runs after the cache is cleared, so the question keeps only the stripped form of
                // its own text.
                question.text = DisplayUtils.stripHtml(question.text);
            }
        }

        for (ScoreResult result : mScoreResult) {
            result.question_text = "";
        }
    }

}
