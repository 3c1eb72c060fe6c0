/*
 * Releases one count of a CountDownLatch when a replication finishes, whether it completed or
 * failed, so a thread waiting on the latch resumes in both cases. The listener does not record
 * which of the two outcomes happened.
 */
package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import java.util.concurrent.CountDownLatch;

import norravio.android.dada.document.ReplicationListener;

class ReplicationLatchListener implements ReplicationListener {
    final SubjectManager manager;
    final CountDownLatch latch;

    ReplicationLatchListener(SubjectManager manager, CountDownLatch countDownLatch) {
        this.manager = manager;
        this.latch = countDownLatch;
    }

    @Override
    public void onReplicationCompleted(ReplicationCompleted event) {
        this.latch.countDown();
    }

    @Override
    public void onReplicationErrored(ReplicationErrored event) {
        this.latch.countDown();
    }
}
