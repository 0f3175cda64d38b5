/*
 * Keeps the app's language choice in a private SharedPreferences file. It uses separate slots for
 * the locally selected code, the server-confirmed code, a last valid code, a locale queued before
 * login and the confirmed catalogue version. Locale codes this class writes pass through
 * normalise, so each is one of en_GB, fr_FR, es_ES or de_DE. Authenticated responses go to
 * reconcileAuthenticated, or to commitConfirmedUpdate after a profile update; both use
 * extractCanonical to find a locale in loosely shaped JSON and then write the three locale slots
 * together. wrap and currentCanonical read back the active choice to build a localised Context.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.LocaleList;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Language handling for the companion API 1.13: the locally selected locale,
 * the server-confirmed locale and a pending profile update queued before login.
 */
public final class CompanionApiLanguageContract {
    public static final int EXPECTED_API_VERSION = 113;
    public static final int EXPECTED_CATALOGUE_VERSION = AppConfig.TRANSLATION_CATALOGUE_VERSION;
    public static final String DEFAULT_CANONICAL = "en_GB";

    private static final String PREFS = "salix_companion_language";
    private static final String KEY_SELECTED = "selected_canonical_locale";
    private static final String KEY_CONFIRMED = "confirmed_server_canonical_locale";
    private static final String KEY_PENDING_PRE_AUTH = "pending_pre_auth_profile_locale";
    private static final String KEY_CATALOGUE_VERSION = "confirmed_catalogue_version";
    private static final String KEY_LAST_VALID = "last_valid_canonical_locale";

    private CompanionApiLanguageContract() { }

    /**
     * Maps any input to one of four canonical codes by its language prefix, after turning '-' into
     * '_' and lower-casing. For example "fr-CA" gives "fr_FR" and "EN" gives "en_GB", while null,
     * blank input, the text "null" or an unlisted language such as "pt_BR" give DEFAULT_CANONICAL.
     */
    public static String normalise(String canonical) {
        if (canonical == null) return DEFAULT_CANONICAL;
        String raw = canonical.trim();
        if (raw.isEmpty() || "null".equalsIgnoreCase(raw)) return DEFAULT_CANONICAL;
        String normalised = raw.replace('-', '_').toLowerCase(Locale.ROOT);
        if (normalised.equals("en") || normalised.startsWith("en_")) return "en_GB";
        if (normalised.equals("fr") || normalised.startsWith("fr_")) return "fr_FR";
        if (normalised.equals("es") || normalised.startsWith("es_")) return "es_ES";
        if (normalised.equals("de") || normalised.startsWith("de_")) return "de_DE";
        return DEFAULT_CANONICAL;
    }

    /**
     * Stricter than normalise: only the four canonical codes and their bare two-letter languages
     * pass, ignoring case and accepting '-', so "en-gb" is supported but "en_US" is not.
     */
    public static boolean isSupportedCanonical(String canonical) {
        if (canonical == null) return false;
        String value = canonical.trim().replace('-', '_');
        return "en_GB".equalsIgnoreCase(value) || "fr_FR".equalsIgnoreCase(value)
                || "es_ES".equalsIgnoreCase(value) || "de_DE".equalsIgnoreCase(value)
                || "en".equalsIgnoreCase(value) || "fr".equalsIgnoreCase(value)
                || "es".equalsIgnoreCase(value) || "de".equalsIgnoreCase(value);
    }

    /** Returns the immediately active preference, not merely the server-confirmed value. */
    public static String currentCanonical(Context context) {
        // A null context yields the default without touching storage.
        if (context == null) return DEFAULT_CANONICAL;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String selected = prefs.getString(KEY_SELECTED, "");
        if (isSupportedCanonical(selected)) return normalise(selected);
        // Fall back to the confirmed, then last valid, then session locale,
        // and remember the result as the selected one.
        String confirmed = prefs.getString(KEY_CONFIRMED, "");
        if (!isSupportedCanonical(confirmed)) confirmed = prefs.getString(KEY_LAST_VALID, "");
        if (!isSupportedCanonical(confirmed)) {
            confirmed = context.getSharedPreferences("salix_alert_desk_session", Context.MODE_PRIVATE)
                    .getString("locale", "");
        }
        String active = isSupportedCanonical(confirmed) ? normalise(confirmed) : DEFAULT_CANONICAL;
        // Reading has a side effect: the fallback result is saved as the selected locale, so later
        // calls return it from the first check.
        prefs.edit().putString(KEY_SELECTED, active).apply();
        return active;
    }

