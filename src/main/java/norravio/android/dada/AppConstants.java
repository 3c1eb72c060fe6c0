/*
 * Holds app-wide constants: a fixed debug flag, a log level, and ten string keys. Each key is
 * produced during class initialization by a decode call that alternates between
 * GenerateASRResponse and FileUploadReportResponse. Because the keys are static finals computed
 * when this class is first used, both decoder classes must be loadable at that moment.
 */
package norravio.android.dada;

import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.model.api.GenerateASRResponse;

public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final int LOG_LEVEL = 24;

    public static final String KEY_ONE = GenerateASRResponse.decodeXorText("");
    public static final String KEY_TWO = FileUploadReportResponse.decodeXorText("");
    public static final String KEY_THREE = GenerateASRResponse.decodeXorText("");
    public static final String KEY_FOUR = FileUploadReportResponse.decodeXorText("");
    public static final String KEY_FIVE = GenerateASRResponse.decodeXorText("");
    public static final String KEY_SIX = FileUploadReportResponse.decodeXorText("");
    public static final String KEY_SEVEN = GenerateASRResponse.decodeXorText("");
    public static final String KEY_EIGHT = FileUploadReportResponse.decodeXorText("");
    public static final String KEY_NINE = GenerateASRResponse.decodeXorText("");
    public static final String KEY_TEN = FileUploadReportResponse.decodeXorText("");
}
