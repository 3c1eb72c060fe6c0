/*
 * Request body for sending a message of a given type with its payload.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.Expose;

import norravio.android.dada.model.msg.BaseMsg;

public class SendMessageBody {
    public SendMessageBody(String type, BaseMsg payload) {
        this.type = type;
        this.payload = payload;
    }

    public SendMessageBody(String type, BaseMsg payload, Boolean persistent) {
        this.type = type;
        this.payload = payload;
        this.persistent = persistent;
    }

    /**
     * Defaults to true. Only the three-argument constructor changes it, and passing null there
     * replaces the default with null.
     */
    @Expose
    private Boolean persistent = true;

    @Expose
    private String type;

    @Expose
    private BaseMsg payload;
}
