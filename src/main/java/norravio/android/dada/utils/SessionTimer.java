/*
 * Reports session time to the statistic manager in slices: 60 seconds on each interval tick, plus
 * the leftover part when stopped. lastTimeMillis marks the last report, so the slices never
 * overlap.
 */
package norravio.android.dada.utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import norravio.android.dada.manager.ManagerProvider;

/**
 * 活动计时器
 */
public class SessionTimer {
  private static final int INTERVAL_SECONDS = 60;
  public static SessionTimer instance;
  private Disposable timer;
  private long lastTimeMillis = 0;

  public static SessionTimer getInstance() {
    if (instance == null) {
      synchronized (SessionTimer.class) {
        if (instance == null) {
          instance = new SessionTimer();
        }
      }
    }
    return instance;
  }

  /**
   * start timer to log the session duration.
   */
  synchronized public void start() {
    if (timer != null) {
      return;
    }

    lastTimeMillis = System.currentTimeMillis();

    // interval runs onTick on RxJava's computation scheduler; synchronized keeps it ordered with
    // stop.
    timer = Observable.interval(INTERVAL_SECONDS, TimeUnit.SECONDS)
        .subscribe(this::onTick);
  }

  /**
   * 定时数据上报
   * @param i 计时次数
   */
  private synchronized void onTick(Long i) throws Exception {
    if (timer == null) {
      return;
    }
    reportDuration(INTERVAL_SECONDS);
  }

  /**
   * stop timer and log session duration that less than a heartbeat duration.
   */
  synchronized public void stop() {
    if (timer != null && !timer.isDisposed()) {
      timer.dispose();
    }
    timer = null;

    // Seconds since the last report: ticks at 60 s and 120 s followed by a stop at 150 s give 30.
    // Calling stop without start leaves lastTimeMillis at 0, so the value far exceeds 60 and
    // nothing is reported.
    int duration = (int) ((System.currentTimeMillis() - lastTimeMillis) / 1000);
    if (duration > 0 && duration <= INTERVAL_SECONDS) {
      reportDuration(duration);
    }

    lastTimeMillis = 0;
  }

  /**
   * 上报时长
   * @param duration 单位秒
   */
  private void reportDuration(int duration) {
    lastTimeMillis = System.currentTimeMillis();

    // Durations outside 1 to 600 seconds are dropped, but they still reset lastTimeMillis.
    if (duration > 0 && duration <= 600) {
      ManagerProvider.getStatisticManager().saveLearnRecord(0, duration, 0.0, null);
    }
  }
}
