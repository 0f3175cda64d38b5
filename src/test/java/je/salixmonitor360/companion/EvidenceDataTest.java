/*
 * Unit tests for EvidenceData: which key names count as sensitive, the pretty-printed raw view
 * with sensitive values removed, detection of redacted keys within depth and array bounds, and
 * flattening into label/value rows. chain builds deep objects and array builds long arrays to
 * probe the 12-level and 600-item limits.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.*;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class EvidenceDataTest {
    static JSONObject j(String s) throws Exception { return new JSONObject(s); }
    /**
     * Wraps leaf in levels objects under the key "a"; for example chain(2, x) gives {"a":{"a":x}}.
     */
    static Object chain(int levels, Object leaf) throws Exception {
        for (int i = 0; i < levels; i++) leaf = new JSONObject().put("a", leaf);
        return leaf;
    }
    static JSONArray array(int n, Object item) { JSONArray a = new JSONArray(); for (int i = 0; i < n; i++) a.put(item); return a; }

    @Test public void sensitive() {
        assertTrue(EvidenceData.sensitive("X-Auth-Token"));
        assertTrue(EvidenceData.sensitive("Set-Cookie"));
        assertTrue(EvidenceData.sensitive("PASSWORD_hash"));
        assertTrue(EvidenceData.sensitive("client_secret"));
        assertTrue(EvidenceData.sensitive("Proxy-Authorization"));
        assertTrue(EvidenceData.sensitive("API-Key"));
        assertTrue(EvidenceData.sensitive("credentials"));
        // Whole sensitive names match in any case and with hyphen or underscore, but names that
        // only end with one, like my_api_key, do not.
        assertFalse(EvidenceData.sensitive("my_api_key"));
        assertFalse(EvidenceData.sensitive("user_credentials"));
        assertFalse(EvidenceData.sensitive("host"));
    }

    @Test public void safeRawAndRedacted() throws Exception {
        JSONObject src = j("{host:'h1',token:'abc123',nested:{'Authorization':'Bearer zzz',ok:1},list:[{'api-key':'kkk'}]}");
        String raw = EvidenceData.raw(src);
        assertTrue(raw.contains("h1") && raw.contains("ok") && raw.contains("list"));
        assertFalse(raw.contains("abc123") || raw.contains("zzz") || raw.contains("kkk"));
        // The raw view is indented by two spaces per level.
        assertTrue(raw.contains("\n  "));
        assertEquals("plain", EvidenceData.raw("plain"));
        assertTrue(EvidenceData.redacted(src, 0));
        assertTrue(EvidenceData.redacted(j("{a:[{b:{password:1}}]}"), 0));
        assertFalse(EvidenceData.redacted(j("{a:[1,{b:2}]}"), 0));
        // A secret 13 levels deep lies past the depth limit and is not reported, nor is one at
        // array index 600, past the first 600 items.
        assertFalse(EvidenceData.redacted(chain(13, j("{secret:1}")), 0));
        JSONArray big = array(600, 1).put(j("{secret:1}"));
        assertFalse(EvidenceData.redacted(new JSONObject().put("a", big), 0));
    }

    @Test public void limited() throws Exception {
        // Twelve levels of nesting fit; at 13 the deepest part is cut and shown as an ellipsis, so
        // the leaf ": 1" never appears.
        assertFalse(EvidenceData.limited(chain(12, 1), 0));
        Object deep = chain(13, 1);
        assertTrue(EvidenceData.limited(deep, 0));
        assertTrue(EvidenceData.raw(deep).contains("…"));
        assertFalse(EvidenceData.raw(deep).contains(": 1"));
        // Under a sensitive key the deep value is dropped whole, so no limit is reached.
        assertFalse(EvidenceData.limited(new JSONObject().put("token", deep), 0));
        assertFalse(EvidenceData.limited(array(600, 1), 0));
        assertTrue(EvidenceData.limited(array(601, 1), 0));
        // safe keeps only the first 600 items of a longer array.
        assertEquals(600, ((JSONArray) EvidenceData.safe(array(601, 1), 0)).length());
    }

    @Test public void rows() throws Exception {
        JSONObject o = new JSONObject();
        // Keys k100 to k179 give exactly 80 rows, the cap; adding k999 makes 81, so the result is
        // limited but still holds 80 values.
        for (int i = 0; i < 80; i++) o.put("k" + (100 + i), i);
        EvidenceData.Rows r = EvidenceData.rows(o);
        assertEquals(80, r.values.size());
        assertFalse(r.limited);
        assertTrue(EvidenceData.rows(o.put("k999", 1)).limited);
        assertEquals(80, EvidenceData.rows(o).values.size());

        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < EvidenceData.MAX_VALUE + 5; i++) longText.append('x');
        // Expected rows: nested keys joined with " · ", an empty object as "{}", null as "",
        // arrays as compact JSON, the password row dropped, and nesting past four keys shown as
        // compact JSON; the result is marked limited.
        r = EvidenceData.rows(j("{device:{battery:{level:5}},empty:{},gone:null,list:[1,2],long:'" + longText + "',password:'p',x:{y:{z:{w:{v:1}}}}}"));
        assertTrue(r.limited);
        List<String[]> v = r.values;
        assertEquals(6, v.size());
        assertArrayEquals(new String[]{"device · battery · level", "5"}, v.get(0));
        assertArrayEquals(new String[]{"empty", "{}"}, v.get(1));
        assertArrayEquals(new String[]{"gone", ""}, v.get(2));
        assertArrayEquals(new String[]{"list", "[1,2]"}, v.get(3));
        // The long value is cut to MAX_VALUE characters including the trailing ellipsis, so its
        // length is MAX_VALUE + 1.
        assertEquals(EvidenceData.MAX_VALUE + 1, v.get(4)[1].length());
        assertTrue(v.get(4)[1].endsWith("x…"));
        assertArrayEquals(new String[]{"x · y · z · w", "{\"v\":1}"}, v.get(5));
        // An empty top-level object still gives one row, with an empty label and "{}".
        assertArrayEquals(new String[]{"", "{}"}, EvidenceData.rows(j("{}")).values.get(0));
    }
}
