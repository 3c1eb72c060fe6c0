/*
 * Declares local storage and conversion operations: building and resolving File paths from course,
 * resource and type ids, reading text and bytes, converting to and from Base64, and downloads.
 * Most methods return their values synchronously. Only downloadWithProgress and
 * fetchAudioAttachment report through a ResultCallback, with Integer and Boolean values
 * respectively.
 */
package norravio.android.dada.manager.callback;

import java.io.File;

import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.ResourceAttachment;

public interface LocalFileStore {
    void clearAll();

    void copyTo(String url, File destFile);

    void init();

    boolean isCurrentUser(String key);

    ResourceAttachment findAttachment(String uuid);

    String formatKnowledge(Knowledge knowledge, int questionId);

    byte[] readBytes(String base64Text);

    String readText(File file);

    void markFile(File file, boolean mkParent);

    void writeBase64ToFile(String key, File target);

    boolean matches(String courseId, String resourceId, String type);

    void downloadWithProgress(String courseId, String resourceId, String type, ResultCallback<Integer> resultCallback);

    void fetchAudioAttachment(NormalMsg msg, int speed, ResultCallback<Boolean> resultCallback);

    /**
     * Unlike buildPath and resolveFile, this is keyed by a url, a user id and a long timestamp
     * rather than by course and resource ids.
     */
    File buildFile(String url, String userId, long timestamp, String type);

    File buildPath(String courseId, String resourceId, String type);

    File resolveFile(String courseId, String resourceId, String type);

    File getChildDir(String name, File parent);

    File getDirFor(String fileId);

    File getRootDir();

    long getTotalSpace();

    String encodeBytes(byte[] bytes);

    boolean isTeacher(String key);
}
