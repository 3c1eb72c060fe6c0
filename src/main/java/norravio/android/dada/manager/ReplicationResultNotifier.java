package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import norravio.android.dada.document.ReplicationListener;
import norravio.android.dada.manager.callback.ValueCallback2;
import norravio.android.dada.utils.ThreadUtils;

class ReplicationResultNotifier implements ReplicationListener {
    final SubjectManagerImpl manager;
    final ValueCallback2 listener;

    ReplicationResultNotifier(SubjectManagerImpl manager, ValueCallback2 valueCallback2) {
        this.manager = manager;
        this.listener = valueCallback2;
    }

    @Override
    public void onReplicationCompleted(ReplicationCompleted event) {
        ThreadUtils.runOnMainThread(() -> listener.onSuccess(Boolean.valueOf(true)));
    }

    @Override
    public void onReplicationErrored(ReplicationErrored event) {
        ThreadUtils.runOnMainThread(() -> listener.onFailure((Exception) event.errorInfo));
    }
}
