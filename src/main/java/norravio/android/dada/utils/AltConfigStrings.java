/*
 * decode and get both forward their argument to RoomShareResponse.decodeXorText and return its
 * result. toDayId maps a timestamp to the start of its day.
 */
package norravio.android.dada.utils;

import java.util.Calendar;

import norravio.android.dada.model.api.RoomShareResponse;

public class AltConfigStrings {
    public static String decode(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }

    public static String get(Object text) {
        return RoomShareResponse.decodeXorText(text);
    }

    /**
     * 某一时刻所在自然日的键：当天零点的时间戳
     */
    public static long toDayId(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        // Fields are zeroed in the default time zone, so 23:59 and 00:01 on the next day get ids
        // exactly one day apart.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
