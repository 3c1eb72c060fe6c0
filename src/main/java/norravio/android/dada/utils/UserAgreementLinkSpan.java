/*
 * A clickable text span that opens the user service agreement through H5Activity, using the
 * activity it was created with.
 */
package norravio.android.dada.utils;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import norravio.android.dada.activity.H5Activity;

final class UserAgreementLinkSpan extends ClickableSpan {
    final Activity activity;

    UserAgreementLinkSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        H5Activity.openUserServiceAgreement(this.activity);
    }
}
