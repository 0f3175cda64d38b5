/*
 * Drives the alert detail screen end to end through a ScreenDriver against the CompanionApiStub,
 * which JobTestSupport.server() resets before every test. Each test signs in, opens an issue by
 * its visible title and asserts on the flattened screen text, so the tests depend on the exact
 * on-screen labels. The acknowledge test follows one action from the preset note to the server and
 * back into the detail view. The notification test raises an alert on the stub and advances the
 * clock so the app's poll posts it.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import je.salixmonitor360.companion.stub.CompanionApiStub;
import je.salixmonitor360.companion.stub.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertJobsTest {
    /**
     * Held so a test can raise new alerts on the same stub that the app is polling.
     */
    private CompanionApiStub server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.server();
    }

    @Test
    public void acknowledgeWithPresetReachesTheServerAndTheScreen() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("Issues");
        driver.tap("Shop health check is down");
        // Waiting for the quick-actions block means the detail has loaded before its buttons are
        // checked.
        driver.waitFor("Quick actions");
        assertTrue(driver.screen().contains("Close"));
        driver.tap("Acknowledge alert");
        driver.tap("Acknowledged - investigating now.");
        driver.tap("Send");
        driver.waitFor("Action complete.");
        // The acknowledge button turning into its reverse shows that the app re-read the alert
        // after the server confirmed the action.
        driver.waitFor("Remove acknowledgement");
        String detail = driver.screen();
        assertTrue(detail.contains("ACKNOWLEDGED"));
        assertTrue(detail.contains("Acknowledged - investigating now."));
        driver.tap("Open monitor detail");
        driver.waitFor("Latest health and configuration");
        // The completion message belongs to the alert detail only, so it must not be carried onto
        // the monitor screen.
        assertFalse(driver.screen().contains("Action complete."));
    }

    @Test
    public void memberIsOfferedSharedNotesOnlyAndAnEmptyNoteIsNotSent() {
        ScreenDriver driver = JobTestSupport.signIn("member@salix.test", "member-pass", true);
        driver.tap("Issues");
        driver.tap("Shop health check is down");
        driver.waitFor("Quick actions");
        String detail = driver.screen();
        assertTrue(detail.contains("Add shared note"));
        // Member accounts must not see the acknowledge or snooze actions that the admin sees.
        assertFalse(detail.contains("Acknowledge alert"));
        assertFalse(detail.contains("Snooze alert"));
        driver.tap("Add shared note");
        driver.tap("Send");
        // settle lets any pending work finish, so a missing completion message means the empty
        // note was never sent.
        driver.settle();
        assertFalse(driver.screen().contains("Action complete."));
    }

    @Test
    public void notificationTapOpensTheAlert() {
        JobTestSupport.allowNotifications();
        ScreenDriver driver = JobTestSupport.signInAdmin();
        // optLong yields 0 if the stub's reply has no id, and the waitFor below would then look
        // for "#0".
        long id = server.raiseAlert(2, "critical", "Journal flooded").optLong("id");
        // One simulated minute lets the background poll pick up the new alert and post its
        // notification.
        driver.advanceMinutes(1);
        driver.tap("More");
        driver.tap("Open settings");
        driver.tap("Sync push settings now");
        driver.openNotification(0);
        driver.waitFor("Alert incident #" + id);
        assertTrue(driver.screen().contains("Journal flooded"));
        // Opening the notification must replace the settings screen, so the sync confirmation is
        // no longer visible.
        assertFalse(driver.screen().contains("Push settings sync requested."));
    }
}
