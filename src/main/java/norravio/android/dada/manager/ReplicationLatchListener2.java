package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import java.util.concurrent.CountDownLatch;

import norravio.android.dada.document.ReplicationListener;

class ReplicationLatchListener2 implements ReplicationListener {
    final SubjectManagerImpl owner;
    final CountDownLatch latch;
    ReplicationLatchListener2(SubjectManagerImpl subjectManager, CountDownLatch downLatch) {
        owner = subjectManager;
        latch = downLatch;
    }

    @Override
    public void onReplicationCompleted(ReplicationCompleted replicationCompleted) {
        this.latch.countDown();
    }

    @Override
    public void onReplicationErrored(ReplicationErrored replicationErrored) {
        this.latch.countDown();
    }
}
