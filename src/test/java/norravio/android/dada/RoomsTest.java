/*
 * Drives the room features end to end under Robolectric: creating a room and sharing its
 * invitation code, joining by code from the main screen, exchanging messages with a second
 * account, and the join helper's result callback. Each test starts logged in, with subject-english
 * owned on the server and chosen. Setup also registers one message consumer that appends each
 * delivered message to received. Tests wait on the heard and heardEvent scans of that list instead
 * of on callbacks. After each test the consumer is removed and the transaction manager cleared.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.activity.CreateRoomActivity;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.manager.message.MessageConsumer;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.msg.BaseMsg;
import norravio.android.dada.model.msg.MsgCenter;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.SystemMsg;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.MatchJoinHelper;
import norravio.android.dada.utils.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /**
     * Every message the sender delivers to this test's consumer, in delivery order; heard and
     * heardEvent only read it.
     */
    private final List<BaseMsg> received = new ArrayList<>();
    private final MessageConsumer listener = received::add;

    @Before
    public void loggedInWithASubject() throws Exception {
        LoginTest.bootLoggedIn();
        SubjectsTest.ownOnServer("subject-english");
        SubjectsTest.chooseSubject("English basics");
        // Registered after login and subject choice, so messages produced while setting up are not
        // delivered to this consumer.
        ManagerProvider.getMessageSender().addMessageConsumer(listener);
    }

    @After
    public void leave() {
        // Removes the same listener instance added in setup, so the sender stops appending to this
        // test's list.
        ManagerProvider.getMessageSender().removeMessageConsumer(listener);
        ManagerProvider.getTransactionManager().clearAll();
    }

    /**
     * Opens the create-room screen, confirms with its defaults and returns the room the chat
     * screen was started with; fails unless the started activity is ChatActivity.
     */
    private static OnlineMatch createRoom() {
        CreateRoomActivity create = Robolectric.buildActivity(CreateRoomActivity.class).setup().get();
        Device.waitUntil(() -> true);
        create.findViewById(R.id.confirm).performClick();
        // The start may come after the click returns, so this polls with peek, which leaves the
        // intent queued; getNextStartedActivity below then takes it off.
        Device.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        return (OnlineMatch) chat.getSerializableExtra("");
    }

    private static String invitationCode(String roomId) {
        // A one-element array lets the callback lambda write the result, since a lambda can only
        // capture effectively final locals.
        String[] code = new String[1];
        ManagerProvider.getTransactionManager().getInvitationCode(roomId, (result, e) -> code[0] = result);
        // The callback may arrive later, so this blocks until it has stored a code.
        Device.waitUntil(() -> code[0] != null);
        return code[0];
    }

    private boolean heard(String text) {
        for (BaseMsg msg : received) {
            // Calling equals on text keeps a message whose data is null from throwing; system
            // messages and other types are skipped.
            if (msg instanceof NormalMsg && text.equals(((NormalMsg) msg).extra.data)) {
                return true;
            }
        }
        return false;
    }

    private boolean heardEvent(int eventType) {
        for (BaseMsg msg : received) {
            // Matches on event type alone, so any system message with that type counts, whichever
            // room it came from.
            if (msg instanceof SystemMsg && ((SystemMsg) msg).extra.event_type == eventType) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCreatedRoomsCodeLetsASecondMemberInAndEachSeesTheOthersMessages() throws Exception {
        OnlineMatch room = createRoom();
        // A room made from this device carries the chosen subject, the current user as owner and a
        // member limit of two.
        assertEquals("subject-english", room.subjectId);
        assertEquals(SubjectManager.getInstance().getUserId(), room.ownerId);
        assertEquals(2, room.maxMemberNum);

        OtherPhone friend = new OtherPhone(Device.newPhoneNumber());
        JsonObject join = new JsonObject();
        // The code comes from this device's transaction manager and is handed to the other account
        // as share_sign; the join reply's id must name the same room.
        join.addProperty("share_sign", invitationCode(room.room_id));
        assertEquals(room.room_id, friend.post("/api/chatroom/join", join).getAsJsonObject().get("id").getAsString());

        // Enters the room on this device so its messages reach the listener; the result is ignored
        // and the heard wait below is the real check.
        ManagerProvider.getTransactionManager().joinRoom(room.room_id, room.ownerId, false, (ok, e) -> {
        });
        // Builds the body the other phone posts: a normal message (type "1", msg_type 1) whose
        // extra.data is the text heard looks for.
        JsonObject payload = new JsonObject();
        payload.addProperty("id", "m-friend");
        payload.addProperty("msg_type", 1);
        JsonObject extra = new JsonObject();
        extra.addProperty("data", "hello from the other phone");
        payload.add("extra", extra);
        JsonObject message = new JsonObject();
        message.addProperty("type", "1");
        message.add("payload", payload);
        friend.post("/api/chatroom/" + room.room_id + "/send_message", message);
        Device.waitUntil(() -> heard("hello from the other phone"));

        PrefsHelper.setFlag(false);
        NormalMsg mine = MsgCenter.newNormalMsg();
        mine.extra = new NormalExtra();
        mine.extra.data = "hello back";
        // No callback is passed; the own message is expected to come back through the consumer,
        // which is what the wait checks.
        ManagerProvider.getMessageSender().sendMessage(room.room_id, mine, null);
        Device.waitUntil(() -> heard("hello back"));
        // Reads up to 20 messages as the other account sees them; comparing positions in the text
        // checks that the reply comes after the friend's message.
        String friendSees = friend.get("/api/chatroom/" + room.room_id + "/fetch_message?limit=20").toString();
        assertTrue(friendSees.contains("hello back"));
        assertTrue(friendSees.indexOf("hello from the other phone") < friendSees.indexOf("hello back"));
    }

    @Test
    public void theLearnButtonStartsARoomForTheCurrentSubject() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.waitUntil(() -> true);
        // One click on learn_single must start ChatActivity without any room created beforehand in
        // this test.
        main.findViewById(R.id.learn_single).performClick();
        assertEquals(ChatActivity.class.getName(), LoginTest.startedActivity());
    }

    @Test
    public void aCodeThatOpensNoRoomIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.waitUntil(() -> true);
        main.findViewById(R.id.enter_room).performClick();
        Device.waitUntil(() -> Screens.dialog(main) != null);
        // Reset here so the toast awaited below comes from this attempt and not from an earlier
        // step.
        ShadowToast.reset();
        ((EditText) Screens.dialog(main).requireView().findViewById(R.id.room_code)).setText("00000000");
        Screens.clickInDialog(main, R.id.confirm);
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);

        // A refused code shows the toast, leaves the dialog open and starts no activity.
        assertEquals("no room has this invitation code", ShadowToast.getTextOfLatestToast());
        assertNotNull(Screens.dialog(main));
        Device.waitUntil(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A room that another phone's user creates, and its invitation code. */
    private static String[] hostsARoom(OtherPhone host) throws Exception {
        JsonObject create = new JsonObject();
        create.addProperty("subject", "English basics");
        JsonObject ext = new JsonObject();
        ext.addProperty("subject_id", "subject-english");
        // A member limit of three, unlike the two a room created from this device gets.
        ext.addProperty("max_member_num", 3);
        create.add("ext_data", ext);
        JsonElement room = host.post("/api/chatroom/create", create);
        String roomId = room.getAsJsonObject().get("id").getAsString();
        // The host asks the share endpoint for its own room's code; index 0 of the result is the
        // room id and index 1 the code.
        String code = host.get("/api/chatroom/" + roomId + "/share").getAsJsonObject().get("share_sign").getAsString();
        return new String[]{roomId, code};
    }

    @Test
    public void theRightCodeTakesTheUserIntoTheRoom() throws Exception {
        String code = hostsARoom(new OtherPhone(Device.newPhoneNumber()))[1];

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Device.waitUntil(() -> true);
        main.findViewById(R.id.enter_room).performClick();
        Device.waitUntil(() -> Screens.dialog(main) != null);
        ((EditText) Screens.dialog(main).requireView().findViewById(R.id.room_code)).setText(code);
        Screens.clickInDialog(main, R.id.confirm);

        assertEquals(ChatActivity.class.getName(), LoginTest.startedActivity());
    }

    @Test
    public void aMemberIsToldWhenTheOwnersPhoneFallsSilent() throws Exception {
        OtherPhone host = new OtherPhone(Device.newPhoneNumber());
        String[] room = hostsARoom(host);
        OnlineMatch[] joined = new OnlineMatch[1];
        // Looks the room up by its code to learn the owner id that joinRoom needs.
        ManagerProvider.getTransactionManager().queryMatchByCode(room[1], (match, e) -> joined[0] = match);
        Device.waitUntil(() -> joined[0] != null);
        PrefsHelper.setFlag(false);
        ManagerProvider.getTransactionManager().joinRoom(room[0], joined[0].ownerId, false, (ok, e) -> {
        });

        // The host first posts a system message with event type 24, then a normal welcome message,
        // and then sends nothing more.
        host.post("/api/chatroom/" + room[0] + "/send_message", JsonParser.parseString("{\"type\":\"0\",\"payload\":"
                + "{\"id\":\"m-begin\",\"msg_type\":0,\"extra\":{\"event_type\":24}}}").getAsJsonObject());
        host.post("/api/chatroom/" + room[0] + "/send_message", JsonParser.parseString("{\"type\":\"1\",\"payload\":"
                + "{\"id\":\"m-welcome\",\"msg_type\":1,\"extra\":{\"data\":\"welcome\"}}}").getAsJsonObject());
        Device.waitUntil(() -> heard("welcome"));
        // Once the welcome is heard, event 33 must not have arrived yet; the next line then
        // requires it within a wait limit of 1000.
        assertFalse(heardEvent(33));
        Device.waitUntil(() -> heardEvent(33), 1000);
    }

    @Test
    public void joiningTellsTheWaitingScreenOnceWhenTheRoomOpens() {
        // A match with only room and subject set is enough for the helper.
        OnlineMatch match = new OnlineMatch();
        match.room_id = "room-1";
        match.subjectId = "subject-english";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Boolean> told = new ArrayList<>();
        // setOnResult returns the helper, so the listener is set and the join started in one
        // chain.
        MatchJoinHelper.getInstance().setOnResult((joined, e) -> told.add(joined)).join(main, match);
        assertEquals(ChatActivity.class.getName(), LoginTest.startedActivity());
        Device.waitUntil(() -> !told.isEmpty());

        // A second join for the same match still opens the chat screen, but told still holds a
        // single entry right after it.
        MatchJoinHelper.getInstance().join(main, match);
        assertEquals(ChatActivity.class.getName(), LoginTest.startedActivity());
        assertEquals(1, told.size());
    }
}
