/*
 * Keeps the app's local file cache under the external files directory and fetches course resources
 * into it. Directory roots are static fields created on first use, so every instance shares them.
 * resolveFile maps a course id, resource id and type to a path. buildPath, downloadWithProgress
 * and matches treat a non-empty file at that path as already cached. Downloads go through the API
 * server either blocking or through an Observable that reports percentages on the main thread.
 * Other members convert Base64 text to and from file bytes, hand audio to the recognizer manager,
 * pick a robot answer, and lazily load stored attachments into an instance map.
 */
package norravio.android.dada.manager;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import norravio.android.dada.App;
import norravio.android.dada.api.server.ApiServerManager;
import norravio.android.dada.manager.callback.LocalFileStore;
import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.FileUploadUrlBody;
import norravio.android.dada.model.couchdb.Statistic;
import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.learn.Question;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.ResourceAttachment;
import norravio.android.dada.model.msg.extra.NormalExtra;
import norravio.android.dada.utils.DisplayUtils;
import norravio.android.dada.utils.JsonUtils;
import norravio.android.dada.utils.TimingTracker;

import okhttp3.ResponseBody;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The directory fields are static and set only once, while attachmentCache belongs to each
 * instance.
 */
public class FileCacheManager implements LocalFileStore {

    /**
     * Set by getDirFor, which also creates the directory the first time it runs.
     */
    private static File cacheRoot;
    /**
     * Set and created only by getRootDir.
     */
    private static File dataDir;
    /**
     * Both buildFile and resolveFile set this if it is null, with the same path, so whichever runs
     * first creates it.
     */
    private static File downloadDir;
    private static final String statisticText = Statistic.decodeXorText("");
    private static final String uploadBodyText = FileUploadUrlBody.decodeXorText("");
    private static final String statisticExtraText = Statistic.decodeXorText("");
    public static final String uploadBodyLabel = FileUploadUrlBody.decodeXorText("");
    public static final String statisticLabel = Statistic.decodeXorText("");

    /**
     * Maps ResourceAttachment.text to the attachment. Only init fills it and nothing here clears
     * it, so once it has entries init will not load it again.
     */
    private HashMap<String, ResourceAttachment> attachmentCache = new HashMap<>();

    /**
     * Error path of the download subscription. Deleting the partial file matters because callers
     * decide a resource is cached only by a non-zero length. The callback still gets 100, together
     * with the error.
     */
    private static void onDownloadError(File file, ResultCallback callback, Throwable throwable) throws Exception {
        file.delete();
        if (callback != null) {
            callback.onResult(100, (Exception) throwable);
        }
    }

    /**
     * A streamed download reports 100 with a null error only here, because streamDownload caps its
     * own progress at 99.
     */
    private static void notifyComplete(ResultCallback callback) throws Exception {
        if (callback != null) {
            callback.onResult(100, null);
        }
    }

    private static void notifyProgress(ResultCallback callback, Integer value) throws Exception {
        if (callback != null) {
            callback.onResult(value, null);
        }
    }

    /**
     * Runs on the io scheduler inside Observable.create and executes the call synchronously. It
     * copies the body in 8192-byte chunks and emits a whole percent only when the value changes.
     * For example, with a contentLength of 200000, three reads total 24576 bytes, and
     * 24576*100/200000 gives 12. If the length is unknown (-1) or 0, every step computes 0, which
     * is emitted once. On any exception it deletes the file before signalling the error.
     */
    private static void streamDownload(String courseId, String resourceId, File file, ObservableEmitter<Integer> emitter) throws Exception {
        Response<ResponseBody> apiResponse = ApiServerManager.get().getApiServer().downloadFile(courseId, resourceId).execute();
        InputStream body = null;
        OutputStream output = null;
        try {
            assert apiResponse.body() != null;
            body = apiResponse.body().byteStream();
            output = new BufferedOutputStream(new FileOutputStream(file));

            byte[] buffer = new byte[8192];
            int read;
            long progress = 0L;
            long fileSize = apiResponse.body().contentLength();
            int lastProgress = -1;

            while (true) {
                // A return of -1 marks the end of the stream.
                if ((read = body.read(buffer, 0, buffer.length)) == -1) break;
                output.write(buffer, 0, read);
                progress += read;

                // 下载未结束前进度最多为 99
                int targetProgress = fileSize > 0 ? (int) ((progress * 100L) / fileSize) : 0;
                targetProgress = Math.min(99, targetProgress);
                // Emitting only on change keeps the main thread to at most about 100 events, not
                // one per chunk.
                if (targetProgress != lastProgress) {
                    emitter.onNext(targetProgress);
                    lastProgress = targetProgress;
                }
            }
            emitter.onComplete();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            emitter.onError(e);
        } finally {
            IOUtils.closeQuietly(body);
            IOUtils.closeQuietly(output);
        }
    }

