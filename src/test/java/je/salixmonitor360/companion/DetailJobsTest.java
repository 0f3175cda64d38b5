/*
 * Opens monitor and agent detail screens against the reset stub and checks the rendered evidence:
 * the update list, the redaction notice, the raw evidence view, metric rows under their section
 * headings, and back navigation between the screens.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import je.salixmonitor360.companion.stub.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailJobsTest {
    @Before
    public void setUp() throws Exception {
        JobTestSupport.server();
    }

    @Test
    public void windowsUpdatesMonitorShowsItsUpdatesAndHidesTheToken() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("Monitors");
        driver.tap("Dock PC patches");
        driver.waitFor("Update list");
        String detail = driver.screen();
        assertTrue(detail.contains("Windows update: 2024-10 Cumulative Update for Windows 11"));
        assertTrue(detail.contains("Sensitive values such as passwords and tokens are hidden."));
        // The raw view must show ordinary values such as the update server host but not the token
        // value.
        driver.tap("Show raw evidence");
        String raw = driver.screen();
        assertTrue(raw.contains("wsus.harbour.test"));
        assertFalse(raw.contains("wsus-3f9c1e77"));
        driver.back();
        // Going back returns to the monitor list, recognised by its filter control.
        assertTrue(driver.screen().contains("Monitor filter"));
    }

    @Test
    public void agentMetricsShowUnderTheirSectionsAndLinkedMonitorsOpen() {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        driver.tap("Agents");
        driver.tap("Harbour core");
        driver.waitFor("Linked monitors");
        String detail = driver.screen();
        // The newline pins the section heading directly above its first row, and the memory row
        // shows a thousands separator.
        assertTrue(detail.contains("Resources\nCPU usage: 23.5%"));
        assertTrue(detail.contains("Memory total: 8,388,608 kB"));
        assertTrue(detail.contains("System\n"));
        driver.tap("Harbour journal");
        driver.waitFor("Linux log evidence");
        // Back from a linked monitor returns to the agent detail rather than to the agent list.
        driver.back();
        driver.waitFor("Linked monitors");
    }
}
