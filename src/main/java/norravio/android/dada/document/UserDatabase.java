/*
 * Keeps the current user's data as JSON documents in a Cloudant document store, one store per
 * database name that SubjectManager reports. Each kind of record sits under its own id prefix
 * (subject_, note_, wrong_, points_, day_) or under a fixed id (statistic, user_info). List
 * queries scan all ids for a prefix. The synchronized read, write and delete helpers convert
 * between model objects and document bodies through JSON. sync, commit and notifyDataChanged all
 * hand local changes to push(null).
 */
package norravio.android.dada.document;

import android.text.TextUtils;

import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.DailyStatisticModel;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.couchdb.CompletedKnowledge;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.couchdb.WrongQuestion;
import norravio.android.dada.model.point.PointsModel;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.model.user.UserInfo;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.JsonUtils;

/**
 * 当前用户自己的数据库：拥有的专题和进度、错题、笔记、积分、每日统计、用户信息。
 * 登录后从服务器拉取，写入后推送回去。
 */
public class UserDatabase extends DocumentStoreWrapper {
    /**
     * A prefix plus the record's own key forms the document id, for example subject_ plus the
     * subject id.
     */
    private static final String SUBJECT = "subject_";
    private static final String NOTE = "note_";
    private static final String WRONG = "wrong_";
    private static final String POINTS = "points_";
    private static final String DAY = "day_";
    private static final String STATISTIC = "statistic";
    private static final String USER_INFO = "user_info";
    /**
     * Number of points records per page in queryPoints.
     */
    private static final int POINTS_PAGE_SIZE = 20;

    private static UserDatabase instance;
    private final String name;
    private final ObjectMapper mapper = new ObjectMapper();

    private UserDatabase(String name) {
        super(name);
        this.name = name;
    }

    /**
     * The cached instance is replaced whenever SubjectManager reports a different database name.
     * Code that still holds an older instance keeps using the old store.
     */
    public static synchronized UserDatabase getInstance() {
        String name = SubjectManager.getInstance().getDatabaseName();
        if (instance == null || !TextUtils.equals(instance.name, name)) {
            instance = new UserDatabase(name);
        }
        return instance;
    }

    /**
     * Returns the same shared instance as getInstance.
     */
    public static UserDatabase getDatabase() {
        return getInstance();
    }

    private Database database() {
        return getStore().database();
    }

    /**
     * Returns null when no revision exists. The body bytes are decoded with the platform default
     * charset, then parsed as JSON into the requested type.
     */
    private synchronized <T> T read(String id, Class<T> type) {
        DocumentRevision revision = getRevision(id);
        return revision == null ? null : JsonUtils.fromJson(new String(revision.getBody().asBytes()), type);
    }

