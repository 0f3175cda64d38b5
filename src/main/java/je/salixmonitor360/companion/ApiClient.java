/*
 * Wraps the companion app's HTTP JSON API. Public methods build a path, an optional query string
 * and an optional JSON body, then pass them through get, post or request, which opens one
 * HttpURLConnection per call. Each request carries the stored locale in several headers.
 * Authenticated calls also carry the stored bearer token, so setToken and setLanguage (or
 * setApi113Locale) should be called before any request that needs them. Responses are parsed as a
 * JSON object; a non-2xx status, a body with "ok" false, or a non-JSON body raises ApiException
 * carrying the status and the raw text.
 */
package je.salixmonitor360.companion;

import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;

public final class ApiClient {
    /**
     * Thrown by request for HTTP or payload failures; status is the HTTP code and rawBody the
     * unparsed response text, never null.
     */
    public static final class ApiException extends Exception {
        public final int status;
        public final String rawBody;
        public ApiException(int status, String message, String rawBody) {
            // A null or blank message becomes "Request failed."; any other message is trimmed.
            super(message == null || message.trim().isEmpty() ? "Request failed." : message.trim());
            this.status = status;
            this.rawBody = rawBody == null ? "" : rawBody;
        }
    }

    /**
     * An empty token means no Authorization header is sent, even for authenticated calls; setToken
     * trims the value and maps null to empty.
     */
    private String token = "";
    /**
     * Holds a normalised canonical code, because both setters pass through
     * CompanionApiLanguageContract.normalise; for example setLanguage("fr-CA") stores "fr_FR".
     */
    private String canonicalLocale = CompanionApiLanguageContract.DEFAULT_CANONICAL;
    public void setToken(String value) { token = value == null ? "" : value.trim(); }
    public void setApi113Locale(String value) { canonicalLocale = CompanionApiLanguageContract.normalise(value); }
    public String api113Locale() { return canonicalLocale; }
    public void setLanguage(String value) { setApi113Locale(value); }
    public String language() { return api113Locale(); }

    /**
     * Sends the credentials with a device description as an unauthenticated call, since no token
     * exists yet; the password is sent untrimmed, unlike the email.
     */
    public JSONObject login(String email, String password) throws Exception {
        JSONObject b = new JSONObject();
        b.put("email", email == null ? "" : email.trim());
        b.put("password", password == null ? "" : password);
        b.put("device_name", deviceName());
        b.put("device_type", "android");
        b.put("app_version", AppConfig.APP_VERSION);
        return post("/api/app/login", b, false);
    }

    public JSONObject me() throws Exception { return get("/api/app/me", true); }
    /** API 1.13 language endpoints. */
    public JSONObject api113Languages() throws Exception { return get("/api/app/languages", false); }
    public JSONObject api113I18n() throws Exception { return get("/api/app/i18n", false); }
    public JSONObject api113ProfileLanguage() throws Exception { return get("/api/app/profile/language", true); }

    /**
     * normalise yields a five-character code such as "de_DE", so substring(0, 2) gives the
     * two-letter language "de".
     */
    public JSONObject api113UpdateProfileLanguage(String locale) throws Exception {
        String canonical = CompanionApiLanguageContract.normalise(locale);
        JSONObject body = new JSONObject();
        body.put("locale", canonical);
        body.put("catalogue_code", canonical);
        body.put("language_code", canonical.substring(0, 2));
        return request("PUT", "/api/app/profile/language", body, true);
    }

    /** Falls back to the i18n catalogue when the languages endpoint fails. */
    public JSONObject languages() throws Exception {
        // Any failure of the languages endpoint, including ApiException, is swallowed and the i18n
        // catalogue is fetched instead; only a failure of that second call reaches the caller.
        try { return get("/api/app/languages", false); } catch (Exception ignored) {
            return get("/api/app/i18n", false);
        }
    }
    public JSONObject profileLanguage() throws Exception { return get("/api/app/profile/language", true); }
    /**
     * Posts the same canonical code under three keys; unlike api113UpdateProfileLanguage it uses
     * POST and LocaleSupport.normalise.
     */
    public JSONObject updateProfileLanguage(String locale) throws Exception {
        String canonical = LocaleSupport.normalise(locale);
        JSONObject b = new JSONObject();
        b.put("catalogue_code", canonical);
        b.put("locale", canonical);
        b.put("language", canonical);
        return post("/api/app/profile/language", b, true);
    }

    public JSONObject overview(String ownerScope, long orgId) throws Exception {
        return get("/api/app/overview" + scopeQuery(ownerScope, orgId, "", 0), true);
    }

