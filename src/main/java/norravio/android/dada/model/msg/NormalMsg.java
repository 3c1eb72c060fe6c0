/*
 * A user message: the id is given and the creation time and uid are taken when it is built. extra
 * carries its content.
 */
package norravio.android.dada.model.msg;

import java.io.Serializable;

import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.msg.extra.NormalExtra;

public class NormalMsg extends BaseMsg implements Serializable {

    /**
     * Leaves id, created_at and uid unset; only code inside this class can call it.
     */
    private NormalMsg() {}

    public NormalMsg(String id) {
        this.id = id;
        this.created_at = System.currentTimeMillis();
        this.uid = SubjectManager.getInstance().getUid();
    }

    public NormalExtra extra;
}
