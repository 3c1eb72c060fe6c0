/*
 * Receives the model that became current after a finished card switch.
 */
package norravio.android.dada.widget.slide;

import norravio.android.dada.model.review.ReviewModel;

public interface SwitchCardListener {
    void onCardSwitched(ReviewModel model);
}
