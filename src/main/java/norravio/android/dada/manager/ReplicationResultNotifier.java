/*
 * Forwards the outcome of a replication to a ValueCallback on the main thread through ThreadUtils.
 * Completion reports success with true, and an error reports failure with the event's error info
 * cast to Exception.
 */
package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import norravio.android.dada.document.ReplicationListener;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.utils.ThreadUtils;

class ReplicationResultNotifier implements ReplicationListener {
    final SubjectManagerImpl manager;
    /**
     * Called without a null check, so it must be non-null.
     */
    final ValueCallback listener;

    ReplicationResultNotifier(SubjectManagerImpl manager, ValueCallback valueCallback) {
        this.manager = manager;
        this.listener = valueCallback;
    }

    @Override
    public void onReplicationCompleted(ReplicationCompleted event) {
        ThreadUtils.runOnMainThread(() -> listener.onSuccess(true));
    }

    @Override
    public void onReplicationErrored(ReplicationErrored event) {
        ThreadUtils.runOnMainThread(() -> listener.onFailure((Exception) event.errorInfo));
    }
}
