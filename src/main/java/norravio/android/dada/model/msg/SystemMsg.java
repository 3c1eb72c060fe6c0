/*
 * A system message that carries a SystemExtra. Its constructor stamps the current time and
 * SubjectManager's uid.
 */
package norravio.android.dada.model.msg;

import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.msg.extra.SystemExtra;

public class SystemMsg extends BaseMsg {

    /**
     * Leaves id, created_at and uid unset; only code inside this class can call it.
     */
    private SystemMsg() {}

    public SystemMsg(String id) {
        this.id = id;
        this.created_at = System.currentTimeMillis();
        this.uid = SubjectManager.getInstance().getUid();
    }

    public SystemExtra extra;
}
