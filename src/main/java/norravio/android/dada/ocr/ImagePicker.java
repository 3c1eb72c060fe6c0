/*
 * Lazily created singleton that gets an image from the camera or the gallery and reports a file
 * Uri through a ResultCallback. Callers set the activity and callback, start takePhoto or
 * pickFromGallery, and forward their activity's onActivityResult here, where the request code
 * picks the branch. Camera shots go to a file created before launch. Gallery picks are decoded and
 * re-saved under a random name in the app's external files directory. photoFile, activity and
 * uriCallback are shared by every caller of the one instance.
 */
package norravio.android.dada.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import norravio.android.dada.manager.callback.ResultCallback;
import norravio.android.dada.model.api.FileUploadReportResponse;
import norravio.android.dada.utils.AltConfigStrings;
import norravio.android.dada.utils.DisplayUtils;

public class ImagePicker {
  private static ImagePicker instance;

  public static ImagePicker getInstance() {
    // Double-checked creation: the outer check skips locking once the instance exists, and the
    // inner one stops two threads from each building one.
    if (instance == null) {
      synchronized (ImagePicker.class) {
        if (instance == null) {
          instance = new ImagePicker();
        }
      }
    }
    return instance;
  }

  private ImagePicker() {
  }

  /**
   * Distinct request codes let onActivityResult tell a gallery result from a camera result.
   */
  private static final int REQUEST_PICK = 1;
  private static final int REQUEST_CAPTURE = 8;

  private File photoFile;
  private ResultCallback<Uri> uriCallback;
  private Activity activity;

  public ImagePicker setActivity(Activity activity) {
    this.activity = activity;
    return this;
  }

  public ImagePicker setCallback(ResultCallback<Uri> uriCallback) {
    this.uriCallback = uriCallback;
    return this;
  }

  /**
   * 调startActivityForResult时需重写onActivityResult
   */
  public void pickFromGallery(Activity activity) {
    // Launches from the activity given here, but the result branch reads the stored activity, so
    // setActivity must still have been called beforehand.
    Intent intent = new Intent(AltConfigStrings.decode(""));
    intent.setDataAndType(MediaStore.Images.Media
      .EXTERNAL_CONTENT_URI, FileUploadReportResponse.decodeXorText (""));
    activity.startActivityForResult(intent, REQUEST_PICK);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode == REQUEST_CAPTURE) {
      // The camera branch reports the file created in takePhoto only on RESULT_OK; a cancel or a
      // missing callback reports nothing.
      if (resultCode == Activity.RESULT_OK && uriCallback != null) {
        if (photoFile != null) {
          uriCallback.onResult(Uri.fromFile(photoFile), null);
        }
      }
    } else if (requestCode == REQUEST_PICK) {
      // The gallery branch ignores resultCode and relies on data being null when nothing was
      // picked, in which case no callback fires.
      if (data != null) {
        Uri uri2 = data.getData();
        // try-with-resources closes the stream; a failed open, decode or save lands in the catch
        // and is reported as (null, e).
        try (InputStream in = activity.getContentResolver().openInputStream(uri2)) {
          Bitmap bitmap = BitmapFactory.decodeStream(in);
          String photoName = UUID.randomUUID().toString();
          // A fresh UUID name for each pick keeps earlier copies from being overwritten.
          createPhotoFile(photoName);

          DisplayUtils.saveBitmap(photoFile, bitmap);
          if (uriCallback != null) {
            if (photoFile != null) {
              uriCallback.onResult(Uri.fromFile(photoFile), null);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
          if (uriCallback != null) {
            uriCallback.onResult(null, e);
          }
        }
      }
    }
  }


  public void takePhoto() {
    String dateString = new SimpleDateFormat(AltConfigStrings.decode(""), Locale.getDefault()).format(new Date());
    // photoFile is replaced on each call, so starting a second capture before the first result
    // arrives makes that first result report the newer file.
    createPhotoFile(dateString);
    Intent intent = DisplayUtils.createCaptureIntent(photoFile);
    activity.startActivityForResult(intent, REQUEST_CAPTURE);
  }

  private void createPhotoFile(String timeString) {
    // The file name is the decoded pattern with the time or UUID string substituted in.
    photoFile = new File(activity.getExternalFilesDir(AltConfigStrings.decode("")),
      String.format (FileUploadReportResponse.decodeXorText(""), timeString));
  }
}
