/*
 * Turns loaded knowledge points and their questions into a scripted SceneRoom: an ordered list of
 * Scene steps that plays an intro, each knowledge explanation, each question with its countdown,
 * and closing scenes. loadScenes picks one of three SubjectManager loaders. Each success callback
 * sets the mode (and, for subject tests, the style) and then calls buildSceneRoom, whose helpers
 * read those fields, so the mode must be set before a build. Scene delays come from the
 * QuestionScorer methods, which estimate milliseconds from text length. Mode and style live on the
 * one shared instance, and one-time tips are tracked through SubjectManager flags.
 */
package norravio.android.dada.manager;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import norravio.android.dada.manager.callback.QuestionScorer;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.learn.Scene;
import norravio.android.dada.model.learn.SceneAction;
import norravio.android.dada.model.learn.SceneMode;
import norravio.android.dada.model.learn.SceneRoom;
import norravio.android.dada.model.learn.SceneTimeLeft;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.TimingTracker;

public class SceneGenerator implements QuestionScorer {

    /**
     * Decides which intro text, tips and guidance scenes buildSceneRoom adds; each successful load
     * callback overwrites it before building, so it reflects the most recent load.
     */
    private int mode = SceneMode.MODE_SINGLE;
    private String label;
    private boolean autoAdvance;
    /**
     * Read only in subject-test mode, where it chooses between the period and final intro wording;
     * onKnowledgeLoaded sets it from the requested knowledge count.
     */
    private int style = SceneMode.SubjectTestMode.MODE_PERIOD;
    /**
     * Created lazily by getInstance; all callers share this one generator and therefore its mode
     * and style.
     */
    private static SceneGenerator instance;
    private final float shortAnswerFactor = 5.f;
    /**
     * Divisor in scoreByText, giving roughly seven plain-text characters per second of reading
     * time.
     */
    private final float longAnswerFactor = 7.f;
    private final float hintFactor = 7.f;
    private final int maxRetries = 4;
    private final float choiceFactor = 2.f;
    /**
     * In seconds; setTimeLeft compares millisecond delays against 120 s, 60 s, 30 s and 15 s
     * derived from it, using integer division for the fractions.
     */
    private final int defaultTimeLimit = 60;
    private final int shortOptionBase = 12;
    private final int baseDelay = 10;

    private SceneGenerator() {
    }

