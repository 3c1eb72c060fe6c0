/*
 * Checks the splash screen's first-start privacy flow. Until the user agrees, it shows a privacy
 * dialog. Agreeing records consent, starts login and finishes the splash; cancelling finishes it
 * with no consent and no next screen. A second launch after agreeing skips the dialog and goes
 * straight to login.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import norravio.android.dada.activity.LoginActivity;
import norravio.android.dada.activity.SplashActivity;
import norravio.android.dada.manager.SubjectManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void boot() {
        Device.boot();
    }

    private static DialogFragment privacyDialog(SplashActivity activity) {
        return Screens.dialog(activity);
    }

    /**
     * Idling runs the messages posted to the main looper during setup before the test inspects the
     * screen.
     */
    private static SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void firstStartAsksForPrivacyAgreementAndAgreeingLeadsToLogin() {
        SplashActivity activity = launch();
        DialogFragment dialog = privacyDialog(activity);
        assertNotNull(dialog);
        TextView title = dialog.requireView().findViewById(R.id.title);
        assertEquals(activity.getString(R.string.splash_user_privacy), title.getText().toString());

        dialog.requireView().findViewById(R.id.confirm).performClick();
        // Idle again so the work the confirm click posts has run before consent and the started
        // activity are checked.
        ShadowLooper.idleMainLooper();

        assertTrue(SubjectManager.getInstance().isPrivacyAgreed());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Consent is now stored, so a fresh splash shows no dialog and still starts login.
        SplashActivity again = launch();
        assertNull(privacyDialog(again));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeingLeavesTheApp() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper();
        SplashActivity activity = controller.get();
        // The cancel button of the same privacy dialog, found through Screens.
        privacyDialog(activity).requireView().findViewById(R.id.cancel).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!SubjectManager.getInstance().isPrivacyAgreed());
    }
}
