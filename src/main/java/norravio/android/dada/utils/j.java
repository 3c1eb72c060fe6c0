package norravio.android.dada.utils;

import norravio.android.dada.model.api.RoomShareResponse;

public class j {
    public static String l(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }
}
