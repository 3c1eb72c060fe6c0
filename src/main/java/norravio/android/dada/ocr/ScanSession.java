/*
 * Holds one scan's state as a process-wide singleton: the source bitmap, its recognition result
 * and a JSON string kept in imagePath. Cropped and thumbnail bitmaps are built from bitmap and
 * result on first request and then cached. setBitmap and release recycle all three bitmaps and
 * clear imagePath, so the result must be set before the first crop or thumbnail call, and
 * imagePath after setBitmap.
 */
package norravio.android.dada.ocr;

import android.graphics.Bitmap;

import norravio.android.dada.ocr.model.OcrResult;
import norravio.android.dada.utils.DisplayUtils;

public class ScanSession {

    private static ScanSession instance;

    private Bitmap bitmap;

    private Bitmap croppedBitmap;

    private Bitmap thumbnailBitmap;

    private OcrResult result;

    private String imagePath;

    private ScanSession() {
    }

    public static ScanSession getInstance() {
        if (instance == null) {
            synchronized (ScanSession.class) {
                if (instance == null) {
                    instance = new ScanSession();
                }
            }
        }
        return instance;
    }

    public void setResult(OcrResult result) {
        this.result = result;
    }

    public void setBitmap(Bitmap bitmap) {
        // Recycles the previous bitmaps and drops both cached derivatives so they are rebuilt for
        // the new image; result is kept.
        release();
        this.bitmap = bitmap;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public Bitmap getCroppedBitmap() {
        if (croppedBitmap != null) {
            return croppedBitmap;
        }
        // Cached after the first call; a later setResult does not rebuild it until release clears
        // the cache.
        croppedBitmap = DisplayUtils.cropBitmap(bitmap, result);
        return croppedBitmap;
    }

    public Bitmap getThumbnail() {
        if (thumbnailBitmap != null) {
            return thumbnailBitmap;
        }
        thumbnailBitmap = DisplayUtils.createThumbnail(bitmap, result);
        return thumbnailBitmap;
    }

    /**
     * The session owns every bitmap it holds: a bitmap passed to setBitmap is recycled by the next
     * setBitmap or release.
     */
    public void release() {
        if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
        if (croppedBitmap != null) {
            if (!croppedBitmap.isRecycled()) {
                croppedBitmap.recycle();
            }
            croppedBitmap = null;
        }
        if (thumbnailBitmap != null) {
            if (!thumbnailBitmap.isRecycled()) {
                thumbnailBitmap.recycle();
            }
            thumbnailBitmap = null;
        }
        imagePath = null;
    }

}
