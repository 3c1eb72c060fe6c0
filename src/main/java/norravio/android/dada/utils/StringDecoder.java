/*
 * decode and decodeString both pass their argument unchanged to RoomShareResponse.decodeXorText
 * and return its result, so the two behave identically.
 */
package norravio.android.dada.utils;

import norravio.android.dada.model.api.RoomShareResponse;

public class StringDecoder {
    public static String decode(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }

    public static String decodeString(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }
}
