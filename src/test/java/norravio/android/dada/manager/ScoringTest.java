/*
 * Robolectric tests of ChatSession.score, which gives an answer a score from 0 to 1 for a
 * Question. The helper question sets only the type, reference answer and key words. The tests
 * cover single and multiple choice, key-word free text, a reference answer without key words, and
 * empty answers.
 */
package norravio.android.dada.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import norravio.android.dada.model.learn.Question;

@RunWith(RobolectricTestRunner.class)
public class ScoringTest {

    private static Question question(int type, String answer, String... keyWords) {
        Question question = new Question();
        question.type = type;
        question.answer = answer;
        question.key_words = Arrays.asList(keyWords);
        return question;
    }

    @Test
    public void choicesAreScoredAgainstTheRightOptions() {
        Question single = question(1, "B");
        assertEquals(1, ChatSession.score(single, "B"), 0);
        // Single choice, type 1, ignores letter case.
        assertEquals(1, ChatSession.score(single, "b"), 0);
        assertEquals(0, ChatSession.score(single, "A"), 0);

        Question multiple = question(2, "AC");
        // For type 2 the order and the comma do not matter; one of the two right options, "A",
        // scores 0.5, and any wrong option, as in "AB", scores 0.
        assertEquals(1, ChatSession.score(multiple, "C,A"), 0);
        assertEquals(0.5, ChatSession.score(multiple, "A"), 0);
        assertEquals(0, ChatSession.score(multiple, "AB"), 0);
    }

    @Test
    public void freeTextIsScoredByTheKeyWordsItHas() {
        Question keyWords = question(3, "the source", "source", "spring");
        // Type 3 scores the share of key words found, ignoring case: both "spring" and "source"
        // give 1, only "source" gives 1/2 = 0.5.
        assertEquals(1, ChatSession.score(keyWords, "A Spring is its source."), 0);
        assertEquals(0.5, ChatSession.score(keyWords, "the source"), 0);
        assertEquals(0, ChatSession.score(keyWords, "the mouth"), 0);
    }

    @Test
    public void withoutKeyWordsTheAnswerMustHoldTheReference() {
        Question reference = question(0, "<p>ten</p>");
        // The reference's HTML tags are dropped, so "ten" has to appear in the answer.
        assertEquals(1, ChatSession.score(reference, "It is ten!"), 0);
        assertEquals(0, ChatSession.score(reference, "nine"), 0);
    }

    @Test
    public void anEmptyAnswerScoresNothing() {
        assertEquals(0, ChatSession.score(question(1, "A"), ""), 0);
        // A blank or null answer scores 0 even when it would match a key word.
        assertEquals(0, ChatSession.score(question(3, "x", "x"), "  "), 0);
        assertEquals(0, ChatSession.score(question(3, "x", "x"), null), 0);
    }
}
