/*
 * Request body that reports an upload by its sign, its only exposed field.
 */
package norravio.android.dada.model.api;

import com.google.gson.annotations.Expose;

public class FileUploadReportBody {
    public FileUploadReportBody(String sign) {
        this.sign = sign;
    }

    @Expose
    private String sign;
}
