/*
 * Carries an error code and message, both marked with Gson's Expose annotation and read through
 * two getters; decode passes its argument to Statistic.decodeXorText and returns the result.
 */
package norravio.android.dada.model.couchdbresponse;

import norravio.android.dada.model.couchdb.Statistic;

import com.google.gson.annotations.Expose;

public class ErrorResponse {
    public static String decode(Object text) {
        return Statistic.decodeXorText(text);
    }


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
