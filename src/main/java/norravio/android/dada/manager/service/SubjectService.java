package norravio.android.dada.manager.service;

import android.util.Pair;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.callback.ValueCallback2;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.couchdb.WrongQuestion;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.review.ReviewModel;

public interface SubjectService {
    void archiveSubject(SubjectModel subjectModel, ResultCallback<Boolean> resultCallback);

    void checkSubject(String subjectId, ResultCallback<Boolean> resultCallback);

    void checkNote(String subjectId, String knowledgeId, ResultCallback<Boolean> resultCallback);

    void exportSubject(SubjectModel subjectModel, ResultCallback<File> resultCallback);

    ReviewModel findReview(String subjectId, int index);

    void removeSubject(String subjectId, ResultCallback<Boolean> resultCallback);

    void loadSubject(String subjectId, ResultCallback<SubjectModel> resultCallback);

    void updateReview(String subjectId, String knowledgeId, int value, ResultCallback<Boolean> resultCallback);

    void loadCounts(String subjectId, ResultCallback<Pair<Integer, Integer>> resultCallback);

    void fetchSubject(String subjectId, ResultCallback<SubjectModel> resultCallback);

    void loadKnowledge(String subjectId, int start, int count, ResultCallback<List<Knowledge>> resultCallback);

    void importSubject(InputStream inputStream, boolean flag, ResultCallback<SubjectModel> resultCallback);

    void loadKnowledgeByIds(String subjectId, ArrayList<String> ids, ResultCallback<List<Knowledge>> resultCallback);

    void loadNote(String subjectId, String knowledgeId, int index, ResultCallback<NoteModel> resultCallback);

    void nextKnowledge(String subjectId, String knowledgeId, ResultCallback<Knowledge> resultCallback);

    void loadReviews(String subjectId, ResultCallback<List<ReviewModel>> resultCallback);

    void nextQuestion(String subjectId, String knowledgeId, int index, ResultCallback<Question> resultCallback);

    void saveNote(NoteModel noteModel, ResultCallback<Boolean> resultCallback);

    void syncProgress(String subjectId, HashMap<String, CompletedKnowledge> completedKnowledge, List<WrongQuestion> wrongQuestions, ResultCallback<Boolean> resultCallback);

    void updateSubject(SubjectModel subjectModel, ResultCallback<Boolean> resultCallback);

    void submitReview(ReviewModel reviewModel, int value, boolean flag, ResultCallback<ReviewModel> resultCallback);

    void loadSubjects(boolean refresh, ValueCallback2<List<SubjectModel>> valueCallback);

    void verifySubject(String subjectId, ValueCallback2<Boolean> valueCallback);

    void loadReviewsFiltered(String subjectId, boolean flag, ResultCallback<List<ReviewModel>> resultCallback);
}
