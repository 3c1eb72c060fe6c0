package norravio.android.dada.manager.callback;

import java.io.File;
import java.util.List;

public interface FileTaskHandler {
    void cancel();

    void clear();

    List<File> getFiles();

    void handleFile(File file, ResultCallback<File> resultCallback);

    void handleFile(String name, File file, int index, ResultCallback<File> resultCallback);

    void handleList(String path, ResultCallback<List<String>> resultCallback);

    void handleResults(ResultCallback<String> textCallback, ResultCallback<Integer> countCallback, ResultCallback<Boolean> flagCallback);

    void onStart();
}
