package norravio.android.dada.manager.callback;

import java.io.File;

import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.ResourceAttachment;

public interface LocalFileStore {
    void clearAll();

    void copyTo(String key, File target);

    void init();

    boolean isCurrentUser(String key);

    ResourceAttachment findAttachment(String key);

    String formatKnowledge(Knowledge knowledge, int index);

    byte[] readBytes(String key);

    String readText(File file);

    void markFile(File file, boolean flag);

    void writeBase64ToFile(String key, File target);

    boolean matches(String first, String second, String third);

    void downloadWithProgress(String first, String second, String third, ResultCallback<Integer> resultCallback);

    void fetchAudioAttachment(NormalMsg normalMsg, int index, ResultCallback<Boolean> resultCallback);

    File buildFile(String base, String name, long time, String suffix);

    File buildPath(String first, String second, String third);

    File resolveFile(String first, String second, String third);

    File getChildDir(String name, File parent);

    File getDirFor(String key);

    File getRootDir();

    long getTotalSpace();

    String encodeBytes(byte[] bytes);

    boolean isTeacher(String key);
}
