/*
 * Loads bitmaps into ImageViews off the main thread. The view's tag records what it should show,
 * the file is decoded in the background, and the bitmap is set on the main thread only if the tag
 * still matches. Avatars resolve to a local file through the file manager's buildPath before
 * decoding.
 */
package norravio.android.dada.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.model.user.AvatarModel;

/**
 * 图片加载：本地文件直接解码；头像是附件，经 FileCacheManager 下载缓存后再显示
 */
public class ImageLoader {

    public static void loadAvatar(ImageView view, AvatarModel avatar) {
        if (avatar == null) {
            return;
        }
        // Tagging before the background work lets show drop a stale result if the view, such as a
        // recycled list row, is bound to another image in the meantime.
        view.setTag(avatar.id);
        ThreadUtils.runInBackground(() -> {
            File file = ManagerProvider.getFileManager().buildPath(avatar.id, avatar.sign, avatar.ext);
            // A null file from buildPath decodes nothing and leaves the current image.
            show(view, avatar.id, file == null ? null : file.getAbsolutePath());
        });
    }

    public static void load(ImageView view, AvatarModel avatar) {
        loadAvatar(view, avatar);
    }

    public static void load(ImageView view, String path) {
        loadImage(view, path);
    }

    public static void loadImage(ImageView view, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        view.setTag(path);
        ThreadUtils.runInBackground(() -> show(view, path, path));
    }

    /** 解码后回到主线程显示；控件已换了要显示的内容时不再显示 */
    private static void show(ImageView view, String tag, String path) {
        // A failed decode gives null and leaves the view unchanged.
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            ThreadUtils.runOnMainThread(() -> {
                if (tag.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        }
    }
}
