package norravio.android.dada.document;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

/**
 * Callbacks for the two ways a replication ends: completion or error.
 */
public interface ReplicationListener {
  void onReplicationCompleted(ReplicationCompleted event);

  void onReplicationErrored(ReplicationErrored event);
}