    @Override
    public boolean isCurrentUser(String key) {
        // A missing user id never matches, even if key is null.
        String currentKey = SubjectManager
                .getInstance()
                .getUserId();
        return currentKey != null && currentKey.equals(key);
    }


    @Override
    public boolean isTeacher(String key) {
        return Statistic.decodeXorText("")
                .equals(key);
    }

    @Override
    public String encodeBytes(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    @Override
    public byte[] readBytes(String base64Text) {
        return Base64.decode(base64Text, Base64.DEFAULT);
    }

    @Override
    public File getChildDir(String name, File dir) {
        // A null dir falls back to getDirFor(null), which is a fresh random name under cacheRoot.
        // That fallback is computed before the empty-name check.
        File parent = dir == null ? getDirFor(null) : dir;
        if (TextUtils.isEmpty(name)) return null;
        final String IO = Statistic.decodeXorText("");
        // If the separator is absent, indexOf returns -1 and the +1 makes the whole name the
        // substring. Otherwise the text after its first occurrence is used.
        String fileName = name.substring(name.indexOf(IO) + 1);
        // The substring is decoded as Base64 and written to the parent path itself. That same File
        // is returned.
        writeBase64ToFile(fileName, parent);
        return parent;
    }

    @Override
    public File getDirFor(String fileId) {
        // The directory is created only on this first initialization. Later calls return paths
        // under cacheRoot without creating anything.
        if (cacheRoot == null) {
            cacheRoot = new File(App.getContext().getExternalFilesDir(null), Statistic.decodeXorText(""));
            markFile(cacheRoot, true);
        }
        if (TextUtils.isEmpty(fileId))
            return new File(cacheRoot, UUID.randomUUID().toString());
        return new File(cacheRoot, fileId);
    }

    /**
     * 读取文件内容并以 Base64 编码返回
     *
     * @param file 文件
     */
    @Override
    public String readText(File file) {
        String text = null;
        try (FileInputStream fis = new FileInputStream(file)) {
            // The buffer is sized from file.length() cast to int and filled with a single read
            // call. On any failure the method logs and returns null.
            byte[] bt = new byte[(int) file.length()];
            fis.read(bt);
            text = encodeBytes(bt);
        } catch (Exception e) {
            e.printStackTrace();
            TimingTracker.getInstance()
                    .log(String.format(
                            FileUploadUrlBody.decodeXorText(""),
                            file.getAbsoluteFile(), e.getMessage()
                    ));
        }
        return text;
    }

    /**
     * 将 Base64 文本解码后写入文件
     *
     * @param url      Base64 文本
     * @param destFile 目标文件
     */
    @Override
    public void copyTo(String url, File destFile) {
        writeBase64ToFile(url, destFile);
    }

    @Override
    public void writeBase64ToFile(String url, File dest) {
        // The old file is deleted before decoding. If Base64.decode rejects the text, the
        // exception is caught and logged, and no file is left at dest.
        if (dest.exists()) {
            dest.delete();
        }
        File parentDir = dest.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        try {
            byte[] data = readBytes(url);
            try (FileOutputStream fos = new FileOutputStream(dest)) {
                fos.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            TimingTracker.getInstance()
                    .log(FileUploadUrlBody.decodeXorText("")
                            + e.getMessage());
        }
    }

    @Override
    public File buildFile(String url, String userId, long timestamp, String type) {
        // The download directory is created here only when this method is the first to initialize
        // it.
        if (downloadDir == null) {
            downloadDir = new File(App.getContext().getExternalFilesDir(null),
                    FileUploadUrlBody.decodeXorText(""));
            markFile(downloadDir, true);
        }
        // An empty type is replaced by a decoded default before it goes into the path format.
        type = TextUtils.isEmpty(type) ?
                Statistic.decodeXorText("") : type;
        String formatUrl = String.format(
                FileUploadUrlBody.decodeXorText(""),
                downloadDir.getAbsoluteFile(), userId, url,
                timestamp, type);
        File ensureDir = new File(formatUrl);
        // Passing false creates only the parent directories. The returned file does not exist yet,
        // so its length reads 0 until written.
        markFile(ensureDir, false);
        return ensureDir;
    }

    @Override
    public File getRootDir() {
        if (dataDir == null) {
            dataDir = new File(App.getContext().getExternalFilesDir(null),
                    Statistic.decodeXorText(""));
            markFile(dataDir, true);
        }
        return dataDir;
    }


    /**
     * 创建目录
     *
     * @param file     文件
     * @param mkParent 为 true 时创建该目录本身，否则创建其上级目录
     */

    @Override
    public void markFile(File file, boolean mkParent) {
        // An existing path is left alone. Passing true creates the path itself as a directory, and
        // false creates its parent. The boolean results of mkdirs are not checked, so only thrown
        // exceptions reach the log.
        if (file.exists()) return;
        try {
            if (mkParent) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            TimingTracker.getInstance()
                    .log(String.format(Statistic.decodeXorText(""),
                            file.getAbsoluteFile(), e.getMessage()));
        }
    }


    @Override
    public void fetchAudioAttachment(NormalMsg msg,
                                     int speed, ResultCallback<Boolean> callback
    ) {
        // Without extra there is nothing to recognize, so the callback gets false plus an
        // exception and the recognizer is never called.
        NormalExtra extra = msg.extra;
        if (extra == null) {
            callback.onResult(false, new Exception(
                    FileUploadUrlBody.decodeXorText("")));
            return;
        }
        LocalFileStore store = ManagerProvider.getFileManager();
        // The destination comes from the file manager returned by ManagerProvider, not from this,
        // and uses the current time as its timestamp. The recognizer writes its output there and
        // reports through onAudioReady.
        File destFile = store.buildFile(Statistic.decodeXorText(""),
                FileUploadUrlBody.decodeXorText("")
                , System.currentTimeMillis(), null);
        ManagerProvider.getRecognizerManager()
                .recognizeFile(extra.data,
                        destFile,
                        speed,
                        (file, exception) -> onAudioReady(extra, callback, file, exception)
                );
    }

    private static void onAudioReady(NormalExtra extra, ResultCallback callback, File file, Exception exception) {
        // A null file or any exception counts as failure. When only the file is null, the
        // exception passed on is null.
        if (file == null || exception != null) {
            TimingTracker.getInstance()
                    .log(FileUploadUrlBody.decodeXorText(""));
            callback.onResult(false, exception);
            return;
        }
        // The file is attached to extra before true is reported, so the caller sees the attached
        // audio when handling success.
        DisplayUtils.attachAudio(extra, file);
        callback.onResult(true, null);
    }


    /**
     * 解析资源对应的本地文件路径.
     */
    @Override
    public File resolveFile(String courseId, String resourceId, String type) {
        // Returns null unless both ids are non-empty. Callers that checked the ids themselves may
        // then use the result without a null test.
        if (!TextUtils.isEmpty(courseId)
                && !TextUtils.isEmpty(resourceId)) {
            final String FI_DIR = Statistic.decodeXorText("");
            String fileName = String.format(FI_DIR,
                    courseId, resourceId);
            if (downloadDir == null) {
                downloadDir = new File(App.getContext().getExternalFilesDir(null),
                        FileUploadUrlBody.decodeXorText(""));
                markFile(downloadDir, true);
            }
            // The directory defaults to downloadDir. The two checks below compare the type against
            // separately decoded values.
            type = TextUtils.isEmpty(type) ?
                    Statistic.decodeXorText("")
                    : type;
            String dirPath = downloadDir.getAbsolutePath();
            if (FileUploadUrlBody.decodeXorText("").equals(type)) {
                // A matching type puts the file under a separate directory inside the external
                // files dir.
                File cacheDir = new File(App.getContext().getExternalFilesDir(null),
                        Statistic.decodeXorText(""));
                dirPath = cacheDir.getAbsolutePath();
            }
            if (FileUploadUrlBody.decodeXorText("").equals(type)) {
                File file = new File(getRootDir(), String.format(
                        Statistic.decodeXorText(""), fileName));
                // A matching type prefers a non-empty copy under getRootDir. An empty or missing
                // copy falls through to the normal path.
                if (file.length() > 0) {
                    return file;
                }
            }
            final String fileFormat = FileUploadUrlBody.decodeXorText("");
            String formatPath = String.format(fileFormat,
                    dirPath, fileName, type);
            File ensureDir = new File(formatPath);
            // Only the parent directories are created. A missing file has length 0, which callers
            // read as not cached.
            markFile(ensureDir, false);
            return ensureDir;
        }
        return null;
    }

    @Override
    public File buildPath(String courseId, String resourceId, String type) {
        if (TextUtils.isEmpty(courseId)
                || TextUtils.isEmpty(resourceId)) {
            return null;
        }
        // This cannot be null, because both ids were checked non-empty above.
        File file = resolveFile(courseId, resourceId, type);
        if (file.length() > 0) {
            return file;
        }
        Call<ResponseBody> api = ApiServerManager.get().getApiServer().downloadFile(courseId, resourceId);
        try {
            Response<ResponseBody> response = api.execute();
            // A null body returns null and leaves any empty file in place.
            if (response.body() == null) {
                return null;
            }
            FileUtils.copyInputStreamToFile(response.body().byteStream(), file);
            // If the copy finishes but writes nothing, the method returns null.
            if (file.length() > 0) {
                return file;
            }
        } catch (Exception e) {
            // A failed copy deletes the partial file so later length checks do not take it for a
            // cached resource.
            file.delete();
            TimingTracker.getInstance()
                    .log(FileUploadUrlBody.decodeXorText(""));
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void downloadWithProgress(String courseId, String resourceId, String type, ResultCallback<Integer> callback) {
        // The callback may be null and is checked on every path.
        if (TextUtils.isEmpty(courseId)
                || TextUtils.isEmpty(resourceId)) {
            if (callback != null)
                callback.onResult(100, new Exception(
                        FileUploadUrlBody.decodeXorText("")));
            return;
        }
        File file = resolveFile(courseId, resourceId, type);
        // A cached file reports 100 at once, with no network call and no subscription.
        if (file.length() > 0) {
            if (callback != null) callback.onResult(100, null);
            return;
        }
        // Progress arrives on the main thread as 0 to 99, then one final 100, with a null error on
        // completion or the exception on failure. The Disposable is not kept, so the download
        // cannot be cancelled from here.
        Observable.<Integer>create((emitter) -> streamDownload(courseId, resourceId, file, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> notifyProgress(callback, value),
                        throwable -> onDownloadError(file, callback, throwable),
                        () -> notifyComplete(callback));
    }

    /**
     * 判断资源是否存在.
     */
    @Override
    public boolean matches(String courseId, String resourceId, String type) {
        File file = resolveFile(courseId, resourceId, type);
        // A null from resolveFile, which happens when either id is empty, reads as not present.
        return file != null && file.length() > 0;
    }

    @Override
    public String formatKnowledge(Knowledge knowledge, int questionId) {
        // Both a missing question and an empty answer list are logged and give null.
        Question question = knowledge.findSpecialQuestion(questionId);
        if (question == null) {
            TimingTracker.getInstance()
                    .log(String.format(Statistic.decodeXorText(""),
                            knowledge._id, questionId));
            return null;
        }
        if (question.robot_answer.isEmpty()) {
            TimingTracker.getInstance()
                    .log(String.format(FileUploadUrlBody.decodeXorText(""),
                            knowledge._id, questionId));
            return null;
        }
        // A single answer is returned directly without making a Random.
        if (question.robot_answer.size() == 1) {
            return question.robot_answer.get(0);
        } else {
            Random random = new Random();
            // The index is uniform over the answers. For example, three answers give nextInt(3),
            // so 0, 1 or 2.
            int index = random.nextInt(question.robot_answer.size());
            TimingTracker.getInstance()
                    .log(String.format(Statistic.decodeXorText(""),
                            index, knowledge._id, questionId));
            return question.robot_answer.get(index);
        }
    }

    @Override
    public long getTotalSpace() {
        // Adds the sizes of two directories under the external files dir. Their names are decoded
        // here, not taken from the static fields.
        long totalSize = 0L;
        File dataFile = new File(App.getContext().getExternalFilesDir(null),
                FileUploadUrlBody.decodeXorText(""));
        totalSize += DisplayUtils.getDirSize(dataFile);

        File sourceFile = new File(App.getContext().getExternalFilesDir(null),
                Statistic.decodeXorText(""));
        totalSize += DisplayUtils.getDirSize(sourceFile);
        return totalSize;
    }

    @Override
    public void clearAll() {
        // The static directory fields stay set, so getDirFor and getRootDir will not create their
        // directories again. buildFile and resolveFile still create the parent directories of each
        // path they return. attachmentCache is left unchanged.
        File sourceFile = new File(App.getContext().getExternalFilesDir(null),
                Statistic.decodeXorText(""));
        DisplayUtils.deleteDir(sourceFile);
        File dataFile = new File(App.getContext().getExternalFilesDir(null),
                FileUploadUrlBody.decodeXorText(""));
        DisplayUtils.deleteDir(dataFile);
    }

    @Override
    public void init() {
        // 附件缓存已加载时不再重复解析
        if (!attachmentCache.isEmpty()) return;
        // A missing or empty stored value leaves the map empty. Each later findAttachment call
        // will then call init again.
        String value = DisplayUtils.getStoredString(App.getContext(), Statistic.decodeXorText(""));
        if (TextUtils.isEmpty(value)) return;
        try {
            List<ResourceAttachment> arrays = (List<ResourceAttachment>) JsonUtils.fromJson(value,
                    new TypeToken<List<ResourceAttachment>>() {
                    }.getType()
            );
            // Entries are keyed by text, so a duplicate text keeps the later element. Any failure
            // in parsing or in the loop is only printed.
            for (ResourceAttachment array : arrays) {
                attachmentCache.put(array.text, array);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从缓存中获取附件.
     */
    @Override
    public ResourceAttachment findAttachment(String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return null;
        }
        // Lazy loading: the first lookup triggers init. If the stored list yields nothing, every
        // lookup reads storage again.
        if (attachmentCache.isEmpty()) {
            init();
        }
        return attachmentCache.get(uuid);
    }
}
