/*
 * Moves work between threads. runInBackground hands runnables to a cached pool that reuses idle
 * threads and creates new ones as needed. runOnMainThread runs the runnable at once when already
 * on the main looper, and otherwise posts it there.
 */
package norravio.android.dada.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具类
 */
public class ThreadUtils {
    /**
     * 后台线程池
     **/
    private static ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    /**
     * 主线程Handler
     **/
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 开启线程运行
     */
    public static void runInBackground(Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    /**
     * 在主线程中运行
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
