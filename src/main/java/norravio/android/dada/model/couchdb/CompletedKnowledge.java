/*
 * Records a finished knowledge item for a subject, with its score, stage and completion time.
 */
package norravio.android.dada.model.couchdb;

import java.util.Objects;

public class CompletedKnowledge {
    public String subjectId;
    public String knowledgeId;
    public double score;
    public int stage;

    public long completedTime;

    public CompletedKnowledge(String subjectId, String knowledgeId, double score) {
        this.subjectId = subjectId;
        this.knowledgeId = knowledgeId;
        this.score = score;
        // Stamped at construction in epoch milliseconds; it plays no part in equality.
        this.completedTime = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CompletedKnowledge completedKnowledge = (CompletedKnowledge) o;
        // Only score, subjectId and knowledgeId count, so stage and completedTime are ignored.
        // This object's subjectId and knowledgeId must be non-null or equals throws.
        // Double.compare matches the hash, so 0.0 and -0.0 differ in both.
        return Double.compare(completedKnowledge.score, score) == 0 &&
                subjectId.equals(completedKnowledge.subjectId) &&
                knowledgeId.equals(completedKnowledge.knowledgeId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(subjectId, knowledgeId, score);
    }
}
