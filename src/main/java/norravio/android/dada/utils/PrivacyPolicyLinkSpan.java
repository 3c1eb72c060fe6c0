/*
 * Clickable span that opens the privacy policy page through H5Activity on tap, using the activity
 * it was built with.
 */
package norravio.android.dada.utils;

import android.app.Activity;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import norravio.android.dada.activity.H5Activity;

final class PrivacyPolicyLinkSpan extends ClickableSpan {
  PrivacyPolicyLinkSpan(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(@NonNull View widget) {
    H5Activity.openPrivacyPolicy(activity);
  }

  private final Activity activity;
}
