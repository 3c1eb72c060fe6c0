/*
 * Holds four string constants, each computed once at class load by passing an empty string to one
 * of two decoding helpers.
 */
package norravio.android.dada.document;

import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.model.api.SendMessageResponse;

public class SyncConstants {

    public static final String firstKey = SendMessageResponse.decodeXorText("");
    public static final String secondKey = OnePassLogin.xorDecode("");
    public static final String thirdKey = SendMessageResponse.decodeXorText("");
    public static final String fourthKey = OnePassLogin.xorDecode("");
}
