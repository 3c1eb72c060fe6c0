/*
 * Routes chat messages both ways. Outgoing messages from sendMessage are checked, may be swallowed
 * by a registered filter, and are then sent at once or queued through the transaction manager,
 * depending on a preference flag. Incoming messages enter through dispatch, which updates a
 * 25-second idle timer, handles countdown system events with a one-second RxJava interval, and
 * then hands each message to every registered consumer on the main thread. clear stops both
 * timers. connect empties the consumer set, and until consumers are added again dispatch drops
 * everything. resolveImageUris rewrites references in message HTML to local cached files.
 */
package norravio.android.dada.manager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.SystemExtra;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.manager.message.MessageFilter;
import norravio.android.dada.manager.message.MessageSender;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.utils.AssertUtils;
import norravio.android.dada.utils.PrefsHelper;
import norravio.android.dada.utils.ThreadUtils;
import norravio.android.dada.utils.TimingTracker;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MessageCenter implements MessageSender {

    /**
     * 25 000 ms. When this much time passes without a message that resets the idle timer,
     * onIdleTimeout posts system message 33.
     */
    private static final int IDLE_TIMEOUT_MS = 1000 * 25;

    /**
     * A HashSet, so adding the same consumer twice has no effect. Add and remove are synchronized,
     * and notifyListeners iterates under the same lock, so consume must not add or remove
     * consumers.
     */
    private final HashSet<MessageConsumer> receivers = new HashSet<>();
    /**
     * Visited in HashSet order by sendMessage. The first filter whose accept returns true swallows
     * the message.
     */
    private final HashSet<MessageFilter> interceptors = new HashSet<>();
    /**
     * The countdown value reported on each tick. startCountdown(3) reports 3, 2, 1, 0 and then -1,
     * and the -1 tick cancels the interval.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);
    /**
     * Gates the idle timer. ROOM_BEGIN_LEARNING sets it to true and clear sets it to false.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);

    /**
     * Non-null only while a countdown interval runs. It is read and written only in synchronized
     * methods.
     */
    private Disposable timerDisposable;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held as one instance so that removeCallbacks can find and remove the pending post.
     */
    private final Runnable idleRunnable = this::onIdleTimeout;

    @Override
    public void sendMessage(String content, BaseMsg baseMsg, ResultCallback<Boolean> callback) {
        // The message must have a non-empty id and a type other than -1. Both are checked before
        // any filter runs.
        AssertUtils.check(!TextUtils.isEmpty(baseMsg.getId()), FileUploadReportResponse.decodeXorText(""));
        AssertUtils.check(baseMsg.getMsgType() != -1, Statistic.decodeXorText(""));
        // A swallowed message returns here without calling the callback.
        for (MessageFilter filter : interceptors) {
            if (filter.accept(baseMsg)) {
                return;
            }
        }
        // The same flag also suppresses the idle timer in updateIdleTimer.
        if (PrefsHelper.getFlag()) {
            ManagerProvider.getTransactionManager().send(content, baseMsg, true, callback);
        } else {
            ManagerProvider.getTransactionManager().enqueue(content, baseMsg, true, callback);
        }
    }

    @Override
    public void sendCode(int eventType, String data) {
        // Builds a system message and routes it through dispatch, so it gets the same idle and
        // countdown handling as incoming messages. For example, sendCode(NOTIFY_COUNT_DOWN, "10")
        // starts a countdown from 10.
        SystemMsg baseMsg = MsgCenter.newSystemMsg();
        SystemExtra extra = new SystemExtra();
        extra.event_type = eventType;
        extra.data = data;
        baseMsg.extra = extra;
        dispatch(baseMsg);
    }

    @Override
    public void addFilter(MessageFilter interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * Nulling the field lets the null check in startCountdown create a fresh interval next time.
     */
    private synchronized void cancelTimer() {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        timerDisposable = null;
    }

    /**
     * A negative start cancels the countdown. If an interval is already running, only the count is
     * replaced, so a new countdown restarts from the new value without a second interval.
     */
    private synchronized void startCountdown(int startFrom) {
        pendingCount.set(startFrom);
        if (startFrom < 0) {
            cancelTimer();
            return;
        }
        if (timerDisposable == null) {
            // The zero initial delay makes the first tick fire immediately. Ticks arrive on
            // RxJava's computation scheduler, which is why dispatchMessage moves delivery to the
            // main thread.
            timerDisposable = Observable.interval(0L, 1L, TimeUnit.SECONDS).subscribe(this::onCountdownTick);
        }
    }

    /**
     * Reporting before decrementing makes the starting value itself the first one shown.
     */
    private void onCountdownTick(Long aLong) throws Exception {
        sendCountdownUpdate();
        pendingCount.decrementAndGet();
    }

    /**
     * Sends system message 11 with the current count as text in extra.data. It stops the interval
     * once the count has gone negative.
     */
    private synchronized void sendCountdownUpdate() {
        SystemMsg systemMsg = MsgCenter.buildSystemMessage(11);
        systemMsg.extra.data = String.valueOf(pendingCount);
        dispatchMessage(systemMsg);
        if (pendingCount.get() < 0) {
            cancelTimer();
        }
    }

    @Override
    public void clear() {
        active.set(false);
        cancelIdleTimer();
        cancelTimer();
    }

    /**
     * Delivers directly through dispatchMessage, skipping dispatch's timer logic. The timer fires
     * once per reset.
     */
    private void onIdleTimeout() {
        dispatchMessage(MsgCenter.buildSystemMessage(33));
        cancelIdleTimer();
    }

    /**
     * Removing before posting keeps at most one idle callback pending.
     */
    private void resetIdleTimer() {
        mainHandler.removeCallbacks(idleRunnable);
        mainHandler.postDelayed(idleRunnable, IDLE_TIMEOUT_MS);
    }

    private void cancelIdleTimer() {
        mainHandler.removeCallbacks(idleRunnable);
    }

    /**
     * Acts only while active, with the flag off, for messages whose isOwner is true and whose uid
     * the file manager does not report as a teacher. Any NormalMsg except ROOM_OWNER_PROLOGUE
     * restarts the timer, as do countdown notify and reset messages. ROOM_USER_EXIT cancels it,
     * and every other message leaves it as it is.
     */
    private void updateIdleTimer(BaseMsg msg) {
        if (msg == null || !active.get()) return;
        if (PrefsHelper.getFlag()) return;
        if (!msg.isOwner()) {
            return;
        }
        if (ManagerProvider.getFileManager().isTeacher(msg.uid)) return;
        boolean reset = false;
        if (msg instanceof NormalMsg) {
            NormalMsg normalMsg = (NormalMsg) msg;
            if (normalMsg.extra.event_type != EventType.ROOM_OWNER_PROLOGUE) {
                reset = true;
            }
        } else if (msg instanceof SystemMsg) {
            SystemMsg systemMsg = (SystemMsg) msg;
            if (systemMsg.extra.event_type == EventType.NOTIFY_COUNT_DOWN || systemMsg.extra.event_type == EventType.RESET_COUNT_DOWN) {
                reset = true;
            } else if (systemMsg.extra.event_type == EventType.ROOM_USER_EXIT) {
                cancelIdleTimer();
                return;
            }
        }
        if (!reset) {
            return;
        }
        resetIdleTimer();
    }

    @Override
    public void dispatch(BaseMsg msg) {
        // With no consumers the message is dropped entirely, including its effects on the
        // countdown and on the active flag.
        if (receivers.isEmpty()) {
            return;
        }
        if (msg == null) {
            return;
        }
        updateIdleTimer(msg);
        if (msg instanceof SystemMsg) {
            SystemExtra extra = ((SystemMsg) msg).extra;
            if (extra.event_type == EventType.NOTIFY_COUNT_DOWN) {
                // extra.data must parse as an integer, and unparsable data is only logged. Either
                // way the original message is not forwarded, so consumers see only the tick
                // messages.
                try {
                    int time = Integer.parseInt(extra.data);
                    startCountdown(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            } else if (extra.event_type == EventType.RESET_COUNT_DOWN) {
                // Stops the interval and sends one update reading "0", then falls through so the
                // reset message itself is also forwarded.
                cancelTimer();
                pendingCount.set(0);
                sendCountdownUpdate();
            } else if (extra.event_type == EventType.ROOM_BEGIN_LEARNING) {
                active.set(true);
            }
        }
        dispatchMessage(msg);
    }

    private void dispatchMessage(BaseMsg baseMsg) {
        // Consumers always run on the main thread, whichever thread called dispatch or ticked the
        // timer.
        ThreadUtils.runOnMainThread(() -> notifyListeners(baseMsg));
    }

    private void notifyListeners(BaseMsg baseMsg) {
        synchronized (this) {
            for (MessageConsumer consumer : receivers) {
                consumer.consume(baseMsg);
            }
        }
    }

    @Override
    public synchronized void addMessageConsumer(MessageConsumer listener) {
        receivers.add(listener);
        // Logs the consumer and the new set size.
        TimingTracker.getInstance().log(String.format(Statistic.decodeXorText(""), listener.toString(), receivers.size()));
    }

    @Override
    public synchronized void removeMessageConsumer(MessageConsumer listener) {
        receivers.remove(listener);
        TimingTracker.getInstance().log(String.format(FileUploadReportResponse.decodeXorText(""), listener.toString(), receivers.size()));
    }

    @Override
    public synchronized void connect() {
        receivers.clear();
        TimingTracker.getInstance().log(Statistic.decodeXorText(""));
    }

    @Override
    public void resolveImageUris(NormalMsg msg, ResultCallback<NormalMsg> callback) {
        try {
            boolean updated = false;
            Document document = Jsoup.parse(msg.extra.data);
            Elements imgElements = document.select(FileUploadReportResponse.decodeXorText(""));
            if (imgElements.isEmpty()) {
                // No matching elements leaves the message untouched and returns early, so the
                // callback is still called only once.
                callback.onResult(msg, null);
                return;
            }
            for (Element element : imgElements) {
                String src = element.attr(Statistic.decodeXorText(""));
                if (!src.startsWith(FileUploadReportResponse.decodeXorText(""))) {
                    continue;
                }
                File file = ManagerProvider.getFileManager().getChildDir(src, null);
                // A missing or empty local file keeps its original reference.
                if (file.exists() && file.length() > 0) {
                    final Uri uri = Uri.fromFile(file);
                    element.attr(Statistic.decodeXorText(""), uri.toString());
                    updated = true;
                }
            }
            if (updated) {
                // Element.toString gives the body's outer HTML, so the stored data now includes
                // the body tag. The data is only replaced if some attribute changed.
                msg.extra.data = document.body().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onResult(msg, null);
    }

}
