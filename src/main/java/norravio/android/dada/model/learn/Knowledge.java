/*
 * Models a knowledge item with its text, audio attachment data, lesson numbers, wrong-question ids
 * and its questions. parserFromDocument turns a Cloudant document revision into an instance by
 * serializing the body map to JSON and parsing it back through JsonUtils, then overwrites _id with
 * the document id.
 */
package norravio.android.dada.model.learn;

import android.text.TextUtils;

import com.cloudant.sync.documentstore.DocumentRevision;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.JsonUtils;

public class Knowledge implements Serializable {

    public String _id;
    public String title = "";
    public String text;
    public String audio_attachment_id = "";
    public String audio_attachment_sign = "";
    public int lesson;
    public int serial_num;
    public int cost_time;
    public int audio_duration;
    public HashSet<Integer> wrong_question_ids = new HashSet<>();
    public String unit_id;
    public String description;
    public String text_ignore_html = "";
    public List<Question> questions = new ArrayList<>();

    /**
     * Strips HTML from text on the first call and caches the result; while the cached value is
     * empty it is recomputed, so an empty result is never kept.
     */
    public String getTextIgnoreHtml() {
        if (TextUtils.isEmpty(text_ignore_html)) {
            text_ignore_html = DisplayUtils.stripHtml(text);
        }
        return text_ignore_html;
    }

    /**
     * Linear search by question_id that returns the first match, or null when none matches.
     */
    public Question findSpecialQuestion(final int questionId) {
        for (Question q : questions) {
            if (q.question_id == questionId) {
                return q;
            }
        }
        return null;
    }

    public static Knowledge parserFromDocument(DocumentRevision document) {
        Knowledge knowledge = JsonUtils.fromJson(JsonUtils.toJson(document.getBody().asMap()),
                Knowledge.class);
        knowledge._id = document.getId();

        return knowledge;
    }
}
