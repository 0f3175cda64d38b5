/*
 * Checks AlertNotifier.isSuppressed on alert JSON: a null alert counts as suppressed, and
 * is_silenced, is_snoozed or should_notify false suppress it whether they sit at the top level or
 * under incident or state, as booleans or as strings.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class AlertNotifierRulesTest {
    /**
     * org.json's lenient parser accepts the unquoted keys and single-quoted strings used in these
     * cases.
     */
    static boolean s(String json) throws Exception { return AlertNotifier.isSuppressed(new JSONObject(json)); }

    @Test public void isSuppressed() throws Exception {
        assertTrue(AlertNotifier.isSuppressed(null));
        assertFalse(s("{}"));
        assertTrue(s("{is_silenced:true}"));
        assertTrue(s("{is_snoozed:'true'}"));
        assertFalse(s("{is_silenced:false,is_snoozed:false,should_notify:true}"));
        assertTrue(s("{should_notify:false}"));
        assertTrue(s("{incident:{should_notify:'false'}}"));
        assertTrue(s("{state:{is_snoozed:true}}"));
        assertTrue(s("{incident:{is_silenced:true}}"));
        assertFalse(s("{incident:{should_notify:true},state:{}}"));
        // The same flags under any other key are ignored.
        assertFalse(s("{other:{is_silenced:true}}"));
    }
}
