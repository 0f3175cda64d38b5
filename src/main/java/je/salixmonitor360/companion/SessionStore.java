/*
 * Keeps the signed-in session and the list filter choices in one private SharedPreferences file,
 * while the locale is stored through CompanionApiLanguageContract. Null inputs are written as ""
 * for credentials and "all" for filters, matching the read defaults, so getters never return null
 * for values written here. A second token and email pair acts as a one-shot handoff: the consume
 * methods return it and remove it in the same call. Writes use apply, which updates the in-memory
 * values at once and saves to disk in the background.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.content.SharedPreferences;

public final class SessionStore {
    private static final String PREFS = "salix_alert_desk_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_TRANSIENT_TOKEN = "transient_token";
    private static final String KEY_TRANSIENT_EMAIL = "transient_email";
    private static final String KEY_OWNER_SCOPE = "owner_scope";
    private static final String KEY_ORG_ID = "org_id";
    private static final String KEY_MONITOR_STATUS = "monitor_status";
    private static final String KEY_MONITOR_TYPE = "monitor_type";
    private static final String KEY_AGENT_STATE = "agent_state";
    private final Context context;
    private final SharedPreferences prefs;

    public SessionStore(Context context) {
        // Holding the application context keeps a passed Activity or Service from being retained
        // by the store.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Storing "" instead of null lets callers such as the push service treat a blank token as
     * signed out.
     */
    public void save(String token, String email) {
        prefs.edit()
            .putString(KEY_TOKEN, token == null ? "" : token)
            .putString(KEY_EMAIL, email == null ? "" : email)
            .apply();
    }

    public String token() { return prefs.getString(KEY_TOKEN, ""); }
    public String email() { return prefs.getString(KEY_EMAIL, ""); }


    public void saveTransientSession(String token, String email) {
        prefs.edit()
            .putString(KEY_TRANSIENT_TOKEN, token == null ? "" : token)
            .putString(KEY_TRANSIENT_EMAIL, email == null ? "" : email)
            .apply();
    }

    /**
     * The value is read before removal; a second call returns "" because the removal is already
     * visible in memory.
     */
    public String consumeTransientToken() {
        String value = prefs.getString(KEY_TRANSIENT_TOKEN, "");
        prefs.edit().remove(KEY_TRANSIENT_TOKEN).apply();
        return value;
    }

    public String consumeTransientEmail() {
        String value = prefs.getString(KEY_TRANSIENT_EMAIL, "");
        prefs.edit().remove(KEY_TRANSIENT_EMAIL).apply();
        return value;
    }


    /**
     * Locale does not live in this preferences file, so clear leaves it untouched.
     */
    public void saveLocale(String locale) { CompanionApiLanguageContract.saveSelectedLocale(context, locale); }
    public String locale() { return CompanionApiLanguageContract.currentCanonical(context); }

    /**
     * Nulls become "all" and negative org ids become 0, the same as the read defaults; for
     * example, orgId -5 is stored as 0.
     */
    public void saveUiState(String ownerScope, long orgId, String monitorStatus, String monitorType, String agentState) {
        prefs.edit()
            .putString(KEY_OWNER_SCOPE, ownerScope == null ? "all" : ownerScope)
            .putLong(KEY_ORG_ID, Math.max(0, orgId))
            .putString(KEY_MONITOR_STATUS, monitorStatus == null ? "all" : monitorStatus)
            .putString(KEY_MONITOR_TYPE, monitorType == null ? "all" : monitorType)
            .putString(KEY_AGENT_STATE, agentState == null ? "all" : agentState)
            .apply();
    }

    public String ownerScope() { return prefs.getString(KEY_OWNER_SCOPE, "all"); }
    public long orgId() { return prefs.getLong(KEY_ORG_ID, 0L); }
    public String monitorStatus() { return prefs.getString(KEY_MONITOR_STATUS, "all"); }
    public String monitorType() { return prefs.getString(KEY_MONITOR_TYPE, "all"); }
    public String agentState() { return prefs.getString(KEY_AGENT_STATE, "all"); }

    /**
     * Only credentials and the handoff pair are removed; filter choices survive sign-out.
     */
    public void clear() {
        prefs.edit()
            .remove(KEY_TOKEN)
            .remove(KEY_EMAIL)
            .remove(KEY_TRANSIENT_TOKEN)
            .remove(KEY_TRANSIENT_EMAIL)
            .apply();
    }
}
