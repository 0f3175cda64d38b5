/*
 * Suppresses repeat notifications by keeping per-notification receipts (level, source, time) as
 * one JSON string and seen message ids as separate keys in a private SharedPreferences file, and
 * decides whether a push belongs to the current session. Callers check duplicate and then record
 * with the same id, level, source and message id; only clear synchronises on the static LOCK here.
 * acceptsPush reads the session flag and start time that beginSession writes into the same file.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class NotificationDedup {
  static final Object LOCK = new Object();
  private final SharedPreferences prefs;
  NotificationDedup(Context c) { prefs = c.getSharedPreferences("salix_notification_receipts", Context.MODE_PRIVATE); }

  static boolean acceptsPush(Context c, long sentAt) {
    SharedPreferences p = c.getSharedPreferences("salix_notification_receipts", Context.MODE_PRIVATE);
    // With no stored flag, the session counts as active when the stored token is non-empty.
    boolean active = p.getBoolean("session_active", !new SessionStore(c).token().isEmpty());
    // A sentAt of zero or less is accepted; otherwise it must be at or after the session start, so
    // pushes sent before beginSession are dropped.
    return active && (sentAt <= 0 || sentAt >= p.getLong("session_started_at", 0));
  }
  /**
   * The start time is in epoch milliseconds, so sentAt passed to acceptsPush must use the same
   * unit.
   */
  void beginSession(boolean active) { prefs.edit().putBoolean("session_active", active).putLong("session_started_at", System.currentTimeMillis()).apply(); }

  /**
   * Stored JSON that fails to parse yields no receipts, so every notification then looks new.
   */
  JSONObject read() { try { return new JSONObject(prefs.getString("receipts", "{}")); } catch (Exception e) { return new JSONObject(); } }
  /**
   * Level and messageId must be non-null. A negative age, from a clock moved back, is never a
   * duplicate. 90_000 is 90 seconds.
   */
  boolean duplicate(long id, String level, String source, String messageId, long now) {
    // A seen message id is a duplicate whatever the notification id or level; an empty id skips
    // this check.
    if (!messageId.isEmpty() && prefs.contains("message:" + messageId)) return true;
    JSONObject object = read().optJSONObject(String.valueOf(id));
    if (object == null || !level.equals(object.optString("level"))) return false;
    // A poll repeating a recorded level is always a duplicate; a push only shortly after a poll receipt.
    if ("poll".equals(source)) return true;
    // With a poll receipt at 1_000_000, a push of the same level at 1_050_000 has age 50_000 and
    // is a duplicate, while one at 1_100_000 is not; a push after a push receipt is never a
    // duplicate.
    long age = now - object.optLong("at");
    return "push".equals(source) && "poll".equals(object.optString("source")) && age >= 0 && age < 90_000;
  }
  void record(long id, String level, String source, String messageId, long now) {
    try {
      JSONObject receipts = read();
      // Each id keeps one receipt, so this replaces the previous level, source and time for it.
      receipts.put(String.valueOf(id), new JSONObject().put("level", level).put("source", source).put("at", now));
      // Keep only the newest 256 receipts and 99 message ids.
      List<String> keys = new ArrayList<>(); receipts.keys().forEachRemaining(keys::add);
      // Sorted newest first by time, so the removal loop drops every receipt past the 256th.
      keys.sort((a, b) -> Long.compare(receipts.optJSONObject(b).optLong("at"), receipts.optJSONObject(a).optLong("at")));
      for (int i = 256; i < keys.size(); i++) receipts.remove(keys.get(i));
      SharedPreferences.Editor edit = prefs.edit().putString("receipts", receipts.toString());
      if (!messageId.isEmpty()) edit.putLong("message:" + messageId, now);
      List<String> messages = new ArrayList<>();
      for (String name : prefs.getAll().keySet()) if (name.startsWith("message:")) messages.add(name);
      messages.sort((a, b) -> Long.compare(prefs.getLong(b, 0), prefs.getLong(a, 0)));
      for (int i = 99; i < messages.size(); i++) edit.remove(messages.get(i));
      edit.apply();
    } catch (JSONException ignored) {}
  }
  void clear() { synchronized(LOCK) { prefs.edit().clear().apply(); } }
}
