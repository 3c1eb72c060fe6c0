/*
 * Finishes a room join for MatchJoinHelper: on success it logs the room id and opens chat, then
 * resets the helper and forwards the outcome on the main thread.
 */
package norravio.android.dada.utils;

import norravio.android.dada.activity.ChatActivity;
import norravio.android.dada.manager.callback.ResultCallback;

class RoomJoinCallback implements ResultCallback<Boolean> {
  RoomJoinCallback(MatchJoinHelper helper) {
    this.helper = helper;
  }

  @Override
  public void onResult(Boolean success, Exception e) {
    if (helper.context == null || helper.match == null) {
      return;
    }
    // A null success or any exception counts as a failed join.
    boolean joined = Boolean.TRUE.equals(success) && e == null;
    if (joined) {
      EventTracker.logStringEvent(helper.match.room_id);
      ChatActivity.startChat(helper.context, helper.match);
    }
    // Read before reset() so it can still be called once the helper's state has been reset.
    ResultCallback<Boolean> callback = helper.callback;
    helper.reset();
    if (callback != null) {
      ThreadUtils.runOnMainThread(() -> {
        callback.onResult(joined, e);
      });
    }
  }

  private final MatchJoinHelper helper;
}
