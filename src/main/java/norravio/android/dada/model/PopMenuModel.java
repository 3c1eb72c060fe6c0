/*
 * Holds two int resource ids, menuResId and textResId, set in the constructor. decode delegates to
 * Statistic.decodeXorText.
 */
package norravio.android.dada.model;

import norravio.android.dada.model.couchdb.Statistic;

public class PopMenuModel {
    public static String decode(Object text) {
        return Statistic.decodeXorText(text);
    }

    public int menuResId;
    public int textResId;

    public PopMenuModel(int menuResId, int textResId) {
        this.menuResId = menuResId;
        this.textResId = textResId;
    }
}
