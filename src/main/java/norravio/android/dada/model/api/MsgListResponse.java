/*
 * One page of messages, with a cursor id for the next page and a has_more flag.
 */
package norravio.android.dada.model.api;

import java.util.List;

public class MsgListResponse {
    public String next_id;
    public boolean has_more;
    public List<SendMessageResponse> message_list;
}
