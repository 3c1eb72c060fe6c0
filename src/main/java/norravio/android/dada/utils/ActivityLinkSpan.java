package norravio.android.dada.utils;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import norravio.android.dada.activity.H5Activity;

final class ActivityLinkSpan extends ClickableSpan {
    final Activity activity;

    ActivityLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
            H5Activity.openUserServiceAgreement(this.activity);
    }
}
