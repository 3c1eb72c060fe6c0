/*
 * Describes one changed record: id, chat room, type, time, sender and revision strings, plus a
 * payload whose type is any BaseMsg subclass chosen through T. The two constants are computed
 * once, when the class loads, by calling decode helpers in other classes.
 */
package norravio.android.dada.model.couchdbresponse;

import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.StringDecoder;

public class ModifiedResponse<T extends BaseMsg> {

    public static final String MODIFIED_PREFIX_EVENT_ =
            OneLoginAccessModel.decode("");
    public static final String MODIFIED_PREFIX_DATA = StringDecoder.decode("");
    public String id;
    public String chatroom_id;
    public String type;
    public String time;
    public String from_user_id;
    public String rev;
    public T payload;
}
