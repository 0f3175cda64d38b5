/*
 * Keeps a newest-first list of notification records as one JSON array string in private shared
 * preferences, capped at 50 rows. add reads the stored list through rows, builds a new array with
 * the new row first and older rows after it, then writes it back with apply. All three public
 * methods synchronize on the instance, so one read-modify-write in add cannot interleave with
 * another on the same store.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NotificationHistoryStore {
    private static final String PREFS = "salix_alert_desk_notification_history";
    private static final String KEY_ROWS = "rows";
    private final SharedPreferences prefs;

    public NotificationHistoryStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void add(String level, String title, String body, long incidentId) {
        try {
            JSONArray old = rows();
            JSONArray next = new JSONArray();
            JSONObject row = new JSONObject();
            row.put("level", safe(level));
            row.put("title", safe(title));
            row.put("body", safe(body));
            row.put("incident_id", incidentId);
            row.put("at", System.currentTimeMillis());
            next.put(row);
            // Copies at most 49 old rows so the list never exceeds 50; with 50 stored, the oldest
            // at index 49 is dropped.
            for (int i = 0; i < old.length() && i < 49; i++) next.put(old.optJSONObject(i));
            prefs.edit().putString(KEY_ROWS, next.toString()).apply();
        } catch (Exception ignored) {
        }
    }

    public synchronized JSONArray rows() {
        try {
            // Unparsable stored text falls back to an empty array below instead of throwing.
            return new JSONArray(prefs.getString(KEY_ROWS, "[]"));
        } catch (Exception ignored) {
            return new JSONArray();
        }
    }

    public synchronized void clear() {
        prefs.edit().remove(KEY_ROWS).apply();
    }

    /**
     * Null becomes an empty string, so each row keeps all its text keys.
     */
    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
