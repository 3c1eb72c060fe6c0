package norravio.android.dada.model.couchdbresponse;

import com.google.gson.annotations.Expose;

public class ErrorResponse {

    @Expose
    private String code;

    @Expose
    private String msg;

    public String getErrorCode() {
        return code;
    }

    public String getReason() {
        return msg;
    }
}
