/*
 * Checks the home radar, the monitor and agent list filters, and alert polling through
 * ScreenDriver against the reset stub. Filters are applied by tapping chips, then waitFor on the
 * filter label and settle let the list reload before its text is read. The restart test launches a
 * second driver to show that the filter choice and the remembered session survive.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import je.salixmonitor360.companion.stub.CompanionApiStub;
import je.salixmonitor360.companion.stub.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    private CompanionApiStub server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.server();
    }

    @Test
    public void radarShowsScopedCountsAndTheAttentionQueue() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        String radar = driver.screen();
        // The count and the scope name come from the admin's all-organisation view of the stub
        // data.
        assertTrue(radar.contains("4 active alerts for All organisations."));
        assertTrue(radar.contains("Needs attention now"));
        assertTrue(radar.contains("Dock PC patches"));
    }

    @Test
    public void pollNotifiesOnlyAlertsNewSinceTheFirstRefresh() {
        JobTestSupport.allowNotifications();
        ScreenDriver driver = JobTestSupport.signInAdmin();
        // Alerts that already exist at the first refresh form the baseline, so none of them
        // produce a notification.
        assertTrue(driver.notifications().isEmpty());
        server.raiseAlert(9, "critical", "Disk almost full");
        // After one simulated minute the poll sees exactly one new alert and notifies about it
        // alone.
        driver.advanceMinutes(1);
        assertEquals(1, driver.notifications().size());
        assertTrue(driver.notifications().get(0).contains("Disk almost full"));
        driver.tap("Issues");
        assertTrue(driver.screen().contains("Reception PC disk"));
    }

    @Test
    public void monitorFiltersNarrowTheListAndSurviveARestart() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("Monitors");
        driver.tap("Crit");
        driver.waitFor("Show: Crit");
        driver.settle();
        String crit = driver.screen();
        assertTrue(crit.contains("Dock PC patches"));
        assertFalse(crit.contains("Harbour syslog"));
        driver.tap("Monitor type: All monitor types");
        driver.tap("Windows Updates");
        driver.settle();
        assertFalse(driver.screen().contains("Shop health check"));

        // The new launch skips sign-in because the earlier session was remembered, then shows the
        // stored type filter.
        ScreenDriver restarted = ScreenDriver.launch(null);
        restarted.waitFor("Last sync ");
        restarted.tap("Monitors");
        assertTrue(restarted.screen().contains("Monitor type: Windows Updates"));
        assertTrue(restarted.screen().contains("Dock PC patches"));
        assertFalse(restarted.screen().contains("Shop health check"));
    }

    @Test
    public void agentUpdatesFilterShowsOutdatedAgents() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("Agents");
        driver.tap("Updates");
        driver.waitFor("Show: Updates");
        driver.settle();
        String agents = driver.screen();
        // The Updates filter keeps only agents that have an update, so the up-to-date Harbour core
        // is gone.
        assertTrue(agents.contains("Update available"));
        assertFalse(agents.contains("Harbour core"));
    }
}
