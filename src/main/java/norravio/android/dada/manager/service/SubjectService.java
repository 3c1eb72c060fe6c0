/*
 * Declares subject-level operations: adding, switching, importing, exporting and resetting
 * subjects, loading knowledge, questions, notes and reviews, and recording learning results and
 * wrong questions. findReview alone returns its ReviewModel directly. loadSubjects and
 * syncKnowledge report through ValueCallback, and every other method reports through
 * ResultCallback. Most lookups are keyed by a subjectId String, narrowed by a knowledgeId and, for
 * questions, by an int questionId.
 */
package norravio.android.dada.manager.service;

import android.util.Pair;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.couchdb.WrongQuestion;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.review.ReviewModel;

public interface SubjectService {
    void addSubject(SubjectModel subjectModel, ResultCallback<Boolean> resultCallback);

    void switchSubject(String subjectId, ResultCallback<Boolean> resultCallback);

    void isKnowledgeCompleted(String subjectId, String knowledgeId, ResultCallback<Boolean> resultCallback);

    void exportSubject(SubjectModel subjectModel, ResultCallback<File> resultCallback);

    /**
     * The only synchronous member, so the caller gets the ReviewModel on its own thread, looked up
     * from a knowledge id and an int.
     */
    ReviewModel findReview(String knowledgeId, int next);

    void resetSubjectProgress(String subjectId, ResultCallback<Boolean> resultCallback);

    void findSubject(String subjectId, ResultCallback<SubjectModel> resultCallback);

    void deleteWrongQuestion(String subjectId, String knowledgeId, int questionId, ResultCallback<Boolean> resultCallback);

    /**
     * The callback receives a Pair of two Integer values rather than a model object.
     */
    void loadLearnProgress(String subjectId, ResultCallback<Pair<Integer, Integer>> resultCallback);

    void fetchSubject(String subjectId, ResultCallback<SubjectModel> resultCallback);

    void pickKnowledge(String subjectId, int range, int maxNum, ResultCallback<List<Knowledge>> resultCallback);

    void importSubject(InputStream inputStream, boolean within, ResultCallback<SubjectModel> resultCallback);

    /**
     * Takes the ids as a concrete ArrayList rather than a List, so a caller holding another List
     * type must copy it first.
     */
    void loadKnowledgeByIds(String subjectId, ArrayList<String> ids, ResultCallback<List<Knowledge>> resultCallback);

    void loadNote(String subjectId, String knowledgeId, int index, ResultCallback<NoteModel> resultCallback);

    void loadKnowledge(String subjectId, String knowledgeId, ResultCallback<Knowledge> resultCallback);

    void loadKnowledgeReviews(String subjectId, ResultCallback<List<ReviewModel>> resultCallback);

    void loadQuestion(String subjectId, String knowledgeId, int questionId, ResultCallback<Question> resultCallback);

    void saveNote(NoteModel noteModel, ResultCallback<Boolean> resultCallback);

    /**
     * One call records both completed knowledge, as a HashMap keyed by String, and wrong
     * questions, as a List. Callers holding other Map types must copy them into a HashMap.
     */
    void saveLearningResult(String subjectId, HashMap<String, CompletedKnowledge> completedKnowledge, List<WrongQuestion> wrongQuestions, ResultCallback<Boolean> resultCallback);

    void markSubjectOwned(SubjectModel subjectModel, ResultCallback<Boolean> resultCallback);

    /**
     * Takes the current ReviewModel plus an int mode and a boolean previous, and yields a single
     * ReviewModel rather than a list as loadKnowledgeReviews does.
     */
    void loadAdjacentReview(ReviewModel reviewModel, int mode, boolean previous, ResultCallback<ReviewModel> resultCallback);

    void loadSubjects(boolean isLearning, ValueCallback<List<SubjectModel>> valueCallback);

    void syncKnowledge(String subjectId, ValueCallback<Boolean> valueCallback);

    void loadWrongQuestionReviews(String subjectId, boolean isExam, ResultCallback<List<ReviewModel>> resultCallback);
}
