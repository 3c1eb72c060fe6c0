/*
 * Robolectric test that runs a one-person learning room on the owner's phone. Setup logs in, gives
 * the user the English subject and selects it, then subscribes a consumer to the message sender.
 * The test loads a scene script for k-greetings through SceneGenerator, starts ChatSession as
 * owner, and answers both questions it receives through the same sender. It then checks the
 * per-answer scores carried by the final system message, and teardown resets the session and
 * unsubscribes.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import norravio.android.dada.manager.ChatSession;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SceneGenerator;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.learn.SceneRoom;
import norravio.android.dada.model.learn.ScoreResult;
import norravio.android.dada.model.learn.ScoreResultFinal;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.learn.Scene;
import norravio.android.dada.model.msg.type.EventType;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.PrefsHelper;

/** The emcee on the owner's phone, in a room of one (messages stay on the phone). */
@RunWith(RobolectricTestRunner.class)
public class EmceeTest {
    /**
     * Every message the sender delivers during the test, in arrival order; the lookup helpers scan
     * this list.
     */
    private final List<BaseMsg> received = new ArrayList<>();
    private final MessageConsumer listener = received::add;

    @Before
    public void englishChosen() throws Exception {
        LoginTest.bootLoggedIn();
        SubjectsTest.ownOnServer("subject-english");
        SubjectsTest.chooseSubject("English basics");
        // Registered before the session begins, so the knowledge and question messages are
        // captured.
        ManagerProvider.getMessageSender().addMessageConsumer(listener);
    }

    @After
    public void stop() {
        // Resets the ChatSession instance returned by getInstance, so the next test's session does
        // not inherit this room.
        ChatSession.getInstance().reset();
        ManagerProvider.getMessageSender().removeMessageConsumer(listener);
    }

    /**
     * Returns the first received NormalMsg flagged as a question with this id, or null while it
     * has not arrived yet.
     */
    private NormalMsg question(int questionId) {
        for (BaseMsg msg : received) {
            if (msg instanceof NormalMsg && ((NormalMsg) msg).extra.is_question
                    && ((NormalMsg) msg).extra.question_id == questionId) {
                return (NormalMsg) msg;
            }
        }
        return null;
    }

    private ScoreResultFinal finalScore() {
        for (BaseMsg msg : received) {
            // The final scoring arrives as a SystemMsg with event_type 12; the first such message
            // is used.
            if (msg instanceof SystemMsg && ((SystemMsg) msg).extra.event_type == 12) {
                return ((SystemMsg) msg).extra.scoreResultFinal;
            }
        }
        return null;
    }

    /**
     * Builds a reply whose extra.uid repeats the message's own uid, copies the question's
     * knowledge_id and question_id, and sends it into room-of-one.
     */
    private static void answer(NormalMsg question, String text) {
        NormalMsg answer = MsgCenter.newNormalMsg();
        answer.extra = new NormalExtra();
        answer.extra.uid = answer.uid;
        answer.extra.question_answered = true;
        answer.extra.knowledge_id = question.extra.knowledge_id;
        answer.extra.question_id = question.extra.question_id;
        answer.extra.data = text;
        ManagerProvider.getMessageSender().sendMessage("room-of-one", answer, null);
    }

    @Test
    public void theEmceeTeachesAKnowledgeAsksItsQuestionsAndScoresTheAnswers() {
        // A one-element array lets the callback lambda hand the loaded room back to the test.
        SceneRoom[] script = new SceneRoom[1];
        SceneGenerator.getInstance().setAutoAdvance(true).setLabel("room-of-one").loadScenes(1, 0, -1,
                SubjectManager.getInstance().getCurrentSubject(), new ArrayList<>(Collections.singletonList("k-greetings")),
                (room, e) -> script[0] = room);
        Device.waitUntil(() -> script[0] != null);
        List<Scene> scenes = script[0].scenes;
        // Any evaluation scene for question 1 must be followed by a scene whose first action is
        // STOP_BACKGROUND.
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).type == Scene.Type.EVALUATE && scenes.get(i).question_id == 1) {
                assertEquals(EventType.STOP_BACKGROUND, scenes.get(i + 1).actions.get(0).action_type);
            }
        }

        PrefsHelper.setFlag(true);
        ChatSession session = ChatSession.getInstance();
        session.markOwner();
        session.setRoomId("room-of-one").setState(1).setRoom(script[0]).setKnowledges(script[0].knowledges)
                .setSubjectId("subject-english").prepare().begin();

        // The second argument moves the app clock 1000 ms for each 20 ms poll, so the emcee's
        // delayed steps run quickly.
        Device.waitUntil(() -> question(1) != null, 1000);
        assertTrue(received.stream().anyMatch(m -> m instanceof NormalMsg && ((NormalMsg) m).extra.is_knowledge
                && ((NormalMsg) m).extra.data.contains("good morning")));
        // Question 1 offers three options. Answering B to it and Hello! to question 2 must each
        // score 1.0 below.
        assertEquals(3, question(1).extra.option.size());
        answer(question(1), "B");
        Device.waitUntil(() -> question(2) != null, 1000);
        answer(question(2), "Hello!");
        Device.waitUntil(() -> finalScore() != null, 1000);

        ScoreResultFinal result = finalScore();
        assertEquals("room-of-one", result.roomId);
        assertEquals(1, result.mKnowledgeList.size());
        // There are two score entries, one per answered question, and each belongs to the
        // logged-in user.
        assertEquals(2, result.mScoreResult.size());
        for (ScoreResult score : result.mScoreResult) {
            assertEquals(SubjectManager.getInstance().getUserId(), score.uid);
            assertEquals(1.0, score.score, 0);
        }
        assertNotNull(result.mFinalWinnerUserIds);
    }
}
