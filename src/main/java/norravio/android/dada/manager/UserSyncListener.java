package norravio.android.dada.manager;

import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;

import norravio.android.dada.document.Context2;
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
        Context2.getDatabase().saveUserInfo(userInfo);
        Context2.getDatabase().notifyDataChanged();
    }

    @Override
    public void onReplicationErrored(ReplicationErrored replicationErrored) {
        Context2.getDatabase().saveUserInfo(userInfo);
        Context2.getDatabase().notifyDataChanged();
    }
}
