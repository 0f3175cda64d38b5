/*
 * Produces redacted copies of JSON evidence for display, as pretty-printed text or as flat
 * path/value rows. safe builds the copy: it drops every key that sensitive flags, replaces
 * anything nested deeper than 12 levels with "…", and keeps at most 600 items per array. limited
 * and redacted walk the original tree under the same caps to report whether the copy cut anything
 * or dropped a key. raw and rows both pass input through safe first, so neither output can contain
 * a flagged key.
 */
package je.salixmonitor360.companion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EvidenceData {
    static final int MAX_VALUE = 2048;
    static final int MAX_ROWS = 80;
    static final int MAX_RAW = 32768;

    /**
     * Flattened output as {path, value} pairs; limited is set when rows or values were cut short.
     */
    static final class Rows {
        final List<String[]> values = new ArrayList<>();
        boolean limited;
    }

    /**
     * Lower-cases the key and turns hyphens into underscores, so "X-Api-Key" becomes "x_api_key"
     * and "Auth-Token" matches on "token".
     */
    static boolean sensitive(String key) {
        String value = key.toLowerCase(Locale.ROOT).replace('-', '_');
        return value.contains("password") || value.contains("secret") || value.contains("token") ||
                value.contains("authorization") || value.contains("cookie") || value.equals("api_key") || value.equals("credentials");
    }

    // Copies the JSON tree without sensitive keys, capping depth and array length.
    static Object safe(Object source, int depth) {
        if (depth > 12) return "…";
        if (source instanceof JSONObject) {
            JSONObject out = new JSONObject();
            JSONObject in = (JSONObject) source;
            // A put that throws leaves that key out instead of failing the whole copy.
            for (String key : keys(in)) if (!sensitive(key)) try {out.put(key, safe(in.opt(key), depth + 1));} catch (JSONException ignored) {}
            return out;
        }
        if (source instanceof JSONArray) {
            JSONArray out = new JSONArray(), in = (JSONArray) source;
            for (int index = 0; index < Math.min(in.length(), 600); index++) out.put(safe(in.opt(index), depth + 1));
            return out;
        }
        return source;
    }

    /**
     * Mirrors the caps in safe; subtrees under sensitive keys are skipped because safe drops them
     * anyway.
     */
    static boolean limited(Object source, int depth) {
        if (depth > 12) return true;
        if (source instanceof JSONObject) {
            JSONObject json = (JSONObject) source;
            for (String key : keys(json)) if (!sensitive(key) && limited(json.opt(key), depth + 1)) return true;
        }
        if (source instanceof JSONArray) {
            JSONArray array = (JSONArray) source;
            if (array.length() > 600) return true;
            for (int index = 0; index < array.length(); index++) if (limited(array.opt(index), depth + 1)) return true;
        }
        return false;
    }

    static boolean redacted(Object source, int depth) {
        // Levels past 12 are not inspected, matching safe, which never copies them.
        if (depth > 12) return false;
        if (source instanceof JSONObject) {
            JSONObject json = (JSONObject) source;
            for (String key : keys(json)) if (sensitive(key) || redacted(json.opt(key), depth + 1)) return true;
        }
        if (source instanceof JSONArray) {
            JSONArray array = (JSONArray) source;
            for (int index = 0; index < Math.min(array.length(), 600); index++) if (redacted(array.opt(index), depth + 1)) return true;
        }
        return false;
    }

    /**
     * Sorting makes field and row order stable whatever order the JSONObject iterates in.
     */
    static List<String> keys(JSONObject object) {
        List<String> result = new ArrayList<>();
        object.keys().forEachRemaining(result::add);
        Collections.sort(result);
        return result;
    }

    static String raw(Object source) {
        Object value = safe(source, 0);
        try { return value instanceof JSONObject ? ((JSONObject) value).toString(2) : value instanceof JSONArray ? ((JSONArray) value).toString(2) : String.valueOf(value); }
        catch (JSONException ignored) { return String.valueOf(value); }
    }

    /**
     * Rows come from the redacted copy, so flatten never sees a sensitive key.
     */
    static Rows rows(JSONObject source) {
        Rows rows = new Rows();
        flatten(safe(source, 0), "", 0, rows);
        return rows;
    }

    static void flatten(Object value, String path, int depth, Rows rows) {
        // The check runs before adding, so reaching 80 rows sets limited only when a further value
        // is still waiting.
        if (rows.values.size() >= MAX_ROWS) {
            rows.limited = true;
            return;
        }
        // Only objects are expanded, and only above depth 4; deeper objects and every array become
        // a single row holding their JSON text. For example, {"a":{"b":1}} yields the row ["a ·
        // b", "1"].
        if (value instanceof JSONObject && depth < 4) {
            JSONObject object = (JSONObject) value;
            if (object.length() == 0) {
                rows.values.add(new String[]{path, "{}"});
                return;
            }
            for (String key : keys(object)) {
                Object child = object.opt(key);
                flatten(child, path.isEmpty() ? key : path + " · " + key, depth + 1, rows);
            }
            return;
        }
        // Missing and JSON-null values show as empty strings.
        String scalar = value == null || value == JSONObject.NULL ? "" : String.valueOf(value);
        // A 3000-character value keeps its first 2048 characters plus "…".
        if (scalar.length() > MAX_VALUE) {
            scalar = scalar.substring(0, MAX_VALUE) + "…";
            rows.limited = true;
        }
        rows.values.add(new String[]{path, scalar});
    }
}
