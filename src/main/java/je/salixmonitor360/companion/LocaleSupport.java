/*
 * Maps the app's four locale codes to BCP 47 tags, Locale objects and native-language labels, and
 * passes normalising, support checks and storage to CompanionApiLanguageContract. wrap returns a
 * Context whose configuration uses the chosen locale, leaving the base context's configuration
 * unchanged. applyApplicationLocale stores the choice and then rebuilds the activity.
 * clearLegacyPlatformLocale empties any per-app locale list held by the platform on API 33 and
 * later. availableLanguageLabels reads server-provided labels from a JSON response and keeps only
 * the supported languages.
 */
package je.salixmonitor360.companion;

import android.app.Activity;
import android.app.LocaleManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LocaleSupport {
    public static final String EN_GB = "en_GB";
    public static final String FR_FR = "fr_FR";
    public static final String ES_ES = "es_ES";
    public static final String DE_DE = "de_DE";
    public static final String[] SUPPORTED = {
            EN_GB,
            FR_FR,
            ES_ES,
            DE_DE
    };

    private LocaleSupport() {
    }

    public static String normalise(String value) {
        return CompanionApiLanguageContract.normalise(value);
    }

    public static boolean isSupported(String value) {
        return CompanionApiLanguageContract.isSupportedCanonical(value);
    }

    /**
     * Any code that does not normalise to French, Spanish or German falls through to "en-GB".
     */
    public static String languageTag(String locale) {
        switch (normalise(locale)) {
            case FR_FR:
                return "fr-FR";
            case ES_ES:
                return "es-ES";
            case DE_DE:
                return "de-DE";
            case EN_GB:
            default:
                return "en-GB";
        }
    }

    public static Locale locale(String locale) {
        return Locale.forLanguageTag(languageTag(locale));
    }

    public static Context wrap(Context base, String locale) {
        if (base == null) {
            return null;
        }
        Locale target = locale(locale);
        // The configuration is copied so the base resources are left as they were; setLocale and
        // setLocales are both called so the primary locale and the locale list agree.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(target);
        configuration.setLocales(new LocaleList(target));
        return base.createConfigurationContext(configuration);
    }

    public static void clearLegacyPlatformLocale(Context context) {
        // LocaleManager exists only from API 33, so older devices have nothing to clear.
        if (context == null || Build.VERSION.SDK_INT < 33) {
            return;
        }
        LocaleManager manager = context.getSystemService(LocaleManager.class);
        if (manager == null) {
            return;
        }
        LocaleList current = manager.getApplicationLocales();
        // Writes only when a list is set, so an already-empty state is not rewritten.
        if (current != null && !current.isEmpty()) {
            manager.setApplicationLocales(LocaleList.getEmptyLocaleList());
        }
    }

    public static void applyApplicationLocale(Activity activity, String locale) {
        if (activity == null) {
            return;
        }
        // Saving happens before recreate so the choice is stored by the time the activity is
        // rebuilt.
        CompanionApiLanguageContract.saveSelectedLocale(activity, normalise(locale));
        activity.recreate();
    }

    public static String extractCanonical(JSONObject root) {
        return CompanionApiLanguageContract.extractCanonical(root);
    }

    /**
     * Prefers root.language.available_languages and falls back to a top-level available_languages
     * array. Entries that are not objects, whose first non-empty code is unsupported, or that have
     * no label are skipped. The map keeps first-insertion order; a later entry that normalises to
     * the same code replaces the label but not the position. An item
     * {"locale":"fr_FR","native_label":"Français"} adds "Français" under whatever normalise
     * returns for "fr_FR".
     */
    public static Map<String, String> availableLanguageLabels(JSONObject root) {
        Map<String, String> result = new LinkedHashMap<>();
        JSONObject language = root == null ? null : root.optJSONObject("language");
        JSONArray array = language == null ? null : language.optJSONArray("available_languages");
        if (array == null && root != null) {
            array = root.optJSONArray("available_languages");
        }
        if (array == null) {
            return result;
        }
        for (int index = 0; index < array.length(); index++) {
            JSONObject item = array.optJSONObject(index);
            if (item == null) {
                continue;
            }
            String code = firstNonEmpty(item.optString("catalogue_code"), item.optString("locale"), item.optString("language_code"));
            if (!isSupported(code)) {
                continue;
            }
            String normalised = normalise(code);
            String label = firstNonEmpty(item.optString("native_label"), item.optString("label"));
            if (!label.isEmpty()) {
                result.put(normalised, label);
            }
        }
        return result;
    }

    /**
     * Unrecognised codes get the English label, matching the fallback in languageTag.
     */
    public static String nativeLabel(Context context, String locale) {
        switch (normalise(locale)) {
            case FR_FR:
                return context.getString(R.string.language_native_french);
            case ES_ES:
                return context.getString(R.string.language_native_spanish);
            case DE_DE:
                return context.getString(R.string.language_native_german);
            case EN_GB:
            default:
                return context.getString(R.string.language_native_english);
        }
    }

    /**
     * Returns the first value that is non-empty after trimming, treating the literal text "null"
     * in any letter case as empty; returns "" when none qualifies.
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (value == null) {
                continue;
            }
            String trimmed = value.trim();
            if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) {
                return trimmed;
            }
        }
        return "";
    }
}
