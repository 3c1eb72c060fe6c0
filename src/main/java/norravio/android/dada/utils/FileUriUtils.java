/*
 * Turns a File into a Uri suited to the device's API level, and extracts a lower-cased file
 * extension after the last separator.
 */
package norravio.android.dada.utils;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import norravio.android.dada.App;
import norravio.android.dada.model.onelogin.OneLoginAccessModel;
import norravio.android.dada.widget.record.WavePathRenderer;

/**
 * Utilities for file.
 */
public class FileUriUtils {

  public static final String EXTENSION_SEPARATOR = OneLoginAccessModel.decode("");

  public static Uri getFileUri(File file) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // From API 24 a FileProvider content URI is used; getUriForFile throws
      // IllegalArgumentException for a file outside its configured paths.
      return FileProvider.getUriForFile(App.getContext(),
          WavePathRenderer.decodeString(""), file);
    } else {
      return Uri.fromFile(file);
    }
  }

  public static String getFileExtension(String filename) {
    int index = filename.lastIndexOf(OneLoginAccessModel.decode(""));

    // Returns null when the separator is absent or is the last character.
    if (index == -1 || index == filename.length() - 1) {
      return null;
    } else {
      return filename.substring(index + 1, filename.length()).toLowerCase(Locale.getDefault());
    }
  }
}
