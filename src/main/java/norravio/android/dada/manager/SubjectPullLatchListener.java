/*
 * Replication listener that releases a CountDownLatch. Completion and error each count it down
 * once, so a thread blocked in await resumes however the replication ends. The latch carries no
 * outcome, so the waiter must learn success or failure elsewhere.
 */
package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import java.util.concurrent.CountDownLatch;

import norravio.android.dada.document.ReplicationListener;

class SubjectPullLatchListener implements ReplicationListener {
    final SubjectManagerImpl outer;
    final CountDownLatch latch;

    SubjectPullLatchListener(SubjectManagerImpl outer, CountDownLatch latch) {
        this.outer = outer;
        this.latch = latch;
    }

    @Override
    public void onReplicationCompleted(ReplicationCompleted replicationCompleted) {
        latch.countDown();
    }

    @Override
    public void onReplicationErrored(ReplicationErrored replicationErrored) {
        latch.countDown();
    }
}
