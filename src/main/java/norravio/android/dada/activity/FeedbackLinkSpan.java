/*
 * A clickable text span for the login screen; a tap opens the feedback page through H5Activity,
 * using the activity passed in.
 */
package norravio.android.dada.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class FeedbackLinkSpan extends ClickableSpan {

    final LoginActivity activity;

    FeedbackLinkSpan(LoginActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View widget) {
        H5Activity.openFeedback(activity);
    }
}
