/*
 * Models a question with its text, type, options, keywords, robot answers, hint, answer and audio
 * data, plus helpers that build display text. Two lazy getters strip HTML and cache the result in
 * public fields. getCompatText flattens a choice question with its options, or a question with its
 * information, into one string. formatQuestionText and formatTypeText read string resources
 * through App.getContext(), so the application context must exist when they run.
 */
package norravio.android.dada.model.learn;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.model.api.RoomShareResponse;
import norravio.android.dada.model.msg.type.QuestionType;
import norravio.android.dada.model.review.NoteModel;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.widget.record.WavePathRenderer;

public class Question implements Serializable {

    public int question_id;
    public String text;
    public int type;
    public List<String> key_words = new ArrayList<>();
    public List<String> option = new ArrayList<>();
    public String label;
    public String information;
    public int information_cost_time;
    public List<String> robot_answer = new ArrayList<>();
    public String hint;
    public String answer;
    public int cost_time;
    public int audio_duration;
    public String audio_attachment_id = "";
    public String audio_attachment_sign = "";
    public String answer_audio_attachment_id = "";
    public String answer_audio_attachment_sign = "";
    public String answer_text_ignore_html = "";
    public String text_ignore_html = "";
    public int answer_cost_time;
    public int answer_audio_duration;
    public String origin_knowledge_id;
    public NoteModel origin_note;

    /**
     * Strips only while the cache is empty, so code that changes text must also clear
     * text_ignore_html, or the old stripped value is returned.
     */
    public String getTextIgnoreHtml() {
        if (TextUtils.isEmpty(text_ignore_html)) {
            text_ignore_html = DisplayUtils.stripHtml(text);
        }
        return text_ignore_html;
    }

    /**
     * Same lazy caching for answer, stored in answer_text_ignore_html.
     */
    public String getAnswerTextIgnoreHtml() {
        if (TextUtils.isEmpty(answer_text_ignore_html)) {
            answer_text_ignore_html = DisplayUtils.stripHtml(answer);
        }
        return answer_text_ignore_html;
    }

    /**
     * For single or multiple choice, appends text, then the result of decodeString, then each
     * option, putting the result of decodeXorText between options but not after the last; options
     * A, B, C give text, first string, A, second string, B, second string, C. For other types, a
     * non-empty information is appended after the reminder resource; otherwise the raw text is
     * returned.
     */
    public String getCompatText() {
        if (isChoice()) {
            StringBuilder builder = new StringBuilder();
            builder.append(text)
                    .append(WavePathRenderer.decodeString(""));

            for (int i = 0; i < option.size(); i++) {
                // This local shadows the field text, which has already been appended.
                String text = option.get(i);
                builder.append(text);
                if (i < option.size() - 1) {
                    builder.append(RoomShareResponse.decodeXorText(""));
                }
            }

            return builder.toString();
        }

        if (!TextUtils.isEmpty(information)) {
            return text
                    + WavePathRenderer.decodeString("")
                    + App.getContext().getString(R.string.remind_msg_split)
                    + RoomShareResponse.decodeXorText("")
                    + information;
        }

        return text;
    }

    /**
     * True only when label is non-empty and contains the string from decodeString; the isEmpty
     * check keeps a null label from reaching contains.
     */
    public boolean isZhenTi() {
        return !TextUtils.isEmpty(label) && label.contains(WavePathRenderer.decodeString(""));
    }

    /**
     * Without a label, returns text unchanged; otherwise fills the
     * notify_question_format_with_label resource with label and text.
     */
    public String formatQuestionText() {
        if (TextUtils.isEmpty(label)) {
            return text;
        }

        return App.getContext().getString(
                R.string.notify_question_format_with_label,
                label,
                text);
    }

    /**
     * Any type outside the six checked QuestionType constants falls back to type_question_unknow.
     */
    public String formatTypeText() {
        String typeText;
        if (type == QuestionType.FILL_IN) {
            typeText = App.getContext().getString(R.string.type_question_fill_in);
        } else if (type == QuestionType.SINGLE_CHOICE) {
            typeText = App.getContext().getString(R.string.type_question_single_choice);
        } else if (type == QuestionType.MULTIPLE_CHOICE) {
            typeText = App.getContext().getString(R.string.type_question_multiple_choice);
        } else if (type == QuestionType.SUBJECT) {
            typeText = App.getContext().getString(R.string.type_question_subject);
        } else if (type == QuestionType.IDENTIFICATION) {
            typeText = App.getContext().getString(R.string.type_question_identification);
        } else if (type == QuestionType.INFORMATION) {
            typeText = App.getContext().getString(R.string.type_question_information);
        } else {
            typeText = App.getContext().getString(R.string.type_question_unknow);
        }
        return typeText;
    }

    public boolean isFillIn() {
        return type == QuestionType.FILL_IN;
    }

    public boolean isChoice() {
        return type == QuestionType.SINGLE_CHOICE || type == QuestionType.MULTIPLE_CHOICE;
    }
}
