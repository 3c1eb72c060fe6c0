/*
 * Keeps a process-wide registry of learning rooms in five static maps: room objects by id, member
 * sets by room, each user's current room, final scores by room, and per-room last-active times per
 * user. Every method is static synchronized on the class, so calls are serialized, and the list
 * and map getters return copies. Membership and room objects are tracked apart: existRoom checks
 * member sets, not the room pool, and removeRoom drops only the room object. enterRoom moves a
 * user out of any earlier room before adding them and stamping their activity, and clear empties
 * all five maps.
 */
package norravio.android.dada.model.learn;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 全局的房间信息管理
 */
public class GlobalRoom {

    private static final HashMap<String, Room> mRoomPool = new HashMap<>();
    /**
     * A member set is created on a room's first entry and is removed only by clear, so an emptied
     * set stays and existRoom keeps returning true for that id.
     */
    private static final HashMap<String, HashSet<String>> mRoomContainsUser = new HashMap<>();
    private static final HashMap<String, String> mUserInRoom = new HashMap<>();
    private static final HashMap<String, ScoreResultFinal> mTotalScore = new HashMap<>();
    /**
     * Room id to (user id to System.currentTimeMillis at last refresh).
     */
    private static final HashMap<String, HashMap<String, Long>> mRoomActiveTime = new HashMap<>();

    /**
     * Lists only ids in the room pool, which may differ from the ids that have member sets.
     */
    public synchronized static List<String> getAllRoomIds() {
        return new ArrayList<>(mRoomPool.keySet());
    }

    public synchronized static boolean existRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return false;
        }

        return mRoomContainsUser.containsKey(roomId);
    }

    /**
     * Returns null for a user who never entered or has exited.
     */
    public synchronized static String getRoomIdByUserId(String user) {
        return mUserInRoom.get(user);
    }

    public synchronized static int getMemberCountInRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return 0;
        }

        HashSet<String> members = mRoomContainsUser.get(roomId);
        if (members == null) {
            return 0;
        }

        return members.size();
    }

    public synchronized static List<String> getMembersInRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return Collections.emptyList();
        }

        HashSet<String> members = mRoomContainsUser.get(roomId);
        if (members == null || members.isEmpty()) {
            return Collections.emptyList();
        }

        return new ArrayList<>(members);
    }

    /**
     * Leaving the previous room first keeps each user in at most one member set; re-entering the
     * same room exits and re-adds them. The activity stamp must come after both puts, because
     * refreshRoomActive requires the room to have a member set and the user to be mapped to it.
     */
    public synchronized static void enterRoom(String user, String roomId) {
        if (mUserInRoom.containsKey(user)) {
            String lastRoom = mUserInRoom.get(user);
            exitRoom(user, lastRoom);
        }
        mUserInRoom.put(user, roomId);

        HashSet<String> members = mRoomContainsUser.get(roomId);
        if (members == null) {
            members = new HashSet<>();
            mRoomContainsUser.put(roomId, members);
        }
        members.add(user);
        refreshRoomActive(user, roomId);
    }

    /**
     * Always drops the user's room mapping, but changes membership only in the room named by
     * roomId.
     */
    public synchronized static void exitRoom(String user, String roomId) {
        mUserInRoom.remove(user);
        HashSet<String> members = mRoomContainsUser.get(roomId);
        if (members != null) {
            members.remove(user);
        }
    }

    public synchronized static Room getRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }

        return mRoomPool.get(roomId);
    }

    public synchronized static void removeRoom(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        mRoomPool.remove(roomId);
    }

    /**
     * Rooms with a null object, empty id or empty name are ignored; a valid room replaces any
     * stored one with the same id.
     */
    public synchronized static void updateRoom(Room room) {
        if (room == null) {
            return;
        }

        if (TextUtils.isEmpty(room.room_id)) {
            return;
        }

        if (TextUtils.isEmpty(room.room_name)) {
            return;
        }

        mRoomPool.put(room.room_id, room);
    }

    /**
     * Keeps one final score per room; a later save for the same roomId replaces the earlier one.
     */
    public synchronized static void saveScore(ScoreResultFinal resultFinal) {
        if (resultFinal == null || TextUtils.isEmpty(resultFinal.roomId)) {
            return;
        }
        mTotalScore.put(resultFinal.roomId, resultFinal);
    }

    public synchronized static ScoreResultFinal getScore(String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return null;
        }

        return mTotalScore.get(roomId);
    }

    /**
     * Returns false unless the room has a member set and the user's current room equals roomId.
     * Example: user u in room A, called with B, returns false and stamps nothing; called with A,
     * it stores the current time under A and u. The nested calls re-enter the same class lock.
     */
    public synchronized static boolean refreshRoomActive(String userId, String roomId) {
        if (!existRoom(roomId)) {
            return false;
        }

        String currentUserRoomId = getRoomIdByUserId(userId);

        if (!roomId.equals(currentUserRoomId)) {
            return false;
        }

        HashMap<String, Long> membersActiveTime = mRoomActiveTime.get(roomId);

        if (membersActiveTime == null) {
            membersActiveTime = new HashMap<>();
            mRoomActiveTime.put(roomId, membersActiveTime);
        }

        membersActiveTime.put(userId, System.currentTimeMillis());
        return true;
    }

    /**
     * As a side effect, an empty entry is created for a room with no recorded activity; the caller
     * gets a copy, so changing it leaves the registry untouched.
     */
    public synchronized static HashMap<String, Long> getSpecialRoomActive(String roomId) {
        HashMap<String, Long> membersActiveTime = mRoomActiveTime.get(roomId);

        if (membersActiveTime == null) {
            membersActiveTime = new HashMap<>();
            mRoomActiveTime.put(roomId, membersActiveTime);
        }

        return new HashMap<>(membersActiveTime);
    }

    public synchronized static void clear() {
        mRoomPool.clear();
        mRoomContainsUser.clear();
        mUserInRoom.clear();
        mTotalScore.clear();
        mRoomActiveTime.clear();
    }
}
