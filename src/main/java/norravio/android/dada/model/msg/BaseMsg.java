/*
 * Base for every message model, holding an id, a creation time, a uid, a message type and an owner
 * flag. The subclasses' constructors fill id, created_at and uid. The type starts as MsgType.NONE
 * and is assigned once through setMsgType. The owner flag starts false, and only markAsOwner turns
 * it on; nothing turns it off.
 */
package norravio.android.dada.model.msg;

import java.io.Serializable;

import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.msg.type.MsgType;
import norravio.android.dada.utils.AssertUtils;

public class BaseMsg implements Serializable {

    protected String id;

    protected long created_at;

    public String uid;

    /**
     * Passes AssertUtils.check the condition that no type has been set yet, then stores the new
     * one. MsgCenter.newMsg makes this call right after construction.
     */
    public void setMsgType(int msgType) {
        AssertUtils.check(msg_type == MsgType.NONE, Statistic.decodeXorText(""));
        msg_type = msgType;
    }

    public int getMsgType() {
        return msg_type;
    }

    //专门标记MsgType 了的
    private int msg_type = MsgType.NONE;

    public String getId() {
        return id;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public void markAsOwner() {
        is_owner = true;
    }

    public boolean isOwner() {
        return is_owner;
    }

    private boolean is_owner;
}
