/*
 * Models one step of a scripted session: text, options, countdown entries, actions and flags that
 * mark it as a question, knowledge or reference item. Each instance gets a random UUID when
 * constructed. computeDelay sets the display delay from the text through SceneGenerator, may cap
 * it, and keeps it at no less than the audio duration.
 */
package norravio.android.dada.model.learn;

import norravio.android.dada.model.couchdb.Statistic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import norravio.android.dada.manager.SceneGenerator;
import norravio.android.dada.model.msg.type.QuestionType;
import norravio.android.dada.utils.PrefsHelper;

public class Scene {
    public static String decode(Object text) {
        return Statistic.decodeXorText(text);
    }


    public boolean count_down = false;
    public int delay = 100;
    public boolean auto_play = false;
    public List<SceneTimeLeft> time_left = new ArrayList<>();
    public List<SceneAction> actions = new ArrayList<>();
    public String text;
    public int type = Type.NORMAL;
    public String knowledge_id;
    public List<String> option = new ArrayList<>();
    public boolean is_assist = false;
    public boolean is_question;
    public int question_id;
    public boolean is_knowledge = false;
    public boolean is_reference = false;
    public int question_type = 0;
    public boolean is_master = false;
    public int audio_duration;

    public String information;
    public boolean is_guide_after_knowledge = false;
    public int questionNum;
    public boolean ignore_hide_reference = false;
    public String master_label;
    public String audio_attachment_id = "";
    public String audio_attachment_sign = "";

    /**
     * Generated per object, so two scenes built from the same data still get different uuids.
     */
    public String uuid = UUID.randomUUID().toString();
    public String hint; //参考回答

    public boolean isChoice() {
        return question_type == QuestionType.SINGLE_CHOICE || question_type == QuestionType.MULTIPLE_CHOICE;
    }

    /**
     * Example: if scoreByText returns 8000 and PrefsHelper.keysMatch is true, delay becomes 5000;
     * with audio_duration 6000 it is then raised to 6000. The audio floor runs last, so it can
     * exceed the 5000 cap.
     */
    public void computeDelay() {
        delay = SceneGenerator.getInstance().scoreByText(text);

        if (PrefsHelper.keysMatch) {
            delay = Math.min(5000, delay);
        }

        delay = Math.max(delay, audio_duration);
    }

    /**
     * Values for the type field; NORMAL is the default.
     */
    public static class Type {
        public static final int NORMAL = 0;
        public static final int EVALUATE = 1;
        public static final int FINAL_SCORE = 2;
        public static final int PROLOGUE = 3;
    }
}
