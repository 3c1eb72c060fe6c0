// Stand-in for Spotlight (com.takusemba.spotlight): a round hole of the given radius.
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Circle implements Shape {
    private final float radius;

    public Circle(float radius, long duration) {
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, PointF center, Paint paint) {
        canvas.drawCircle(center.x, center.y, radius, paint);
    }
}
