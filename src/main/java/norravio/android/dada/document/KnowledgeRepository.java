/*
 * Reads knowledge documents from a local Cloudant sync document store, obtained through getStore()
 * of the DocumentStoreWrapper base, and turns each revision into a Knowledge object with
 * toKnowledge, which parses the JSON body and stamps the document id. The listing methods read
 * every document, drop the ones that fail to parse and sort the result. queryKnowledge first makes
 * sure a JSON index exists through ensureSortIndex and then runs a field query sorted ascending.
 * Public methods return an empty list or null when the store is absent, and store or query errors
 * are printed and swallowed rather than thrown.
 */
package norravio.android.dada.document;

import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.Index;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.StringDecoder;
import norravio.android.dada.utils.TimingTracker;

public class KnowledgeRepository extends DocumentStoreWrapper {

    public KnowledgeRepository(String datastoreName) {
        super(datastoreName);
    }

    /**
     * Returns the ids of all documents, ordered by an integer field read from each body under a
     * decoded key. A missing store returns an empty list at once. A read failure is printed,
     * leaves the list empty and still logs the elapsed milliseconds.
     */
    public List<String> listDocumentIds() {
        List<String> documentIds = new ArrayList<String>();
        long start = System.currentTimeMillis();
        DocumentStore store = getStore();
        if (store == null) {
            return documentIds;
        }
        try {
            // Reads from offset 0 with the current document count as the limit, so the whole store
            // is fetched in one call; the true argument asks for descending order.
            List<DocumentRevision> revisions = store.database().read(0, store.database().getDocumentCount(), true);
            // revisions without an integer order value are sorted last
            Collections.sort(revisions, (o1, o2) -> {
                // Collections.sort is stable, so documents with equal order values, including all
                // those defaulted to Integer.MAX_VALUE, keep the order returned by read; orders 3,
                // none and 1 sort to 1, 3, none.
                int order1 = Integer.MAX_VALUE;
                if (o1 != null && o1.getBody() != null) {
                    Object value1 = o1.getBody().asMap().get(StringDecoder.decode(""));
                    if (value1 instanceof Integer) {
                        order1 = (Integer) value1;
                    }
                }
                int order2 = Integer.MAX_VALUE;
                if (o2 != null && o2.getBody() != null) {
                    Object value2 = o2.getBody().asMap().get(OneLoginAccessModel.decode(""));
                    if (value2 instanceof Integer) {
                        order2 = (Integer) value2;
                    }
                }
                return Integer.compare(order1, order2);
            });
            // Null entries are skipped rather than added as null ids.
            for (DocumentRevision knowledge : revisions) {
                if (knowledge != null) {
                    documentIds.add(knowledge.getId());
                }
            }
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }
        TimingTracker.getInstance().log(StringDecoder.decode("")
                + (System.currentTimeMillis() - start) + OneLoginAccessModel.decode(""));
        return documentIds;
    }

    /**
     * Returns every document that parses as Knowledge, sorted by serial_num ascending. Null or
     * unparseable revisions are left out, and the timing is logged after the read as in
     * listDocumentIds.
     */
    public List<Knowledge> listKnowledge() {
        List<Knowledge> knowledgeList = new ArrayList<>();
        long start = System.currentTimeMillis();
        DocumentStore store = getStore();
        if (store == null) {
            return knowledgeList;
        }
        try {
            for (DocumentRevision revision : store.database().read(0, store.database().getDocumentCount(), true)) {
                if (revision == null) {
                    continue;
                }
                Knowledge knowledge = toKnowledge(revision);
                if (knowledge == null) {
                    continue;
                }
                knowledgeList.add(knowledge);
            }
            // Integer.compare avoids the overflow a subtraction could hit with large serial
            // numbers of opposite sign.
            Collections.sort(knowledgeList, (o1, o2) -> Integer.compare(o1.serial_num, o2.serial_num));
        } catch (DocumentStoreException e) {
            e.printStackTrace();
        }
        TimingTracker.getInstance().log(OneLoginAccessModel.decode("")
                + (System.currentTimeMillis() - start) + StringDecoder.decode(""));
        return knowledgeList;
    }