    /** 新建或覆盖一个文档 */
    private synchronized boolean write(String id, Object model) {
        try {
            // The model is turned into JSON by JsonUtils and read back by Jackson as a Map, the
            // form DocumentBodyFactory.create takes here.
            Map<String, Object> body = mapper.readValue(JsonUtils.toJson(model), new ParamsTypeReference(this));
            DocumentRevision revision = getRevision(id);
            // An unused id creates a new document; otherwise the current revision's body is
            // replaced. Either way the whole body is overwritten, not merged.
            if (revision == null) {
                revision = new DocumentRevision(id);
                revision.setBody(DocumentBodyFactory.create(body));
                database().create(revision);
            } else {
                revision.setBody(DocumentBodyFactory.create(body));
                database().update(revision);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized boolean delete(String id) {
        DocumentRevision revision = getRevision(id);
        // A missing document gives false without touching the store.
        if (revision == null) {
            return false;
        }
        try {
            database().delete(revision);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Goes through every document id in the store, so the cost grows with the total number of
     * documents, not only with the matches.
     */
    private synchronized List<String> idsStartingWith(String prefix) {
        List<String> ids = new ArrayList<>();
        for (String id : getDocumentIds()) {
            if (id.startsWith(prefix)) {
                ids.add(id);
            }
        }
        return ids;
    }

    // ---------- 专题 ----------

    public Set<String> getOwnedSubjectIds() {
        Set<String> ids = new HashSet<>();
        for (String id : idsStartingWith(SUBJECT)) {
            // Removes the prefix, so the id subject_42 yields 42.
            ids.add(id.substring(SUBJECT.length()));
        }
        return ids;
    }

    public SubjectModel getSubject(String subjectId) {
        return read(SUBJECT + subjectId, SubjectModel.class);
    }

    public boolean saveSubject(SubjectModel subject) {
        // Sets owned on the caller's object before writing, so every subject saved here reads back
        // as owned.
        subject.owned = true;
        return write(SUBJECT + subject.subjectId, subject);
    }

    public void updateSubject(SubjectModel subject) {
        // Same write as saveSubject, but the success flag is dropped.
        saveSubject(subject);
    }

    /** 推送本地的修改 */
    public void sync() {
        // commit and notifyDataChanged both end here. push always receives null from this class.
        push(null);
    }

    public void commit() {
        sync();
    }

    // ---------- 笔记 ----------

    public NoteModel getKnowledgeNote(String subjectId, String knowledgeId) {
        // Knowledge notes use question id -1, so subject s1 and knowledge k2 map to note_s1_k2_-1.
        return getQuestionNote(subjectId, knowledgeId, -1);
    }

    public NoteModel getQuestionNote(String subjectId, String knowledgeId, int questionId) {
        return read(noteId(subjectId, knowledgeId, questionId), NoteModel.class);
    }

    public boolean saveNote(NoteModel note) {
        return write(noteId(note.subject_id, note.knowledge_id, note.question_id), note);
    }

    private static String noteId(String subjectId, String knowledgeId, int questionId) {
        // Example: subject s1, knowledge k2, question 7 gives note_s1_k2_7. Saving the same three
        // values again overwrites that note.
        return NOTE + subjectId + "_" + knowledgeId + "_" + questionId;
    }

    // ---------- 已学知识点 ----------

    public Map<String, CompletedKnowledge> getCompletedKnowledgeMap(String subjectId) {
        SubjectModel subject = getSubject(subjectId);
        // If the subject or its list is missing, a fresh empty map is returned. read parses a new
        // object each call, so changing the returned map does not change the store.
        if (subject == null || subject.completedKnowledgeList == null) {
            return new HashMap<>();
        }
        return subject.completedKnowledgeList;
    }

    public List<String> getCompletedKnowledgeIds(String subjectId) {
        // Copies the keys into a new list, in the map's iteration order.
        return new ArrayList<>(getCompletedKnowledgeMap(subjectId).keySet());
    }

    public int getCompletedKnowledgeCount(String subjectId) {
        return getCompletedKnowledgeMap(subjectId).size();
    }

    /**
     * Merges new entries into the stored map, then sets learnedKnowledgeNum to the merged size.
     * Example: 3 stored entries plus 2 new ones, one with an existing key, gives 4. If the subject
     * is not stored, the method returns false and writes nothing.
     */
    public synchronized boolean saveCompletedKnowledge(String subjectId, HashMap<String, CompletedKnowledge> completed) {
        SubjectModel subject = getSubject(subjectId);
        if (subject == null) {
            return false;
        }
        if (subject.completedKnowledgeList == null) {
            subject.completedKnowledgeList = new HashMap<>();
        }
        subject.completedKnowledgeList.putAll(completed);
        subject.learnedKnowledgeNum = subject.completedKnowledgeList.size();
        return saveSubject(subject);
    }

    // ---------- 错题 ----------

    public List<WrongQuestion> getWrongQuestions(String subjectId) {
        List<WrongQuestion> questions = new ArrayList<>();
        // The trailing underscore keeps subject 1 from matching ids of subject 12, such as
        // wrong_12_...
        for (String id : idsStartingWith(WRONG + subjectId + "_")) {
            WrongQuestion question = read(id, WrongQuestion.class);
            // Documents under this prefix are returned only if their document_type is 4; other
            // documents are skipped.
            if (question != null && question.document_type == 4) {
                questions.add(question);
            }
        }
        return questions;
    }

    public void saveWrongQuestions(String subjectId, List<WrongQuestion> questions) {
        for (WrongQuestion question : questions) {
            // Each id comes from the question's own subjectId, knowledgeId and questionId. A
            // failed write for one question is not reported and does not stop the loop.
            write(wrongId(question), question);
        }
    }

    public boolean removeWrongQuestion(WrongQuestion question) {
        // The question must carry the same three id fields it was saved with, or nothing is found
        // and false is returned.
        return delete(wrongId(question));
    }

    private static String wrongId(WrongQuestion question) {
        return WRONG + question.subjectId + "_" + question.knowledgeId + "_" + question.questionId;
    }

    // ---------- 积分与统计 ----------

    /** 积分记录的第 page 页（从 1 起，每页 POINTS_PAGE_SIZE 条），新的在前；页数过了末尾时为空 */
    public List<PointsModel> queryPoints(int page) {
        // Reads every points record, sorts them newest first by created_at, then takes one page of
        // the sorted list.
        List<PointsModel> points = new ArrayList<>();
        for (String id : idsStartingWith(POINTS)) {
            PointsModel model = read(id, PointsModel.class);
            if (model != null) {
                points.add(model);
            }
        }
        points.sort((a, b) -> Long.compare(b.created_at, a.created_at));
        // Example with 45 records: page 1 is 0 to 20, and page 3 is 40 to 45, so 5 items. Page 4
        // starts at min(45, 60) = 45 and is empty.
        int from = Math.min(points.size(), (page - 1) * POINTS_PAGE_SIZE);
        return new ArrayList<>(points.subList(from, Math.min(points.size(), from + POINTS_PAGE_SIZE)));
    }

    public boolean savePoints(PointsModel points) {
        // Records with the same created_at and type share an id, so the later save overwrites the
        // earlier one.
        return write(POINTS + points.created_at + "_" + points.type, points);
    }

    /** 所有专题已学的知识点数 */
    public int countKnowledge() {
        // Adds up the completed-knowledge counts of every owned subject, reading each subject
        // document once.
        int count = 0;
        for (String subjectId : getOwnedSubjectIds()) {
            count += getCompletedKnowledgeCount(subjectId);
        }
        return count;
    }

    /** 某天的统计，没有记录时各项为 0；withTotal 时带上累计学习时长 */
    public DailyStatisticModel queryDailyStatistic(long timeMillis, boolean withTotal) {
        // The day id comes from AltConfigStrings.toDayId. A day with no document gets a new model
        // for that time.
        DailyStatisticModel model = read(DAY + AltConfigStrings.toDayId(timeMillis), DailyStatisticModel.class);
        if (model == null) {
            model = new DailyStatisticModel(timeMillis);
        }
        if (withTotal) {
            // The running total comes from the single statistic document, and is 0 when that
            // document is absent.
            Statistic statistic = read(STATISTIC, Statistic.class);
            model.totalLearnDuration = statistic == null ? 0 : statistic.totalLearnDuration;
        }
        return model;
    }

    /** 记一次学习：当天的知识点数、时长（秒）、最好成绩，以及累计时长 */
    public synchronized boolean saveRecord(long time, int learnKnowledgeNum, int learnDuration, double successRate) {
        // Passing false keeps the running total out of the day record that is written back below.
        DailyStatisticModel model = queryDailyStatistic(time, false);
        model.dailyLearnKnowledgeNum += learnKnowledgeNum;
        model.dailyLearnDuration += learnDuration;
        // Only the best score is kept: 0.6 stored and 0.8 new gives 0.8, while 0.9 stored stays
        // 0.9.
        model.dailyBestMatchScore = Math.max(model.dailyBestMatchScore, successRate);
        Statistic statistic = read(STATISTIC, Statistic.class);
        int total = (statistic == null ? 0 : statistic.totalLearnDuration) + learnDuration;
        // Example: a stored total of 300 plus 120 gives 420. The day document is written first,
        // under DAY plus model.id. If that write fails, && skips the total. If only the total
        // write fails, the day keeps its new values.
        return write(DAY + model.id, model) && write(STATISTIC, new Statistic(total));
    }

    /** 本地数据有变化，推送到服务器 */
    public void notifyDataChanged() {
        sync();
    }

    public boolean saveUserInfo(UserInfo userInfo) {
        // User info with an empty id is rejected without writing.
        return !TextUtils.isEmpty(userInfo.id) && write(USER_INFO, userInfo);
    }
}