    public JSONObject activeAlerts(String ownerScope, long orgId) throws Exception {
        return get("/api/app/alerts/active" + scopeQuery(ownerScope, orgId, "", 0), true);
    }

    /**
     * The status filter is always in the query; a null status becomes "status=" because enc maps
     * null to an empty string.
     */
    public JSONObject monitors(String status, int limit, String ownerScope, long orgId) throws Exception {
        return get("/api/app/monitors" + scopeQuery(ownerScope, orgId, "status=" + enc(status), limit), true);
    }

    public JSONObject monitorDetail(long monitorId) throws Exception {
        // Rejects zero or negative ids before any network call.
        if (monitorId <= 0L) throw new IllegalArgumentException("A valid monitor id is required.");
        return get("/api/app/monitors/" + monitorId, true);
    }

    public JSONObject agentDetail(long agentId) throws Exception {
        return get("/api/app/agents/" + agentId, true);
    }

    public JSONObject agents(String state, int limit, String ownerScope, long orgId) throws Exception {
        return get("/api/app/agents" + scopeQuery(ownerScope, orgId, "state=" + enc(state), limit), true);
    }

    /** Asks the app API for an Android update relative to this version. */
    public JSONObject appUpdate() throws Exception {
        return get("/api/app/updates/android?version=" + enc(AppConfig.APP_VERSION), false);
    }

    /** Public Android release manifest; the timestamp parameter avoids cached copies. */
    public JSONObject androidReleaseManifest() throws Exception {
        // currentTimeMillis changes between calls, so each request has a distinct URL.
        return get("/downloads/android/latest.json?v=" + System.currentTimeMillis(), false);
    }

    public JSONObject detail(long alertId) throws Exception { return get("/api/app/alerts/" + alertId, true); }

    public JSONObject ack(long alertId, String note) throws Exception {
        return postAction(alertId, "ack", note, 0);
    }

    public JSONObject unack(long alertId, String note) throws Exception {
        return postAction(alertId, "unack", note, 0);
    }

    public JSONObject snooze(long alertId, int minutes, String note) throws Exception {
        return postAction(alertId, "snooze", note, minutes);
    }

    public JSONObject unsnooze(long alertId, String note) throws Exception {
        return postAction(alertId, "unsnooze", note, 0);
    }

    public JSONObject note(long alertId, String note) throws Exception {
        return postAction(alertId, "note", note, 0);
    }

    public JSONObject close(long alertId, String note) throws Exception {
        return postAction(alertId, "close", note, 0);
    }

    public JSONObject logout() throws Exception { return post("/api/app/logout", new JSONObject(), true); }

    /**
     * Shared by the alert action methods: posts {"note": ...} to /api/app/alerts/{id}/{action} and
     * adds "minutes" only when it is positive, so only a snooze with a positive duration sends it.
     */
    private JSONObject postAction(long alertId, String action, String note, int minutes) throws Exception {
        JSONObject b = new JSONObject();
        b.put("note", note == null ? "" : note);
        if (minutes > 0) b.put("minutes", minutes);
        return post("/api/app/alerts/" + alertId + "/" + action, b, true);
    }

    private JSONObject get(String path, boolean authenticated) throws Exception {
        return request("GET", path, null, authenticated);
    }

    /**
     * Joins the optional parts with '&' in a fixed order (extra query, limit, owner_scope, org_id)
     * and adds the leading '?' only when something was appended. For example ("team", 7,
     * "status=open", 900) gives "?status=open&limit=500&owner_scope=team&org_id=7", because limit
     * is clamped to 1..500, while ("", 0, "", 0) gives "".
     */
    private String scopeQuery(String ownerScope, long orgId, String extraQuery, int limit) {
        StringBuilder query = new StringBuilder();
        if (extraQuery != null && !extraQuery.trim().isEmpty()) query.append(extraQuery.trim());
        if (limit > 0) {
            if (query.length() > 0) query.append('&');
            query.append("limit=").append(Math.max(1, Math.min(500, limit)));
        }
        String scope = ownerScope == null ? "" : ownerScope.trim();
        if (!scope.isEmpty()) {
            if (query.length() > 0) query.append('&');
            query.append("owner_scope=").append(enc(scope));
        }
        if (orgId > 0L) {
            if (query.length() > 0) query.append('&');
            query.append("org_id=").append(orgId);
        }
        return query.length() == 0 ? "" : "?" + query;
    }

