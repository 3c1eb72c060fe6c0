/*
 * Mutable pair of a String day label and an int value. decode only delegates to
 * Statistic.decodeXorText.
 */
package norravio.android.dada.model;

import norravio.android.dada.model.couchdb.Statistic;

public class ChartModel {
    public static String decode(Object text) {
        return Statistic.decodeXorText(text);
    }

    public String day;
    public int value;

    public ChartModel(String day, int value) {
        this.day = day;
        this.value = value;
    }

    public ChartModel() {}
}
