/*
 * Robolectric tests of the review features for a logged-in user whose CouchDB data is seeded
 * directly: the English subject from the seed file with k-greetings completed, plus one
 * wrong-answer record for k-numbers question 1. Helpers open MainActivity with ReviewFragment
 * placed in home_container, wait for its three-item knowledge list, and open the Greetings cards
 * from the first item. The tests check learned labels, notes, card sliding, relearning, question
 * cards, widget paths, deleting the wrong question, fragment removal and neighbour lookup.
 * Activities started by clicks are taken from the shadow queue and built by hand.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.KnowledgeListActivity;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.activity.NoteEditActivity;
import norravio.android.dada.activity.QuestionListActivity;
import norravio.android.dada.activity.SplashActivity;
import norravio.android.dada.fragment.HomeFragment;
import norravio.android.dada.fragment.ReviewFragment;
import norravio.android.dada.fragment.ReviewListFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.review.ReviewModel;
import norravio.android.dada.widget.DeskTopWidgetProvider;
import norravio.android.dada.widget.slide.SlideLayout;
import standin.CouchDbServer;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

    /** A user who learned "Greetings" and got the first question on numbers wrong, on another phone. */
    @Before
    public void aUserWithLearnedKnowledgeAndAWrongQuestion() throws Exception {
        LoginTest.bootLoggedIn();
        // Documents go into the database named for this user by SubjectManager.
        String database = SubjectManager.getInstance().getDatabaseName();
        // Starts from the seed file's catalogue entry for subject-english; deepCopy keeps the
        // parsed seed untouched when completedKnowledgeList is added.
        JsonObject subject = JsonParser.parseString(new String(Files.readAllBytes(
                Paths.get("stubs/standin/couchdb-seed.json")))).getAsJsonObject().getAsJsonObject("catalogue")
                .getAsJsonObject("subject-english").deepCopy();
        // Greetings is recorded as completed with score 0.9 at stage 1, which makes it the learned
        // item in the list.
        JsonObject completed = JsonParser.parseString("{\"k-greetings\":{\"subjectId\":\"subject-english\","
                + "\"knowledgeId\":\"k-greetings\",\"score\":0.9,\"stage\":1,\"completedTime\":1}}").getAsJsonObject();
        subject.add("completedKnowledgeList", completed);
        CouchDbServer.put(database, "subject_subject-english", subject);
        // A document_type 4 document with subject, knowledge and question ids, recording question
        // 1 of k-numbers as answered wrongly.
        CouchDbServer.put(database, "wrong_subject-english_k-numbers_1", JsonParser.parseString(
                "{\"subjectId\":\"subject-english\",\"knowledgeId\":\"k-numbers\",\"questionId\":1,"
                        + "\"document_type\":4}").getAsJsonObject());
        // A Splash start after seeding goes to Main; that start is consumed before the subject is
        // chosen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        LoginTest.startedActivity();
        SubjectsTest.chooseSubject("English basics");
    }

    /** MainActivity showing the review tab (its tab tags are hidden, so the tab is put in place as it would be). */
    private static MainActivity onTheReviewTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up straight
        // after.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.home_container,
                ReviewFragment.newInstance()).commitNow();
        return main;
    }

    /** The knowledge list of the review tab, once its first two items are laid out. */
    private static RecyclerView knowledgeList(MainActivity main) {
        Device.waitUntil(() -> main.findViewById(R.id.rcv) != null);
        RecyclerView knowledge = main.findViewById(R.id.rcv);
        // All three knowledge items must be loaded, and at least two child views laid out, before
        // tests read children 0 and 1.
        Device.waitUntil(() -> knowledge.getAdapter().getItemCount() == 3 && knowledge.getChildCount() >= 2);
        return knowledge;
    }

    /** The knowledge cards, opened from the first item (Greetings) of the review tab's list. */
    private static KnowledgeListActivity greetingsCards() {
        // The click only queues an intent, so the cards activity is built from that intent by
        // hand.
        knowledgeList(onTheReviewTab()).getChildAt(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(KnowledgeListActivity.class, open).setup().get();
    }

    @Test
    public void theReviewTabListsTheKnowledgeMarkingWhatWasLearned() {
        RecyclerView knowledge = knowledgeList(onTheReviewTab());

        View greetings = knowledge.getChildAt(0);
        // Greetings, completed in setup, shows the mastered label; Numbers shows the unlearned
        // one.
        assertEquals(View.VISIBLE, greetings.findViewById(R.id.label_master).getVisibility());
        assertEquals(View.GONE, greetings.findViewById(R.id.label_unlearn).getVisibility());
        View numbers = knowledge.getChildAt(1);
        assertEquals(View.VISIBLE, numbers.findViewById(R.id.label_unlearn).getVisibility());
        assertEquals(View.GONE, numbers.findViewById(R.id.label_master).getVisibility());
    }

    @Test
    public void aKnowledgeCardTakesANoteThatIsSavedAndShownAgain() {
        KnowledgeListActivity cards = greetingsCards();
        // The learn button shows the relearn text once the cards have loaded the learned Greetings
        // entry.
        Device.waitUntil(() -> cards.getString(R.string.review_relearn)
                .equals(((TextView) cards.findViewById(R.id.learn)).getText().toString()));

        cards.findViewById(R.id.edit_note).performClick();
        Intent edit = shadowOf(cards).getNextStartedActivityForResult().intent;
        // Delivers the editor's result directly, as if the user had saved this note in
        // NoteEditActivity.
        shadowOf(cards).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra(NoteEditActivity.EXTRA_RESULT_NOTE, "Say hello first"));
        ViewGroup slides = cards.findViewById(R.id.slide_layout);
        // The last child of the slide layout is the card on show.
        View shown = slides.getChildAt(slides.getChildCount() - 1);
        Device.waitUntil(() -> "Say hello first".equals(((TextView) shown.findViewById(R.id.note_text)).getText().toString()));

        List<List<ReviewModel>> loaded = new ArrayList<>();
        // Reloading the reviews from the service shows the note was stored, not only displayed.
        ManagerProvider.getSubjectService().loadKnowledgeReviews("subject-english", (reviews, e) -> loaded.add(reviews));
        Device.waitUntil(() -> !loaded.isEmpty());
        assertEquals("Say hello first", loaded.get(0).get(0).origin_note.text);
    }

    @Test
    public void theNextKnowledgeCardIsPlacedBelowAndTheShownOneLeavesUpwards() {
        SlideLayout slides = greetingsCards().findViewById(R.id.slide_layout);
        View shown = slides.getChildAt(slides.getChildCount() - 1);
        // prepareNext places the next card below with a positive top margin; after moveNext and
        // one second of looper time, the shown card's top margin has become negative.
        assertTrue(slides.prepareNext());
        assertTrue(((ViewGroup.MarginLayoutParams) slides.getChildAt(0).getLayoutParams()).topMargin > 0);
        slides.moveNext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(((ViewGroup.MarginLayoutParams) shown.getLayoutParams()).topMargin < 0);
    }

    @Test
    public void aKnowledgeCardStartsARoomToLearnItAgain() {
        KnowledgeListActivity cards = greetingsCards();
        cards.findViewById(R.id.learn).performClick();
        assertEquals(ChatActivity.class.getName(), LoginTest.startedActivity());
    }

    @Test
    public void aQuestionOnAKnowledgeCardOpensItsQuestionCardsThatMoveByTheListAndShowTheKnowledge() {
        KnowledgeListActivity cards = greetingsCards();
        ViewGroup slides = cards.findViewById(R.id.slide_layout);
        RecyclerView questions = slides.getChildAt(slides.getChildCount() - 1).findViewById(R.id.question_list);
        // Greetings has two questions; tapping the second opens QuestionListActivity with two
        // pages.
        Device.waitUntil(() -> questions.getChildCount() == 2);
        questions.getChildAt(1).performClick();

        Intent list = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuestionListActivity.class.getName(), list.getComponent().getClassName());
        QuestionListActivity questionCards = Robolectric.buildActivity(QuestionListActivity.class, list).setup().get();
        ViewPager2 pager = questionCards.findViewById(R.id.viewPage);
        Device.waitUntil(() -> pager.getAdapter().getItemCount() == 2);

        // The question-list dialog chooses a page: picking its second row closes the dialog and
        // moves the pager to index 1.
        questionCards.findViewById(R.id.question_list).performClick();
        Device.waitUntil(() -> Screens.dialog(questionCards) != null);
        RecyclerView listed = Screens.dialog(questionCards).requireView().findViewById(R.id.rcv);
        Device.waitUntil(() -> listed.getChildCount() == 2);
        listed.getChildAt(1).performClick();
        Device.waitUntil(() -> Screens.dialog(questionCards) == null);
        assertEquals(1, pager.getCurrentItem());

        // The show-knowledge dialog names the cards' knowledge, Greetings.
        questionCards.findViewById(R.id.show_knowledge).performClick();
        Device.waitUntil(() -> Screens.dialog(questionCards) != null);
        TextView knowledgeTitle = Screens.dialog(questionCards).requireView().findViewById(R.id.knowledge_text);
        assertEquals("Greetings", knowledgeTitle.getText().toString());
    }

    @Test
    public void addingTheWidgetWhereTheLauncherCannotPinSaysSo() {
        // With pinning unsupported, confirming the add-widget dialog shows the unsupported toast.
        shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).setRequestPinAppWidgetSupported(false);
        MainActivity main = onTheReviewTab();
        main.findViewById(R.id.add_desktop_widget).performClick();
        Screens.clickInDialog(main, R.id.confirm);
        assertEquals(main.getString(R.string.widget_add_unsupported), ShadowToast.getTextOfLatestToast());
    }

    /** The wrong-question tab's list, once loaded. */
    private static List<?> wrongQuestions(MainActivity main) {
        // The pager inside the review tab holds two pages; the second page's list holds the wrong
        // questions.
        ViewPager tabs = main.findViewById(R.id.viewPage);
        Device.waitUntil(() -> tabs.getChildCount() == 2);
        RecyclerView wrong = tabs.getChildAt(1).findViewById(R.id.rcv);
        return ((BaseQuickAdapter<?, ?>) wrong.getAdapter()).getData();
    }

    @Test
    public void aWrongQuestionIsListedAndOnceDeletedFromItsCardLeavesTheList() {
        MainActivity main = onTheReviewTab();
        List<?> wrong = wrongQuestions(main);
        Device.waitUntil(() -> wrong.size() == 1);
        // The seeded wrong record for k-numbers question 1 is listed with its question text.
        assertEquals("Which are numbers?", ((ReviewModel) wrong.get(0)).origin_question.text);

        // The second knowledge item opens the Numbers cards, and the first of their two questions
        // is then opened and deleted.
        knowledgeList(main).getChildAt(1).performClick();
        KnowledgeListActivity cards = Robolectric.buildActivity(KnowledgeListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewGroup slides = cards.findViewById(R.id.slide_layout);
        RecyclerView questions = slides.getChildAt(slides.getChildCount() - 1).findViewById(R.id.question_list);
        Device.waitUntil(() -> questions.getChildCount() == 2);
        questions.getChildAt(0).performClick();
        QuestionListActivity questionCards = Robolectric.buildActivity(QuestionListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        ViewPager2 pager = questionCards.findViewById(R.id.viewPage);
        Device.waitUntil(() -> pager.getAdapter().getItemCount() == 2);
        // Deleting asks for confirmation, after which the pager drops from two pages to one.
        questionCards.findViewById(R.id.question_delete).performClick();
        Screens.clickInDialog(questionCards, R.id.confirm);
        Device.waitUntil(() -> pager.getAdapter().getItemCount() == 1);

        // A fresh review tab is opened on each poll, so the check reads newly loaded data rather
        // than the old list.
        Device.waitUntil(() -> wrongQuestions(onTheReviewTab()).isEmpty());
    }

    @Test
    public void theReviewTabsPagesGoWithTheTab() {
        MainActivity main = onTheReviewTab();
        knowledgeList(main);
        // Replacing the review tab with HomeFragment must also remove the ReviewListFragment pages
        // it hosted.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.home_container,
                new HomeFragment()).commitNow();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof ReviewListFragment);
        }
    }

    @Test
    public void neighboursOfAKnowledgeStopAtBothEnds() {
        List<List<ReviewModel>> loaded = new ArrayList<>();
        ManagerProvider.getSubjectService().loadKnowledgeReviews("subject-english", (reviews, e) -> loaded.add(reviews));
        Device.waitUntil(() -> !loaded.isEmpty());
        // Loaded reviews keep list order: Greetings, learned, comes first and Numbers, not
        // learned, second.
        assertTrue(loaded.get(0).get(0).hasLearned());
        assertFalse(loaded.get(0).get(1).hasLearned());

        // findReview takes a knowledge id and a step. Stepping -1 from the first item or +1 from
        // the last gives null, and 0 returns the item itself; k-colours is last, with k-numbers
        // before it.
        assertNull(ManagerProvider.getSubjectService().findReview("k-greetings", -1));
        assertEquals("k-numbers", ManagerProvider.getSubjectService().findReview("k-greetings", 1).knowledge_id);
        assertEquals("k-numbers", ManagerProvider.getSubjectService().findReview("k-colours", -1).knowledge_id);
        assertNull(ManagerProvider.getSubjectService().findReview("k-colours", 1));
        assertEquals("k-colours", ManagerProvider.getSubjectService().findReview("k-colours", 0).knowledge_id);
    }

    @Test
    public void theDesktopWidgetOffersTheFirstKnowledgeNotYetLearned() {
        // Creating the widget runs its provider; its view is filled asynchronously with the first
        // knowledge not yet learned, Numbers, under the default title.
        int widget = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))
                .createWidget(DeskTopWidgetProvider.class, R.layout.desktop_widget_layout);
        View view = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).getViewFor(widget);
        Device.waitUntil(() -> "Numbers".equals(((TextView) view.findViewById(R.id.content)).getText().toString()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.widget_title_default),
                ((TextView) view.findViewById(R.id.title)).getText().toString());
    }
}
