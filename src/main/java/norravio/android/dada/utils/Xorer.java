/*
 * decodeXorText passes its argument unchanged to RoomShareResponse.decodeXorText and returns that
 * result.
 */
package norravio.android.dada.utils;

import norravio.android.dada.model.api.RoomShareResponse;

public class Xorer {
    public static String decodeXorText(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }
}
