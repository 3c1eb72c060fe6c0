/*
 * Measures elapsed wall-clock time per key. start records the current milliseconds under a key,
 * and stop formats the key, a step label and the milliseconds since that start, then passes the
 * text to log. The start time is left in place, so several stop calls with one key each measure
 * from the same start.
 */
package norravio.android.dada.utils;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 计时追踪
 */
public class TimingTracker {
    private static TimingTracker instance;

    private static final String logTag = StringDecoder.decode("");

    private HashMap<String, Long> startTimes = new HashMap<String, Long>();


    private TimingTracker() {
    }


    public static TimingTracker getInstance() {
        if (instance == null) {
            synchronized (TimingTracker.class) {
                if (instance == null) {
                    instance = new TimingTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 耗时日志
     *
     * @param message 消息
     */
    public void log(final String message) {
        TextUtils.isEmpty(message);
    }

    /**
     * 开始追踪
     *
     * @param trackKey 关键字
     */
    public void start(String trackKey) {
        startTimes.put(trackKey, System.currentTimeMillis());
    }

    /**
     * 停止追踪
     *
     * @param trackKey 关键字
     * @param step     阶段关键字
     */
    public void stop(String trackKey, String step) {
        // An empty key, or one never passed to start, ends the call without logging.
        if (TextUtils.isEmpty(trackKey)) {
            return;
        }

        Long startTime = startTimes.get(trackKey);
        if (startTime == null) {
            return;
        }

        long endTime = System.currentTimeMillis();
        int interval = (int) (endTime - startTime);

        log(String.format(StringDecoder.decode(""), trackKey, step, interval));
    }
}
