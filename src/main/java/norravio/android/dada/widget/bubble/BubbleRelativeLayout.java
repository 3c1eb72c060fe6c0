/*
 * Paints a translucent dark bubble behind its children: a rounded rectangle inset by legHeight on
 * every side, plus a triangular leg that reaches from one edge out to the view's border.
 * setBubbleParams chooses the edge and where along it the leg sits, and onDraw rebuilds the shared
 * path on every draw before RelativeLayout draws the children.
 */
package norravio.android.dada.widget.bubble;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.RelativeLayout;

/**
 * 气泡背景：圆角矩形加一个指向目标的小尖角
 */
public class BubbleRelativeLayout extends RelativeLayout {
    public enum BubbleLegOrientation {LEFT, RIGHT, TOP, BOTTOM}

    public static int legHeight = 16;
    private static final float RADIUS = 16;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private BubbleLegOrientation orientation = BubbleLegOrientation.LEFT;
    private float legOffset;

    public BubbleRelativeLayout(Context context) {
        super(context);
        paint.setColor(Color.argb(230, 51, 51, 51));
        // A ViewGroup skips onDraw by default, so without this call the bubble would never be
        // painted.
        setWillNotDraw(false);
        // Padding of twice legHeight keeps children clear of both the leg margin and the bubble's
        // edge.
        setPadding(legHeight * 2, legHeight * 2, legHeight * 2, legHeight * 2);
    }

    /** 尖角的方向和它在边上的位置 */
    public void setBubbleParams(BubbleLegOrientation orientation, float legOffset) {
        this.orientation = orientation;
        this.legOffset = legOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF box = new RectF(legHeight, legHeight, getWidth() - legHeight, getHeight() - legHeight);
        path.reset();
        path.addRoundRect(box, RADIUS, RADIUS, Path.Direction.CW);
        // The tip is clamped to the straight part of the edge. With legHeight 16 and a view 200
        // wide, the box spans 16 to 184, so x is held between 32 and 168.
        float x = Math.max(box.left + RADIUS, Math.min(box.right - RADIUS, legOffset));
        float y = Math.max(box.top + RADIUS, Math.min(box.bottom - RADIUS, legOffset));
        switch (orientation) {
            case TOP:
                leg(x - legHeight, box.top, x, 0, x + legHeight, box.top);
                break;
            case BOTTOM:
                leg(x - legHeight, box.bottom, x, getHeight(), x + legHeight, box.bottom);
                break;
            case RIGHT:
                leg(box.right, y - legHeight, getWidth(), y, box.right, y + legHeight);
                break;
            default:
                leg(box.left, y - legHeight, 0, y, box.left, y + legHeight);
                break;
        }
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    private void leg(float x1, float y1, float x2, float y2, float x3, float y3) {
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
    }
}
