package norravio.android.dada.activity;

import android.text.style.ClickableSpan;
import android.view.View;

class H5LinkSpan extends ClickableSpan {

    final LoginActivity activity;

    H5LinkSpan(LoginActivity context) {
        this.activity = context;
    }

    @Override
    public void onClick(View widget) {
        H5Activity.openFeedback(activity);
    }
}
