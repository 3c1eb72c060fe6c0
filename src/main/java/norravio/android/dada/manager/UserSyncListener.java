/*
 * Saves the held UserInfo into UserDatabase and notifies observers once replication ends. The same
 * two steps run whether replication completed or errored, so the local user info is written on
 * both outcomes.
 */
package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.document.ReplicationListener;
import norravio.android.dada.model.user.UserInfo;

class UserSyncListener implements ReplicationListener {
    final SubjectManager outer;
    final UserInfo userInfo;

    UserSyncListener(SubjectManager outer, UserInfo userInfo) {
        this.outer = outer;
        this.userInfo = userInfo;
    }

    @Override
    public void onReplicationCompleted(ReplicationCompleted replicationCompleted) {
        UserDatabase.getDatabase().saveUserInfo(userInfo);
        UserDatabase.getDatabase().notifyDataChanged();
    }

    @Override
    public void onReplicationErrored(ReplicationErrored replicationErrored) {
        // A failed replication still stores the local copy and fires the change notification.
        UserDatabase.getDatabase().saveUserInfo(userInfo);
        UserDatabase.getDatabase().notifyDataChanged();
    }
}
