/*
 * Unit tests for AgentData helpers that classify agent JSON. They cover revocation and state,
 * whether an update is needed, numeric version comparison, metric key and section naming, and
 * locale-aware value formatting.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.*;

import java.util.Locale;
import org.json.JSONObject;
import org.junit.Test;

public class AgentDataTest {
    static JSONObject j(String s) throws Exception { return new JSONObject(s); }

    @Test public void revokedAndState() throws Exception {
        assertFalse(AgentData.revoked(null));
        assertTrue(AgentData.revoked(j("{token_revoked:true}")));
        assertTrue(AgentData.revoked(j("{token_revoked:1}")));
        assertTrue(AgentData.revoked(j("{token_revoked:'TRUE'}")));
        // A token_revoked of 'yes' does not count, unlike true, 1 or 'TRUE'. A removed or retired
        // state, trimmed and in any case, does count.
        assertFalse(AgentData.revoked(j("{token_revoked:'yes',state:'online'}")));
        assertTrue(AgentData.revoked(j("{state:' Removed '}")));
        assertTrue(AgentData.revoked(j("{state:'retired'}")));
        // Revocation outranks the reported state, and a literal 'null' state maps to unknown.
        assertEquals("revoked", AgentData.state(j("{token_revoked:'1',state:'online'}")));
        assertEquals("online", AgentData.state(j("{state:' ONLINE '}")));
        assertEquals("unknown", AgentData.state(j("{state:'null'}")));
        assertEquals("unknown", AgentData.state(null));
    }

    @Test public void needsUpdate() throws Exception {
        JSONObject a = j("{}");
        // 1.9 against v1.10 compares 9 with 10 numerically, so an update is needed even though the
        // status says current.
        assertTrue(AgentData.needsUpdate(a, "1.9", "v1.10", "current", false));
        // A current version newer than the latest one wins over an update_available status.
        assertFalse(AgentData.needsUpdate(a, "2.0", "1.9", "update_available", true));
        assertFalse(AgentData.needsUpdate(a, "1.2", "1.2.0", "outdated", true));
        // When the versions cannot be compared, the status decides, trimmed and case-insensitive.
        assertTrue(AgentData.needsUpdate(a, "1.2-beta", "1.3", " Update Available ", false));
        assertTrue(AgentData.needsUpdate(a, "", "1.3", "", true));
        assertFalse(AgentData.needsUpdate(a, "x", "1.3", "current", false));
        // A revoked agent never needs an update.
        assertFalse(AgentData.needsUpdate(j("{state:'revoked'}"), "1.0", "2.0", "available", true));
        assertFalse(AgentData.needsUpdate(null, "1.0", "2.0", "available", true));
    }

    @Test public void compareVersions() {
        // A leading v or V is stripped, and missing parts count as zero, so V2 equals 2.0.0.
        assertEquals(Integer.valueOf(1), AgentData.compareVersions("v1.10", "1.9"));
        assertEquals(Integer.valueOf(0), AgentData.compareVersions("V2", "2.0.0"));
        assertEquals(Integer.valueOf(-1), AgentData.compareVersions("1.2", "1.2.1"));
        // Parts beyond long range must still compare correctly.
        assertEquals(Integer.valueOf(1), AgentData.compareVersions("1.99999999999999999999", "1.99999999999999999998"));
        // Suffixes, the word null and empty parts make the versions incomparable, giving null.
        assertNull(AgentData.compareVersions("1.2-beta", "1.2"));
        assertNull(AgentData.compareVersions("1.2", "null"));
        assertNull(AgentData.compareVersions("1..2", "1.2"));
    }

    @Test public void sectionAndMetricKey() throws Exception {
        assertEquals("cpu_usage", AgentData.metricKey(j("{name:'windows_cpu_usage'}")));
        // Only one leading OS prefix is removed, so linux_win_x keeps win_.
        assertEquals("win_x", AgentData.metricKey(j("{name:'linux_win_x'}")));
        assertEquals("services", AgentData.section(j("{name:'net_service_x'}")));
        assertEquals("network", AgentData.section(j("{name:'linux_net_rx'}")));
        // After the OS prefix is dropped, the exact names kernel_version, architecture and
        // cpu_model_name fall under system. Near matches such as cpu_model_name_x or my_os_name
        // stay in resources.
        assertEquals("system", AgentData.section(j("{name:'macos_kernel_version'}")));
        assertEquals("system", AgentData.section(j("{name:'architecture'}")));
        assertEquals("system", AgentData.section(j("{name:'win_cpu_model_name'}")));
        assertEquals("resources", AgentData.section(j("{name:'cpu_model_name_x'}")));
        assertEquals("resources", AgentData.section(j("{name:'my_os_name'}")));
    }

    @Test public void value() throws Exception {
        // A value of 1234.5 with unit pct formats under German rules as 1.234,5 followed by % with
        // no space.
        assertEquals("1.234,5%", AgentData.value(j("{value:'1234.5',unit:'pct'}"), Locale.GERMANY));
        assertEquals("12.5%", AgentData.value(j("{value:12.5,unit:'%'}"), Locale.UK));
        assertEquals("12.5 GB", AgentData.value(j("{value:'12.5',unit:'GB'}"), Locale.UK));
        assertEquals("3", AgentData.value(j("{value:3}"), Locale.UK));
        // Non-numeric text is shown trimmed and without its unit.
        assertEquals("abc", AgentData.value(j("{value:' abc ',unit:'GB'}"), Locale.UK));
        // NaN, infinities and a missing value all give an empty string.
        assertEquals("", AgentData.value(j("{value:'NaN',unit:'GB'}"), Locale.UK));
        assertEquals("", AgentData.value(j("{value:'-Infinity'}"), Locale.UK));
        assertEquals("", AgentData.value(j("{unit:'GB'}"), Locale.UK));
    }
}