    /**
     * The outer null test skips locking once the instance exists, and the inner test stops two
     * threads that both passed the first check from each creating a generator.
     */
    public static SceneGenerator getInstance() {
        if (instance == null) {
            synchronized (SceneGenerator.class) {
                if (instance == null) {
                    instance = new SceneGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * Fluent setter that returns this, so calls can be chained after getInstance.
     */
    public SceneGenerator setLabel(String label) {
        this.label = label;
        return this;
    }

    public SceneGenerator setAutoAdvance(boolean autoAdvance) {
        this.autoAdvance = autoAdvance;
        return this;
    }

    /**
     * 读取知识点
     */
    public void loadScenes(int type, int range,
                            int knowledgeNum, SubjectModel subjectInfo,
                            ArrayList<String> knowledgeIds, final ResultCallback<SceneRoom> callback) {
        // Subject tests ask the knowledge loader for one Knowledge, passing knowledgeNum; a zero
        // or negative count answers at once with a null room and a null error, so callers must
        // handle a null result without an exception.
        if (type == SceneMode.MODE_SUBJECT_TEST) {
            if (knowledgeNum <= 0) {
                callback.onResult(null, null);
                return;
            }
            SubjectManager.getKnowledgeLoader().loadKnowledge(subjectInfo.subjectId, 
                    knowledgeNum, 
                    (knowledge, exception) -> onKnowledgeLoaded(knowledgeNum, subjectInfo, callback, knowledge, exception));
        } else if (knowledgeIds != null && !knowledgeIds.isEmpty()) {
            // Explicit ids take priority over range, and the room is built in single mode whatever
            // type was passed.
            SubjectManager.getKnowledgeListLoader().loadKnowledgeByIds(subjectInfo.subjectId, knowledgeIds,
                    (knowledges, exception) -> onKnowledgesLoaded(subjectInfo, callback, knowledges, exception));
        } else {
            // Without ids, pickKnowledge is called with the range and 1, and the resulting room
            // keeps the caller's type as its mode.
            SubjectManager.getKnowledgeListLoader().pickKnowledge(subjectInfo.subjectId, range, 1,
                    (questions, exception) -> onQuestionsLoaded(type, subjectInfo, callback, questions, exception));
        }
    }

    /**
     * Wraps the single Knowledge in a list and picks the style from the requested count:
     * knowledgeNum 3 gives MODE_PERIOD, while 4 or more gives MODE_FINAL.
     */
    private void onKnowledgeLoaded(int knowledgeNum, SubjectModel subjectInfo,
                                   ResultCallback<SceneRoom> callback, Knowledge knowledge, Exception exception) {
        // Errors are forwarded with a null room and nothing is built, so mode and style keep their
        // previous values.
        if (exception != null) {
            callback.onResult(null, exception);
            return;
        }
        setMode(SceneMode.MODE_SUBJECT_TEST);
        setStyle(knowledgeNum < 4 ? SceneMode.SubjectTestMode.MODE_PERIOD : SceneMode.SubjectTestMode.MODE_FINAL);
        callback.onResult(this.buildSceneRoom(subjectInfo, Collections.singletonList(knowledge)), null);
    }

    private void onKnowledgesLoaded(SubjectModel subjectInfo,
                                    ResultCallback<SceneRoom> callback, List<Knowledge> knowledges, Exception exception) {
        if (exception != null) {
            callback.onResult(null, exception);
            return;
        }
        setMode(SceneMode.MODE_SINGLE);
        // buildSceneRoom returns null for a null or empty list, so the callback can receive null
        // for both the room and the error.
        callback.onResult(this.buildSceneRoom(subjectInfo, knowledges), null);
    }

    private void onQuestionsLoaded(int type, SubjectModel subjectInfo,
                                   ResultCallback<SceneRoom> callback, List<Knowledge> knowledges, Exception exception) {
        if (exception != null) {
            callback.onResult(null, exception);
            return;
        }
        // Logs decoded text followed by the loaded count; knowledges is dereferenced here, so this
        // path expects a non-null list whenever there is no exception.
        TimingTracker.getInstance().log(FileUploadReportResponse.decodeXorText("") + knowledges.size());
        // The requested type becomes the mode; a type that buildIntroText does not recognise
        // yields no intro at all.
        setMode(type);
        callback.onResult(this.buildSceneRoom(subjectInfo, knowledges), null);
    }


    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * 添加开场白
     */
    private void addIntro(List<Scene> scenes, SubjectModel subjectInfo, List<Knowledge> knowledges) {
        String introText = buildIntroText(subjectInfo, knowledges);
        // An empty intro skips the whole preamble, including the opening tip, the assist scene and
        // the hide-assist scene below.
        if (TextUtils.isEmpty(introText)) return;
        Scene introScene = new Scene();
        introScene.text = introText;
        introScene.computeDelay();
        introScene.auto_play = true;
        scenes.add(introScene);

        // The opening tip is limited to single and multi modes. The flag is set before the scene
        // is added, so it counts as shown once any room is built, even if that room is never
        // played.
        if ((mode == SceneMode.MODE_SINGLE || mode == SceneMode.MODE_MULTI) &&
                !SubjectManager.getInstance().isIntroTipShown()) {
            SubjectManager.getInstance().setIntroTipShown();
            // 开局提示只出现一次
            Scene tipScene = new Scene();
            tipScene.text = GenerateASRResponse.decodeXorText("");
            tipScene.computeDelay();
            tipScene.auto_play = true;
            scenes.add(tipScene);
        }

        Scene assistScene = new Scene();
        // The assist scene holds for 5000 ms and carries action code 5 with a fresh random UUID
        // string, so each build gets a distinct value.
        assistScene.delay = 5000;
        assistScene.is_assist = true;
        assistScene.actions = new ArrayList<SceneAction>() {
            {
                add(new SceneAction(5, UUID.randomUUID().toString()));
            }
        };
        scenes.add(assistScene);

        // This scene hides the assist again with HIDE_ASSIST, closing the preamble before any
        // knowledge scenes.
        Scene progressBarScene = new Scene();
        progressBarScene.actions = new ArrayList<SceneAction>() {
            {
                add(new SceneAction(EventType.HIDE_ASSIST));
            }
        };
        scenes.add(progressBarScene);
    }

    /**
     * 构建场景剧本的开场白
     */
    private String buildIntroText(SubjectModel subjectInfo, List<Knowledge> knowledges) {
        // Single mode picks one of three decoded lines through DisplayUtils.pickText; multi mode
        // fills the category and subject name into a decoded format string.
        if (mode == SceneMode.MODE_SINGLE) {
            return DisplayUtils.pickText(Arrays.asList(FileUploadReportResponse.decodeXorText(""),
                    GenerateASRResponse.decodeXorText(""),
                    FileUploadReportResponse.decodeXorText("")));
        } else if (mode == SceneMode.MODE_MULTI) {
            return String.format(GenerateASRResponse.decodeXorText(""),
                    subjectInfo.category, subjectInfo.subjectName);
        } else if (mode == SceneMode.MODE_SUBJECT_TEST) {
            // Subject-test intros combine the style wording with the question total across all
            // loaded knowledge; for example, one Knowledge with 10 questions gives num 10.
            String styleString = style == SceneMode.SubjectTestMode.MODE_PERIOD ? FileUploadReportResponse.decodeXorText("") : GenerateASRResponse.decodeXorText("");
            int num = 0;
            for (Knowledge knowledge : knowledges) {
                num += knowledge.questions.size();
            }
            return String.format(FileUploadReportResponse.decodeXorText(""),
                    subjectInfo.category, subjectInfo.subjectName, styleString, num);
        }
        // Any other mode yields an empty string, which makes addIntro add nothing.
        return "";
    }

    /**
     * Adds scenes in play order: the intro; then, for each knowledge point, its explanation scenes
     * (tip modes only); then, for each question, a timed master scene, a lock-down assistant
     * scene, a control scene and optional guidance; then the end and finish scenes and, in tip
     * modes, a celebration. Returns null for null or empty input.
     */
    private SceneRoom buildSceneRoom(SubjectModel subjectInfo, List<Knowledge> knowledges) {
        if (knowledges == null || knowledges.isEmpty()) return null;
        List<Scene> scenes = new LinkedList<>();

        addIntro(scenes, subjectInfo,  knowledges);

        // showTip covers single and multi modes. Subject-test rooms skip the knowledge
        // explanations, the fill-in guide, the navigation lines, the knowledge end scenes and the
        // celebration.
        boolean showTip = mode == SceneMode.MODE_SINGLE ||
                mode == SceneMode.MODE_MULTI;

        for (int i = 0; i < knowledges.size(); ++i) {
            Knowledge knowledge = knowledges.get(i);
            if (showTip) {
                addKnowledgeScenes(scenes, i, knowledge);
            }

            final int questionNum = knowledge.questions.size();
            for (int j = 0; j < questionNum; ++j) {
                Question question = knowledge.questions.get(j);
                // Choice questions are timed by scoreByQuestion and the others by scoreQuestion;
                // the result in milliseconds becomes the master scene's delay.
                int timeLimit = question.isChoice() ? scoreByQuestion(question) : scoreQuestion(question);

                // 插入一个填空引导，只出现一次
                if (showTip && question.isFillIn() && !SubjectManager.getInstance().isFillInTipShown()) {
                    SubjectManager.getInstance().setFillInTipShown();
                    Scene guideScene = new Scene();
                    guideScene.text = GenerateASRResponse.decodeXorText("");
                    guideScene.computeDelay();
                    guideScene.auto_play = true;
                    guideScene.actions = new ArrayList<SceneAction>() {{
                        add(new SceneAction(EventType.STOP_BACKGROUND));
                    }};
                    scenes.add(guideScene);
                }
                // 主说明场景
                Scene masterScene = new Scene();
                masterScene.text = question.formatQuestionText();
                masterScene.count_down = true;
                masterScene.delay = timeLimit;
                masterScene.is_question = true;
                masterScene.is_master = true;
                masterScene.information = question.information;
                masterScene.hint = question.hint;
                masterScene.audio_attachment_sign = question.audio_attachment_sign;
                masterScene.audio_attachment_id = question.audio_attachment_id;
                masterScene.audio_duration = question.audio_duration;
                // Non-choice questions get an extra time_left entry of 1000 ms with action 3 and
                // empty text; choice questions instead copy their options below.
                if (!question.isChoice()) {
                    masterScene.time_left.add(new SceneTimeLeft(1000, "", 3));
                }
                masterScene.question_id = question.question_id;
                masterScene.knowledge_id = knowledge._id;
                masterScene.question_type = question.type;
                if (question.isChoice()) {
                    masterScene.option.addAll(question.option);
                } else {
                    // Free-text questions enable the edit input; the assistant scene that follows
                    // disables input and choice selection again and resets the countdown.
                    masterScene.actions = new ArrayList<SceneAction>() {{
                        add(new SceneAction(EventType.ENABLE_EDIT_INPUT));
                    }};
                }
                scenes.add(masterScene);

                // 配合场景
                Scene assistantScene = new Scene();
                assistantScene.actions = new ArrayList<SceneAction>() {
                    {
                        add(new SceneAction(EventType.RESET_COUNT_DOWN));
                        add(new SceneAction(EventType.FORBID_EDIT_INPUT));
                        add(new SceneAction(EventType.FORBID_SELECT_CHOICE));
                    }
                };
                scenes.add(assistantScene);

                // 加入解析展示的控制
                Scene controlScene = new Scene();
                controlScene.type = 1;
                controlScene.knowledge_id = knowledge._id;
                controlScene.question_id = question.question_id;
                // True only when both indexes are the last: with 2 knowledge points of 3 questions
                // each, only i = 1, j = 2 sets it.
                controlScene.ignore_hide_reference = i == knowledges.size() - 1 &&
                        j == questionNum - 1; // 最后一题秒出解析
                scenes.add(controlScene);

                // Navigation follows every question except the last of each knowledge point. With
                // 4 questions, j = 0 and 1 get the fixed line, j = 2 gets a random pick of two
                // lines, and j = 3 gets none.
                if (showTip && j <= questionNum - 2) {
                    // 引导浏览解析
                    Scene navigationScene = new Scene();
                    if (j == questionNum - 2) { // 下一题是本知识点中的最后一道题目
                        navigationScene.text = DisplayUtils.pickText(Arrays.asList(
                                FileUploadReportResponse.decodeXorText(""),
                                GenerateASRResponse.decodeXorText("")));
                    } else if (j < questionNum - 2) {
                        navigationScene.text = FileUploadReportResponse.decodeXorText("");
                    }
                    navigationScene.computeDelay();
                    navigationScene.auto_play = true;
                    navigationScene.actions = new ArrayList<SceneAction>() {{
                        add(new SceneAction(EventType.STOP_BACKGROUND));
                    }};
                    scenes.add(navigationScene);
                } else if (mode == SceneMode.MODE_SUBJECT_TEST) {
                    // 闯关模式的下一题引导台词
                    Scene guideScene = new Scene();
                    if (j == questionNum - 2) {
                        // 最后一题没有台词
                        guideScene.text = GenerateASRResponse.decodeXorText("");
                    } else if (j == questionNum - 4) {
                        guideScene.text = FileUploadReportResponse.decodeXorText("");
                    }
                    // Empty text means neither index matched, so no guide scene is added.
                    if (!TextUtils.isEmpty(guideScene.text)) {
                        guideScene.computeDelay();
                        guideScene.auto_play = true;
                        guideScene.actions = new ArrayList<SceneAction>() {{
                            add(new SceneAction(EventType.STOP_BACKGROUND));
                        }};
                        scenes.add(guideScene);
                    }
                }
            } // end of questions

            // 题目结束后的结算
            if (showTip) {
                Scene knowledgeEndScene = new Scene();
                // Action code 9 carries the knowledge id once all of that point's questions are
                // done.
                knowledgeEndScene.actions.add(
                        new SceneAction(9, knowledge._id));
                scenes.add(knowledgeEndScene);
            }
        }

        // End and finish scenes are added in every mode: REPORT_NEW_USER_ID first, then a type 2
        // scene.
        Scene endScene = new Scene();
        endScene.actions.add(new SceneAction(EventType.REPORT_NEW_USER_ID));
        scenes.add(endScene);

        Scene finishScene = new Scene();
        finishScene.type = 2;
        scenes.add(finishScene);

        if (showTip) {
            Scene treasureScene = new Scene();
            // The celebration waits 3000 ms and plays a sound alongside SHOW_CELEBRATE.
            treasureScene.delay = 3000;
            treasureScene.actions = new ArrayList<SceneAction>() {
                {
                    add(new SceneAction(EventType.SHOW_CELEBRATE));
                    add(SceneAction.createSoundAction(RoomShareResponse.decodeXorText("")));
                }
            };
            scenes.add(treasureScene);
        }

        // 创建场景并且返回
        SceneRoom sceneRoom = new SceneRoom();
        // The room carries both the scenes and the same knowledge list they were built from.
        sceneRoom.scenes = scenes;
        sceneRoom.knowledges = knowledges;
        return sceneRoom;
    }

    /**
     * 构建知识点场景
     */
    private void addKnowledgeScenes(List<Scene> scenes, int i, Knowledge knowledge) {
        // sum is the explanation duration in ms from scoreByKnowledge, and seconds is its
        // whole-second part for the warning text; for example, 12800 ms gives 12.
        int sum = scoreByKnowledge(knowledge);
        int seconds = sum / 1000;
        Scene text_warn_scene = new Scene(); // 限时提示
        // Outside single and multi modes the warning text stays unset, yet the scene is still
        // added with its sound action.
        if (mode == SceneMode.MODE_SINGLE ||
                mode == SceneMode.MODE_MULTI) {
            // The first knowledge point picks from three warning lines and later points pick from
            // two; each line is a format string filled with the whole seconds.
            if (i == 0) {
                text_warn_scene.text = String.format(DisplayUtils.pickText(Arrays.asList(GenerateASRResponse.decodeXorText(""),
                        FileUploadReportResponse.decodeXorText(""),
                        GenerateASRResponse.decodeXorText(""))), seconds);
            } else {
                text_warn_scene.text = String.format(DisplayUtils.pickText(Arrays.asList(FileUploadReportResponse.decodeXorText(""),
                        GenerateASRResponse.decodeXorText(""))), seconds);
            }
        }
        text_warn_scene.auto_play = true;
        text_warn_scene.actions.add(SceneAction.createSoundAction(FileUploadReportResponse.decodeXorText("")));
        text_warn_scene.computeDelay();
        scenes.add(text_warn_scene);

        // 知识点说明
        Scene master_scene = new Scene();
        master_scene.text = knowledge.text;
        // The description is appended after a decoded string only when present, so knowledge with
        // text alone gets nothing extra.
        if (!TextUtils.isEmpty(knowledge.description)) {
            master_scene.text += GenerateASRResponse.decodeXorText("");
            master_scene.text += knowledge.description;
        }
        master_scene.count_down = true;
        master_scene.is_knowledge = true;
        master_scene.audio_attachment_id = knowledge.audio_attachment_id;
        master_scene.audio_attachment_sign = knowledge.audio_attachment_sign;
        master_scene.audio_duration = knowledge.audio_duration;
        // The explanation scene lasts the full estimate sum.
        master_scene.delay = sum;
        master_scene.is_master = true;
        master_scene.master_label = FileUploadReportResponse.decodeXorText("");
        master_scene.actions = new ArrayList<SceneAction>() {
            {
                add(new SceneAction(EventType.PLAY_BACKGROUND));
            }
        };
        master_scene.knowledge_id = knowledge._id;
        // Single mode replaces time_left with two cues: action 4 at three quarters of sum
        // truncated to whole seconds, and action 5 at 2000 ms. For example, sum 12800 gives 9600,
        // truncated to 9000.
        if (mode == SceneMode.MODE_SINGLE) {
            master_scene.time_left = new ArrayList<>();
            SceneTimeLeft t1 = new SceneTimeLeft();
            t1.action = 4;
            t1.left = ((sum * 3) / 4) / 1000 * 1000; // 获取秒为单位
            master_scene.time_left.add(t1);
            SceneTimeLeft t2 = new SceneTimeLeft();
            t2.action = 5;
            t2.left = 2000;
            master_scene.time_left.add(t2);
        }
        scenes.add(master_scene);

        // 配合场景
        Scene assistantScene = new Scene();
        // Sends action code 8 with the knowledge id and action code 0 with decoded text.
        assistantScene.actions.add(new SceneAction(8, knowledge._id));
        assistantScene.actions.add(new SceneAction(0, GenerateASRResponse.decodeXorText("")));
        scenes.add(assistantScene);

        // 引导做题
        Scene guideDoScene = new Scene();
        // The guide line is a format string filled with the number of questions in this knowledge
        // point.
        guideDoScene.text = String.format(DisplayUtils.pickText(Arrays.asList(FileUploadReportResponse.decodeXorText(""), GenerateASRResponse.decodeXorText(""))), knowledge.questions.size());
        guideDoScene.computeDelay();
        guideDoScene.actions = new ArrayList<SceneAction>() {{
            add(new SceneAction(EventType.RESET_COUNT_DOWN));
            add(new SceneAction(EventType.STOP_BACKGROUND));
        }};
        // Only single mode marks the guide and records the question count on it.
        if (mode == SceneMode.MODE_SINGLE) {
            guideDoScene.is_guide_after_knowledge = true;
            guideDoScene.questionNum = knowledge.questions.size();
        }
        guideDoScene.auto_play = true;
        scenes.add(guideDoScene);
    }

    @Deprecated
    private void setTimeLeft(Scene masterScene, String text) {
        // Held in a one-element array because it is assigned in several branches, and the
        // anonymous initializer below can capture only effectively final locals.
        final int[] left_1 = {0};
        if (masterScene.delay >= defaultTimeLimit * 2 * 1000) {
            left_1[0] = 30;
        } else if (masterScene.delay >= defaultTimeLimit * 1000) {
            left_1[0] = 20;
        } else if (masterScene.delay >= defaultTimeLimit / 2 * 1000) {
            left_1[0] = 10;
        } else if (masterScene.delay >= defaultTimeLimit / 4 * 1000) {
            left_1[0] = 6;
        }
        if (left_1[0] > 0) {
            masterScene.time_left = new ArrayList<SceneTimeLeft>() {
                {
                    int left = left_1[0] * 1000;
                    String showText =
                            String.format(text,
                                    left_1[0]);
                    add(new SceneTimeLeft(left, showText, 2));
                }
            };
        }
    }

    @Override
    public int scoreByKnowledge(Knowledge knowledge) {
        if (PrefsHelper.keysMatch) return 20000;
        if (knowledge == null || TextUtils.isEmpty(knowledge.getTextIgnoreHtml())) {
            TimingTracker.getInstance().log(GenerateASRResponse.decodeXorText("") +
                    JsonUtils.toJson(knowledge));
            return 0;
        } else if (knowledge.cost_time > 0) {
            return knowledge.cost_time;
        }

        int codeUnits = knowledge.getTextIgnoreHtml().length();
        // codeUnits * 4 is integer math before the float division; for example, 7 characters gives
        // 28 / 5 = 5.6, so 5600 ms.
        return (int) (codeUnits * 4 / 5.F * 1000.0F);
    }

    @Override
    public int scoreQuestion(Question question) {
        if (PrefsHelper.keysMatch) return 10000;

        if (question.cost_time > 0) {
            return question.cost_time + question.information_cost_time;
        } else if (TextUtils.isEmpty(question.getTextIgnoreHtml())) {
            TimingTracker.getInstance().log(FileUploadReportResponse.decodeXorText("") +
                    JsonUtils.toJson(question));
            return 0;
        } else if (TextUtils.isEmpty(question.getTextIgnoreHtml())) {
            TimingTracker.getInstance().log(GenerateASRResponse.decodeXorText("") +
                    JsonUtils.toJson(question));
            return 0;
        }

        int answerLength = question.getAnswerTextIgnoreHtml().length();
        int titleLength = question.getTextIgnoreHtml().length();
        // Fill-in with an 8-character answer and a 25-character title gives (4 + 5 + 10) * 1000 =
        // 19000 ms, plus information_cost_time.
        if (question.isFillIn()) {
            return (int) ((answerLength / 2.f +
                    titleLength / 5.f +
                    10.0F) * 1000.0F) +
                    question.information_cost_time;
        } else {
            return (int) ((answerLength / 2.f +
                    titleLength / 5.f +
                    60.0F) * 1000.0F) +
                    question.information_cost_time;
        }
    }

    @Override
    public int scoreByQuestion(Question question) {
        if (PrefsHelper.keysMatch) return 10000;

        if (question.cost_time > 0) return question.cost_time;

        if (TextUtils.isEmpty(question.getTextIgnoreHtml())) {
            TimingTracker.getInstance().log(FileUploadReportResponse.decodeXorText("") +
                    JsonUtils.toJson(question));
            return 0;
        }
        int length = question.getTextIgnoreHtml().length();
        for (String option : question.option) {
            length += option.length();
        }
        // Total characters of the title and every option divided by 7, plus 12 s; for example, a
        // 30-character title with four 5-character options gives 50 / 7 + 12 ≈ 19.14 s, truncated
        // to 19142 ms.
        return (int) ((length / 7.F + 12.0F) * 1000.0F);
    }

    /**
     * 基于文本阅读时间的规划
     */
    @Override
    public int scoreByText(String text) {
        // Null or empty text still gets 1000 ms.
        if (TextUtils.isEmpty(text)) {
            return 1000;
        }
        // Rounds plain-text length / 7 to the nearest whole second with a minimum of 1, then adds
        // 0.1 s. For example, 20 characters gives round(2.86) = 3, so about 3100 ms; 2 characters
        // gives about 1100 ms.
        return (int) ((Math.max(1, (int) ((float) DisplayUtils.toPlainText(text).length() /
                longAnswerFactor + 0.5F)) +
                0.1F) * 1000.0F);
    }
}
