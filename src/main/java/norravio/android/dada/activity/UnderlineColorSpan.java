/*
 * Span that recolors the text it covers while drawing and switches off the underline it would
 * normally add.
 */
package norravio.android.dada.activity;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

class UnderlineColorSpan extends UnderlineSpan {

    final int color;

    UnderlineColorSpan(LoginActivity loginActivity, int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }
}