    /**
     * Looks up one revision through the base class's getRevision and parses it. A missing revision
     * and a body that fails to parse both give null.
     */
    public Knowledge getKnowledge(String knowledgeId) {
        DocumentRevision revision = getRevision(knowledgeId);
        if (revision == null) {
            return null;
        }
        return toKnowledge(revision);
    }

    /**
     * Returns the Knowledge documents whose decoded field matches fieldValue, sorted ascending on
     * a decoded field. Returns an empty list when there is no store or the query fails.
     */
    public List<Knowledge> queryKnowledge(String fieldValue) {
        List<Knowledge> knowledgeList = new ArrayList<>();
        DocumentStore store = getStore();
        if (store == null) {
            return knowledgeList;
        }
        Query query = store.query();
        // The JSON index is checked, or rebuilt, before every query so the fields used for
        // selection and sorting are indexed when find runs.
        ensureSortIndex(query);
        // The selector is a two-level map: the outer decoded key maps to an inner map whose single
        // decoded key holds fieldValue.
        Map<String, Object> q = new HashMap<>();
        Map<String, Object> condition = new HashMap<>();
        condition.put(StringDecoder.decode(""), fieldValue);
        q.put(OneLoginAccessModel.decode(""), condition);
        List<FieldSort> sorts = new ArrayList<>();
        sorts.add(new FieldSort(StringDecoder.decode(""), FieldSort.Direction.ASCENDING));
        try {
            // Skip and limit are both passed as 0 and fields as null, so each match comes back as
            // a full revision; null results and ones that fail to parse are dropped.
            for (DocumentRevision knowledgeDocumentId : query.find(q, 0L, 0L, null, sorts)) {
                if (knowledgeDocumentId == null) {
                    continue;
                }
                Knowledge knowledge = toKnowledge(knowledgeDocumentId);
                if (knowledge == null) {
                    continue;
                }
                knowledgeList.add(knowledge);
            }
        } catch (QueryException e) {
            e.printStackTrace();
        }
        return knowledgeList;
    }

    /**
     * Fetches each id in turn with getKnowledge, keeping the input order and dropping ids that are
     * missing or unparseable; ids a, b and c with b absent give two items. A null list throws
     * NullPointerException.
     */
    public List<Knowledge> getKnowledgeList(List<String> knowledgeIds) {
        List<Knowledge> knowledgeList = new ArrayList<>();
        for (String id : knowledgeIds) {
            Knowledge knowledge = getKnowledge(id);
            if (knowledge != null) {
                knowledgeList.add(knowledge);
            }
        }
        return knowledgeList;
    }


    /**
     * Parses the revision's JSON body bytes into a Knowledge with JsonUtils. Any exception, such
     * as a null body or malformed JSON, is swallowed and yields null, so callers only check for
     * null.
     */
    public static Knowledge toKnowledge(DocumentRevision revision) {
        try {
            Knowledge knowledge = JsonUtils.fromJson(revision.getBody().asBytes(), Knowledge.class);
            // The id comes from the revision rather than the body, so the object carries the
            // stored document's id.
            knowledge._id = revision.getId();
            return knowledge;
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Makes sure a JSON index with the four listed fields exists under a decoded name. An index
     * with that name and an equal definition is kept. One with that name but a different
     * definition is deleted and then recreated. If no index has that name, it is created.
     */
    private void ensureSortIndex(Query q) {
        List<FieldSort> fieldBuilders = Arrays.asList(new FieldSort(OneLoginAccessModel.decode("")),
                new FieldSort(StringDecoder.decode("")),
                new FieldSort(OneLoginAccessModel.decode("")),
                new FieldSort(StringDecoder.decode(""))
        );
        String indexName = OneLoginAccessModel.decode("");
        boolean createIndex = false;

        try {
            List<Index> indexList = q.listIndexes();
            Index newIndex = new Index(fieldBuilders, indexName);
            // Creation is assumed until the list is scanned; only an equal index with the same
            // name clears the flag.
            createIndex = true;
            for (Index currentIndex : indexList) {
                if (indexName.equals(currentIndex.indexName)) {
                    if (newIndex.equals(currentIndex)) {
                        createIndex = false;
                        break;
                    } else {
                        q.deleteIndex(indexName);
                        break;
                    }
                }
            }
            if (createIndex) {
                q.createJsonIndex(fieldBuilders, indexName);
            }
        } catch (QueryException e) {
            // index setup is best effort
        }
    }
}
