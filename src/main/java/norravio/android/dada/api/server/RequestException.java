/*
 * Carries a failed server request as an unchecked exception. It holds the HTTP status, the server
 * error code and a detail message. The constants are codes and messages decoded from ChartModel
 * and Scene, and callers use them to compare against getErrorCode.
 */
package norravio.android.dada.api.server;

import norravio.android.dada.model.ChartModel;
import norravio.android.dada.model.learn.Scene;

public class RequestException extends RuntimeException {
    public static final String ERROR_CODE_BAD_REQUEST = ChartModel.decode("");
    public static final String ERROR_CODE_UNAUTHORIZED = Scene.decode("");
    public static final String ERROR_CODE_LOGIN_HAS_BEEN_RESET = ChartModel.decode("");
    public static final String ERROR_CODE_USER_DOES_NOT_EXIST = Scene.decode("");
    public static final String MSG_UNKNOWN_ERROR = ChartModel.decode("");
    public static final String MSG_FILE_UPLOAD_FAILED = Scene.decode("");

    /**
     * The status is stored but no getter exposes it.
     */
    private final int httpStatus;
    private final String errorCode;
    private final String detailMsg;

    public RequestException(int httpCode, String errorCode, String detailMsg) {
        this.httpStatus = httpCode;
        this.errorCode = errorCode;
        this.detailMsg = detailMsg;
    }

    public String getDetailMsg() {
        return detailMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /**
     * The decoded constant is on the left of equals, so a null errorCode gives false and never a
     * NullPointerException.
     */
    public boolean isUnAuthorizedException() {
        return ChartModel.decode("").equals(errorCode) || Scene.decode("").equals(errorCode);
    }
}
