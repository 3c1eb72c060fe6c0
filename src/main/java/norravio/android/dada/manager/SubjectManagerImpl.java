/*
 * Runs the subject service's operations in the background and reports each result to a callback,
 * usually back on the Android main thread. Each operation wraps its work in an RxJava Observable
 * that runs on the io scheduler. Before reading, the subject catalogue is pulled from a replicated
 * document store, and the worker thread waits on a CountDownLatch for that pull. Per-user state is
 * read and written through the UserDatabase singleton: owned subjects, notes, completed knowledge
 * and wrong questions. Writes are followed by sync(). Two review lists are kept between calls so
 * that findReview, exam-mode wrong-question loading and deleteWrongQuestion can reuse them without
 * reloading.
 */
package norravio.android.dada.manager;

import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import com.cloudant.sync.documentstore.Attachment;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.query.QueryResult;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.document.DocumentStoreWrapper;
import norravio.android.dada.document.KnowledgeRepository;
import norravio.android.dada.document.ReplicationListener;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.manager.service.SubjectService;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.couchdb.WrongQuestion;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.LearnKnowledgeRange;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.SubjectFileUtils;
import norravio.android.dada.utils.DisplayUtils;

import org.apache.commons.io.FileUtils;

/**
 * Holds no persistent data of its own: subjects live in the catalogue store, knowledge in
 * per-subject KnowledgeRepository stores, and user progress in UserDatabase; only the two review
 * lists and the disposables are kept in memory.
 */
public class SubjectManagerImpl implements SubjectService {
    private static final String storeName = RoomShareResponse.decodeXorText("");
    private static final String lookupKey = StringDecoder.decode("");

    /**
     * Collects the Disposable of every subscription these methods start, so all of them can be
     * disposed through this one container.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Replaced on each loadKnowledgeReviews run, in repository order, with order fields matching
     * positions; findReview moves through it by index.
     */
    List<ReviewModel> allReviews = new ArrayList<>();
    /**
     * Rebuilt by loadWrongQuestionReviews, handed back directly for exam mode while non-empty, and
     * pruned in place by deleteWrongQuestion so those callers see removals without a reload.
     */
    List<ReviewModel> wrongReviews = new ArrayList<>();

    /**
     * Pulls the catalogue and merges it with the owned ids. Learning mode returns owned subjects
     * with saved scores, and non-learning mode returns the subjects not yet owned. Example:
     * catalogue {A,B,C}, owned {B,D} gives learning [B with saved scores, D from UserDatabase] and
     * non-learning [A,C].
     */
    @Override
    public void loadSubjects(final boolean isLearning, final ValueCallback<List<SubjectModel>> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<List<SubjectModel>>) emitter -> {
            // One count is enough: the latch is handed to the pull listener, and await below
            // blocks this io thread until it is counted down, so loadAllSubjects reads the store
            // only after replication reports back.
            CountDownLatch latch = new CountDownLatch(1);

            pullReplication(new SubjectPullLatchListener(SubjectManagerImpl.this, latch));

            latch.await();

            List<SubjectModel> allSubjects = loadAllSubjects();

            // Matched ids are removed from this set in the loop below, so afterwards it holds only
            // owned ids that the catalogue lacks.
            Set<String> selectedIds = UserDatabase.getInstance().getOwnedSubjectIds();

            // 更新分期和总成绩
            List<SubjectModel> newSubjectList = new ArrayList<>();
            if (isLearning) {
                // In learning mode with nothing owned, the emitted list stays empty.
                if (!selectedIds.isEmpty()) { // 有选择过科目
                    UserDatabase userDatabase = UserDatabase.getInstance();
                    for (SubjectModel subject : allSubjects) {
                        if (selectedIds.contains(subject.subjectId)) {
                            // Catalogue data supplies the content, while UserDatabase supplies
                            // this user's progress; when no saved copy exists, the subject keeps
                            // the catalogue's scores.
                            SubjectModel savedSubject = userDatabase.getSubject(subject.subjectId);
                            if (savedSubject != null) {
                                subject.periodScore1 = savedSubject.periodScore1;
                                subject.periodScore2 = savedSubject.periodScore2;
                                subject.periodScore3 = savedSubject.periodScore3;
                                subject.finalScore = savedSubject.finalScore;
                                // The learned count is the size of the completed list, e.g. 7
                                // entries gives 7; with no list, the catalogue value is kept.
                                if (savedSubject.completedKnowledgeList != null) {
                                    subject.learnedKnowledgeNum = savedSubject.completedKnowledgeList.size();
                                }
                            }
                            newSubjectList.add(subject);
                            // Removing matched ids ensures the next loop appends only subjects
                            // that exist locally but were not found in the catalogue.
                            selectedIds.remove(subject.subjectId);
                        }
                    }

                    // These are appended exactly as UserDatabase returns them, after all catalogue
                    // matches, so they always come last in the list.
                    for (String subjectId : selectedIds) {
                        newSubjectList.add(userDatabase.getSubject(subjectId));
                    }
                }
            } else {
                if (selectedIds.isEmpty()) { // 没选择过科目
                    newSubjectList.addAll(allSubjects);
                } else {
                    // Keeps only subjects the user has not taken yet, in catalogue order.
                    for (SubjectModel subject : allSubjects) {
                        if (!selectedIds.contains(subject.subjectId)) {
                            newSubjectList.add(subject);
                        }
                    }
                }
            }
            emitter.onNext(newSubjectList);
            emitter.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .doOnSubscribe(disposable1 -> {
            // Because the later subscribeOn(mainThread) is downstream, the subscription and this
            // onStart run on the main thread, while the earlier subscribeOn(io) still moves the
            // create block onto an io thread.
            callback.onStart();
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            callback::onSuccess,
            (Throwable e) -> {
               callback.onFailure((Exception) e);
            }
        );

        // Registering here lets the whole pipeline, including the latch wait, be disposed together
        // with the service's other work.
        disposables.add(disposable);
    }

    /**
     * Writes the subject into UserDatabase and sets its owned flag to the save result. A failed
     * save becomes an error carrying a localized message, and the callback gets (false, e). A
     * successful save is synced and the callback gets (true, null). The callback may be null.
     */
    @Override
    public void markSubjectOwned(SubjectModel subject, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                boolean result = UserDatabase.getInstance().saveSubject(subject);
                subject.owned = result;
                if (!result) {
                    // Throwing inside create routes the failure to the error consumer, so the
                    // caller still receives a callback.
                    throw new Exception(App.getContext().getString(
                            R.string.error_mark_subject_owned));
                } else {
                    // Sync runs only after a successful save, so a failed write never triggers
                    // replication.
                    UserDatabase.getInstance().sync();
                }
                emitter.onNext(result);
                emitter.onComplete();
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Boolean result) -> {
                if (callback != null) {
                    callback.onResult(result, null);
                }
            }, (Throwable e) -> {
                if (callback != null) {
                    callback.onResult(false, (Exception) e);
                }
            });

