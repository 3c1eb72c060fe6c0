/*
 * Robolectric tests, logged in before each, of where two settings links lead. The help screen's
 * delete-account link must start a browsing intent for the backend's page. The settings screen's
 * user agreement must open H5Activity, which is then built from that intent to check its title.
 * The helper nextStarted waits for the application's next recorded activity start and removes it
 * from the queue.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import norravio.android.dada.activity.H5Activity;
import norravio.android.dada.activity.MoreHelpActivity;
import norravio.android.dada.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Before
    public void loggedIn() {
        LoginTest.bootLoggedIn();
    }

    private static Intent nextStarted() {
        // Peeking first waits without consuming; the get call then takes the start off the queue
        // so a later call sees the next one.
        Device.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theDeleteAccountLinkOpensTheServersPageOutsideTheApp() {
        MoreHelpActivity help = Robolectric.buildActivity(MoreHelpActivity.class).setup().get();
        assertEquals(help.getString(R.string.setting_more_help),
                ((TextView) help.findViewById(R.id.common_title)).getText().toString());
        help.findViewById(R.id.delete_account).performClick();

        Intent browser = nextStarted();
        assertEquals("http://127.0.0.1:" + Device.BACKEND_PORT + "/pages/delete-account", browser.getDataString());
    }

    @Test
    public void theUserAgreementOpensInTheAppUnderItsTitle() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.user_service_icon_container).performClick();

        Intent page = nextStarted();
        // The agreement opens inside the app, so the started intent names H5Activity.
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        // Building H5Activity with the captured intent passes it the same extras the settings
        // screen sent.
        H5Activity h5 = Robolectric.buildActivity(H5Activity.class, page).setup().get();
        assertEquals(settings.getString(R.string.setting_user_service_agreement),
                ((TextView) h5.findViewById(R.id.common_title)).getText().toString());
    }
}
