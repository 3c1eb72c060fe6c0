/*
 * Boots the Device environment, launches SplashActivity through Robolectric and runs the main
 * looper until idle, so posted startup work has run. It then draws the splash window and any
 * showing dialog fragments into a bitmap and writes it as a PNG. NATIVE graphics mode makes Canvas
 * drawing produce real pixels rather than empty bitmaps. The screenshot method is public and
 * static, so other code can reuse it.
 */
package norravio.android.dada.launch;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import norravio.android.dada.Device;
import norravio.android.dada.activity.SplashActivity;

/**
 * The start command (not a test): starts the app as Android does, through the manifest's launcher
 * activity, and saves what the screen shows to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.boot();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without draining the main looper, work the splash screen posts, such as showing a
        // dialog, would not yet appear in the picture.
        ShadowLooper.idleMainLooper();
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the result.
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The app started; its screen is in " + png.getAbsolutePath());
    }

    /** The activity's window with its dialogs drawn over it. */
    public static Bitmap screenshot(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out; a zero width or height makes Bitmap.createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // Only DialogFragments have a dialog; other fragments are drawn as part of the
                // decor.
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    // Alpha 128 of 255 darkens everything drawn so far by about half before the
                    // dialog goes on top; with two showing dialogs the first one is darkened
                    // again.
                    canvas.drawColor(Color.argb(128, 0, 0, 0));
                    View dialogView = dialog.getWindow().getDecorView();
                    canvas.save();
                    // Centres the dialog in the window; e.g. a 1080-wide decor and an 800-wide
                    // dialog give an x offset of (1080 − 800) / 2 = 140.
                    canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                            (decor.getHeight() - dialogView.getHeight()) / 2f);
                    dialogView.draw(canvas);
                    // Restoring undoes the translation, so the next dialog is placed from the
                    // window's origin again.
                    canvas.restore();
                }
            }
        }
        return bitmap;
    }
}
