/*
 * Writes a subject and its knowledge list into a zip under the app's external files directory, and
 * reads a subject back from either such a zip or a bare JSON stream. Export serializes with
 * JsonUtils into fixed entry names, and import finds entries by those same names, so the constants
 * have to match on both sides. An imported thumbnail is copied into the cache directory, and the
 * subject's thumbnail field is pointed at that copy.
 */
package norravio.android.dada.utils;

import android.text.TextUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import norravio.android.dada.App;
import norravio.android.dada.model.SubjectModel;
import norravio.android.dada.model.learn.Knowledge;

/**
 * 专题数据包：zip 里有专题、全部知识点和缩略图；也能读只有专题 JSON 的文件
 */
public class SubjectFileUtils {
    private static final String SUBJECT = "subject.json";
    private static final String KNOWLEDGE = "knowledge.json";
    private static final String THUMBNAIL = "thumbnail";

    /** 把专题打成数据包，放在应用的外部文件目录里 */
    public static File exportToFile(SubjectModel subject, List<Knowledge> knowledges) throws Exception {
        // The archive is named after subjectId, so exporting the same subject again writes to the
        // same path.
        File file = new File(App.getContext().getExternalFilesDir(null), "export/" + subject.subjectId + ".zip");
        FileUtils.forceMkdirParent(file);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, SUBJECT, JsonUtils.toJson(subject).getBytes(StandardCharsets.UTF_8));
            put(zip, KNOWLEDGE, JsonUtils.toJson(knowledges).getBytes(StandardCharsets.UTF_8));
            // The thumbnail entry is written only when the path is set and names an existing
            // regular file; otherwise the archive holds just the two JSON entries.
            if (!TextUtils.isEmpty(subject.thumbnail) && new File(subject.thumbnail).isFile()) {
                put(zip, THUMBNAIL, FileUtils.readFileToByteArray(new File(subject.thumbnail)));
            }
        }
        return file;
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** 读数据包（within 为 true）或专题 JSON；读不出专题时返回 null */
    public static SubjectModel importFromStream(InputStream in, boolean within) throws Exception {
        if (!within) {
            // The try-with-resources closes the caller's stream once the JSON has been read.
            try (InputStream input = in) {
                return JsonUtils.fromJson(IOUtils.toString(input, StandardCharsets.UTF_8), SubjectModel.class);
            }
        }
        SubjectModel subject = null;
        byte[] thumbnail = null;
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // Entries other than subject.json and thumbnail, including knowledge.json, are
            // skipped; if a name repeats, the later entry replaces the earlier one.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (SUBJECT.equals(entry.getName())) {
                    subject = JsonUtils.fromJson(new String(IOUtils.toByteArray(zip), StandardCharsets.UTF_8),
                            SubjectModel.class);
                } else if (THUMBNAIL.equals(entry.getName())) {
                    thumbnail = IOUtils.toByteArray(zip);
                }
            }
        }
        if (subject != null && subject.subjectId != null && thumbnail != null) {
            File file = new File(App.getContext().getCacheDir(), "import/" + subject.subjectId + "_" + THUMBNAIL);
            FileUtils.writeByteArrayToFile(file, thumbnail);
            subject.thumbnail = file.getAbsolutePath();
        }
        // A subject without a subjectId counts as unreadable and yields null; in that case its
        // thumbnail was not written to the cache either.
        return subject == null || subject.subjectId == null ? null : subject;
    }
}
