/*
 * Marks a question answered wrongly, identified by subject, knowledge item and question number,
 * and tagged as document type 4.
 */
package norravio.android.dada.model.couchdb;

import java.util.Objects;

import norravio.android.dada.document.DocumentTypeHolder;

public class WrongQuestion extends DocumentTypeHolder {
    public String subjectId;
    public String knowledgeId;
    public int questionId;

    public WrongQuestion(String subjectId, String knowledgeId, int questionId) {
        this.subjectId = subjectId;
        this.knowledgeId = knowledgeId;
        this.questionId = questionId;
        // Sets the inherited type field so this document can be told apart from other document
        // types.
        document_type = 4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WrongQuestion that = (WrongQuestion) o;
        // Uses Objects.equals, so a null subjectId or knowledgeId compares without throwing,
        // unlike CompletedKnowledge. document_type is left out of both equality and hash.
        return questionId == that.questionId &&
                Objects.equals(subjectId, that.subjectId) &&
                Objects.equals(knowledgeId, that.knowledgeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subjectId, knowledgeId, questionId);
    }
}
