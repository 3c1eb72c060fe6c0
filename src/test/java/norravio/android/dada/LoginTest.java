/*
 * Robolectric tests of sign-in. Each test boots a fresh device and agrees to privacy, then drives
 * LoginActivity through one-tap login with the SIM line or through the code-login path. The static
 * helpers startedActivity, bootLoggedIn and oneTapLogin are also used by other tests to reach a
 * logged-in MainActivity. Started activities are read from the application's shadow queue, so each
 * call takes them in order.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import norravio.android.dada.activity.LoginActivity;
import norravio.android.dada.activity.MainActivity;
import norravio.android.dada.activity.SplashActivity;
import norravio.android.dada.manager.SubjectManager;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void agreedToPrivacy() {
        Device.boot();
        SubjectManager.getInstance().agreePrivacy();
    }

    /** The activity the app asked to start next (each start is read once), waiting for it. */
    public static String startedActivity() {
        // Peeking lets waitUntil poll without consuming anything; the get that follows removes the
        // intent, so the next call sees the activity started after it.
        Device.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    /** A fresh device on which a new user has logged in and reached MainActivity. */
    public static void bootLoggedIn() {
        // This helper boots and agrees itself, because callers in other classes have no @Before
        // that does it.
        Device.boot();
        SubjectManager.getInstance().agreePrivacy();
        // A never-used number, so the backend sees a new user each time.
        oneTapLogin(Device.newPhoneNumber());
        // Consumes the MainActivity start, so later startedActivity calls see only what follows
        // it.
        startedActivity();
    }

    /** One-tap login with this phone's line, agreeing to the terms when asked. */
    public static LoginActivity oneTapLogin(String line) {
        Device.insertSim(line);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView phone = activity.findViewById(R.id.phone);
        // The phone field fills asynchronously from the SIM, so the login tap waits until it shows
        // text.
        Device.waitUntil(() -> phone.getText().length() > 0);
        activity.findViewById(R.id.btn_login).performClick();
        // Confirms the terms dialog that appears after the login tap.
        Screens.clickInDialog(activity, R.id.confirm);
        return activity;
    }

    @Test
    public void oneTapLoginShowsTheMaskedLineAndOpensMain() {
        LoginActivity activity = oneTapLogin("13812345678");
        // The middle four digits of the eleven-digit line are masked: 13812345678 is shown as
        // 138****5678.
        assertEquals("138****5678", ((TextView) activity.findViewById(R.id.phone)).getText().toString());
        assertEquals(MainActivity.class.getName(), startedActivity());
        assertTrue(SubjectManager.getInstance().isLoggedIn());
        assertEquals("13812345678", SubjectManager.getInstance().getUserPhone());
    }

    @Test
    public void aLineThatCannotSignInIsRefused() {
        // A seven-digit line that the backend refuses, so login ends with a toast.
        LoginActivity activity = oneTapLogin("5550100");
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals("this line cannot sign in", ShadowToast.getTextOfLatestToast());
        assertFalse(SubjectManager.getInstance().isLoggedIn());
        // No activity was started, so the queue yields null.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aLoggedInStartGoesToMainAndARevokedTokenBackToLogin() {
        oneTapLogin("13912345678");
        assertEquals(MainActivity.class.getName(), startedActivity());

        // With the stored token still valid, a Splash start goes straight to Main.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), startedActivity());

        // Revoking the stored token on the server makes the next Splash start return to Login,
        // show the expired-token toast and clear the logged-in state.
        BackendServer.revoke(SubjectManager.getInstance().getUserToken());
        SplashActivity expired = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), startedActivity());
        assertEquals(expired.getString(R.string.user_token_expired), ShadowToast.getTextOfLatestToast());
        assertFalse(SubjectManager.getInstance().isLoggedIn());
    }

    @Test
    public void sendingACodeWithoutAPhoneNumberSaysSo() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Waits for the login panel before tapping login, then waits for the send-code button to
        // appear.
        Device.waitUntil(() -> activity.findViewById(R.id.login_panel).getVisibility() == android.view.View.VISIBLE);
        activity.findViewById(R.id.btn_login).performClick();
        Device.waitUntil(() -> activity.findViewById(R.id.sendVerifyCode) != null);
        activity.findViewById(R.id.sendVerifyCode).performClick();

        // Tapping send with an empty phone field shows the empty-username hint.
        assertNotNull(ShadowToast.getLatestToast());
        assertEquals(activity.getString(R.string.username_is_empty_hint), ShadowToast.getTextOfLatestToast());
    }
}
