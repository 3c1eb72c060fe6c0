/*
 * Checks the settings and avatar screens against a freshly logged-in account: what settings shows
 * about the user and version, the avatar change and its rate limit, cache clearing, the upgrade
 * check and logout. Setup boots the device, agrees to privacy and logs in with a new phone number,
 * kept in phone for the account assertion.
 */
package norravio.android.dada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import norravio.android.dada.activity.ChangeAvatarActivity;
import norravio.android.dada.activity.LoginActivity;
import norravio.android.dada.activity.SettingActivity;
import norravio.android.dada.manager.ManagerProvider;
import norravio.android.dada.manager.SubjectManager;
import norravio.android.dada.model.VersionUpgrade;
import norravio.android.dada.model.user.AvatarModel;
import norravio.android.dada.utils.DisplayUtils;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private String phone;

    @Before
    public void loggedIn() {
        Device.boot();
        SubjectManager.getInstance().agreePrivacy();
        phone = Device.newPhoneNumber();
        LoginTest.oneTapLogin(phone);
        LoginTest.startedActivity();
    }

    /**
     * setup() runs the activity through create, start and resume, so its views hold their loaded
     * values before tests read them.
     */
    private static SettingActivity openSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        Device.waitUntil(() -> true);
        return settings;
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheUserAndTheVersion() {
        SettingActivity settings = openSettings();
        assertEquals(SubjectManager.getInstance().getNickName(), text(settings, R.id.nick_name));
        // The account shows the phone masked: the first three digits, four stars, then everything
        // from index 7; for 12345678901 that is 123****8901.
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(settings, R.id.account));
        assertEquals(settings.getString(R.string.app_version, "1.0"), text(settings, R.id.version));
        assertEquals(settings.getString(R.string.setting_me), text(settings, R.id.common_title));
    }

    @Test
    public void theRandomAvatarButtonGivesTheUserAnotherAvatar() {
        ChangeAvatarActivity change = Robolectric.buildActivity(ChangeAvatarActivity.class).setup().get();
        AvatarModel before = SubjectManager.getInstance().getAvatar();
        // Reset so the wait below ends on this click's toast and not an older one.
        ShadowToast.reset();
        change.findViewById(R.id.random).performClick();
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(change.getString(R.string.change_avatar_success), ShadowToast.getTextOfLatestToast());
        AvatarModel after = SubjectManager.getInstance().getAvatar();
        assertTrue(after.id.startsWith("avatar-"));
        // before may be null for a new account; then any id the button assigns differs from it.
        assertNotEquals(before == null ? null : before.id, after.id);

        // Clicked again at once, the button refuses with the too-frequent message instead of
        // changing the avatar.
        change.findViewById(R.id.random).performClick();
        assertEquals(change.getString(R.string.change_avatar_frequency_is_too_high), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "cached.bin");
        // 4096 zero bytes in the app's external files directory give the cache a nonzero size
        // before the screen opens.
        Files.write(cached.toPath(), new byte[4096]);
        SettingActivity settings = openSettings();
        assertNotEquals(DisplayUtils.formatFileSize(0), text(settings, R.id.cache_size));

        // The size, the file and the toast are checked right after the click with no wait, so
        // clearing finishes within it.
        settings.findViewById(R.id.clean_container).performClick();

        assertEquals(DisplayUtils.formatFileSize(0), text(settings, R.id.cache_size));
        assertFalse(cached.exists());
        assertEquals(settings.getString(R.string.setting_cache_clean_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingForAnUpgradeSaysWhenThisIsTheLatestVersion() {
        // The server reports version code 1 named 1.0, the same version the settings screen shows.
        BackendServer.setLatestVersion(1, "1.0", null);
        SettingActivity settings = openSettings();
        ShadowToast.reset();
        settings.findViewById(R.id.check_upgrade).performClick();
        Device.waitUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(settings.getString(R.string.upgrade_latest_version), ShadowToast.getTextOfLatestToast());

        VersionUpgrade latest = new VersionUpgrade();
        latest.the_latest_version_code = 1;
        List<Exception> errors = new ArrayList<>();
        // Calls the config service directly with a latest code of 1; errors collects e even when
        // null, so the wait ends on the first callback and the assertion requires no error.
        ManagerProvider.getConfigService().checkVersionUpgrade(latest, (upgrade, e) -> errors.add(e));
        Device.waitUntil(() -> !errors.isEmpty());
        assertNull(errors.get(0));
    }

    @Test
    public void loggingOutAsksFirstThenGoesToLogin() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.logout).performClick();
        // Logout first opens a confirmation dialog; only its confirm button logs the user out.
        Screens.clickInDialog(settings, R.id.confirm);

        assertEquals(LoginActivity.class.getName(), LoginTest.startedActivity());
        assertFalse(SubjectManager.getInstance().isLoggedIn());
        assertTrue(settings.isFinishing());
    }
}
