package norravio.android.dada.manager.callback;

import java.io.File;

import norravio.android.dada.model.learn.Knowledge;
import norravio.android.dada.model.msg.NormalMsg;
import norravio.android.dada.model.msg.ResourceAttachment;

public interface LocalFileStore {
    void clearAll();

    void copyTo(String key, File target);

    void deleteAll();

    boolean exists(String key);

    ResourceAttachment findAttachment(String key);

    String formatKnowledge(Knowledge knowledge, int index);

    byte[] readBytes(String key);

    String readText(File file);

    void markFile(File file, boolean flag);

    void moveTo(String key, File target);

    boolean matches(String first, String second, String third);

    void process(String first, String second, String third, ResultCallback<Integer> resultCallback);

    void send(NormalMsg normalMsg, int index, ResultCallback<Boolean> resultCallback);

    File buildFile(String base, String name, long time, String suffix);

    File buildPath(String first, String second, String third);

    File resolveFile(String first, String second, String third);

    File getChildDir(String name, File parent);

    File getDirFor(String key);

    File getRootDir();

    long getTotalSpace();

    String encodeBytes(byte[] bytes);

    boolean delete(String key);
}
