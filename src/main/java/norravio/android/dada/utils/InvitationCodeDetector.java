/*
 * Watches the clipboard for an invitation code and offers to join the matching room.
 * scheduleDetect posts a check to the main thread 500 ms later. The check reads the clipboard,
 * skips text already seen (kept in memory and in SharedPreferences), records the new text, asks
 * the transaction manager for a match by that code, and shows a confirm dialog that joins through
 * MatchJoinHelper. saveLastText lets other code mark a code as seen.
 */
package norravio.android.dada.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.applog.tracker.Tracker;

import norravio.android.dada.App;
import norravio.android.dada.R;
import norravio.android.dada.fragment.CommonDialogFragment;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.api.GenerateASRResponse;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.api.OnlineMatch;

/**
 * 检测邀请码
 */
public class InvitationCodeDetector {
  private static final String CLIPBOARD_KEY = JoinRoomBody.decodeString("");
  private static final String PREFS_NAME = GenerateASRResponse.decodeXorText("");
  private static InvitationCodeDetector instance = null;
  private SharedPreferences prefs;

  private Handler handler = null;
  public static InvitationCodeDetector getInstance() {
    if (instance == null) {
      instance = new InvitationCodeDetector();
    }
    return instance;
  }

  /**
   * Opens the preferences file on first use and reuses it afterwards.
   */
  private SharedPreferences getPrefs() {
    if (prefs == null) {
      prefs = App.getContext().getSharedPreferences(GenerateASRResponse.decodeXorText(""), Context.MODE_PRIVATE);
    }
    return prefs;
  }

  /**
   * Schedule detect in 500ms.
   *
   * @param activity the activity to get clipboard manager.
   */
  public void scheduleDetect(final AppCompatActivity activity) {
    if (handler == null) {
      handler = new Handler(Looper.getMainLooper());
    }
    // Reuses one main-looper Handler; each call queues another check, so several calls within 500
    // ms run several checks.
    handler.postDelayed(() -> runDetect(activity), 500);
  }

  private void runDetect(AppCompatActivity activity) {
    detectInvitation(activity);
  }

  /**
   * 验证邀请码
   * <p>
   *   如果为空，则返回
   * </p>
   * @param activity 用于读取剪贴板的界面
   */
  private void detectInvitation(AppCompatActivity activity) {
    String text = DisplayUtils.getClipboardText(activity);
    //判断为空
    if (TextUtils.isEmpty(text)) {
      return;
    }
    //若上次输入为空，更新上次输入
    if (TextUtils.isEmpty(lastText)) {
      // lastText starts as null, so the first check after construction loads the persisted value.
      lastText = getPrefs().getString(JoinRoomBody.decodeString(""), null);
    }
    //当上次输入与本次输入不同时，走逻辑
    if (text.equals(lastText)) {
      return;
    }
    // Recorded before the prefix check and the query, so a code that fails lookup or is declined
    // is not offered again until the clipboard text changes.
    lastText = text;
    getPrefs().edit().putString(GenerateASRResponse.decodeXorText(""), text).apply();
    //带此前缀的文本不做查询
    if (text.startsWith(JoinRoomBody.decodeString(""))) {
      return;
    }
    //有效的，验证后再弹出对话框
    ManagerProvider.getTransactionManager().queryMatchByCode(text, (match, e) -> {
      showInvitationDialog(activity, text, match, e);
    });
  }

  /**
   * 展示邀请码弹出窗口，确认后进入房间
   *
   * @param activity context.
   * @param text 邀请码。
   * @param match 查询到的对局。
   * @param e 错误。
   */
  private static void showInvitationDialog(AppCompatActivity activity, String text, OnlineMatch match, Exception e) {
    if (match == null || e != null) {
      return;
    }
    // Confirming records the click with the AppLog Tracker and then hands the match to
    // MatchJoinHelper.
    CommonDialogFragment.newInstance()
        .setTitle(activity.getString(R.string.room_detect_invitation_code))
        .setDesc(text)
        .setConfirmText(activity.getString(R.string.common_enter))
        .setOnConfirmListener(view -> joinMatch(activity, match, view))
        .setCancelText(activity.getString(R.string.common_cancel))
        .setPaddingPx(DisplayUtils.dpToPx(activity, 8.0F))
        .setDescBackgroundRes(R.drawable.bg_shape_detect_room_id_background)
        .showDialog(activity.getSupportFragmentManager());
  }

  private static void joinMatch(AppCompatActivity activity, OnlineMatch match, View view) {
    Tracker.onClick(view);
        MatchJoinHelper.getInstance().join(activity, match);
  }

  /**
   * 保存邀请码。
   *
   * @param lastText id
   */
  public void saveLastText(String lastText) {
    // Updates both the in-memory and the persisted copy, so detectInvitation treats this text as
    // already seen.
    this.lastText = lastText;
    getPrefs().edit().putString(GenerateASRResponse.decodeXorText(""), lastText).apply();
  }

  private String lastText = null;
}
