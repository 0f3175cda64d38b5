/*
 * Holds the user's notification switches, one master flag and three per-level flags, as booleans
 * in private shared preferences. Each getter reads its own key with a fixed default, and each
 * setter writes only that key with apply.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.content.SharedPreferences;

public final class NotificationPrefs {
    private static final String PREFS = "salix_alert_desk_notifications";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_CRITICAL = "critical";
    private static final String KEY_WARNING = "warning";
    private static final String KEY_RECOVERY = "recovery";

    private final SharedPreferences prefs;

    public NotificationPrefs(Context context) {
        // Using the application context keeps the store from holding a shorter-lived context such
        // as an activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean enabled() {
        // Defaults to true, so notifications are on until the user turns them off.
        return prefs.getBoolean(KEY_ENABLED, true);
    }

    public boolean criticalEnabled() {
        return prefs.getBoolean(KEY_CRITICAL, true);
    }

    public boolean warningEnabled() {
        return prefs.getBoolean(KEY_WARNING, true);
    }

    public boolean recoveryEnabled() {
        // Unlike the other flags, recovery defaults to false and stays off until set.
        return prefs.getBoolean(KEY_RECOVERY, false);
    }

    public void setEnabled(boolean value) {
        prefs.edit().putBoolean(KEY_ENABLED, value).apply();
    }

    public void setCriticalEnabled(boolean value) {
        prefs.edit().putBoolean(KEY_CRITICAL, value).apply();
    }

    public void setWarningEnabled(boolean value) {
        prefs.edit().putBoolean(KEY_WARNING, value).apply();
    }

    public void setRecoveryEnabled(boolean value) {
        prefs.edit().putBoolean(KEY_RECOVERY, value).apply();
    }
}
