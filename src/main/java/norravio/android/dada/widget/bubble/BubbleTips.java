/*
 * Builds a one-shot text tooltip: a padded TextView centred in a FrameLayout, shown in a new
 * BubblePopup of fixed width beside the given view. The text's wrapped height is measured first
 * and passed as the popup offset, which the above-anchor placement uses to lift the bubble clear
 * of the anchor.
 */
package norravio.android.dada.widget.bubble;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import norravio.android.dada.R;
import norravio.android.dada.utils.DisplayUtils;

public class BubbleTips {
  public static void show(View v, String tip, int direction, int maxWidth, int xoffset) {
    Context context = v.getContext();
    // A new popup is never already showing, so the dismiss-only toggle branch in showAtWithOffset
    // is not taken here.
    BubblePopup popup = new BubblePopup(context);

    TextView textView = new TextView(context);
    textView.setText(tip);
    int dp8 = DisplayUtils.dp2px(context, 8);
    textView.setPadding(dp8, dp8, dp8, dp8);
    textView.setTextSize(12);
    textView.setTextColor(ContextCompat.getColor(context, R.color.text_line));

    // The text is measured at exactly maxWidth minus 16 dp, so the height reflects the text
    // wrapped at that width rather than on one line.
    textView.measure(View.MeasureSpec.makeMeasureSpec(maxWidth - dp8 - dp8,
        View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0,
        View.MeasureSpec.UNSPECIFIED));
    int offset = textView.getMeasuredHeight();
    FrameLayout frameLayout = new FrameLayout(context);
    FrameLayout.LayoutParams textViewParams = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textViewParams.gravity = Gravity.CENTER_HORIZONTAL;
    textView.setLayoutParams(textViewParams);
    frameLayout.addView(textView);
    popup.setContent(frameLayout);

    popup.setSize(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    popup.setOffset(offset)
        .showAtWithOffset(v, direction, xoffset);
  }
}
