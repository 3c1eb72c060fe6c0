/*
 * Works out which learning stage a subject has reached, stores per-stage scores, and builds a quiz
 * of questions for one stage. Each request is an RxJava Observable whose work runs on the io
 * scheduler. computeLearnStage and updatePeriodScore switch back to the Android main thread before
 * calling their ResultCallback, while loadKnowledge calls its callback on the background thread.
 * Subject records come from the UserDatabase singleton, and question content comes from a
 * DocumentStoreWrapper opened per subject id. The Disposable of every request goes into one shared
 * CompositeDisposable.
 */
package norravio.android.dada.manager;

import androidx.annotation.NonNull;

import com.cloudant.sync.documentstore.DocumentRevision;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.document.DocumentStoreWrapper;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.service.KnowledgeService;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;

public class KnowledgeProgressProvider implements KnowledgeService {

    /**
     * Collects the Disposable of each request started by the three public methods, so they can all
     * be disposed together.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Runs computeLearnStageAsync off the main thread, then on the main thread passes the emitted
     * stage to the callback, or 0 together with the error.
     */
    @Override
    public void computeLearnStage(final String subjectId, @NonNull final ResultCallback<Integer> callback) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        computeLearnStageAsync(subjectId, emitter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer stage) throws Exception {
                        deliverStage(callback, stage);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        deliverStageError(callback, error);
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * Emits the first stage from 1 to 4 that is unlocked by the share of completed items and still
     * has a negative score. 0 means no stage is due. A missing subject emits 0, while an empty
     * document store is reported as an error, so the ratio below never divides by zero.
     */
    private static void computeLearnStageAsync(String subjectId, ObservableEmitter<Integer> emitter)
            throws Exception {
        SubjectModel notebook = UserDatabase.getInstance().getSubject(subjectId);
        if (notebook == null) {
            emitter.onNext(0);
            emitter.onComplete();
            return;
        }
        // The refreshed count is set on the loaded model only. It is stored only if one of the
        // score branches below saves the subject.
        if (notebook.completedKnowledgeList != null)
            notebook.learnedKnowledgeNum = notebook.completedKnowledgeList.size();
        else
            notebook.learnedKnowledgeNum = 0;
        DocumentStoreWrapper provider = new DocumentStoreWrapper(subjectId);
        int total = provider.getDocumentCount();

        if (total == 0) {
            emitter.onError(new Exception(GenerateASRResponse.decodeXorText("")));
            return;
        }

        // Multiplying by 1.0 forces floating-point division; with integers, 30 / 100 would be 0.
        // Below a quarter learned, no stage is offered.
        double learnedRatio = notebook.learnedKnowledgeNum * 1.0 / total;
        if (learnedRatio < 0.25) {
            emitter.onNext(0);
            emitter.onComplete();
            return;
        }

        // Each full quarter learned unlocks one stage: 30 of 100 gives 0.3 and period 1, 60 of 100
        // gives floor(2.4) = 2, and 100 of 100 gives 4.
        int period = (int) Math.floor(learnedRatio * 4);


        // 分数为 -1 时改为 -2 并保存
        if (notebook.periodScore1 < 0) {
            // Stage 1 needs no period test, because reaching this point means the ratio is at
            // least 0.25, so period is at least 1. Stages are tested in order, so an unscored
            // earlier stage is returned before any later one. Negative values other than -1.0 are
            // emitted without saving.
            if (notebook.periodScore1 == -1.0) {
                notebook.periodScore1 = -2.0;
                // The save and commit run on the io thread before onNext, so the changed score is
                // already stored when the callback receives the stage.
                UserDatabase.getInstance().saveSubject(notebook);
                UserDatabase.getInstance().commit();
            }
            emitter.onNext(1);
            emitter.onComplete();
            return;
        }

        // Stage 2 applies only once at least half the items are learned; for example, 50 of 100
        // gives period 2.
        if (period >= 2 && notebook.periodScore2 < 0) {
            if (notebook.periodScore2 == -1.0) {
                notebook.periodScore2 = -2.0;
                UserDatabase.getInstance().saveSubject(notebook);
                UserDatabase.getInstance().commit();
            }
            emitter.onNext(2);
            emitter.onComplete();
            return;
        }

        if (period >= 3 && notebook.periodScore3 < 0) {
            if (notebook.periodScore3 == -1.0) {
                notebook.periodScore3 = -2.0;
                UserDatabase.getInstance().saveSubject(notebook);
                UserDatabase.getInstance().commit();
            }
            emitter.onNext(3);
            emitter.onComplete();
            return;
        }

        // The final stage needs period to be exactly 4, that is, a ratio of at least 1.0 and below
        // 1.25.
        if (period == 4 && notebook.finalScore < 0) {
            if (notebook.finalScore == -1.0) {
                notebook.finalScore = -2.0;
                UserDatabase.getInstance().saveSubject(notebook);
                UserDatabase.getInstance().commit();
            }
            emitter.onNext(4);
            emitter.onComplete();
            return;
        }

        // Reached when every stage up to the current period already has a non-negative score.
        emitter.onNext(0);
        emitter.onComplete();
    }


    private static void deliverStage(@NonNull ResultCallback<Integer> callback, Integer stage) throws Exception {
        callback.onResult(stage, null);
    }

    /**
     * Any error is reported as stage 0 together with the exception.
     */
    private static void deliverStageError(@NonNull ResultCallback<Integer> callback, Throwable error) throws Exception {
        callback.onResult(0, (Exception) error);
    }

    /**
     * Stores a score for one stage on the io thread and reports the boolean save result on the
     * main thread. The callback may be null.
     */
    @Override
    public void updatePeriodScore(final String subjectId, final int period, final double score, final ResultCallback<Boolean> callback) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        savePeriodScore(subjectId, period, score, emitter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean saved) throws Exception {
                        deliverSaveResult(callback, saved);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        deliverSaveError(callback, error);
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * Periods 1 to 3 set the matching periodScore field and period 4 sets finalScore. Any other
     * period changes nothing but still saves the subject and emits the save result. Unlike
     * computeLearnStageAsync, this path calls saveSubject without commit. A missing subject is
     * reported as an error.
     */
    private static void savePeriodScore(String subjectId, int period, double score, ObservableEmitter<Boolean> emitter)
            throws Exception {
        SubjectModel subjectModel = UserDatabase.getInstance().getSubject(subjectId);
        if (subjectModel == null) {
            emitter.onError(new Exception(JoinRoomBody.decodeXorText("")));
            return;
        }

        switch (period) {
            case 1:
                subjectModel.periodScore1 = score;
                break;
            case 2:
                subjectModel.periodScore2 = score;
                break;
            case 3:
                subjectModel.periodScore3 = score;
                break;
            case 4:
                subjectModel.finalScore = score;
                break;
        }

        boolean result = UserDatabase.getInstance().saveSubject(subjectModel);
        emitter.onNext(result);
        emitter.onComplete();
    }

    /**
     * Both save-delivery helpers skip a null callback, so callers that ignore the outcome may pass
     * null.
     */
    private static void deliverSaveResult(ResultCallback<Boolean> callback, Boolean saved) throws Exception {
        if(callback != null) callback.onResult(saved, null);
    }

    private static void deliverSaveError(ResultCallback<Boolean> callback, Throwable error) throws Exception {

        if(callback != null) callback.onResult(false, (Exception) error);
    }

    /**
     * There is no observeOn here, so the callback runs on the io thread rather than the main
     * thread. Errors arrive as a null Knowledge together with the exception.
     */
    @Override
    public void loadKnowledge(final String subjectId, final int stage, @NonNull final ResultCallback<Knowledge> callback) {
        Disposable disposable = Observable.create(new ObservableOnSubscribe<Knowledge>() {
                    @Override
                    public void subscribe(ObservableEmitter<Knowledge> emitter) throws Exception {
                        generateKnowledge(subjectId, stage, emitter);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Knowledge>() {
                    @Override
                    public void accept(Knowledge result) throws Exception {
                        deliverKnowledge(callback, result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) throws Exception {
                        deliverKnowledgeError(callback, error);
                    }
                });
        subscriptions.add(disposable);
    }

    /**
     * Picks the completed items whose stage equals the requested one and shuffles them. It then
     * parses each item's document and splits its questions by isChoice into two lists, keeping at
     * most 11 from singleQuestions and 4 from multipleQuestions. The result gets a fresh random
     * UUID as its _id.
     */
    private static void generateKnowledge(String subjectId, int stage, ObservableEmitter<Knowledge> emitter)
            throws Exception {
        Knowledge knowledge = new Knowledge();
        knowledge._id = UUID.randomUUID().toString();
        Map<String, CompletedKnowledge> pool = UserDatabase.getInstance().getCompletedKnowledgeMap(subjectId);
        List<CompletedKnowledge> knowledges = new ArrayList<>();
        // Null entries in the completed-knowledge map are skipped.
        for (String itemId : pool.keySet()) {
            CompletedKnowledge item = pool.get(itemId);
            if (item == null) {
                continue;
            }
            if (item.stage == stage) {
                knowledges.add(item);
            }
        }
        // The shuffle decides which items are read first, so repeated calls can give different
        // quizzes.
        Collections.shuffle(knowledges);

        DocumentStoreWrapper provider = new DocumentStoreWrapper(subjectId);
        List<Question> singleQuestions = new ArrayList<>();
        List<Question> multipleQuestions = new ArrayList<>();

        // i is 1-based so that it can be folded into the question ids below.
        for (int i = 1, N = knowledges.size(); i <= N; i++) {
            CompletedKnowledge item = knowledges.get(i - 1);
            DocumentRevision revision = provider.getRevision(item.knowledgeId);
            // Items whose document is missing or fails to parse are skipped without stopping the
            // loop.
            if (revision == null) {
                continue;
            }
            try {
                Knowledge model = Knowledge.parserFromDocument(revision);
                int j = 1;
                for (Question question : model.questions) {
                    // Encodes position: j is the question's 1-based index within its item and i is
                    // the item's 1-based index in the shuffled list, so the 2nd question of the
                    // 3rd item gets 2003.
                    question.question_id = j * 1000 + i;
                    if (question.isChoice())
                        singleQuestions.add(question);
                    else
                        multipleQuestions.add(question);
                    j++;
                }
            } catch (Exception err) {
                continue;
            }
            // Stops early once at least 15 items have been read and both lists can fill their
            // quota. Otherwise every matching item is read.
            if (i >= 15 && singleQuestions.size() >= 11 && multipleQuestions.size() >= 4) {
                break;
            }
        }

        // Ascending ids put every item's first question before any second question (1001, 1002,
        // ... before 2001), which spreads this list's picks across items. The other list is sorted
        // descending, so its highest question indexes come first.
        Collections.sort(singleQuestions, (first, second) -> Integer.compare(first.question_id, second.question_id));
        Collections.sort(multipleQuestions, (first, second) -> Integer.compare(second.question_id, first.question_id));

        // Taking min with the size caps each part without failing when fewer questions exist. The
        // quiz holds at most 11 plus 4 = 15 questions, with the isChoice ones first.
        knowledge.questions.addAll(singleQuestions.subList(0, Math.min(singleQuestions.size(), 11)));
        knowledge.questions.addAll(multipleQuestions.subList(0, Math.min(multipleQuestions.size(), 4)));

        emitter.onNext(knowledge);
        emitter.onComplete();
    }

    private static void deliverKnowledge(@NonNull ResultCallback<Knowledge> callback, Knowledge result) throws Exception {
        callback.onResult(result, null);
    }

    private static void deliverKnowledgeError(@NonNull ResultCallback<Knowledge> callback, Throwable error) throws Exception {
        callback.onResult(null, (Exception) error);
    }

}
