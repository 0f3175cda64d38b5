/*
 * Robolectric tests that drive the app through ScreenDriver screens against the CompanionApiStub
 * returned by JobTestSupport.server(). The account screen's owner and organisation scope is
 * checked for an admin and a member. The settings screen's test notification and push settings are
 * checked, and so are push handling and the update check on the about screen. Texts are tapped and
 * read by their visible English wording, so changing a label or message breaks these tests.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import je.salixmonitor360.companion.stub.CompanionApiStub;
import je.salixmonitor360.companion.stub.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private CompanionApiStub server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.server();
    }

    @Test
    public void adminScopeSwitchNarrowsTheRefreshAndMemberHasNoControls() {
        ScreenDriver admin = JobTestSupport.signIn("admin@salix.test", "admin-pass", false);
        admin.tap("More");
        admin.tap("Open account");
        assertTrue(admin.screen().contains("Monitor allowance"));
        admin.tap("Me only");
        admin.settle();
        admin.tap("Issues");
        assertFalse(admin.screen().contains("Shop health check is down"));
        assertTrue(admin.screen().contains("Billing API unreachable"));
        admin.tap("More");
        admin.tap("Open account");
        admin.tap("Studio North");
        admin.settle();
        assertTrue(admin.screen().contains("Current access: Studio North"));
        assertTrue(admin.screen().contains("Monitor allowance: 4 of 25 used"));

        ScreenDriver member = JobTestSupport.signIn("member@salix.test", "member-pass", true);
        member.tap("More");
        member.tap("Open account");
        // A member's me() answer has can_switch_owner_scope false, so the owner switch must not be
        // drawn at all.
        assertFalse(member.screen().contains("Me only"));
        assertTrue(member.screen().contains("Admin controls: Hidden for this account"));
    }

    @Test
    public void settingsSwitchesSyncAndTestNotificationNeedsPermissionAndMasterSwitch() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("More");
        driver.tap("Open settings");
        driver.tap("Send test notification");
        // Without the Android permission nothing is posted, and the screen reports the permission
        // as needed.
        assertTrue(driver.notifications().isEmpty());
        assertTrue(driver.screen().contains("Android permission: Needed"));
        driver.tap("Allow Android notifications");
        driver.allowPermission();
        driver.tap("Enable notifications");
        driver.tap("Send test notification");
        // The master switch is tapped twice; only after the second tap does the test notification
        // arrive, so both of its states are exercised.
        assertTrue(driver.notifications().isEmpty());
        driver.tap("Enable notifications");
        driver.tap("Send test notification");
        assertEquals("Salix test notification: Notifications are working on this phone.", driver.notifications().get(0));
        driver.tap("Critical alerts");
        driver.settle();
        // Turning Critical alerts off must reach the server as notify_critical false in the stored
        // push registration.
        assertFalse(server.pushRegistration("admin@salix.test").optBoolean("notify_critical"));
    }

    @Test
    public void pushPostsOnceAndStopsAfterSignOutAndNewTokenRegisters() {
        JobTestSupport.allowNotifications();
        ScreenDriver driver = JobTestSupport.signInAdmin();
        Map<String, String> push = new HashMap<>();
        push.put("incident_id", "1");
        push.put("level", "critical");
        push.put("title", "Shop down");
        push.put("message_id", "m-1");
        driver.push(push);
        assertEquals(1, driver.notifications().size());
        push.put("incident_id", "2");
        driver.push(push);
        // Same message_id m-1 with a new incident id is still dropped, matching NotificationDedup
        // treating a recorded message id as a duplicate.
        assertEquals(1, driver.notifications().size());

        new NotificationPrefs(RuntimeEnvironment.getApplication()).setRecoveryEnabled(true);
        // A rotated token must re-register with the current preferences, here notify_recovery
        // true.
        Robolectric.setupService(SalixFirebaseMessagingService.class).onNewToken("rotated");
        driver.settle();
        assertTrue(server.pushRegistration("admin@salix.test").optBoolean("notify_recovery"));

        driver.tap("More");
        driver.tap("Sign out");
        driver.tap("Sign out");
        driver.waitFor("Signed out of this device.");
        push.put("message_id", "m-2");
        // A fresh message_id rules out dedup, so the empty list shows that pushes are ignored once
        // signed out.
        driver.push(push);
        assertTrue(driver.notifications().isEmpty());
    }

    @Test
    public void updateCheckShowsAvailableCurrentAndFailure() throws Exception {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("More");
        driver.tap("Open about");
        driver.tap("Check Android update");
        driver.waitFor("Android app update available. Installed: 0.8.20. Latest: 0.8.21.");
        assertTrue(driver.screen().contains("Download APK"));
        driver.tap("Close");
        server.setLatestAndroidVersion("0.8.20");
        driver.tap("Check Android update");
        driver.waitFor("This Android app is current. Installed and latest version: 0.8.20.");
        driver.tap("Close");
        JobTestSupport.whileServerStopped(port -> {
            driver.tap("Check Android update");
            driver.waitFor("The Android update service could not be checked.");
            assertTrue(driver.screen().contains("Downloads"));
        });
    }
}
