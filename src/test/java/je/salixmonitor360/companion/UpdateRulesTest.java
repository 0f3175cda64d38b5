/*
 * Plain JUnit tests of how AndroidUpdatePolicy reads update answers, orders version strings and
 * picks release notes, and of QuotaSnapshot's generation-guarded cache. j relies on org.json's
 * lenient parser, which accepts unquoted keys and single-quoted strings.
 */
package je.salixmonitor360.companion;

import static je.salixmonitor360.companion.AndroidUpdatePolicy.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class UpdateRulesTest {
    static JSONObject j(String s) throws Exception { return new JSONObject(s); }

    @Test public void payloadVersionAndUrl() throws Exception {
        // An empty update object is skipped for data. update wins when it has content, a
        // non-object update falls through to result, and with none of them the whole object is
        // used; null gives an empty object.
        assertEquals("d", updatePayload(j("{update:{},data:{id:'d'},result:{id:'r'}}")).optString("id"));
        assertEquals("u", updatePayload(j("{update:{id:'u'},data:{id:'d'}}")).optString("id"));
        assertEquals("r", updatePayload(j("{update:'x',result:{id:'r'}}")).optString("id"));
        assertEquals("b", updatePayload(j("{id:'b',data:{}}")).optString("id"));
        assertEquals(0, updatePayload(null).length());
        assertEquals("3", latestVersion(j("{version:'3'}"), j("{latest_version:'2'}")));
        // ' null ' counts as blank, so the second object is read. Its version_name, trimmed to
        // 2.1, is taken ahead of version 9.
        assertEquals("2.1", latestVersion(j("{latest_version:' null '}"), j("{version:'9',version_name:' 2.1 '}")));
        assertEquals("", latestVersion(null, null));
        assertEquals("o", downloadUrl(j("{download_url:'o'}"), j("{apk_url:'u'}"), "f"));
        // update_url y is taken ahead of url x. When every candidate is blank or missing, the
        // fallback is returned.
        assertEquals("y", downloadUrl(j("{}"), j("{url:'x',update_url:'y'}"), "f"));
        assertEquals("f", downloadUrl(null, j("{url:''}"), "f"));
    }

    @Test public void versionOrder() {
        // A leading v or V and everything from a dash on are ignored, and missing parts count as
        // 0. A part stops at its first letter, so 1.3b equals 1.3 and 1.b3 equals 1.
        assertTrue(compareVersions("v1.10.0-beta", "1.9") > 0);
        assertTrue(compareVersions("1.2", "V1.3") < 0);
        assertEquals(0, compareVersions("2.1.0-rc1", "2.1.0"));
        assertEquals(0, compareVersions("1.2", "1.2.0"));
        assertEquals(0, compareVersions("", "0"));
        assertEquals(0, compareVersions("1.3b", "1.3"));
        assertEquals(0, compareVersions("1.b3", "1"));
        // The 11-digit part exceeds int range and still sorts below 1.
        assertTrue(compareVersions("99999999999", "1") < 0);
    }

    @Test public void releaseNotes() throws Exception {
        JSONObject p = j("{version:'2.0',release_notes:'plain',release_notes_localized:{'fr-FR':'p fr'}}");
        JSONObject s = j("{latest_version:'2.0',release_notes:'s plain',release_notes_localized:{'de-DE':'s de'}}");
        assertEquals("p fr", ReleaseNotes.select(p, s, "fr-FR", "2.0"));
        assertEquals("s de", ReleaseNotes.select(p, s, "de-DE", "2.0"));
        assertEquals("plain", ReleaseNotes.select(p, s, "es-ES", "2.0"));
        // Notes are only given when the payload's version matches the requested one, here 2.0
        // against 1.0.
        assertEquals("", ReleaseNotes.select(p, s, "fr-FR", "1.0"));
        JSONObject old = j("{latest_version:'3.0',version:'2.0',release_notes_localized:{'fr-FR':'old'}}");
        // old's latest_version 3.0 outranks its version 2.0, so it does not match 2.0, and the
        // server's plain notes are used because the server has no fr-FR entry.
        assertEquals("s plain", ReleaseNotes.select(old, s, "fr-FR", "2.0"));
        assertEquals("3.0", ReleaseNotes.version(j("{latest_version:'null',version_name:'3.0',version:'2'}")));
    }

    @Test public void quotaSnapshot() throws Exception {
        QuotaSnapshot q = new QuotaSnapshot();
        long g1 = q.begin("a");
        // A completion for another key is refused and leaves the request pending.
        assertFalse(q.complete(g1, "b", j("{available:true}"), 1000));
        assertTrue(q.pending());
        assertTrue(q.complete(g1, "a", j("{available:true,n:1}"), 1000));
        assertFalse(q.pending());
        // A stored answer is readable from its completion time 1000 up to 1000+119,999 ms, and
        // only for its own key.
        assertEquals(1, q.read("a", 1000 + 119_999).optInt("n"));
        assertEquals(0, q.read("a", 1000 + 120_000).length());
        assertEquals(0, q.read("a", 999).length());
        assertEquals(0, q.read("b", 1001).length());
        // A further completion with available not true returns false. Afterwards nothing is
        // readable and checkedAt is 0.
        assertFalse(q.complete(g1, "a", j("{available:'yes'}"), 1500));
        assertEquals(0, q.read("a", 1600).length());
        assertEquals(0, q.checkedAt());

        long g2 = q.begin("a");
        // Once begin gives g2, the older g1 can neither complete nor end the pending state; only
        // fail(g2) does.
        assertFalse(q.complete(g1, "a", j("{available:true}"), 2000));
        q.fail(g1);
        assertTrue(q.pending());
        q.fail(g2);
        assertFalse(q.pending());
        long g3 = q.begin("a");
        q.clear();
        // clear drops the pending g3, so its late completion is refused.
        assertFalse(q.complete(g3, "a", j("{available:true}"), 3000));
        assertEquals(0, q.read("", 3000).length());
    }
}
