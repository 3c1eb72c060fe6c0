/*
 * Builds a chooser for sharing a file. An ACTION_SEND intent typed as zip carries the file's
 * content Uri from FileUriUtils and grants read access, and the file name is the chooser's title.
 */
package norravio.android.dada.utils;

import android.content.Intent;

import java.io.File;

/**
 * 分享文件的 Intent
 */
public class FileIntentUtils {
    public static Intent createOpenIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, FileUriUtils.getFileUri(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Intent.createChooser(intent, file.getName());
    }
}
