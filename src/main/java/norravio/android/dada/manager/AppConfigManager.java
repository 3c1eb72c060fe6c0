/*
 * Decides whether a downloaded update package is ready to install, fetches the server
 * configuration, and caches three URLs from it in private SharedPreferences for the getters to
 * read back. Both the upgrade check and the server fetch run on an RxJava io thread and deliver
 * their result on the Android main thread. The preferences are opened lazily by preferences().
 */
package norravio.android.dada.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import norravio.android.dada.App;
import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.manager.service.ConfigService;
import norravio.android.dada.model.VersionUpgrade;
import norravio.android.dada.model.activities.ActivityBanner;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.api.JoinRoomBody;
import norravio.android.dada.model.api.ServerConfig;
import norravio.android.dada.utils.DisplayUtils;

public class AppConfigManager implements ConfigService {
    private static final String uploadKey = FileUploadUrlBody.decodeXorText("");
    private static final String joinKey = JoinRoomBody.decode("");
    private static final String extraUploadKey = FileUploadUrlBody.decodeXorText("");
    private static final String extraJoinKey = JoinRoomBody.decode("");
    private SharedPreferences preferences;

    @Override
    public void loadActivityBanners(boolean showLoadingIndicator, ResultCallback<List<ActivityBanner>> listValueCallback) {
    }

    /**
     * Compares the given server version info with the installed version off the main thread.
     * checkUpgrade catches its own exceptions and emits a VersionUpgrade with no file instead,
     * which means there is nothing to install.
     */
    @Override
    public void checkVersionUpgrade(final VersionUpgrade versionUpgrade, final ResultCallback<VersionUpgrade> callback) {
          Observable.create(emitter -> checkUpgrade(versionUpgrade,emitter))
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .doOnError(throwable -> {
                     callback.onResult(null, new Exception(throwable));
                 })
                 .subscribe(upgrade -> {
                     callback.onResult((VersionUpgrade) upgrade, null);
                 }, throwable -> {
                 });
   }

    /**
     * Emits one VersionUpgrade and completes. The result carries a file only when the latest
     * version code is above the installed one and a valid package for that version is in the
     * update directory; otherwise, and on any exception, the result has no file.
     */
    private static void checkUpgrade(VersionUpgrade versionUpgrade, ObservableEmitter emitter) throws Exception {
        try {
            int latestVersionCode = versionUpgrade.the_latest_version_code;
            String latestVersionName = versionUpgrade.the_latest_version;
            int currentVersionCode = DisplayUtils.getVersionCode();
            VersionUpgrade upgrade=new VersionUpgrade();
            // For example, latest code 12 with installed code 10 takes this branch, while equal
            // codes go straight to the empty result.
            if (latestVersionCode > currentVersionCode) {
                String attachmentId = versionUpgrade.attachment_id;
                String attachmentSign = versionUpgrade.attachment_sign;
                VersionUpgrade resultUpgrade = new VersionUpgrade();
                // The update directory is the parent of the file resolved for this attachment id
                // and sign. The target name formats the latest version name into a decoded
                // pattern.
                File updateBaseDir = ManagerProvider.getFileManager().resolveFile(attachmentId, attachmentSign, FileUploadUrlBody.decodeXorText("")).getParentFile();
                File targetApkPath = new File(updateBaseDir, String.format(JoinRoomBody.decode(""), latestVersionName));
                // Everything in the directory except the target is deleted. listFiles gives null
                // when the directory cannot be read, which skips this cleanup.
                File[] files = updateBaseDir.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        if (!file.equals(targetApkPath)) {
                            DisplayUtils.deleteFile(file);
                        }
                    }
                }
                // An existing non-empty target is used as is. Otherwise a cached download is
                // renamed to the target name, which needs a non-empty id and sign and a successful
                // rename.
                if (targetApkPath.exists() && targetApkPath.length() > 0) {
                    resultUpgrade.file = targetApkPath;
                } else if (!(TextUtils.isEmpty(attachmentId) || TextUtils.isEmpty(attachmentSign))) {
                    File cachedApkPath = ManagerProvider.getFileManager().buildPath(attachmentId, attachmentSign, FileUploadUrlBody.decodeXorText(""));
                    if (cachedApkPath != null && cachedApkPath.renameTo(targetApkPath)) {
                        resultUpgrade.file = targetApkPath;
                    }
                }
                // A candidate that fails the package validity check is deleted and dropped.
                if (!(resultUpgrade.file == null || DisplayUtils.isValidApk(App.getContext(), resultUpgrade.file.getAbsolutePath()))) {
                    resultUpgrade.file.delete();
                    resultUpgrade.file = null;
                }
                if (resultUpgrade.file != null) {
                    resultUpgrade.version_info = versionUpgrade.version_info;
                    // The update is forced when the server says so or when the installed code is
                    // below the minimum supported one; a minimum of 11 with 10 installed forces
                    // it.
                    resultUpgrade.force_update = versionUpgrade.force_update || versionUpgrade.minimum_support_version_code > currentVersionCode;
                    upgrade = resultUpgrade;
                }
                // With no valid file, upgrade is still the empty object created above, never null.
                emitter.onNext(upgrade);
            } else {
                emitter.onNext(new VersionUpgrade());
            }
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onNext(new VersionUpgrade());
            emitter.onComplete();
        }
    }


    /**
     * Fetches the server context and stores each non-empty URL from its payload under its own
     * decoded key. The payload goes to the listener on the main thread, and an error goes to it
     * with a null result.
     */
    @Override
    public void fetchServerConfig(final ResultCallback<ServerConfig> listener) {

        ApiServerManager.get().getApiServer().getContext()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    if (resp.payload != null) {
                        SharedPreferences.Editor editor = preferences().edit();
                        // Empty or null URLs are skipped, so a previously stored value stays in
                        // place instead of being cleared.
                        if (!TextUtils.isEmpty(resp.payload.feedback_inbox_url)) {
                            editor.putString(JoinRoomBody.decode(""), resp.payload.feedback_inbox_url);
                        }
                        if (!TextUtils.isEmpty(resp.payload.cash_rewards_url)) {
                            editor.putString(FileUploadUrlBody.decodeXorText(""), resp.payload.cash_rewards_url);
                        }
                        if (!TextUtils.isEmpty(resp.payload.delete_account_url)){
                            editor.putString(JoinRoomBody.decode(""), resp.payload.delete_account_url);
                        }
                        editor.apply();
                    }
                    // The listener is called even when the payload is null; it then receives null
                    // with no error.
                    if (listener != null) {
                        listener.onResult(resp.payload, null);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onResult(null, (Exception) throwable);
                    }
                });
    }

    /**
     * Like the other two URL getters, returns the last value stored by fetchServerConfig, or an
     * empty string if none was stored.
     */
    @Override
    public String getDeleteAccountUrl() {
        return preferences().getString(JoinRoomBody.decode(""), "");
    }

    @Override
    public String getCashRewardsUrl() {
        return preferences().getString(FileUploadUrlBody.decodeXorText(""), "");
    }

    @Override
    public String getFeedbackUrl() {
        return preferences().getString(JoinRoomBody.decode(""), "");
    }


    /**
     * Opens the private preferences file on first use and reuses it afterwards. The second null
     * check inside the lock stops two threads that both saw null from each opening it.
     */
    private SharedPreferences preferences() {
        if (preferences == null) {
            synchronized (this) {
                if (preferences == null) {
                    preferences = App.getContext().getSharedPreferences(JoinRoomBody.decode(""), Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }


}