        disposables.add(disposable);
    }

    /**
     * Searches the local catalogue first and replicates only when the id is missing, so known
     * subjects resolve without waiting on a pull. A found subject that is not yet owned is marked
     * owned before it is emitted. An unknown id ends in an error.
     */
    @Override
    public void findSubject(String subjectId, ResultCallback<SubjectModel> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<SubjectModel>) emitter -> {
                List<SubjectModel> subjects = loadAllSubjects();
                SubjectModel target = null;
                for (SubjectModel sub : subjects) {
                    if (subjectId.equals(sub.subjectId)) {
                        target = sub;
                        break;
                    }
                }

                // This is the only path that blocks on replication; if the second search also
                // misses, the error branch below runs.
                if (target == null) {
                    CountDownLatch latch = new CountDownLatch(1);

                    pullReplication(new SubjectPullLatchListener(SubjectManagerImpl.this, latch));

                    latch.await();

                    subjects = loadAllSubjects();

                    for (SubjectModel sub : subjects) {
                        if (subjectId.equals(sub.subjectId)) {
                            target = sub;
                            break;
                        }
                    }
                }

                if (target != null) {
                    final SubjectModel found = target;
                    Set<String> set = UserDatabase.getInstance().getOwnedSubjectIds();
                    // Already-owned subjects are emitted at once; the else branch writes ownership
                    // first.
                    if (set.contains(subjectId)) {
                        emitter.onNext(found);
                        emitter.onComplete();
                    } else {
                        // The subject is emitted whether or not marking succeeded, because the
                        // result and error passed to this callback are ignored.
                        markSubjectOwned(target, (result, e) -> {
                            emitter.onNext(found);
                            emitter.onComplete();
                        });
                    }
                } else {
                    emitter.onError(new Throwable(StringDecoder.decode("")));
                    emitter.onComplete();
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((SubjectModel subject) -> {
                if (callback != null) {
                    callback.onResult(subject, null);
                }
            }, (Throwable e) -> {
                if (callback != null) {
                    // The Throwable is wrapped in a new Exception instead of being cast, so the
                    // caller's exception carries it as its cause.
                    callback.onResult(null, new Exception(e));
                }
            });
        disposables.add(disposable);
    }

    /**
     * Delegates to the service from ManagerProvider, then makes the found subject current only
     * when no current subject exists, so an existing selection is never replaced here; the
     * callback receives the lookup result unchanged, including errors.
     */
    @Override
    public void fetchSubject(String subjectId, ResultCallback<SubjectModel> callback) {
        ManagerProvider.getSubjectService().findSubject(subjectId, (subject, exception) -> {
            if (subject != null && SubjectManager.getInstance().getCurrentSubject() == null) {
                SubjectManager.getInstance().setCurrentSubject(subject);
            }

            if (callback != null) {
                callback.onResult(subject, exception);
            }
        });
    }

    /**
     * Runs in two stages. The first decides whether a subject is linked: the same id as the
     * current subject gives true, another id gives whether findSubject found it, an empty id with
     * a current subject gives the reset result, and an empty id with no current subject gives
     * false. The second stage pulls knowledge only when the first gave true.
     */
    @Override
    public void switchSubject(String subjectId, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                SubjectModel currentSubject = SubjectManager.getInstance().getCurrentSubject();
                if (!TextUtils.isEmpty(subjectId)) {
                    if (currentSubject != null && subjectId.equals(currentSubject.subjectId)) {
                        emitter.onNext(true);
                        emitter.onComplete();
                    } else {
                        ManagerProvider.getSubjectService().findSubject(subjectId, (subject, e) -> {
                            emitter.onNext(subject != null);
                            emitter.onComplete();
                        });
                    }
                } else {
                    if (currentSubject != null) {
                        SubjectManager.getInstance().resetCurrentSubject((result, e) -> {
                            emitter.onNext(result);
                            emitter.onComplete();
                        });
                    } else {
                        emitter.onNext(false);
                        emitter.onComplete();
                    }
                }
            })
            .flatMap((Function<Boolean, ObservableSource<Boolean>>) linked -> Observable.create(emitter -> {
                if (!linked) {
                    emitter.onNext(false);
                    emitter.onComplete();
                } else {
                    // The emitter is handed to BooleanResultCallback, so the final value comes
                    // from that callback rather than from this block.
                    syncKnowledge(subjectId, new BooleanResultCallback(SubjectManagerImpl.this, emitter));
                }
            }))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Boolean subject) -> {
                if (callback != null) {
                    callback.onResult(subject, null);
                }
            }, (Throwable e) -> {
                if (callback != null) {
                    callback.onResult(false, (Exception) e);
                }
            });

        disposables.add(disposable);
    }

    /**
     * Reads a single note on an io thread; the index decides which kind of note is fetched.
     */
    @Override
    public void loadNote(String subjectId, String unitId, int index, ResultCallback<NoteModel> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<NoteModel>) emitter -> {
                NoteModel note;
                // A negative index selects the note on the whole knowledge unit, and zero or more
                // selects a question's note. For example, -1 reads the unit note and 3 reads the
                // note for question 3.
                if (index < 0) {
                    note = UserDatabase.getInstance().getKnowledgeNote(subjectId, unitId);
                } else {
                    note = UserDatabase.getInstance().getQuestionNote(subjectId, unitId, index);
                }

                emitter.onNext(note);
                emitter.onComplete();
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((NoteModel model) -> {
            callback.onResult(model, model != null ? null :
                    new Exception(RoomShareResponse.decodeXorText("")));
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });
        disposables.add(disposable);
    }

    /**
     * Saves the note and then syncs, delivering the boolean result; a false result reaches the
     * callback together with an Exception.
     */
    @Override
    public void saveNote(NoteModel note, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            boolean result = UserDatabase.getInstance().saveNote(note);
            // Sync is called even when saveNote returned false.
            UserDatabase.getInstance().sync();

            emitter.onNext(result);
            emitter.onComplete();
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Boolean result) -> {
            callback.onResult(result, result ? null : new Exception(
                StringDecoder.decode("")));
        }, (Throwable e) -> callback.onResult(false, (Exception) e));

        disposables.add(disposable);
    }

    /**
     * Finds the review next to the current one. Modes 1 and 3 step through the user's
     * wrong-question list; every other mode steps through all knowledge ids in repository order.
     * previous selects index - 1 and otherwise index + 1. Example: ids [k1,k2,k3], current k2 and
     * previous gives k1; current k3 and next gives index 3, which equals the size and ends in an
     * error.
     */
    @Override
    public void loadAdjacentReview(ReviewModel current, int mode, boolean previous, ResultCallback<ReviewModel> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<ReviewModel>) emitter -> {
            ReviewModel target = null;
            String subjectId = current.subject_id;
            if (mode != 1 && mode != 3) {
                    KnowledgeRepository repository = new KnowledgeRepository(subjectId);

                    Map<String, CompletedKnowledge> completedKnowledgeMapMap =
                            UserDatabase.getInstance().getCompletedKnowledgeMap(subjectId);

                    List<String> allKnowledgeIds = repository.listDocumentIds();

                    // indexOf gives -1 when the current knowledge id is not in the store; the
                    // check below turns that case into an error.
                    int index = allKnowledgeIds.indexOf(current.knowledge_id);

                    int targetIndex;
                    if (previous) {
                        targetIndex = index - 1;
                    } else {
                        targetIndex = index + 1;
                    }

                    // A missing current item, stepping before the first item, or stepping past the
                    // last all end in onError, and the return stops further emission.
                    if (index == -1 || targetIndex >= allKnowledgeIds.size() || targetIndex < 0) {
                        emitter.onError(new Exception(StringDecoder.decode("")));
                        return;
                    }

                    String knowledgeId = allKnowledgeIds.get(targetIndex);

                    DocumentRevision revision = repository.getRevision(knowledgeId);
                    if (revision == null) {
                        emitter.onError(new Exception(RoomShareResponse.decodeXorText("")));
                        return;
                    } else {
                        // buildReviewModel reads the raw revision body, so this review has no
                        // origin_knowledge attached, unlike the ones from loadKnowledgeReviews.
                        ReviewModel review = buildReviewModel(subjectId, revision);
                        CompletedKnowledge completedKnowledge = completedKnowledgeMapMap.get(knowledgeId);
                        if (completedKnowledge != null) {
                            // The score comes from the user's completed record, with -1 when the
                            // knowledge has not been completed; loadKnowledgeReviews uses the same
                            // rule.
                            review.score = completedKnowledge.score;
                        } else {
                            review.score = -1;
                        }
                        emitter.onNext(review);
                        emitter.onComplete();
                        return;
                    }
            } else {
                List<WrongQuestion> wrongQuestions = UserDatabase.getInstance().getWrongQuestions(subjectId);

                // A probe built from the current review; indexOf matches it by
                // WrongQuestion.equals, so that equality decides which entry counts as current.
                WrongQuestion current2 = new WrongQuestion(subjectId, current.knowledge_id, current.question_id);

                int index = wrongQuestions.indexOf(current2);

                int targetIndex;
                if (previous) {
                    targetIndex = index - 1;
                } else {
                    targetIndex = index + 1;
                }

                if (index == -1 || targetIndex >= wrongQuestions.size() || targetIndex < 0) {
                    emitter.onError(new Exception(RoomShareResponse.decodeXorText("")));
                    return;
                }

                current2 = wrongQuestions.get(targetIndex);

                // The neighbour may belong to a different knowledge unit, so its revision is
                // fetched by that entry's own knowledgeId.
                DocumentRevision revision = new KnowledgeRepository(subjectId).getRevision(current2.knowledgeId);

                if (revision == null) {
                    emitter.onError(new Exception(StringDecoder.decode("")));
                    return;
                }

                // buildQuestionReview returns null when the revision cannot be converted or the
                // question id is absent, and that case is reported as an error below.
                target = buildQuestionReview(subjectId, current2.questionId, revision);

                if (target == null) {
                    emitter.onError(new Exception(RoomShareResponse.decodeXorText("")));
                    return;
                }

                emitter.onNext(target);
                emitter.onComplete();
                return;
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((ReviewModel model) -> {
            callback.onResult(model, null);
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });

        disposables.add(disposable);
    }

    /**
     * Loads the knowledge unit and returns one of its questions, reporting a missing unit and a
     * missing question as two separate errors.
     */
    @Override
    public void loadQuestion(String subjectId, String knowledgeId, int questionId, ResultCallback<Question> callback){
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Question>) emitter -> {
            KnowledgeRepository repository = new KnowledgeRepository(subjectId);
            Knowledge knowledge = repository.getKnowledge(knowledgeId);
            if (knowledge == null) {
                emitter.onError(new Exception(StringDecoder.decode("")));
            } else {
                Question question = knowledge.findSpecialQuestion(questionId);
                if (question != null) {
                    emitter.onNext(question);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Exception(RoomShareResponse.decodeXorText("")));
                }
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Question question) -> {
            callback.onResult(question, null);
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });
        disposables.add(disposable);
    }

    /**
     * Loads a knowledge unit and adds user data to it: the set of its wrong-question ids and, on
     * each question, the saved note and the owning knowledge id. Example: wrong questions (k1,2),
     * (k2,5), (k1,7) with knowledgeId k1 give {2,7}.
     */
    @Override
    public void loadKnowledge(String subjectId, String knowledgeId, ResultCallback<Knowledge> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Knowledge>) emitter -> {
            Knowledge knowledge = new KnowledgeRepository(subjectId).getKnowledge(knowledgeId);
            if (knowledge == null) {
                emitter.onError(new Exception(StringDecoder.decode("")));
            } else {
                List<WrongQuestion> wrongQuestions = UserDatabase.getInstance().getWrongQuestions(subjectId);
                HashSet<Integer> questionIds = new HashSet<>();
                for (WrongQuestion question : wrongQuestions) {
                    if (knowledgeId.equals(question.knowledgeId)) {
                        questionIds.add(question.questionId);
                    }
                }
                // Always assigned, as an empty set when no wrong question belongs to this unit, so
                // callers can use the set without a null check.
                knowledge.wrong_question_ids = questionIds;

                for (Question question : knowledge.questions) {
                    // One note lookup per question, so a unit with n questions makes n
                    // UserDatabase reads on this io thread.
                    question.origin_note = UserDatabase.getInstance().getQuestionNote(
                            subjectId, knowledgeId, question.question_id);
                    question.origin_knowledge_id = knowledgeId;
                }

                emitter.onNext(knowledge);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Knowledge knowledge) -> {
            callback.onResult(knowledge, null);
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });
        disposables.add(disposable);
    }

    /**
     * Builds one review for each knowledge unit in listKnowledge order, with its note, score and
     * wrong-question ids attached. The finished list is stored in allReviews for findReview.
     */
    @Override
    public void loadKnowledgeReviews(String subjectId, ResultCallback<List<ReviewModel>> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<List<ReviewModel>>) emitter -> {
            KnowledgeRepository repository = new KnowledgeRepository(subjectId);
            List<ReviewModel> reviews = new ArrayList<>();

            // The cache is emptied at the start, so findReview finds nothing until this load has
            // finished.
            allReviews.clear();

            List<Knowledge> allKnowledge = repository.listKnowledge();

            Map<String, CompletedKnowledge> completedKnowledgeMap =
                    UserDatabase.getInstance().getCompletedKnowledgeMap(subjectId);

            List<WrongQuestion> wrongQuestions = UserDatabase.getInstance().getWrongQuestions(subjectId);
            // Groups wrong-question ids by knowledge id in one pass, so each unit below needs a
            // single map lookup. Example: (k1,2), (k1,7), (k2,5) gives {k1:{2,7}, k2:{5}}.
            Map<String, HashSet<Integer>> wrongQuestionsMap = new HashMap<>();

            for (WrongQuestion question : wrongQuestions) {
                HashSet<Integer> wrongQuestionIds = wrongQuestionsMap.get(question.knowledgeId);
                if (wrongQuestionIds == null) {
                    wrongQuestionIds = new HashSet<>();
                    wrongQuestionsMap.put(question.knowledgeId, wrongQuestionIds);
                }
                wrongQuestionIds.add(question.questionId);
            }

            for (Knowledge knowledge : allKnowledge) {
                ReviewModel review = buildKnowledgeReview(subjectId, knowledge);
                review.origin_note = UserDatabase.getInstance().getKnowledgeNote(subjectId, knowledge._id);
                CompletedKnowledge completedKnowledge = completedKnowledgeMap.get(knowledge._id);
                if (completedKnowledge != null) {
                    review.score = completedKnowledge.score;
                } else {
                    review.score = -1;
                }

                HashSet<Integer> wrongQuestionIds = wrongQuestionsMap.get(knowledge._id);
                // Units without wrong questions keep whatever wrong_question_ids the Knowledge
                // already had, unlike loadKnowledge, which always assigns a set.
                if (wrongQuestionIds != null) {
                    review.origin_knowledge.wrong_question_ids = wrongQuestionIds;
                }
                // order is the zero-based position in the list, e.g. the third review gets 2,
                // matching its index in allReviews.
                review.order = reviews.size();
                reviews.add(review);
            }

            // Only the finished list is cached, so allReviews and the emitted list contain the
            // same review objects.
            allReviews.addAll(reviews);

            emitter.onNext(reviews);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((List<ReviewModel> reviews) -> {
            callback.onResult(reviews, reviews != null ?
                    null : new Exception(StringDecoder.decode("")));
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });

        disposables.add(disposable);
    }

    /**
     * Searches the cached allReviews for the knowledge id, then moves by the sign of next:
     * negative gives the previous review, positive the next one, and zero the same one. If the id
     * is absent, current stays -1, so a positive next returns the first review and zero or a
     * negative next returns null. Moving past either end also returns null.
     */
    @Override
    public ReviewModel findReview(String knowledgeId, int next) {
        if (TextUtils.isEmpty(knowledgeId)) {
            return null;
        }

        int current = -1;

        for (int i = 0; i < allReviews.size(); i++) {
            ReviewModel model = allReviews.get(i);
            if (model.knowledge_id.equals(knowledgeId)) {
                current = i;
                break;
            }
        }

        if (next < 0) {
            current --;
        } else if (next > 0) {
            current ++;
        }

        if (current > -1 && current < allReviews.size()) {
            return allReviews.get(current);
        }

        return null;
    }

    /**
     * Exam mode reuses the cached list when it has entries and calls back at once on the caller's
     * thread. Otherwise the method rebuilds the list from UserDatabase and the knowledge store.
     */
    @Override
    public void loadWrongQuestionReviews(String subjectId, boolean isExam, ResultCallback<List<ReviewModel>> callback) {
        if (isExam && !wrongReviews.isEmpty()) {
            // The cached list object itself is handed out, so removals made later by
            // deleteWrongQuestion show up in it.
            callback.onResult(wrongReviews, null);
            return;
        }
        final Disposable disposable = Observable.create((ObservableOnSubscribe<List<ReviewModel>>) emitter -> {
            List<ReviewModel> reviews = new ArrayList<>();
            List<WrongQuestion> wrongQuestions = UserDatabase.getInstance().getWrongQuestions(subjectId);
            KnowledgeRepository repository = new KnowledgeRepository(subjectId);
            // Wrong questions whose knowledge revision is missing, or whose question can no longer
            // be found, are skipped rather than failing the whole load.
            for (WrongQuestion question : wrongQuestions) {
                DocumentRevision revision = repository.getRevision(question.knowledgeId);
                if (revision == null) {
                    continue;
                }
                ReviewModel review = buildQuestionReview(
                        subjectId, question.questionId, revision);
                if (review == null) {
                    continue;
                }
                reviews.add(review);
            }

            // The cache is replaced only after the whole rebuild succeeds, so an exception above
            // leaves the previous list in place.
            wrongReviews.clear();
            wrongReviews.addAll(reviews);

            // A copy is emitted, so later pruning of wrongReviews does not change the list this
            // caller received.
            emitter.onNext(new ArrayList<>(reviews));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((List<ReviewModel> reviews) -> {
            callback.onResult(reviews, reviews != null ? null
                    : new Exception(StringDecoder.decode("")));
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });

        disposables.add(disposable);

    }

    /**
     * Returns up to maxNum entries. A null or empty input gives an empty list, and an input no
     * larger than maxNum is returned as is. A larger input is shuffled in place, and a subList
     * view of its first maxNum entries is returned. Example: 5 ids with maxNum 2 gives 2 random
     * ids.
     */
    private List<String> pickRandom(List<String> target, int maxNum) {
        if (target == null || target.isEmpty()) {
            return Collections.emptyList();
        }
        if (target.size() <= maxNum) {
            return target;
        } else {
            Collections.shuffle(target);
            return target.subList(0, maxNum);
        }
    }

    /**
     * @param complete 用于补充请求数据
     *
     * @param completed 已完成的
     *
     */
    private List<String> pickMixed(
            List<String> target, List<String> completed, int maxNum, boolean complete) {

        // Prefers entries of target that are not yet completed. size is capped by both maxNum and
        // the target length. Example: target [a,b,c,d], completed [a,b,c], maxNum 2 gives [d] plus
        // one random completed id when complete is true, and just [d] when it is false.
        if (target == null || target.isEmpty()) {
            return Collections.emptyList();
        }

        // Computed before completed ids are removed, so it reflects the full target length rather
        // than only the entries left to do.
        int size = Math.min(target.size(), maxNum);

        if (completed != null && !completed.isEmpty()) {
            List<String> results = new ArrayList<>(size);
            // removeAll changes the caller's target list in place, so the list passed in loses its
            // completed ids.
            target.removeAll(completed);

            int allTodo = target.size();
            // Here the remaining target list itself is returned, not a copy.
            if (allTodo == size) {
                // 刚好剩余正好需要的数目
                return target;
            }

            // Too few entries remain: all of them are taken, and only when complete is true is the
            // gap filled from the completed list.
            if (allTodo < size) {
                results.addAll(target);

                if (complete) {
                    // 寻求补充
                    Collections.shuffle(completed);
                    // Shuffling completed first makes the top-up a random choice; size - allTodo
                    // is the number still missing, e.g. 2 - 1 = 1 in the example above.
                    results.addAll(completed.subList(0, size - allTodo));
                    return results;
                }
            } else {
                // Enough entries remain, so the first size of them are taken in repository order,
                // without shuffling.
                results.addAll(target.subList(0, size));
            }

            return results;
        } else {
            // With nothing completed, the first size ids of target are returned as a subList view,
            // in repository order.
            return target.subList(0, size);
        }
    }

    /**
     * Chooses knowledge units for a learning session. Grouping is enabled when the subject cannot
     * be found. The knowledge store is pulled and awaited before ids are listed. ONLY_MASTER picks
     * at random from completed ids, ONLY_NO_MASTER picks unfinished ones without top-up, and any
     * other range tops up from completed ids.
     */
    @Override
    public void pickKnowledge(String subjectId, int range, int maxNum, ResultCallback<List<Knowledge>> callback) {
        final Disposable disposable =
                Observable.create((ObservableOnSubscribe<List<Knowledge>>) emitter -> {
            SubjectModel model = querySubject(subjectId);
            boolean knowledgeGroupEnable = model != null ?
                        model.knowledgeGroupEnable : true;

            KnowledgeRepository repository = new KnowledgeRepository(subjectId);
            CountDownLatch latch = new CountDownLatch(1);
            repository.pull(new SubjectPullLatchListener(SubjectManagerImpl.this, latch));
            latch.await();

            List<String> allTodos = repository.listDocumentIds();
            List<String> completed = UserDatabase.getInstance().getCompletedKnowledgeIds(subjectId);

            // With grouping on, only one unit is picked; its unit_id is then used to load the
            // whole group below.
            int pickNum = knowledgeGroupEnable ? 1 : maxNum;

            List<String> targets = range == LearnKnowledgeRange.ONLY_MASTER ?
                    pickRandom(completed, maxNum) : //随机取出集合中指定数目的单元
                    (range == LearnKnowledgeRange.ONLY_NO_MASTER ?
                            pickMixed(allTodos, completed, pickNum, false) :
                            pickMixed(allTodos, completed, pickNum, true));

            List<Knowledge> results = repository.getKnowledgeList(targets);

            // The group query replaces the picked list, so the result is every knowledge item
            // sharing the first pick's unit_id.
            if (knowledgeGroupEnable && !results.isEmpty()) {
                Knowledge mainKnowledge = results.get(0);
                results = repository.queryKnowledge(mainKnowledge.unit_id);
            }

            emitter.onNext(results);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe(result -> {
            if (result != null && !result.isEmpty()) {
                callback.onResult(result, null);
            } else {
                callback.onResult(null, new Exception(RoomShareResponse.decodeXorText("")));
            }
        }, (Throwable e) -> {
            callback.onResult(null, (Exception) e);
        });
        disposables.add(disposable);
    }

    /**
     * Starts a pull of the subject's knowledge store on the caller's thread and returns without
     * waiting. callback.onStart is called only after pull has been issued, and the result reaches
     * the callback through ReplicationResultNotifier.
     */
    @Override
    public void syncKnowledge(String subjectId, ValueCallback<Boolean> callback) {
        final KnowledgeRepository repository = new KnowledgeRepository(subjectId);
        ReplicationResultNotifier replicationListener = new ReplicationResultNotifier(this, callback);
        repository.pull(replicationListener);
        callback.onStart();
    }

    /**
     * Loads the listed knowledge units; an empty result is reported as an error. As in
     * pickKnowledge, the callback runs on the io thread.
     */
    @Override
    public void loadKnowledgeByIds(String subjectId, ArrayList<String> knowledgeIds, ResultCallback<List<Knowledge>> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<List<Knowledge>>) emitter -> {
            final KnowledgeRepository repository = new KnowledgeRepository(subjectId);
            List<Knowledge> knowledges = repository.getKnowledgeList(knowledgeIds);
            emitter.onNext(knowledges);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).subscribe((List<Knowledge> knowledges) -> {
            if (knowledges != null && !knowledges.isEmpty()) {
                callback.onResult(knowledges, null);
            } else {
                callback.onResult(null, new Exception(StringDecoder.decode("")));
            }
        }, (Throwable e) -> callback.onResult(null, (Exception) e));
        disposables.add(disposable);
    }

    /**
     * Creates a new wrapper on the catalogue store for each call and starts a pull; completion is
     * reported only to the listener.
     */
    private void pullReplication(ReplicationListener listener) {
        new DocumentStoreWrapper(
                StringDecoder.decode("")).pull(listener);
    }

    /**
     * Reads every catalogue revision into SubjectModel objects, skipping revisions without a body.
     * When a thumbnail key is set, the matching attachment is copied into a local file, and the
     * subject's thumbnail becomes that file's path.
     */
    private List<SubjectModel> loadAllSubjects() {
        List<SubjectModel> subjects = new ArrayList<>();

        DocumentStoreWrapper documentStore = new DocumentStoreWrapper(
                RoomShareResponse.decodeXorText(""));

        List<DocumentRevision> all = documentStore.getAllRevisions();
        if (all != null && !all.isEmpty()) {
            for (DocumentRevision revision : all) {
                if (revision.getBody() == null) {
                    continue;
                }
                SubjectModel subject =
                        JsonUtils.fromJson(revision.getBody().asBytes(), SubjectModel.class);
                if (subject.thumbnailKey == null) {
                    subjects.add(subject);
                    continue;
                }

                Attachment thumbAttachment = revision.getAttachments().get(subject.thumbnailKey);

                File thumbFile = thumbnailFile(subject);
                // The old file is deleted first, so when the attachment is gone no stale thumbnail
                // remains on disk.
                FileUtils.deleteQuietly(thumbFile);

                if (thumbAttachment != null) {
                    try {
                        // On IOException, the subject is still added, but its thumbnail field is
                        // not set to the new path.
                        FileUtils.copyInputStreamToFile(thumbAttachment.getInputStream(), thumbFile);
                        subject.thumbnail = thumbFile.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                subjects.add(subject);
            }
        }
        return subjects;
    }

    /**
     * Runs a document-store query on the catalogue with a nested selector holding subjectId. It
     * returns the first match with a body, converted to SubjectModel by a JSON round trip. No
     * match or a QueryException gives null.
     */
    private SubjectModel querySubject(String subjectId) {
        Query find = new DocumentStoreWrapper(RoomShareResponse.decodeXorText("")).getStore().query();
        Map<String, Object> queries = new HashMap<>();
        Map<String, Object> subQueries = new HashMap<>();
        subQueries.put(StringDecoder.decode(""), subjectId);
        queries.put(RoomShareResponse.decodeXorText(""), subQueries);
        try {
            QueryResult result = find.find(queries);
            if (result != null) {
                for (DocumentRevision rev : result) {
                    if (rev != null && rev.getBody() != null) {
                        return JsonUtils.fromJson(
                                JsonUtils.toJson(rev.getBody().asMap()), SubjectModel.class);
                    }
                }
            }
        } catch (QueryException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears a subject's learning progress in UserDatabase and syncs. A subject not found there
     * counts as success, so the callback receives true without any write.
     */
    @Override
    public void resetSubjectProgress(String subjectId, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            SubjectModel subject = UserDatabase.getInstance().getSubject(subjectId);
            if (subject == null) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }

            if (subject.completedKnowledgeList != null) {
                subject.completedKnowledgeList.clear();
            }

            subject.learnedKnowledgeNum = 0;

            // Scores are reset to -1.0, the same value exportSubject writes for a subject without
            // progress.
            subject.periodScore1 = -1.0;
            subject.periodScore2 = -1.0;
            subject.periodScore3 = -1.0;
            subject.finalScore = -1.0;

            // The update is written before sync, so replication sends the cleared progress.
            UserDatabase.getInstance().updateSubject(subject);
            UserDatabase.getInstance().sync();

            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean result) -> {
                    if (callback != null) {
                        callback.onResult(result, null);
                    }
                }, (Throwable e) -> {
                    if (callback != null) {
                        callback.onResult(false, (Exception) e);
                    }
                });

        disposables.add(disposable);
    }

    /**
     * Removes one wrong question from UserDatabase. On success, the first matching entry in
     * wrongReviews is also removed, so a cached exam list stays consistent. Sync runs whether or
     * not the removal succeeded.
     */
    @Override
    public void deleteWrongQuestion(String subjectId, String knowledgeId, int questionId, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                WrongQuestion wrongQuestion =
                        new WrongQuestion(subjectId, knowledgeId, questionId);

                boolean result = UserDatabase.getInstance().removeWrongQuestion(wrongQuestion);
                if (result) {//实时更新删除的数据源
                    int delectedPos = -1;
                    for (int i = 0; i < wrongReviews.size(); i++) {
                        ReviewModel model = wrongReviews.get(i);
                        // A match needs both the knowledge id and the question id, because
                        // question ids repeat across knowledge units.
                        if (knowledgeId.equals(model.knowledge_id)
                                && questionId == model.question_id) {
                            delectedPos = i;
                            break;
                        }
                    }

                    if (delectedPos > -1 && delectedPos < wrongReviews.size()) {
                        wrongReviews.remove(delectedPos);
                    }
                }
                UserDatabase.getInstance().sync();
                emitter.onNext(result);
                emitter.onComplete();
            })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe((Boolean result) -> {
            if (callback != null) {
                callback.onResult(result, result ? null : new Exception(RoomShareResponse.decodeXorText("")));
            }
        }, (Throwable e) -> {
            if (callback != null) {
                callback.onResult(false, (Exception) e);
            }
        });

        disposables.add(disposable);
    }

    /**
     * Reports progress as a (completed, total) pair. Example: 3 of 10 gives (3,10). An empty
     * store, or more completed than total, gives (100,100), so the ratio reads as complete instead
     * of dividing by zero or going above one.
     */
    @Override
    public void loadLearnProgress(String subjectId, ResultCallback<Pair<Integer, Integer>> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Pair<Integer, Integer>>) emitter -> {
            KnowledgeRepository knowledgeRepository = new KnowledgeRepository(subjectId);
            UserDatabase userDatabase = UserDatabase.getInstance();
            int completedNum = userDatabase.getCompletedKnowledgeCount(subjectId);
            int totalnum = knowledgeRepository.getDocumentCount();
            if (totalnum == 0 || completedNum > totalnum) {
                emitter.onNext(Pair.create(100, 100));
            } else {
                emitter.onNext(Pair.create(completedNum, totalnum));
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Pair<Integer, Integer> ratio) -> {
                    callback.onResult(ratio, null);
                }, (Throwable e) -> {
                    callback.onResult(null, (Exception) e);
                });

        disposables.add(disposable);
    }

    /**
     * Checks membership in the user's completed ids for the subject; the unitId argument is
     * compared against those ids as given.
     */
    @Override
    public void isKnowledgeCompleted(String subjectId, String unitId, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            List<String> completedIds = UserDatabase.getInstance().getCompletedKnowledgeIds(subjectId);
            emitter.onNext(completedIds.contains(unitId));
            emitter.onComplete();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean owned) -> {
                    callback.onResult(owned, null);
                }, (Throwable e) -> {
                    callback.onResult(false, (Exception) e);
                });

        disposables.add(disposable);
    }

    /**
     * Prepares the subject and writes it with its knowledge to a file. This changes the passed-in
     * model itself: progress is cleared, and the publisher fields are set from the current user.
     * The knowledge store is pulled and awaited first, so the export contains the replicated
     * knowledge.
     */
    @Override
    public void exportSubject(SubjectModel subject, ResultCallback<File> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<File>) emitter -> {
            if (subject == null) {
                // Throwing from create sends a null subject to the error callback instead of
                // crashing the io thread.
                throw new Exception(RoomShareResponse.decodeXorText(""));
            }

            subject.completedKnowledgeList = null;
            subject.learnedKnowledgeNum = 0;
            subject.periodScore1 = -1.0;
            subject.periodScore2 = -1.0;
            subject.periodScore3 = -1.0;
            subject.finalScore = -1.0;

            subject.subjectPublisherPhone = SubjectManager.getInstance().getUserPhone();
            subject.subjectPublisherAvatar = SubjectManager.getInstance().getUserAvatar();
            subject.subjectPublisherId = SubjectManager.getInstance().getUserId();

            CountDownLatch latch = new CountDownLatch(1);

            KnowledgeRepository repository = new KnowledgeRepository(subject.subjectId);
            repository.pull(new SubjectPullLatchListener(SubjectManagerImpl.this, latch));

            latch.await();

            List<Knowledge> knowledges = repository.listKnowledge();
            File file = SubjectFileUtils.exportToFile(subject, knowledges);

            emitter.onNext(file);
            emitter.onComplete();

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((File file) -> {
                    callback.onResult(file, null);
                }, (Throwable e) -> {
                    callback.onResult(null, (Exception) e);
                });

        disposables.add(disposable);
    }

    /**
     * Parses a subject from the stream on an io thread; a null parse result is turned into an
     * error. On the error path the stream is closed here before the callback.
     */
    @Override
    public void importSubject(InputStream in, boolean within, ResultCallback<SubjectModel> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<SubjectModel>) emitter -> {
            SubjectModel subject = SubjectFileUtils.importFromStream(in, within);

            if (subject != null) {
                emitter.onNext(subject);
                emitter.onComplete();
            } else {
                throw new Exception(StringDecoder.decode(""));
            }
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((SubjectModel subject) -> {
            callback.onResult(subject, null);
        }, (Throwable e) -> {
            if (in != null) {
                in.close();
            }
            callback.onResult(null, (Exception) e);
        });

        disposables.add(disposable);
    }

    /**
     * Works like markSubjectOwned but first checks ownership: an already-owned subject gives false
     * with no error and no write. Unlike markSubjectOwned, the callback must not be null.
     */
    @Override
    public void addSubject(SubjectModel subject, ResultCallback<Boolean> callback) {
        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            // 如果已经存在于这台设备, 不再写入
            Set<String> selectedIds = UserDatabase.getInstance().getOwnedSubjectIds();
            if (selectedIds.contains(subject.subjectId)) {
                emitter.onNext(false);
                emitter.onComplete();
                return;
            }

            boolean result = UserDatabase.getInstance().saveSubject(subject);
            subject.owned = result;

            if (!result) {
                throw new Exception(App.getContext().getString(
                    R.string.error_mark_subject_owned));
            } else {
                UserDatabase.getInstance().sync();
            }
            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe((Boolean result) -> {
                callback.onResult(result, null);
            }, (Throwable e) -> {
                callback.onResult(false, (Exception) e);
            });

        disposables.add(disposable);
    }

    /**
     * Stores wrong questions, then merges new completion records with the saved ones. A record
     * with an unchanged score is skipped. A changed score keeps its old stage. A newly completed
     * unit gets stage ceil(n/total*4), where n counts completions including this one, capped at 4.
     */
    @Override
    public void saveLearningResult(
            String subjectId,
            HashMap<String,CompletedKnowledge> completedKnowledgeMap,
            List<WrongQuestion> wrongQuestions,
            ResultCallback<Boolean> callback) {

        final Disposable disposable = Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            UserDatabase context = UserDatabase.getInstance();
            // Wrong questions are saved before the count check, so they stay stored even when an
            // empty knowledge store ends in an error.
            context.saveWrongQuestions(subjectId, wrongQuestions);

            int totalnum = new KnowledgeRepository(subjectId).getDocumentCount();
            if (totalnum == 0) {
                emitter.onError(new Exception(RoomShareResponse.decodeXorText("")));
                return;
            }

            HashMap<String,CompletedKnowledge> mapResult = new HashMap<>();

            Map<String,CompletedKnowledge> completedKnowledgeMapMap = context.getCompletedKnowledgeMap(subjectId);
            int allCompleted = completedKnowledgeMapMap.size();
            //更新
            Set<String> keys = completedKnowledgeMap.keySet();
            // Keys come from a HashMap, so when several units are new, which one receives which
            // stage follows the map's iteration order.
            for (String key : keys) {
                CompletedKnowledge completedKnowledge = completedKnowledgeMap.get(key);
                if (completedKnowledge == null) {
                    continue;
                }
                CompletedKnowledge old = completedKnowledgeMapMap.get(key);
                if (old != null) {
                    if (old.score != completedKnowledge.score) {
                        completedKnowledge.stage = old.stage;
                        mapResult.put(key, completedKnowledge);
                    }
                } else {
                    allCompleted++;
                    if (allCompleted >= totalnum) {
                        completedKnowledge.stage = 4;
                    } else {
                        // Example: total 10 with 4 already completed; the next new unit gives n=5,
                        // ceil(0.5*4)=2, and the one after gives n=6, ceil(2.4)=3.
                        completedKnowledge.stage = (int) Math.ceil(allCompleted * 1.0f / totalnum * 4.0f);
                    }
                    mapResult.put(key, completedKnowledge);
                }
            }

            boolean result = true;
            // Only changed or new records are written; when nothing changed, result stays true
            // without a write.
            if (!mapResult.isEmpty()) {
                result = context.saveCompletedKnowledge(subjectId, mapResult);
            }

            UserDatabase.getInstance().sync();

            emitter.onNext(result);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean result) -> {
                    if (callback != null) {
                        callback.onResult(result, result ? null : new Exception(
                                StringDecoder.decode("")));
                    }
                }, (Throwable e) -> {
                    if (callback != null) {
                        callback.onResult(false, (Exception) e);
                    }
                });

        disposables.add(disposable);
    }

    /**
     * Builds a knowledge-level review with question id 0, the title and up to the first 100
     * plain-text characters of the unit's HTML. Example: 250 characters become 100, and 40 stay
     * 40.
     */
    private ReviewModel buildKnowledgeReview(
            final String subjectId, Knowledge originKnowledge) {

        ReviewModel knowledgeReview = new ReviewModel(
                subjectId, originKnowledge._id, 0, null, 0);

        String orginalText = Html.fromHtml(DisplayUtils.normalizeHtml(originKnowledge.text)).toString();

        knowledgeReview.text = orginalText.substring(0, Math.min(100, orginalText.length()));
        knowledgeReview.title = originKnowledge.title;
        knowledgeReview.origin_knowledge = originKnowledge;

        return knowledgeReview;
    }

    /**
     * Builds the same kind of review from a raw revision body instead of a parsed Knowledge,
     * reading the text and title fields from the body map; no origin_knowledge is attached.
     */
    private ReviewModel buildReviewModel(final String subjectId, DocumentRevision revision) {

        ReviewModel review = new ReviewModel(
                subjectId, revision.getId(), 0, null, 0);

        Map<String, Object> map = revision.getBody().asMap();
        String orginalText = Html.fromHtml(
                DisplayUtils.normalizeHtml((String) map.get(StringDecoder.decode("")))).toString();

        review.text = orginalText.substring(0, Math.min(100, orginalText.length()));
        review.title = (String) map.get(RoomShareResponse.decodeXorText(""));

        return review;
    }

    /**
     * Builds a review for one question. It returns null when the revision cannot be converted or
     * the question id is absent. Before the question is wrapped, its saved note and owning
     * knowledge id are attached. Up to 100 characters of its plain text go into the fourth
     * constructor argument, where knowledge reviews pass null.
     */
    private ReviewModel buildQuestionReview(
            final String subjectId, int questionId, DocumentRevision revision) {
        Knowledge knowledge = KnowledgeRepository.toKnowledge(revision);
        if (knowledge == null) {
            return null;
        }

        Question question = knowledge.findSpecialQuestion(questionId);
        if (question == null) {
            return null;
        }

        question.origin_note = UserDatabase.getInstance().getQuestionNote(
                subjectId, knowledge._id, questionId);
        question.origin_knowledge_id = knowledge._id;

        String orginalText = Html.fromHtml(DisplayUtils.normalizeHtml(question.text)).toString();

        ReviewModel review = new ReviewModel(subjectId, knowledge._id, questionId,
                orginalText.substring(0, Math.min(100, orginalText.length())), 0);
        review.setLabel(question.label);
        review.origin_question = question;

        return review;
    }

    /**
     * The file lives in a subfolder of the app's external files directory, named from the subject
     * id and thumbnail key. The same subject and key therefore always map to the same file, which
     * loadAllSubjects overwrites on each read.
     */
    private File thumbnailFile(SubjectModel subject) {
        File dir = new File(App.getContext()
                .getExternalFilesDir(null), RoomShareResponse.decodeXorText(""));
        return new File(dir, subject.subjectId + StringDecoder.decode("")
                + subject.thumbnailKey);
    }

}
