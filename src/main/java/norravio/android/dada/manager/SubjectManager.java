/*
 * Holds the login result, the current subject and the current room in one lazily created
 * singleton, and keeps local flags in a private SharedPreferences file. Login and subject are
 * restored from that file when the instance is built and written back on each change, while the
 * room lives only in memory. Each login flow runs the request on the io scheduler, saves the
 * login, blocks up to ten seconds pulling the user's database, then reports on the main thread.
 * Changes to user extension data are sent to the server as a copy and replace the local user only
 * when the response is for the same user.
 */
package norravio.android.dada.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import norravio.android.dada.App;
import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.document.UserDatabase;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.callback.ValueCallback;
import norravio.android.dada.manager.service.KnowledgeService;
import norravio.android.dada.manager.service.SubjectService;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.api.BaseResp;
import norravio.android.dada.model.api.LoginBody;
import norravio.android.dada.model.api.LoginResponse;
import norravio.android.dada.model.api.OnePassLoginBody;
import norravio.android.dada.model.api.OnlineMatch;
import norravio.android.dada.model.api.SendVerifyCodeBody;
import norravio.android.dada.model.api.UpdateUserInfoBody;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.model.user.UserInfo;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.JsonUtils;

/**
 * 用户、登录状态与本地设置，以及当前学习的专题
 */
public class SubjectManager {
    /**
     * Name of the private preferences file; every key below lives in it.
     */
    private static final String PREFS = "subject_manager";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_CURRENT_SUBJECT = "current_subject";
    private static final String KEY_PENDING_FEEDBACK = "pending_feedback";
    private static final String KEY_CHALLENGES_FINISHED = "challenges_finished";
    private static final String KEY_CALENDAR_REMIND_SHOWN = "calendar_remind_shown";
    private static final String KEY_DESKTOP_GUIDE_SHOWN = "desktop_guide_shown";
    private static final String KEY_INTRO_TIP_SHOWN = "intro_tip_shown";
    private static final String KEY_FILL_IN_TIP_SHOWN = "fill_in_tip_shown";
    private static final String KEY_SYNCED = "synced";

    /**
     * Created on first getInstance call; there is no reset, so a later logout only clears fields.
     */
    private static SubjectManager instance;
    /**
     * Login response saved as JSON under KEY_LOGIN; null while logged out.
     */
    private LoginResponse login;
    private SubjectModel currentSubject;
    /**
     * Held only in memory; not persisted and cleared on logout.
     */
    private OnlineMatch currentRoom;

