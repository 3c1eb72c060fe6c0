/*
 * Payload of a system message: an EventType code plus optional data text, user, knowledge,
 * question, subject and score fields. MsgCenter fills the event code, uid and nick name.
 */
package norravio.android.dada.model.msg.extra;

import norravio.android.dada.model.learn.ScoreResultFinal;
import norravio.android.dada.model.msg.type.EventType;

public class SystemExtra {

    public int event_type = EventType.NONE;

    public String data;

    public String uid;

    public String nick_name;

    public String knowledge_id;

    public int question_id;
    //提交分数
    public ScoreResultFinal scoreResultFinal;

    public String subjectId;

    @Override
    public SystemExtra clone() {
        SystemExtra extra = new SystemExtra();
        extra.event_type = this.event_type;
        extra.data = this.data;
        extra.knowledge_id = this.knowledge_id;
        extra.question_id = this.question_id;
        extra.uid = this.uid;
        extra.nick_name = this.nick_name;
        extra.scoreResultFinal = this.scoreResultFinal;
        extra.subjectId = this.subjectId;
        return extra;
    }
}
