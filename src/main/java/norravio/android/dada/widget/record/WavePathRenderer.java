/*
 * Turns a list of points into a smooth filled path by joining neighbouring points with cubic
 * Bézier segments whose control points follow the adjacent points. The path is painted with a
 * single antialiased fill-and-stroke paint. updatePath must run before draw, which only replays
 * the last path built. decode and decodeString are standalone static helpers and share no state
 * with the renderer.
 */
package norravio.android.dada.widget.record;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.model.msg.extra.NormalExtra;

public class WavePathRenderer {
  public static String decodeString(Object text) {
    return decode(text);
  }

  private static final float TENSION = 0.2f;
  private static final float SMOOTHING = 0.2f;
  private final Path path = new Path();
  private final Paint paint = new Paint();
  private final List<PointF> points = new ArrayList<>();
  private final PointF controlA = new PointF();
  private final PointF controlB = new PointF();

  public WavePathRenderer() {
    paint.setColor(Color.parseColor(NormalExtra.decode("")));
    paint.setStyle(Paint.Style.FILL_AND_STROKE);
    paint.setAntiAlias(true);
  }

  public void updatePath(List<PointF> newPoints) {
    // The first point is repeated before the input and the last point twice after it, so n points
    // become n+3 and every segment has a neighbour on each side for its control points. The first
    // build stores the caller's PointF objects themselves, so later calls copy values into those
    // same objects.
    if (points.isEmpty() || points.size() != newPoints.size() + 3) {
      points.clear();
      points.add(0, newPoints.get(0));
      points.addAll(newPoints);
      PointF last = newPoints.get(newPoints.size() - 1);
      points.add(last);
      points.add(last);
    } else {
      points.get(0).x = newPoints.get(0).x;
      points.get(0).y = newPoints.get(0).y;

      for (int i = 0; i < newPoints.size(); i++) {
        points.get(i + 1).x = newPoints.get(i).x;
        points.get(i + 1).y = newPoints.get(i).y;
      }

      PointF last = newPoints.get(newPoints.size() - 1);
      points.get(points.size() - 1).x = last.x;
      points.get(points.size() - 1).y = last.y;
      points.get(points.size() - 2).x = last.x;
      points.get(points.size() - 2).y = last.y;
    }

    path.reset();
    path.moveTo(points.get(0).x, points.get(0).y);

    // With 11 input points the list has 14 entries and i runs from 1 to 10, giving 10 curves that
    // end on the last input point; stopping three entries short keeps i+2 in range.
    for (int i = 1; i < points.size() - 3; i++) {
      computeControlPoints(points, i, controlA, controlB);
      path.cubicTo(controlA.x, controlA.y, controlB.x, controlB.y, points.get(i + 1).x,
          points.get(i + 1).y);
    }
  }

  public void draw(Canvas canvas) {
    canvas.drawPath(path, paint);
  }

  private void computeControlPoints(List<PointF> points, int i, PointF ac, PointF bc) {
    // Tangents are scaled by TENSION: the first control point leaves point i along the line from
    // i-1 to i+1, and the second enters i+1 against the line from i to i+2. At the padded ends a
    // repeated point shortens the tangent; for i = 1 it is 0.2 times (P2 - P1).
    ac.x = points.get(i).x + TENSION * (points.get(i + 1).x - points.get(i - 1).x);
    ac.y = points.get(i).y + TENSION * (points.get(i + 1).y - points.get(i - 1).y);

    bc.x = points.get(i + 1).x - TENSION * (points.get(i + 2).x - points.get(i).x);
    bc.y = points.get(i + 1).y - TENSION * (points.get(i + 2).y - points.get(i).y);
  }

  // Undoes the alternating per-character XOR applied to encoded strings
  public static String decode(Object encoded) {
    // An argument that is not a String fails with ClassCastException at this cast.
    String s = (String) encoded;
    int length = s.length();
    char[] chars = new char[length];
    int i = length - 1;
    // The loop walks back from the last character: positions length-1, length-3 and so on are
    // XORed with 6, and the positions between them with 0x70, so parity is counted from the end.
    // For length 4, indices 3 and 1 use 6, while indices 2 and 0 use 0x70.
    while (i >= 0) {
      chars[i] = (char) (s.charAt(i) ^ 6);
      int next = i - 1;
      if (next < 0) {
        break;
      }
      i = next - 1;
      chars[next] = (char) (s.charAt(next) ^ 0x70);
    }
    return new String(chars);
  }
}