    /**
     * Restores login and subject saved by earlier runs from the preferences file.
     */
    private SubjectManager() {
        login = JsonUtils.fromJson(prefs().getString(KEY_LOGIN, null), LoginResponse.class);
        currentSubject = JsonUtils.fromJson(prefs().getString(KEY_CURRENT_SUBJECT, null), SubjectModel.class);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SubjectManager getInstance() {
        if (instance == null) {
            instance = new SubjectManager();
        }
        return instance;
    }

    public static KnowledgeService getKnowledgeLoader() {
        return ManagerProvider.getKnowledgeService();
    }

    public static SubjectService getKnowledgeListLoader() {
        return ManagerProvider.getSubjectService();
    }

    private static SharedPreferences prefs() {
        // The context from App must be available before the first call.
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------- 隐私 ----------

    public boolean isPrivacyAgreed() {
        return prefs().getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public void agreePrivacy() {
        prefs().edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
    }

    /** 同意隐私政策之前不初始化第三方 SDK */
    public boolean canInitSdks() {
        // Third-party SDKs may start only after privacy consent, the same flag isPrivacyAgreed
        // reads.
        return isPrivacyAgreed();
    }

    // ---------- 登录 ----------

    public boolean isLoggedIn() {
        // Logged in means a non-empty token and a user object are both present.
        return login != null && !TextUtils.isEmpty(login.user_jwt_auth) && login.user != null;
    }

    public String getUserToken() {
        return login == null ? null : login.user_jwt_auth;
    }

    public void sendVerifyCode(String phone, ResultCallback<Boolean> callback) {
        // Any server response counts as success; only a failed request reports false.
        ApiServerManager.get().getApiServer().sendVerifyCode(new SendVerifyCodeBody(phone))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> callback.onResult(true, null),
                        throwable -> callback.onResult(false, (Exception) throwable));
    }

    public void login(String phone, String code, ValueCallback<LoginResponse> callback) {
        // onStart runs synchronously on the caller's thread before the request starts.
        callback.onStart();
        onLogin(ApiServerManager.get().getApiServer().userSignUpOrLogin(new LoginBody(phone, code)), callback);
    }

    public void loginWithOnePass(String token, int operator, String gwAuth, ValueCallback<LoginResponse> callback) {
        callback.onStart();
        onLogin(ApiServerManager.get().getApiServer()
                .loginWithOnePass(new OnePassLoginBody(token, operator, gwAuth)), callback);
    }

    private void onLogin(Observable<BaseResp<LoginResponse>> request, ValueCallback<LoginResponse> callback) {
        // map runs on the io thread, so saving the login and the blocking database pull stay off
        // the main thread; any failure, including a null payload or an interrupted wait, goes to
        // onFailure.
        request.subscribeOn(Schedulers.io())
                .map(resp -> {
                    saveLogin(resp.payload);
                    pullUserData();
                    return resp.payload;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onSuccess, throwable -> callback.onFailure((Exception) throwable));
    }

    /**
     * 续期登录凭证并取回用户信息；凭证失效时返回 RequestException
     */
    public void fetchUserInfo(ResultCallback<UserInfo> callback) {
        // Same chain as login: the renewed token is saved and the database pulled before the user
        // info is built, so a null payload reaches the callback as an error.
        ApiServerManager.get().getApiServer().tokenLeaseRenewal()
                .subscribeOn(Schedulers.io())
                .map(resp -> {
                    saveLogin(resp.payload);
                    pullUserData();
                    return new UserInfo(resp.payload.user);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> callback.onResult(info, null),
                        throwable -> callback.onResult(null, (Exception) throwable));
    }

    private synchronized void saveLogin(LoginResponse response) {
        // When a different user logs in, the saved subject is dropped so it does not carry over;
        // for old "u1" and new "u2" it is cleared, for the same id it is kept. If either user is
        // unknown, the subject stays.
        if (login != null && response.user != null && login.user != null
                && !TextUtils.equals(login.user.id, response.user.id)) {
            currentSubject = null;
            prefs().edit().remove(KEY_CURRENT_SUBJECT).apply();
        }
        login = response;
        prefs().edit().putString(KEY_LOGIN, JsonUtils.toJson(response)).apply();
    }

    /** 拉取用户自己的数据库（最多等 10 秒），再存入用户信息 */
    private void pullUserData() throws InterruptedException {
        // A single-count latch lets this io thread wait for the pull, whose listener receives the
        // latch.
        CountDownLatch latch = new CountDownLatch(1);
        try {
            UserDatabase.getInstance().pull(new ReplicationLatchListener(this, latch));
        } catch (RuntimeException e) {
            DisplayUtils.logException(e);
            latch.countDown();
        }
        // The timeout result is ignored: after ten seconds the code continues even if the pull has
        // not finished.
        latch.await(10, TimeUnit.SECONDS);
        // The sync listener's completion step runs directly with the saved user's info, whether or
        // not the pull finished; login must already be set by saveLogin.
        new UserSyncListener(this, new UserInfo(login.user)).onReplicationCompleted(null);
    }

    /** 退出登录：清掉登录信息、当前专题和房间 */
    public synchronized void clearSubject() {
        // Logout clears login, subject, room and the synced flag; privacy consent and the other
        // local flags stay.
        login = null;
        currentSubject = null;
        currentRoom = null;
        prefs().edit().remove(KEY_LOGIN).remove(KEY_CURRENT_SUBJECT).remove(KEY_SYNCED).apply();
    }

    // ---------- 用户信息 ----------

    private LoginResponse.UserExtData extData() {
        // Creates ext_data on demand so callers can read and edit it; returns null only when no
        // user is logged in.
        if (login == null || login.user == null) {
            return null;
        }
        if (login.user.ext_data == null) {
            login.user.ext_data = new LoginResponse.UserExtData();
        }
        return login.user.ext_data;
    }

    public String getUserId() {
        return login == null || login.user == null ? null : login.user.id;
    }

    public String getUid() {
        return getUserId();
    }

    public String getUserPhone() {
        return login == null || login.user == null ? null : login.user.phone;
    }

    public String getPhoneNumber() {
        return getUserPhone();
    }

    public String getNickName() {
        LoginResponse.UserExtData ext = extData();
        // A non-empty nick_name wins; otherwise the account name is used.
        if (ext != null && !TextUtils.isEmpty(ext.nick_name)) {
            return ext.nick_name;
        }
        return login == null || login.user == null ? null : login.user.name;
    }

    public AvatarModel getAvatar() {
        LoginResponse.UserExtData ext = extData();
        return ext == null ? null : ext.avatar;
    }

    public AvatarModel getUserAvatar() {
        return getAvatar();
    }

    public AvatarModel getAvatarUrl() {
        return getAvatar();
    }

    public String getDatabaseName() {
        return login == null ? null : login.database_name;
    }

    public String getContextKey() {
        return login == null ? null : login.database_jwt_auth;
    }

    public String getDefaultKey() {
        return login == null ? null : login.public_database_jwt_auth;
    }

    public String getAppId() {
        return login == null || login.context == null ? null : login.context.tencent_appid;
    }

    public String getSecretKey() {
        return login == null || login.context == null ? null : login.context.tencent_secret_id;
    }

    /** 从头像列表里随机换一个和现在不同的头像 */
    public void randomAvatar(ResultCallback<Boolean> callback) {
        // Avatars come from the stored avatars.json list; if it is missing or empty, or no user is
        // logged in, the callback gets false without an error.
        List<AvatarModel> avatars = JsonUtils.fromJson(
                DisplayUtils.getStoredString(App.getContext(), "avatars.json"), new AvatarListType(this).getType());
        LoginResponse.UserExtData ext = extData();
        if (avatars == null || avatars.isEmpty() || ext == null) {
            callback.onResult(false, null);
            return;
        }
        AvatarModel avatar = avatars.get(new Random().nextInt(avatars.size()));
        // When the random pick matches the current avatar and there is more than one, the next one
        // is taken with wraparound: with 3 avatars and the current one at index 2, a pick of 2
        // becomes (2 + 1) % 3 = 0.
        if (ext.avatar != null && avatars.size() > 1 && TextUtils.equals(ext.avatar.id, avatar.id)) {
            avatar = avatars.get((avatars.indexOf(avatar) + 1) % avatars.size());
        }
        // A JSON round trip copies the extension data, so the local user is not changed until the
        // server confirms.
        LoginResponse.UserExtData changed = JsonUtils.fromJson(JsonUtils.toJson(ext), LoginResponse.UserExtData.class);
        changed.avatar = avatar;
        updateUser(changed, callback);
    }

    private void updateUser(LoginResponse.UserExtData ext, ResultCallback<Boolean> callback) {
        // Uses login.user.name, so it needs a logged-in user.
        ApiServerManager.get().getApiServer()
                .updateUserInfo(getUserId(), new UpdateUserInfoBody(login.user.name, ext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    // Synchronized with saveLogin and clearSubject; the response replaces the
                    // local user only if the same user is still logged in.
                    synchronized (this) {
                        if (login != null && resp.payload != null && login.user != null
                                && TextUtils.equals(login.user.id, resp.payload.id)) {
                            login.user = resp.payload;
                            prefs().edit().putString(KEY_LOGIN, JsonUtils.toJson(login)).apply();
                        }
                    }
                    if (callback != null) {
                        callback.onResult(true, null);
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.onResult(false, (Exception) throwable);
                    }
                });
    }

    /** 第一次进别人房间的是新用户：记下已完成新手引导，并告诉调用方 */
    public void checkNewUser(ResultCallback<Boolean> callback) {
        LoginResponse.UserExtData ext = extData();
        // Already finished, or no user logged in, reports false at once without a request.
        if (ext == null || ext.finish_novice_guide) {
            callback.onResult(false, null);
            return;
        }
        LoginResponse.UserExtData changed = JsonUtils.fromJson(JsonUtils.toJson(ext), LoginResponse.UserExtData.class);
        changed.finish_novice_guide = true;
        // The result is whether the server accepted the updated flag.
        updateUser(changed, (result, e) -> callback.onResult(result, e));
    }

    // ---------- 当前专题 ----------

    public SubjectModel getCurrentSubject() {
        return currentSubject;
    }

    public SubjectModel getSelectedSubject() {
        return getCurrentSubject();
    }

    public String getCurrentSubjectId() {
        return currentSubject == null ? null : currentSubject.subjectId;
    }

    /** 当前所在房间的 id，消息发往这里 */
    public String getSubjectId() {
        // Returns the id of the current room, not of a subject; null until setCurrentRoom sets a
        // room.
        return currentRoom == null ? null : currentRoom.room_id;
    }

    /** 换当前专题，并记到用户信息里，下次启动时选中它 */
    public synchronized void setCurrentSubject(SubjectModel subject) {
        currentSubject = subject;
        // Saving a null string is the same as removing the key, so a null subject also clears the
        // stored copy.
        prefs().edit().putString(KEY_CURRENT_SUBJECT, subject == null ? null : JsonUtils.toJson(subject)).apply();
        LoginResponse.UserExtData ext = extData();
        String subjectId = subject == null ? null : subject.subjectId;
        // The server is updated only when the selected id actually changes, and without a
        // callback, so failures go unreported.
        if (ext != null && !TextUtils.equals(ext.select_subject_id, subjectId)) {
            LoginResponse.UserExtData changed = JsonUtils.fromJson(JsonUtils.toJson(ext), LoginResponse.UserExtData.class);
            changed.select_subject_id = subjectId;
            updateUser(changed, null);
        }
    }

    public void select(SubjectModel subject) {
        setCurrentSubject(subject);
    }

    public void resetCurrentSubject(ResultCallback<Boolean> callback) {
        // Reports true at once, without waiting for the server update.
        setCurrentSubject(null);
        callback.onResult(true, null);
    }

    public void setCurrentRoom(OnlineMatch room) {
        this.currentRoom = room;
    }

    // ---------- 本地标记 ----------

    /** 记下一份待弹出的快速反馈问卷 */
    public void setMark(String feedbackType) {
        setPendingFeedback(feedbackType);
    }

    public String getPendingFeedback() {
        return prefs().getString(KEY_PENDING_FEEDBACK, null);
    }

    public void setPendingFeedback(String feedbackType) {
        prefs().edit().putString(KEY_PENDING_FEEDBACK, feedbackType).apply();
    }

    public void markChallengeFinished() {
        // Adds one to the stored count, which starts at 0.
        prefs().edit().putInt(KEY_CHALLENGES_FINISHED, getMarkState() + 1).apply();
    }

    /** 完成多人挑战的次数 */
    public int getMarkState() {
        return prefs().getInt(KEY_CHALLENGES_FINISHED, 0);
    }

    public boolean shouldShowCalendarRemind() {
        // True until markCalendarRemindShown is called.
        return !prefs().getBoolean(KEY_CALENDAR_REMIND_SHOWN, false);
    }

    public void markCalendarRemindShown() {
        prefs().edit().putBoolean(KEY_CALENDAR_REMIND_SHOWN, true).apply();
    }

    public boolean isDesktopGuideNeeded() {
        // True until markDesktopGuideShown is called.
        return !prefs().getBoolean(KEY_DESKTOP_GUIDE_SHOWN, false);
    }

    public void markDesktopGuideShown() {
        prefs().edit().putBoolean(KEY_DESKTOP_GUIDE_SHOWN, true).apply();
    }

    public boolean isIntroTipShown() {
        return prefs().getBoolean(KEY_INTRO_TIP_SHOWN, false);
    }

    public void setIntroTipShown() {
        prefs().edit().putBoolean(KEY_INTRO_TIP_SHOWN, true).apply();
    }

    public boolean isFillInTipShown() {
        return prefs().getBoolean(KEY_FILL_IN_TIP_SHOWN, false);
    }

    public void setFillInTipShown() {
        prefs().edit().putBoolean(KEY_FILL_IN_TIP_SHOWN, true).apply();
    }

    public boolean isSynced() {
        // Reset to false by clearSubject.
        return prefs().getBoolean(KEY_SYNCED, false);
    }

    public void setSynced(boolean synced) {
        prefs().edit().putBoolean(KEY_SYNCED, synced).apply();
    }
}
