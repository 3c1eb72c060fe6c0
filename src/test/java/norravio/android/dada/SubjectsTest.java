/*
 * Robolectric tests of how a logged-in user's subjects move between the local CouchDbServer, the
 * phone's document store and the screens. The helper ownOnServer writes catalogue entries from the
 * seed file into the user's server database and restarts through SplashActivity so the app pulls
 * them. The helper chooseSubject then taps the matching card in SubjectListActivity, which sets
 * the subject the home screen shows. The tests check the home text and its refresh on resume, the
 * split into learning and other lists, and work with the server down. They also check that
 * user_info reaches the server, that an export imports back, and that an unreadable import file
 * fails.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentRevision;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.nio.file.Paths;

import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.activity.SplashActivity;
import norravio.android.dada.activity.SubjectListActivity;
import norravio.android.dada.document.DocumentStoreWrapper;
import norravio.android.dada.fragment.ImportSubjectFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.model.SubjectModel;
import standin.CouchDbServer;

@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {

    @Before
    public void loggedIn() {
        // Every test starts from a booted, logged-in app, so SubjectManager already knows the
        // user's database name and id.
        LoginTest.bootLoggedIn();
    }

    /** The user owns these subjects (chosen on another phone): they are in the user's database on the server. */
    static void ownOnServer(String... subjectIds) throws Exception {
        // The seed file is read and parsed on each call, and only its "catalogue" object is used,
        // keyed by subject id.
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/standin/couchdb-seed.json")))).getAsJsonObject().getAsJsonObject("catalogue");
        for (String subjectId : subjectIds) {
            // The entry is copied before "owned" is added, so the parsed catalogue object itself
            // is left as read.
            JsonObject subject = catalogue.getAsJsonObject(subjectId).deepCopy();
            subject.addProperty("owned", true);
            // The server document id is the subject id with a "subject_" prefix, e.g.
            // "subject-english" becomes "subject_subject-english", in the database SubjectManager
            // names for this user.
            CouchDbServer.put(SubjectManager.getInstance().getDatabaseName(), "subject_" + subjectId, subject);
        }
        // the next start pulls the user's database
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Takes the activity the splash screen started, which, as another test asserts, is
        // MainActivity once logged in.
        LoginTest.startedActivity();
    }

    /**
     * Finds the card whose name text equals name and clicks it, then waits until the list activity
     * finishes; throws AssertionError when no card matches.
     */
    static void chooseSubject(String name) {
        SubjectListActivity list = Robolectric.buildActivity(SubjectListActivity.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.subject_rcv);
        // The loop below needs the adapter's count and at least the first card bound, or it would
        // see no items and fail at once.
        Device.waitUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() > 0
                && cards.findViewHolderForAdapterPosition(0) != null);
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            // A RecyclerView only lays out cards near the visible area, so each position is
            // scrolled to before findViewByPosition is asked for it, which would otherwise return
            // null for cards further down.
            cards.scrollToPosition(i);
            // The condition is already true, so this call only lets Device.waitUntil do whatever
            // it runs before its first check, giving the scrolled-to card its layout.
            Device.waitUntil(() -> true);
            View card = cards.getLayoutManager().findViewByPosition(i);
            if (card != null && name.equals(((TextView) card.findViewById(R.id.card_subject_name)).getText().toString())) {
                card.performClick();
                // Waiting for the list to finish makes sure the choice has been handled before the
                // caller opens MainActivity.
                Device.waitUntil(list::isFinishing);
                return;
            }
        }
        throw new AssertionError("no card for " + name);
    }

    /**
     * Reads the current text of the TextView with this id in the home screen.
     */
    private static String homeText(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheChosenSubjectWithItsProgressAndFollowsASwitch() throws Exception {
        // Owning two subjects lets the test switch between them on the same home screen.
        ownOnServer("subject-english", "subject-geography");

        chooseSubject("English basics");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The progress line is filled in asynchronously, so the assertions wait until it has any
        // text.
        Device.waitUntil(() -> homeText(main, R.id.learned_notify).length() > 0);
        assertEquals("English basics", homeText(main, R.id.current_subject));
        // For English basics the home text is the no-exam-time string formatted with 3; after the
        // switch below it is formatted with 2.
        assertEquals(main.getString(R.string.home_notify_no_exam_time, 3), homeText(main, R.id.learned_notify));

        chooseSubject("Geography");
        // The same MainActivity is paused and resumed instead of rebuilt, so this checks that home
        // reloads the current subject on resume.
        controller.pause().resume();
        Device.waitUntil(() -> homeText(main, R.id.learned_notify)
                .equals(main.getString(R.string.home_notify_no_exam_time, 2)));
        assertEquals("Geography", homeText(main, R.id.current_subject));
    }

    @Test
    public void theLearningListHoldsOwnedSubjectsWithTheUsersScoresAndTheOtherListTheRest() throws Exception {
        // the catalogue as the phone keeps it
        JsonObject catalogue = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/standin/couchdb-seed.json")))).getAsJsonObject().getAsJsonObject("catalogue");
        // Opens the phone's local document store, where both catalogue entries are written
        // directly under their plain subject ids.
        Database local = new DocumentStoreWrapper("").getStore().database();
        for (String id : new String[]{"subject-english", "subject-geography"}) {
            DocumentRevision revision = new DocumentRevision(id);
            // Each body is the catalogue entry's JSON text as bytes, with no "owned" flag and no
            // score.
            revision.setBody(DocumentBodyFactory.create(catalogue.get(id).toString().getBytes()));
            local.create(revision);
        }
        JsonObject mine = catalogue.getAsJsonObject("subject-english").deepCopy();
        mine.addProperty("periodScore1", 0.8);
        // Only English is in the user's server database, carrying periodScore1 0.8; the restart
        // below pulls it.
        CouchDbServer.put(SubjectManager.getInstance().getDatabaseName(), "subject_subject-english", mine);
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginTest.startedActivity();

        List<SubjectModel> learning = load(true);
        assertEquals(1, learning.size());
        assertEquals("subject-english", learning.get(0).subjectId);
        // The learning list holds the user's score from the server, 0.8, not the catalogue's
        // score-less entry.
        assertEquals(0.8, learning.get(0).periodScore1, 0);
        List<SubjectModel> others = load(false);
        assertEquals(1, others.size());
        assertEquals("subject-geography", others.get(0).subjectId);
    }

    /**
     * Runs loadSubjects for the learning or the other list and blocks until onSuccess has
     * delivered a list; onFailure fails the test with the exception as its cause.
     */
    private static List<SubjectModel> load(boolean learning) {
        List<List<SubjectModel>> result = new ArrayList<>();
        ManagerProvider.getSubjectService().loadSubjects(learning, new ValueCallback<List<SubjectModel>>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(Exception exception) {
                throw new AssertionError(exception);
            }

            @Override
            public void onSuccess(List<SubjectModel> value) {
                result.add(value);
            }
        });
        Device.waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void withTheServerDownTheAppKeepsItsLocalData() throws Exception {
        // The subject is owned and chosen while the server is up, so it is already on the phone
        // before the server stops.
        ownOnServer("subject-english");
        chooseSubject("English basics");
        CouchDbServer.stop();
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // With the server unreachable, a logged-in start still goes from the splash screen to
            // MainActivity.
            assertEquals(MainActivity.class.getName(), LoginTest.startedActivity());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Device.waitUntil(() -> homeText(main, R.id.learned_notify).length() > 0);
            assertEquals("English basics", homeText(main, R.id.current_subject));
            assertEquals(main.getString(R.string.home_notify_no_exam_time, 3), homeText(main, R.id.learned_notify));
        } finally {
            // Restarting the servers in finally keeps a failed assertion from leaving the server
            // down for later tests.
            Device.startServers();
        }
    }

    @Test
    public void whatTheAppWritesToTheUsersStoreReachesTheServer() throws Exception {
        String database = SubjectManager.getInstance().getDatabaseName();
        // Polls the server until the app has replicated user_info; any exception from the server,
        // such as while the document is still absent, counts as not yet.
        Device.waitUntil(() -> {
            try {
                return CouchDbServer.get(database, "user_info") != null;
            } catch (Exception e) {
                return false;
            }
        });
        JsonObject userInfo = CouchDbServer.get(database, "user_info");
        assertNotNull(userInfo);
        assertEquals(SubjectManager.getInstance().getUserId(), userInfo.get("id").getAsString());
        // A _rev field shows the document was stored by the server as a revision, not only sent.
        assertTrue(userInfo.has("_rev"));
    }

    @Test
    public void anExportedSubjectImportsBackWithTheUserAsItsPublisher() throws Exception {
        ownOnServer("subject-english");
        chooseSubject("English basics");
        List<File> exported = new ArrayList<>();
        ManagerProvider.getSubjectService().exportSubject(SubjectManager.getInstance().getCurrentSubject(),
                (file, e) -> exported.add(file));
        Device.waitUntil(() -> !exported.isEmpty());

        List<SubjectModel> imported = new ArrayList<>();
        // Reads back the exact file the export wrote, passing true as the import's flag.
        ManagerProvider.getSubjectService().importSubject(new FileInputStream(exported.get(0)), true,
                (subject, e) -> imported.add(subject));
        Device.waitUntil(() -> !imported.isEmpty());
        assertEquals("subject-english", imported.get(0).subjectId);
        assertEquals(SubjectManager.getInstance().getUserPhone(), imported.get(0).subjectPublisherPhone);
        // The imported subject keeps its id but carries the user's phone as publisher and a
        // finalScore of -1.0.
        assertEquals(-1.0, imported.get(0).finalScore, 0);
    }

    @Test
    public void aPickedFileWhoseNameCannotBeReadShowsTheImportFailed() throws Exception {
        // The picked Uri is a file Uri for an empty temporary .zip file.
        Uri picked = Uri.fromFile(File.createTempFile("subject", ".zip"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.home_container,
                ImportSubjectFragment.newInstance(picked)).commitNow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_subject_checked_failed).getVisibility());
    }
}
