/*
 * Reads permission flags from server JSON and decides whether the user may run an action on an
 * alert. flag turns one value into a boolean. capability searches several nested objects and key
 * spellings for the first key present and passes it to flag. action combines the alert's own
 * capability flags, its closed state and an optional list of offered actions.
 */
package je.salixmonitor360.companion;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccessPolicy {
    /**
     * A Boolean is returned as is. Any other value, including the null that opt gives for a
     * missing key, is turned into lower-case text, and only "1", "true", "yes", "on" or "allowed"
     * count as true. For example " YES " gives true, while "0", "null" or a missing key give
     * false.
     */
    static boolean flag(JSONObject source, String key) {
        if (source == null) return false;
        Object value = source.opt(key);
        if (value instanceof Boolean) return (Boolean) value;
        String textValue = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
        return textValue.equals("1")
                || textValue.equals("true")
                || textValue.equals("yes")
                || textValue.equals("on")
                || textValue.equals("allowed");
    }

    /**
     * The first object that holds any of the four keys decides, even when its flag is false and a
     * later object would say true. Within each object the current key is tried before its
     * "organization" spelling and before the legacy key.
     */
    static boolean capability(JSONObject source, String currentKey, String legacyKey) {
        if (source == null) return false;
        JSONObject scope = source.optJSONObject("scope");
        JSONObject[] scopes = new JSONObject[] {
                scope,
                source,
                scope == null ? null : scope.optJSONObject("capabilities"),
                source.optJSONObject("capabilities"),
                source.optJSONObject("permissions"),
                source.optJSONObject("scopes")
        };
        for (JSONObject candidate : scopes) {
            if (candidate == null) continue;
            String[] keys = new String[] {
                    currentKey,
                    currentKey.replace("organisation", "organization"),
                    legacyKey,
                    legacyKey.replace("organisation", "organization")
            };
            for (String key : keys) {
                if (candidate.has(key)) return flag(candidate, key);
            }
        }
        return false;
    }

    static boolean action(JSONObject alert, String name) {
        if (alert == null) return false;
        // Any name other than "note" or "close" is gated by can_control, so "ack" or "snooze" need
        // can_control to be truthy.
        String capability = name.equals("note") ? "can_note" : name.equals("close") ? "can_close" : "can_control";
        if (!flag(alert, capability)) return false;
        // Notes may still be added to a closed alert, but every other action is refused once
        // is_closed is truthy.
        if (!name.equals("note") && flag(alert, "is_closed")) return false;
        // When the alert carries available_actions, that list alone decides. A key holding
        // something other than an array refuses every action.
        if (alert.has("available_actions")) {
            JSONArray actions = alert.optJSONArray("available_actions");
            if (actions == null) return false;
            for (int i = 0; i < actions.length(); ++i) {
                if (name.equals(actions.optString(i))) return true;
            }
            return false;
        }
        // Without that list, only these six built-in action names are accepted.
        return name.equals("ack")
                || name.equals("unack")
                || name.equals("snooze")
                || name.equals("unsnooze")
                || name.equals("note")
                || name.equals("close");
    }
}
