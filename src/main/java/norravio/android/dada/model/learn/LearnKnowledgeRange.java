/*
 * Integer codes for which knowledge to learn: default, only not mastered, or only mastered.
 */
package norravio.android.dada.model.learn;

public interface LearnKnowledgeRange {

    int DEFAULT = 0;
    int ONLY_NO_MASTER = 1;
    int ONLY_MASTER = 2;
}