    public static String confirmedServerCanonical(Context context) {
        if (context == null) return DEFAULT_CANONICAL;
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CONFIRMED, "");
        return normalise(value);
    }

    public static int confirmedCatalogueVersion(Context context) {
        // 0 means no version has been confirmed or no context is available.
        if (context == null) return 0;
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_CATALOGUE_VERSION, 0);
    }

    /** Applies the user's immediate pre-authentication preference without claiming server authority. */
    public static void saveLocalPreAuth(Context context, String canonical) {
        saveSelectedLocale(context, canonical);
    }

    public static void saveSelectedLocale(Context context, String canonical) {
        // Unsupported codes are ignored silently, leaving the previous selection in place.
        if (context == null || !isSupportedCanonical(canonical)) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SELECTED, normalise(canonical)).apply();
    }

    public static void markPendingPreAuthProfileUpdate(Context context, String canonical) {
        // Queues a locale to send as a profile update once a session exists;
        // pendingPreAuthProfileUpdate reads it back and clearPendingPreAuthProfileUpdate removes
        // it.
        if (context == null || !isSupportedCanonical(canonical)) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_PENDING_PRE_AUTH, normalise(canonical)).apply();
    }

    public static String pendingPreAuthProfileUpdate(Context context) {
        if (context == null) return "";
        String value = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getString(KEY_PENDING_PRE_AUTH, "");
        // Returns "" when nothing is queued or when the stored text is not a supported code.
        return isSupportedCanonical(value) ? normalise(value) : "";
    }

    public static void clearPendingPreAuthProfileUpdate(Context context) {
        if (context == null) return;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .remove(KEY_PENDING_PRE_AUTH).apply();
    }

    /**
     * Stores the locale confirmed by an authenticated response and reports
     * whether the active language changed.
     */
    public static boolean reconcileAuthenticated(Context context, JSONObject response) {
        if (context == null || response == null) return false;
        String confirmed = extractCanonical(response);
        // A response with no recognisable locale leaves storage untouched and reports no change.
        if (!isSupportedCanonical(confirmed)) return false;
        String value = normalise(confirmed);
        // Read before the edit so the return value compares the old and new values; this call may
        // itself write the selected slot.
        String previous = currentCanonical(context);
        int catalogueVersion = extractCatalogueVersion(response);
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SELECTED, value)
                .putString(KEY_CONFIRMED, value)
                .putString(KEY_LAST_VALID, value);
        // Only a positive version overwrites the stored one, so a response without a version keeps
        // the earlier value.
        if (catalogueVersion > 0) edit.putInt(KEY_CATALOGUE_VERSION, catalogueVersion);
        edit.apply();
        return !value.equals(previous);
    }

    /** Persists an already server-confirmed locale update and reports whether the active language changed. */
    public static boolean commitConfirmedUpdate(Context context, JSONObject response, String requestedCanonical) {
        if (context == null) return false;
        // Throws before any write when the server did not echo the requested locale, so a refused
        // update leaves storage unchanged.
        String confirmed = requireConfirmedLocale(response, requestedCanonical);
        String previous = currentCanonical(context);
        int catalogueVersion = response == null ? 0 : extractCatalogueVersion(response);
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_SELECTED, confirmed)
                .putString(KEY_CONFIRMED, confirmed)
                .putString(KEY_LAST_VALID, confirmed);
        if (catalogueVersion > 0) edit.putInt(KEY_CATALOGUE_VERSION, catalogueVersion);
        edit.apply();
        return !confirmed.equals(previous);
    }

    static String requireConfirmedLocale(JSONObject response, String requestedCanonical) {
        // Accepts only when the locale extracted from the server equals the normalised request.
        // Requesting "fr" with a response locale of "fr_FR" returns "fr_FR", while a response
        // saying "de_DE", or no locale at all, throws IllegalStateException.
        String confirmed = extractCanonical(response);
        if (!isSupportedCanonical(requestedCanonical) || confirmed.isEmpty()
                || !normalise(requestedCanonical).equals(confirmed)) {
            throw new IllegalStateException("The server did not confirm the selected language.");
        }
        return confirmed;
    }

    /** Creates a context wrapper for the currently active preference. */
    public static Context wrap(Context base) {
        if (base == null) return null;
        // Copies the base configuration so that only the locale changes and the base Context's
        // resources stay untouched.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        Locale locale = toLocale(currentCanonical(base));
        configuration.setLocale(locale);
        configuration.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(configuration);
    }

    /** Same as {@link #saveSelectedLocale(Context, String)}. */
    public static void apply(Context context, String canonical) { saveSelectedLocale(context, canonical); }
    public static Locale toLocale(String canonical) {
        String normalised = normalise(canonical);
        // normalise returns language_COUNTRY, so the split gives a language and a country; for
        // example "es_ES" becomes Locale("es", "ES").
        String[] parts = normalised.split("_", 2);
        return parts.length == 2 ? new Locale(parts[0], parts[1]) : Locale.UK;
    }

    public static String acceptLanguage(String canonical) {
        // Gives a hyphenated tag; for example "de_DE" becomes "de-DE".
        return normalise(canonical).replace('_', '-');
    }

    public static String extractCanonical(JSONObject response) {
        String value = extractCanonical(response, 0);
        // The recursive search can return a short form such as "fr"; this wrapper normalises it
        // and returns "" when nothing was found.
        return isSupportedCanonical(value) ? normalise(value) : "";
    }

    private static String extractCanonical(JSONObject response, int depth) {
        // Recursion stops below depth 6, which bounds the work on deeply nested responses.
        if (response == null || depth > 6) return "";
        // The nested `user` object is checked first so its locale takes
        // precedence over top-level language values.
        JSONObject user = response.optJSONObject("user");
        if (user != null) {
            String nested = extractCanonical(user, depth + 1);
            if (!nested.isEmpty()) return nested;
        }

        // Direct keys are tried in this order. A string counts only if isSupportedCanonical
        // accepts it, so "language": "pt" is skipped and the search goes on; an object value is
        // searched recursively.
        String[] directKeys = {"catalogue_code", "canonical_locale", "profile_locale",
                "user_locale", "locale", "language_code", "language"};
        for (String key : directKeys) {
            Object value = response.opt(key);
            if (value instanceof String) {
                String canonical = (String) value;
                if (isSupportedCanonical(canonical)) return canonical;
            }
            if (value instanceof JSONObject) {
                String nested = extractCanonical((JSONObject) value, depth + 1);
                if (!nested.isEmpty()) return nested;
            }
        }
        // Next, common wrapper objects are searched in this order, and the first one holding a
        // supported locale wins.
        String[] objectKeys = {"user", "profile", "preferences", "language_profile",
                "language_metadata", "data", "meta", "i18n", "localisation", "localization"};
        for (String key : objectKeys) {
            String nested = extractCanonical(response.optJSONObject(key), depth + 1);
            if (!nested.isEmpty()) return nested;
        }
        JSONArray languages = response.optJSONArray("languages");
        if (languages != null) {
            for (int i = 0; i < languages.length(); i++) {
                JSONObject item = languages.optJSONObject(i);
                // Only entries flagged "selected", or else "active", are searched, and the first
                // one that yields a locale wins.
                if (item != null && item.optBoolean("selected", item.optBoolean("active", false))) {
                    String nested = extractCanonical(item, depth + 1);
                    if (!nested.isEmpty()) return nested;
                }
            }
        }
        return "";
    }

    private static int extractCatalogueVersion(JSONObject response) {
        if (response == null) return 0;
        // Top-level "catalogue_version" wins, then "translation_catalogue_version"; a zero or
        // missing value falls through to the listed nested objects.
        int value = response.optInt("catalogue_version",
                response.optInt("translation_catalogue_version", 0));
        if (value > 0) return value;
        String[] objectKeys = {"language", "language_metadata", "meta", "i18n", "data"};
        for (String key : objectKeys) {
            int nested = extractCatalogueVersion(response.optJSONObject(key));
            if (nested > 0) return nested;
        }
        return 0;
    }
}
