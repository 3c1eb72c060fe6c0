/*
 * Declares file and recognition operations. getFiles returns its list directly, while the methods
 * that produce values hand them to a ResultCallback. startRecognition takes separate callbacks for
 * String text, Integer volume and Boolean completion.
 */
package norravio.android.dada.manager.callback;

import java.io.File;
import java.util.List;

public interface FileTaskHandler {
    void stopRecognition();

    void release();

    List<File> getFiles();

    void processFile(File file, ResultCallback<File> resultCallback);

    void recognizeFile(String text, File outputFile, int voiceType, ResultCallback<File> resultCallback);

    void listFiles(String path, ResultCallback<List<String>> resultCallback);

    void startRecognition(ResultCallback<String> textCallback, ResultCallback<Integer> volumeCallback, ResultCallback<Boolean> doneCallback);

    void onStart();
}