    /**
     * When prefs is null the server is told that notifications are off, critical and warning
     * alerts are on, and recovery is off.
     */
    public JSONObject registerPushToken(String fcmToken, NotificationPrefs prefs) throws Exception {
        JSONObject b = new JSONObject();
        b.put("fcm_token", fcmToken == null ? "" : fcmToken.trim());
        b.put("notifications_enabled", prefs != null && prefs.enabled());
        b.put("notify_critical", prefs == null || prefs.criticalEnabled());
        b.put("notify_warning", prefs == null || prefs.warningEnabled());
        b.put("notify_recovery", prefs != null && prefs.recoveryEnabled());
        return post("/api/app/device/push", b, true);
    }

    private JSONObject post(String path, JSONObject body, boolean authenticated) throws Exception {
        return request("POST", path, body, authenticated);
    }

    private JSONObject request(String method, String path, JSONObject body, boolean authenticated) throws Exception {
        // The path is appended to AppConfig.BASE_URL as is, so it carries its own leading '/' and
        // any query string.
        URL url = new URL(AppConfig.BASE_URL + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        try {
            c.setRequestMethod(method);
            // The connect timeout is 20 s and the read timeout 30 s; exceeding either makes the
            // connection calls throw.
            c.setConnectTimeout(20000);
            c.setReadTimeout(30000);
            c.setUseCaches(false);
            c.setRequestProperty("Accept", "application/json");
            c.setRequestProperty("X-Salix-App-Locale", canonicalLocale);
            c.setRequestProperty("X-Salix-Companion-Api", AppConfig.COMPANION_API_VERSION);
            c.setRequestProperty("X-Salix-Catalogue-Version", String.valueOf(AppConfig.TRANSLATION_CATALOGUE_VERSION));
            c.setRequestProperty("X-SM360-Language", canonicalLocale);
            c.setRequestProperty("Accept-Language", LocaleSupport.languageTag(canonicalLocale));
            c.setRequestProperty("User-Agent", "SalixAlertDeskAndroid/" + AppConfig.APP_VERSION
                    + " Android/" + Build.VERSION.RELEASE + AppConfig.USER_AGENT_SUFFIX);
            // The token is attached only when the call is marked authenticated and a token has
            // been set.
            if (authenticated && !token.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                // The body is encoded once, so Content-Length matches the exact number of UTF-8
                // bytes written.
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                c.setRequestProperty("Content-Length", String.valueOf(bytes.length));
                try (OutputStream os = c.getOutputStream()) { os.write(bytes); }
            }
            int status = c.getResponseCode();
            // Statuses 200–399 are read from the input stream and all others from the error
            // stream; a null error stream reads as an empty string.
            String raw = readAll(status >= 200 && status < 400 ? c.getInputStream() : c.getErrorStream());
            final JSONObject json;
            // An empty body parses as {}, so a 2xx response with no body still succeeds;
            // unparseable text becomes an ApiException that keeps the raw body.
            try { json = raw.trim().isEmpty() ? new JSONObject() : new JSONObject(raw); }
            catch (Exception e) { throw new ApiException(status, "Server returned a non-JSON response.", raw); }
            // "ok" defaults to true only for 2xx statuses, so a 2xx body with "ok": false still
            // fails; the message comes from "message", then "error", then a fixed fallback.
            if (status < 200 || status >= 300 || !json.optBoolean("ok", status >= 200 && status < 300)) {
                throw new ApiException(status, json.optString("message", json.optString("error", "Request failed.")), raw);
            }
            return json;
        } finally {
            // Runs on success and on every thrown exception, so the connection is always released.
            c.disconnect();
        }
    }

    private static String enc(String s) {
        // UTF-8 is a required charset, so the catch only satisfies the checked exception; a null
        // input encodes as empty.
        try { return URLEncoder.encode(s == null ? "" : s, "UTF-8"); } catch (Exception e) { return ""; }
    }

    /**
     * Reads line by line and appends '\n' after each line, so all line endings become '\n' and
     * non-empty output ends with a newline.
     */
    private static String readAll(InputStream input) throws Exception {
        if (input == null) return "";
        StringBuilder out = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) out.append(line).append('\n');
        }
        return out.toString();
    }

    private static String deviceName() {
        String manufacturer = safe(Build.MANUFACTURER);
        String model = safe(Build.MODEL);
        // Avoids repeating the manufacturer when the model already contains it, ignoring case:
        // "Google" with "Pixel 7" gives "Google Pixel 7", while "samsung" with "Samsung SM-X"
        // gives just the model.
        if (!manufacturer.isEmpty() && model.toLowerCase(Locale.ROOT).contains(manufacturer.toLowerCase(Locale.ROOT))) return model;
        return (manufacturer + " " + model).trim();
    }

    private static String safe(String value) { return value == null ? "" : value.trim(); }
}
