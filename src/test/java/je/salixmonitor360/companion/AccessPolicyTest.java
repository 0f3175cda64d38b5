/*
 * Unit tests pinning how AccessPolicy reads permissions from loosely typed JSON. They cover truthy
 * flag parsing, capability lookup through nested scope, capabilities, permissions and scopes
 * objects with a second legacy name, and per-action checks. Fixtures use the lenient org.json
 * parser, which accepts unquoted keys and single quotes.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class AccessPolicyTest {
    static JSONObject j(String s) throws Exception { return new JSONObject(s); }

    @Test public void flag() throws Exception {
        // Truthy values are true, the number 1, the string "1", and the words yes, on and allowed,
        // trimmed and in any case. The number 2, "no", JSON null and an absent key must all read
        // as false.
        JSONObject o = j("{b:true,f:false,one:'1',n:1,two:2,yes:' YES ',on:'on',allowed:'Allowed',no:'no',nul:null}");
        for (String k : new String[]{"b", "one", "n", "yes", "on", "allowed"}) assertTrue(k, AccessPolicy.flag(o, k));
        for (String k : new String[]{"f", "two", "no", "nul", "missing"}) assertFalse(k, AccessPolicy.flag(o, k));
        assertFalse(AccessPolicy.flag(null, "b"));
    }

    static boolean cap(String json) throws Exception { return AccessPolicy.capability(j(json), "manage_organisation", "legacy_org"); }

    @Test public void capability() throws Exception {
        // An explicit false under scope must override a top-level true.
        assertFalse(cap("{scope:{manage_organisation:false},manage_organisation:true}"));
        // A scope object that lacks the key falls back to the top-level value.
        assertTrue(cap("{scope:{other:false},manage_organisation:'yes'}"));
        assertFalse(cap("{manage_organisation:false,capabilities:{manage_organisation:true}}"));
        // The -ization spelling set to 0 inside scope.capabilities still denies, so both spellings
        // are checked at every level.
        assertFalse(cap("{scope:{capabilities:{manage_organization:0}},capabilities:{manage_organisation:true}}"));
        assertTrue(cap("{capabilities:{manage_organization:true}}"));
        // An explicit false on the primary name blocks the legacy alias.
        assertFalse(cap("{manage_organization:false,legacy_org:true}"));
        assertTrue(cap("{permissions:{legacy_org:'allowed'}}"));
        assertTrue(cap("{scopes:{legacy_org:1}}"));
        // Objects other than scope, capabilities, permissions and scopes are not searched.
        assertFalse(cap("{other:{manage_organisation:true}}"));
        assertFalse(AccessPolicy.capability(null, "a", "b"));
    }

    @Test public void action() throws Exception {
        JSONObject a = j("{can_control:1,can_close:'yes'}");
        // can_control grants the four ack and snooze actions, and can_close grants close.
        for (String n : new String[]{"ack", "unack", "snooze", "unsnooze", "close"}) assertTrue(n, AccessPolicy.action(a, n));
        assertFalse(AccessPolicy.action(a, "note"));
        assertFalse(AccessPolicy.action(a, "delete"));
        // A string is_closed of 'true' blocks control and close but leaves note allowed.
        a = j("{can_note:true,can_control:true,can_close:true,is_closed:'true'}");
        assertTrue(AccessPolicy.action(a, "note"));
        assertFalse(AccessPolicy.action(a, "ack"));
        assertFalse(AccessPolicy.action(a, "close"));
        // When available_actions is an array, only the listed names pass, whatever the can_ flags
        // say.
        a = j("{can_control:true,can_note:true,available_actions:['snooze','custom']}");
        assertTrue(AccessPolicy.action(a, "custom"));
        assertFalse(AccessPolicy.action(a, "ack"));
        assertFalse(AccessPolicy.action(a, "note"));
        // A non-array available_actions denies the action.
        assertFalse(AccessPolicy.action(j("{can_control:true,available_actions:'ack'}"), "ack"));
        assertFalse(AccessPolicy.action(null, "note"));
    }
}
