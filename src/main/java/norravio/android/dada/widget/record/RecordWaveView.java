/*
 * Draws a rotating five-lobed blob that pulses while recording and grows with an input level. A
 * main-thread Handler loop nudges each lobe's outer radius every 64 ms and invalidates the view.
 * onDraw turns the radii into eleven points around the centre and hands them to WavePathRenderer,
 * which builds a smoothed filled path. setLevel shifts the whole band of radii outward quickly, or
 * inward one pixel per call, and each onMeasure resets the radii to the band floor. Nothing
 * animates until start is called, and stop ends the loop.
 */
package norravio.android.dada.widget.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import norravio.android.dada.utils.DisplayUtils;

public class RecordWaveView extends View {

  private final int waveCount = 5; // 声波数量

  /**
   * This is the lower bound of each lobe's bounce, and updateGeometry copies it into
   * currentRadius.
   */
  private float amplitude = 0; // 单边振幅
  private float waveCeiling = 0; // 波浪最高点
  private float waveLimit = 0; // 波浪最高上限
  private float minAmplitude = 0; // 最小
  /**
   * 72 degrees per lobe; inner and outer points alternate every 36 degrees.
   */
  int angleStep = 360 / waveCount; // 角度间隔
  Random random = new Random();
  private float currentRadius = 0;
  private float rotation = 0;
  private int maxLevel = 10;
  /**
   * The current outer radius of each lobe, moved by velocities on every tick.
   */
  private final float[] amplitudes = new float[waveCount];
  private final float[] velocities = new float[waveCount];

  private final WavePathRenderer pathRenderer = new WavePathRenderer();
  private final List<PointF> points = new ArrayList<>(waveCount * 2);

  private int centerX = 0;
  private int centerY = 0;
  private final int messageWhat = 1;

  /**
   * The handler runs on the main looper, so ticks and invalidate happen on the UI thread; each
   * message reposts itself, which keeps a single loop alive until stop removes it.
   */
  private final Handler animHandler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      updateAmplitudes();
      invalidate();

      animHandler.sendEmptyMessageDelayed(messageWhat, 64); // 15f/s
    }
  };

  public void setLevel(int level) {
    // The level is capped at maxLevel, and diff maps 0..10 to 0..28 dp in integer steps; for
    // example, level 5 gives 14 and a 50 dp target.
    int levelValue = Math.min(level, maxLevel);
    int diff = 28 * levelValue / maxLevel;
    float targetRadius = DisplayUtils.dp2px(getContext(), 36 + diff);
    float changeDelt = 0;
    // Growth jumps toward the target but never past waveCeiling in one call, and it stops once the
    // ceiling has reached waveLimit. With a 32 dp radius and a 36 dp ceiling, a 64 dp target moves
    // everything by 4 dp, leaving radius 36, floor 36 and ceiling 40.
    if (targetRadius > currentRadius) {
      if (waveCeiling >= waveLimit) {
        return;
      }
      changeDelt = targetRadius - currentRadius;
      if (targetRadius > waveCeiling) {
        changeDelt = waveCeiling - currentRadius;
      }
      if (changeDelt <= 0) {
        return;
      }
      currentRadius += changeDelt;
      amplitude += changeDelt;
      waveCeiling += changeDelt;
    } else if (targetRadius < currentRadius) {
      // Shrinking moves one pixel per call and stops at the 32 dp floor held in minAmplitude.
      if (amplitude <= minAmplitude) {
        return;
      }
      currentRadius -= 1;
      amplitude -= 1;
      waveCeiling -= 1;
      changeDelt = -1;
    } else {
      return;
    }
    // Shifting every lobe by the same delta keeps the lobes inside the moved band.
    for (int i = 0; i < amplitudes.length; i++) {
      amplitudes[i] += changeDelt;
    }
    invalidate();
  }

  public RecordWaveView(Context context) {
    super(context);
    initWave();
  }

  public RecordWaveView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWave();
  }

  public RecordWaveView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initWave();
  }

  private void initWave() {
    waveCeiling = DisplayUtils.dp2px(getContext(), 36);
    amplitude = DisplayUtils.dp2px(getContext(), 32);
    waveLimit = DisplayUtils.dp2px(getContext(), 68);
    minAmplitude = DisplayUtils.dp2px(getContext(), 32);

    for (int i = 0; i < velocities.length; i++) {
      // Adjacent lobes start moving in opposite directions at 1 or 2 px per tick.
      if (i % 2 == 0) {
        velocities[i] = random.nextInt(2) + 1;
      } else {
        velocities[i] = -1 * (random.nextInt(2) + 1);
      }
    }

    points.clear();
    for (int i = 0; i < waveCount * 2 + 1; i++) {
      points.add(new PointF());
    }
  }

  private void updateAmplitudes() {
    // update
    for (int i = 0; i < amplitudes.length; i++) {
      float newVal = amplitudes[i] + velocities[i];
      // When a lobe reaches either edge of the band, its direction flips and a new speed of 1 or 2
      // is chosen with the new sign; the step is then applied to the old value.
      if (newVal >= waveCeiling || newVal <= amplitude) {
        velocities[i] *= -1;

        // randomize
        float newVel = random.nextInt(2) + 1;
        velocities[i] = (velocities[i] < 0) ? -newVel : newVel;
      }
      amplitudes[i] += velocities[i];
    }
  }

  private void updateGeometry() {
    // The centre uses the smaller dimension for both axes, so in a non-square view the drawing
    // sits in the top-left square.
    int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
    currentRadius = amplitude;
    centerX = size / 2;
    centerY = size / 2;
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // call this method from onMeasure() so that we know the view size for
    // calculating the amplitude and offset of the wave
    resetAmplitudes();
  }

  private void resetAmplitudes() {

    // Every re-measure snaps all lobes back to the floor.
    updateGeometry();
    Arrays.fill(amplitudes, amplitude);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Rotate by half a degree each frame
    rotation += 0.5;
    // Rotation wraps to 0.5 rather than 0, and it advances on every draw, including draws
    // triggered by setLevel, not only on animation ticks.
    if (rotation > 360) {
      rotation = 0.5f;
    }
    float deltaAngle = rotation;
    for (int i = 0; i < amplitudes.length; i++) {
      // Point 2i lies on the inner circle at the lobe's start angle, and point 2i+1 lies at the
      // lobe's own radius 36 degrees later, which forms the lobe's tip.
      double radianA = Math.PI * (deltaAngle) / 180;
      double radianB = Math.PI * (deltaAngle + angleStep / 2f) / 180;
      float xa = (float) (centerX + currentRadius * Math.cos(radianA));
      float ya = (float) (centerY + currentRadius * Math.sin(radianA));
      points.get(i * 2).x = xa;
      points.get(i * 2).y = ya;
      xa = (float) (centerX + amplitudes[i] * Math.cos(radianB));
      ya = (float) (centerY + amplitudes[i] * Math.sin(radianB));
      points.get(i * 2 + 1).x = xa;
      points.get(i * 2 + 1).y = ya;
      deltaAngle += angleStep;
    }
    // The eleventh point copies the first, so the smoothed curve returns to where it began.
    points.get(points.size() - 1).x = points.get(0).x;
    points.get(points.size() - 1).y = points.get(0).y;

    pathRenderer.updatePath(points);
    pathRenderer.draw(canvas);
  }

  public void start() {
    // Clearing pending messages first means a repeated start cannot leave two self-reposting loops
    // running at once.
    stop();
    animHandler.sendEmptyMessage(messageWhat);
  }

  public void stop() {
    animHandler.removeMessages(messageWhat);
  }
}
