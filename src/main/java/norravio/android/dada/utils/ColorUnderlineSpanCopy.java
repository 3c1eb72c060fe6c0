package norravio.android.dada.utils;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

final class ColorUnderlineSpanCopy extends UnderlineSpan {

    final int color;

    ColorUnderlineSpanCopy(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // 用给定的颜色绘制文字，并去掉下划线
        tp.setColor(this.color);
        tp.setUnderlineText(false);
    }
}
