/*
 * Payload of a normal message: question and knowledge data, role flags, audio, attachment id and
 * sign, avatar and event code. It also holds static helpers that turn an encoded String back into
 * text. The question type starts as QuestionType.NONE and setQuestionType is meant to assign it
 * once, the same pattern BaseMsg uses for its message type.
 */
package norravio.android.dada.model.msg.extra;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.model.msg.type.QuestionType;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.utils.AssertUtils;
import norravio.android.dada.utils.Xorer;

public class NormalExtra {
    /**
     * decode and decodeString both forward to decodeXorText. The argument must be a String at run
     * time, or the cast there fails.
     */
    public static String decode(Object text) {
        return decodeXorText(text);
    }

    public static String decodeString(Object text) {
        return decodeXorText(text);
    }


    public String hint;

    public String audio_path;

    public String information;

    public String data;

    public String subject_id;

    public int audio_duration;

    @QuestionType
    public int question_type = QuestionType.NONE;

    public List<String> option = new ArrayList<>();

    /**
     * Starts at -1.0 until a score is assigned.
     */
    public double score = -1.0;

    public String knowledge_id;

    public int question_id;

    public boolean is_knowledge = false;

    public boolean is_question = false;

    public boolean is_assist = false;

    public boolean is_reference = false;

    public String assist_id = "";

    //标记这个主题是自己录入的
    public boolean is_master = false;

    //标记主题的label
    public String master_label;

    public boolean auto_play = false;

    /**
     * 记录该用户是否回答过当前的问题
     */
    public boolean question_answered = false;

    public String nick_name;

    public String uid;

    public String attachSign;

    public String attachmentId;

    /**
     * True only when both attachmentId and attachSign are non-null and non-empty; one of them
     * alone does not count.
     */
    public boolean hasAttachment() {
        return !TextUtils.isEmpty(attachmentId) && !TextUtils.isEmpty(attachSign);
    }

    public int event_type = EventType.NONE;

    public AvatarModel avatar;

    /**
     * Passes AssertUtils.check the condition that question_type is still NONE before storing the
     * new type.
     */
    public void setQuestionType(@QuestionType int questionType) {
        AssertUtils.check(question_type == QuestionType.NONE, Xorer.decodeXorText(""));
        question_type = questionType;
    }

    // 从末尾开始，交替以0x23和0x7c异或解码字符串
    public static String decodeXorText(Object encoded) {
        String text = (String) encoded;
        int length = text.length();
        char[] chars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (text.charAt(i) ^ 0x23);
            int next = i - 1;
            if (next < 0) {
                break;
            }
            chars[next] = (char) (text.charAt(next) ^ 0x7c);
            i = next - 1;
        }
        return new String(chars);
    }

}
