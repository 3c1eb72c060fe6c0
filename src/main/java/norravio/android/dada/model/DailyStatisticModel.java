/*
 * Per-day learning statistics document. Its final id comes from a timestamp through
 * AltConfigStrings.toDayId, and its document_type is fixed at 2. Durations are converted to whole
 * minutes by rounding up.
 */
package norravio.android.dada.model;

import norravio.android.dada.document.DocumentTypeHolder;
import norravio.android.dada.utils.AltConfigStrings;

public class DailyStatisticModel extends DocumentTypeHolder {
    public double dailyBestMatchScore;
    public int dailyLearnDuration;
    public int dailyLearnKnowledgeNum;
    public final long id;
    public int totalLearnDuration;

    public DailyStatisticModel(long time) {
        this.id = AltConfigStrings.toDayId(time);
        this.document_type = 2;
    }

    /**
     * Partial minutes round up: a stored 61 gives ceil(61/60.0) = 2, and 60 gives 1. Zero returns
     * 0 without dividing.
     */
    public int formatDailyLearnDuration2Minute() {
        return this.dailyLearnDuration == 0 ? 0 : (int) Math.ceil((this.dailyLearnDuration * 1.0d) / 60.0d);
    }

    public int formatTotalLearnDuration2Minute() {
        return this.totalLearnDuration == 0 ? 0 : (int) Math.ceil((this.totalLearnDuration * 1.0d) / 60.0d);
    }
}
