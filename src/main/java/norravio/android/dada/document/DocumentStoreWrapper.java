/*
 * Wraps a Cloudant Sync document store kept in an app-private directory and opens it lazily on
 * first use. It offers reads (one revision by id, all revisions, ids and count) and pull or push
 * replication against a remote database addressed by a configured base plus the store name. Each
 * read method opens the store itself while it is still null, so any of them may be called first.
 * Replications started with a listener register this object on the replicator's event bus, and
 * their completion or error events reach the caller's listener through a map keyed by replicator.
 */
package norravio.android.dada.document;

import android.content.Context;

import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.cloudant.sync.replication.Replicator;
import com.cloudant.sync.replication.ReplicatorBuilder;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.OnePassLogin;
import norravio.android.dada.utils.TimingTracker;

public class DocumentStoreWrapper {

    /**
     * Read once when the class loads, so the app context must already be available by then.
     */
    private static final String remoteBase = App.getContext().getString(R.string.couchdb_base_url);
    String storeDir;
    private DocumentStore store;
    private final String storeName;
    /**
     * Tracks only replications started with a non-null listener; entries leave on completion,
     * error or stopAll. Its iterators do not throw ConcurrentModificationException, so stopAll can
     * iterate while handlers remove entries.
     */
    private final Map<Replicator, ReplicationListener> listeners = new ConcurrentHashMap<Replicator, ReplicationListener>();

    public DocumentStoreWrapper(String dbName) {
        this.storeName = dbName;
        storeDir = App.getContext()
                .getDir(OnePassLogin.xorDecode(""), Context.MODE_PRIVATE)
                .getAbsolutePath();
    }

    /**
     * If opening fails the error is only logged and null is returned, so callers must cope with a
     * null store.
     */
    public DocumentStore getStore() {
        if (store == null) {
            try {
                store = DocumentStore.getInstance(new File(storeDir, storeName));
            } catch (DocumentStoreNotOpenedException e) {
                TimingTracker.getInstance()
                        .log(e.getMessage());
            }
        }
        return store;
    }

    public DocumentRevision getRevision(String id) {
        if (store == null) {
            try {
                store = DocumentStore.getInstance(new File(storeDir, storeName));
            } catch (DocumentStoreNotOpenedException e) {
                TimingTracker.getInstance()
                        .log(e.getMessage());
            }
        }

        // When the store could not be opened, store is null, so the NullPointerException branch
        // logs and the method returns null. A missing document also yields null, silently.
        try {
            return store.database()
                    .read(id);
        } catch (DocumentNotFoundException e) {
            // ignore
        } catch (NullPointerException e) {
            TimingTracker.getInstance()
                    .log(OnePassLogin.xorDecode(""));
            e.printStackTrace();
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<DocumentRevision> getAllRevisions() {
        if (store == null) {
            try {
                store = DocumentStore.getInstance(new File(storeDir, storeName));
            } catch (DocumentStoreNotOpenedException e) {
                TimingTracker.getInstance()
                        .log(e.getMessage());
            }
        }

        // Reads from offset 0 for as many documents as the current count. Any exception, including
        // a null store, leaves null as the result.
        List<DocumentRevision> all = null;
        try {
            int count = store.database()
                    .getDocumentCount();
            all = store.database()
                    .read(0, count, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return all;
    }

    public List<String> getDocumentIds() {
        if (store == null) {
            try {
                store = DocumentStore.getInstance(new File(storeDir, storeName));
            } catch (DocumentStoreNotOpenedException e) {
                TimingTracker.getInstance()
                        .log(e.getMessage());
            }
        }
        List<String> all = null;
        try {
            all = store.database()
                    .getIds();
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike getAllRevisions, a failure here gives an empty list rather than null.
            all = Collections.emptyList();
        }
        return all;
    }

    public int getDocumentCount() {
        if (store == null) {
            try {
                store = DocumentStore.getInstance(new File(storeDir, storeName));
            } catch (DocumentStoreNotOpenedException e) {
                TimingTracker.getInstance()
                        .log(e.getMessage());
            }
        }

        // Stays 0 on any failure, so an unopened store looks empty, and pull then passes true to
        // NoRetryInterceptor.
        int count = 0;
        try {
            count = store.database()
                    .getDocumentCount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    public void pull(ReplicationListener listener) {
        // A UserDatabase signs requests with the context key; every other store uses the default
        // key.
        String key = (this instanceof UserDatabase) ? SubjectManager.getInstance()
                .getContextKey() : SubjectManager.getInstance()
                .getDefaultKey();
        Replicator replicator = ReplicatorBuilder.pull()
                .to(getStore())
                .from(getRemoteUri())
                .addRequestInterceptors(new ClientCertInterceptor(key))
                .addRequestInterceptors(new NoRetryInterceptor(getDocumentCount() == 0))
                .build();
        // Without a listener the replicator runs untracked and unsubscribed, so stopAll cannot
        // stop it.
        if (listener != null) {
            listeners.put(replicator, listener);
            replicator.getEventBus()
                    .register(this);
        }
        // Registration comes before start so that a fast completion or error event is not missed.
        replicator.start();
    }

    public void pushWithoutListener() {
        push(null);
    }

    public void push(ReplicationListener listener) {
        String key = (this instanceof UserDatabase) ? SubjectManager.getInstance()
                .getContextKey() : SubjectManager.getInstance()
                .getDefaultKey();
        // Unlike pull, no NoRetryInterceptor is added here.
        Replicator replicator = ReplicatorBuilder.push()
                .from(getStore())
                .to(getRemoteUri())
                .addRequestInterceptors(new ClientCertInterceptor(key))
                .build();
        if (listener != null) {
            listeners.put(replicator, listener);
            replicator.getEventBus()
                    .register(this);
        }
        replicator.start();
    }

    /**
     * Stops only tracked replicators, then clears the map. An IllegalStateException from stop is
     * rethrown wrapped as ConcurrentModificationException, which skips the clear.
     */
    public void stopAll() {
        for (Map.Entry<Replicator, ReplicationListener> entry : listeners.entrySet()) {
            try {
                Replicator replicator = entry.getKey();
                if (replicator != null) {
                    replicator.stop();
                }
            } catch (IllegalStateException e) {
                throw new ConcurrentModificationException(e);
            }
        }
        listeners.clear();
    }

    /**
     * Plain concatenation of base and store name; a syntax error gives null, which is then handed
     * to the replicator builder.
     */
    protected URI getRemoteUri() {
        try {
            return new URI(remoteBase + storeName);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called for each replicator this object registered with. The listener is found by the event's
     * replicator, and the entry is removed afterwards so the map does not grow.
     */
    @Subscribe
    public void onReplicationCompleted(ReplicationCompleted event) {
        ReplicationListener listener = listeners.get(event.replicator);
        if (listener != null) {
            listener.onReplicationCompleted(event);
        }
        listeners.remove(event.replicator);
    }

    /**
     * Mirrors onReplicationCompleted for failures, with the same lookup and removal of the map
     * entry.
     */
    @Subscribe
    public void onReplicationErrored(ReplicationErrored event) {
        ReplicationListener listener = listeners.get(event.replicator);
        if (listener != null) {
            listener.onReplicationErrored(event);
        }
        listeners.remove(event.replicator);
    }
}
