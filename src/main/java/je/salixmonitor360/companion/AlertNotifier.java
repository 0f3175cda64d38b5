/*
 * Turns alert lists from polling and push messages into Android notifications on three channels
 * chosen by severity. On the polling path, the first list for a scope only records each alert's
 * severity. Later lists notify for alerts not seen before or newly escalated to critical, and drop
 * alerts that have disappeared. Both paths end in show, which checks permission, builds a
 * notification that opens MainActivity and, under a shared lock, uses the receipts to skip repeats
 * of an incident before posting and writing history. reset clears all of this state, including
 * posted notifications.
 */
package je.salixmonitor360.companion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AlertNotifier {
    private static final String CHANNEL_CRITICAL = "salix_alerts_critical";
    private static final String CHANNEL_WARNING = "salix_alerts_warning";
    private static final String CHANNEL_GENERAL = "salix_alerts_general";

    private final Context context;
    private final NotificationPrefs prefs;
    private final NotificationHistoryStore history;
    private final NotificationDedup receipts;
    /**
     * Last seen severity per alert key, for the current scope only. It is compared against each
     * new list to detect new and escalated alerts.
     */
    private final Map<String, String> knownSeverities = new HashMap<>();
    /**
     * Stays false until the first list for the current scope has been recorded. This keeps every
     * existing alert from notifying at startup or after a scope change.
     */
    private boolean seeded = false;
    /**
     * The scope that knownSeverities belongs to. A different value passed to seedOrNotify starts
     * seeding again.
     */
    private String scopeIdentity = "";

    public AlertNotifier(Context context, NotificationPrefs prefs) {
        Context source = context.getApplicationContext();
        // Notification texts and channel names are resolved through this context, which is wrapped
        // with the locale held in SessionStore. The channels are created once the fields are set.
        this.context = LocaleSupport.wrap(source, new SessionStore(source).locale());
        this.prefs = prefs;
        this.history = new NotificationHistoryStore(this.context);
        this.receipts = new NotificationDedup(this.context);
        ensureChannels();
    }

    public void reset() { reset(false); }

    /** Clears tracked alerts, receipts, history and shown notifications; newSession is passed to the receipts. */
    public void reset(boolean newSession) {
        knownSeverities.clear();
        seeded = false;
        scopeIdentity = "";
        receipts.clear();
        receipts.beginSession(newSession);
        history.clear();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager != null) manager.cancelAll();
    }

    public void seedOrNotify(JSONArray alerts, String scopeIdentity) {
        // A change of scope wipes the known severities and re-seeds. The first list of the new
        // scope is therefore recorded silently instead of reported as all new.
        if (!scopeIdentity.equals(this.scopeIdentity)) {
            knownSeverities.clear();
            seeded = false;
            this.scopeIdentity = scopeIdentity;
        }
        seedOrNotify(alerts);
    }

    public void seedOrNotify(JSONArray alerts) {
        if (alerts == null) return;
        // Seeding pass: every identifiable alert is stored with its severity and nothing is shown.
        if (!seeded) {
            for (int i = 0; i < alerts.length(); ++i) {
                JSONObject alert = alerts.optJSONObject(i);
                if (alert == null) continue;
                String key = alertKey(alert);
                if (!key.isEmpty()) knownSeverities.put(key, severity(alert));
            }
            seeded = true;
            return;
        }
        // An alert seeded as "warning" that now reads "critical" notifies as "Alert escalated".
        // Going from critical back to warning only stores the new severity.
        Set<String> liveKeys = new HashSet<>();
        for (int i = 0; i < alerts.length(); ++i) {
            JSONObject alert = alerts.optJSONObject(i);
            if (alert == null) continue;
            String key = alertKey(alert);
            if (key.isEmpty()) continue;
            String severity = severity(alert);
            liveKeys.add(key);
            String previous = knownSeverities.get(key);
            knownSeverities.put(key, severity);
            if (previous == null || (!isCritical(previous) && isCritical(severity))) {
                notifyAlert(alert, UiText.text(context, previous == null ? "New alert" : "Alert escalated"));
            }
        }
        // Keys missing from this list are dropped, so an alert that clears and later returns under
        // the same key notifies as new again.
        knownSeverities.keySet().retainAll(liveKeys);
    }

    public void notifyTest() {
        // The fixed ID 900001 makes repeated tests replace one notification. An incident ID of 0
        // skips the receipt check.
        show(CHANNEL_GENERAL, UiText.text(context, "Salix test notification"), UiText.text(context, "Notifications are working on this phone."), 900001, false, 0, "test");
    }

    public void notifyPush(String title, String message, String severity, int notificationId, long incidentId) {
        notifyPush(title, message, severity, notificationId, incidentId, "");
    }

    public void notifyPush(String title, String message, String severity, int notificationId, long incidentId, String messageId) {
        if (!prefs.enabled()) return;
        // Severity is matched by substring. Anything neither critical nor warning is treated as
        // general and shown only when recovery notifications are enabled. A blank title or message
        // gets default text, ID 0 becomes 910000, and a null messageId becomes an empty string.
        String normalized = severity == null ? "" : severity.toLowerCase(Locale.ROOT);
        boolean critical = isCritical(normalized);
        boolean warning = isWarning(normalized);
        if (critical && !prefs.criticalEnabled()) return;
        if (warning && !prefs.warningEnabled()) return;
        if (!critical && !warning && !prefs.recoveryEnabled()) return;
        String channel = critical ? CHANNEL_CRITICAL : (warning ? CHANNEL_WARNING : CHANNEL_GENERAL);
        show(channel, firstNonEmpty(title, UiText.text(context, "Salix alert")), firstNonEmpty(message, UiText.text(context, "A Salix alert needs attention.")), notificationId == 0 ? 910000 : notificationId, critical, incidentId, normalized, "push", messageId == null ? "" : messageId);
    }

    /** Alerts without suppression fields are treated as not suppressed. */
    static boolean isSuppressed(JSONObject alert) {
        // A null alert counts as suppressed. Top-level flags are checked first, then the nested
        // incident and state objects, and should_notify only suppresses when it is present and
        // false.
        if (alert == null) return true;
        if (alert.optBoolean("is_silenced", false)
                || alert.optBoolean("is_snoozed", false)
                || (alert.has("should_notify") && !alert.optBoolean("should_notify", true))) return true;
        for (String key : new String[]{"incident", "state"}) {
            JSONObject nested = alert.optJSONObject(key);
            if (nested != null && (
                    nested.optBoolean("is_silenced", false)
                            || nested.optBoolean("is_snoozed", false)
                            || (nested.has("should_notify") && !nested.optBoolean("should_notify", true)))) return true;
        }
        return false;
    }

    private void notifyAlert(JSONObject alert, String titlePrefix) {
        // The polling path only notifies for critical or warning severities. Unlike push, it never
        // shows recovery.
        if (!prefs.enabled() || isSuppressed(alert)) return;
        String severity = severity(alert);
        boolean critical = isCritical(severity);
        boolean warning = isWarning(severity);
        if (critical && !prefs.criticalEnabled()) return;
        if (warning && !prefs.warningEnabled()) return;
        if (!critical && !warning) return;
        String channel = critical ? CHANNEL_CRITICAL : CHANNEL_WARNING;
        String title = critical ? UiText.text(context, "Critical alert") : UiText.text(context, "Warning alert");
        String summary = firstNonEmpty(alert.optString("summary"), alert.optString("title"), alert.optString("name"));
        JSONObject monitor = alert.optJSONObject("monitor");
        if (summary.isEmpty() && monitor != null) {
            summary = firstNonEmpty(monitor.optString("name"), MonitorTypeSupport.target(monitor));
        }
        // The text joins the prefix, the summary, the monitor's type label and target, and the
        // first of message, last_error or status. For example "New alert - Disk full - Disk -
        // /var".
        String detail = monitor == null ? "" : join(UiText.text(context, MonitorTypeSupport.displayLabel(monitor)), MonitorTypeSupport.target(monitor));
        String message = firstNonEmpty(alert.optString("message"), alert.optString("last_error"), alert.optString("status"));
        // The fallback ID is the absolute hash of the alert key. show replaces it with an
        // incident-based ID whenever the alert has a numeric incident ID.
        show(channel, title, join(titlePrefix, firstNonEmpty(summary, UiText.text(context, "A Salix monitor needs attention")), detail, message), Math.abs(alertKey(alert).hashCode()), critical, incidentId(alert), severity);
    }

    private void show(String channel, String title, String message, int notificationId, boolean ongoing, long incidentId, String severity) {
        // Notifications from polling are recorded in the receipts with source "poll" and no
        // message ID.
        show(channel, title, message, notificationId, ongoing, incidentId, severity, "poll", "");
    }

    private void show(String channel, String title, String message, int notificationId, boolean ongoing, long incidentId, String severity, String receiptSource, String messageId) {
        // On Android 13 and later without notification permission, nothing is posted, written to
        // history or recorded.
        if (Build.VERSION.SDK_INT >= 33 && context.checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // With an incident ID, both the notification and its PendingIntent use a non-negative hash
        // of "incident:<id>". Poll and push notifications for the same incident then replace each
        // other instead of stacking.
        int stableId = incidentId > 0 ? ("incident:" + incidentId).hashCode() & 0x7FFFFFFF : notificationId;
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (incidentId > 0) intent.putExtra("incident_id", incidentId);
        // The request code stableId gives each incident its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its incident_id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, stableId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, channel)
                : new Notification.Builder(context);
        // The ongoing argument only raises the priority. It does not make the notification
        // ongoing, and on Android 8 and later the channel's importance governs instead.
        builder.setSmallIcon(R.drawable.ic_stat_salix)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new Notification.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setShowWhen(true)
                .setPriority(ongoing ? Notification.PRIORITY_HIGH : Notification.PRIORITY_DEFAULT)
                .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // The duplicate check, the post and the receipt are done under NotificationDedup.LOCK, so
        // concurrent callers using that lock cannot both pass the check for the same incident.
        synchronized (NotificationDedup.LOCK) {
            long at = System.currentTimeMillis();
            // A repeat that the receipts call a duplicate is not shown. A push duplicate is still
            // recorded; a poll duplicate is not.
            if (incidentId > 0 && receipts.duplicate(incidentId, severity, receiptSource, messageId, at)) {
                if ("push".equals(receiptSource)) receipts.record(incidentId, severity, receiptSource, messageId, at);
                return;
            }
            try {
                // History and receipts are written only after notify succeeds. A SecurityException
                // leaves both unchanged.
                manager.notify(stableId, builder.build());
                history.add(severity, title, message, incidentId);
                if (incidentId > 0) receipts.record(incidentId, severity, receiptSource, messageId, at);
            } catch (SecurityException ignored) {
                // Notifications are not permitted; nothing is shown.
            }
        }
    }

    private void ensureChannels() {
        // Channels exist only from API 26. Creating a channel whose ID already exists does not
        // change the importance the user already has for it.
        if (Build.VERSION.SDK_INT < 26) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        NotificationChannel critical = new NotificationChannel(CHANNEL_CRITICAL, UiText.text(context, "Critical alerts"), NotificationManager.IMPORTANCE_HIGH);
        critical.setDescription(UiText.text(context, "Critical alerts that need urgent attention."));
        critical.enableVibration(true);
        critical.enableLights(true);
        critical.setLightColor(Color.RED);
        NotificationChannel warning = new NotificationChannel(CHANNEL_WARNING, UiText.text(context, "Warning alerts"), NotificationManager.IMPORTANCE_DEFAULT);
        warning.setDescription(UiText.text(context, "Warning alerts from Salix Monitor 360."));
        warning.enableVibration(true);
        warning.enableLights(true);
        warning.setLightColor(Color.rgb(255, 193, 7));
        NotificationChannel general = new NotificationChannel(CHANNEL_GENERAL, UiText.text(context, "General"), NotificationManager.IMPORTANCE_DEFAULT);
        general.setDescription(UiText.text(context, "General Salix Alert Desk notifications and tests."));
        manager.createNotificationChannel(critical);
        manager.createNotificationChannel(warning);
        manager.createNotificationChannel(general);
    }

    private long incidentId(JSONObject alert) {
        // Uses the first non-empty of incident_id, id or alert_id. Non-numeric text gives 0, which
        // turns off receipt checks and incident-based IDs for that alert.
        String value = firstNonEmpty(alert.optString("incident_id"), alert.optString("id"), alert.optString("alert_id"));
        try { return Long.parseLong(value); } catch (Exception ignored) { return 0; }
    }

    private String alertKey(JSONObject alert) {
        // Alert IDs are preferred. Otherwise the monitor ID, or failing that the summary or
        // monitor name, is used with a "fallback:" prefix. An empty key means the alert is never
        // tracked or notified on the polling path.
        String alertId = firstNonEmpty(alert.optString("incident_id"), alert.optString("id"), alert.optString("alert_id"));
        if (!alertId.isEmpty()) return "alert:" + alertId;
        JSONObject monitor = alert.optJSONObject("monitor");
        String monitorId = monitor == null ? "" : firstNonEmpty(monitor.optString("id"), monitor.optString("monitor_id"));
        String summary = firstNonEmpty(alert.optString("summary"), monitor == null ? "" : monitor.optString("name"));
        if (firstNonEmpty(monitorId, summary).isEmpty()) return "";
        return "fallback:" + firstNonEmpty(monitorId, summary);
    }

    private String severity(JSONObject alert) {
        // Takes the first non-empty of severity, level, status and state, lower-cased, so a status
        // of "Critical" also counts as critical.
        return firstNonEmpty(alert.optString("severity"), alert.optString("level"), alert.optString("status"), alert.optString("state")).toLowerCase(Locale.ROOT);
    }

    private boolean isCritical(String severity) {
        // Substring match, so values such as "crit" or "critical_down" both count.
        return severity != null && (severity.contains("crit") || severity.contains("critical"));
    }

    private boolean isWarning(String severity) {
        return severity != null && (severity.contains("warn") || severity.contains("warning"));
    }

    /**
     * Skips null, blank and literal "null" values and returns the first remaining value trimmed.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) return "";
        for (String value : values) {
            if (value != null && !value.trim().isEmpty() && !"null".equalsIgnoreCase(value.trim())) return value.trim();
        }
        return "";
    }

    /**
     * Empty parts are skipped and the rest are joined with " - ". For example ("New alert", "",
     * "Disk") gives "New alert - Disk".
     */
    private static String join(String... values) {
        StringBuilder builder = new StringBuilder();
        if (values == null) return "";
        for (String value : values) {
            String text = firstNonEmpty(value);
            if (text.isEmpty()) continue;
            if (builder.length() > 0) builder.append(" - ");
            builder.append(text);
        }
        return builder.toString();
    }
}
