// Stand-in for Spotlight (com.takusemba.spotlight), which the registry does not serve: the shape of a hole.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    void draw(Canvas canvas, PointF center, Paint paint);
}
