/*
 * Reads an app update response from the server. It picks the nested object that holds the update,
 * finds the latest version and download link in either the outer body or that object, and compares
 * dotted version strings leniently. Blank or "null" fields are skipped in a fixed order of
 * preference.
 */
package je.salixmonitor360.companion;

import org.json.JSONObject;

final class AndroidUpdatePolicy {
    private AndroidUpdatePolicy() {
    }

    static JSONObject updatePayload(JSONObject body) {
        // The first non-empty object among update, data and result is used. If none has content,
        // the body itself is used, and a null body gives an empty object.
        JSONObject update = firstObject(body, "update", "data", "result");
        return update.length() == 0 ? (body == null ? new JSONObject() : body) : update;
    }

    /**
     * Outer fields win over nested ones, so an outer version "2.1" is chosen over
     * update.latest_version "2.2".
     */
    static String latestVersion(JSONObject outer, JSONObject update) {
        return firstNonEmpty(
                outer == null ? "" : outer.optString("latest_version"),
                outer == null ? "" : outer.optString("version_name"),
                outer == null ? "" : outer.optString("version"),
                update == null ? "" : update.optString("latest_version"),
                update == null ? "" : update.optString("version_name"),
                update == null ? "" : update.optString("version")
        );
    }

    /**
     * The fallback URL is used only when none of the six fields is set.
     */
    static String downloadUrl(JSONObject outer, JSONObject update, String fallbackUrl) {
        return firstNonEmpty(
                outer == null ? "" : outer.optString("apk_url"),
                outer == null ? "" : outer.optString("download_url"),
                update == null ? "" : update.optString("apk_url"),
                update == null ? "" : update.optString("download_url"),
                update == null ? "" : update.optString("update_url"),
                update == null ? "" : update.optString("url"),
                fallbackUrl
        );
    }

    /**
     * Never fails on odd input. "v1.4.2-beta" is read as 1.4.2, unparsable segments count as zero,
     * and missing segments count as zero, so "1.4" equals "1.4.0". The result is negative when
     * current is older than latest.
     */
    static int compareVersions(String current, String latest) {
        String[] a = safeVersionParts(current);
        String[] b = safeVersionParts(latest);
        int max = Math.max(a.length, b.length);
        for (int i = 0; i < max; i++) {
            int av = i < a.length ? versionPartNumber(a[i]) : 0;
            int bv = i < b.length ? versionPartNumber(b[i]) : 0;
            if (av != bv) return Integer.compare(av, bv);
        }
        return 0;
    }

    private static JSONObject firstObject(JSONObject source, String... names) {
        if (source == null || names == null) return new JSONObject();
        for (String name : names) {
            JSONObject child = source.optJSONObject(name);
            if (child != null && child.length() > 0) return child;
        }
        return new JSONObject();
    }

    private static String firstNonEmpty(String... values) {
        if (values == null) return "";
        for (String value : values) {
            if (value == null) continue;
            String trimmed = value.trim();
            if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) return trimmed;
        }
        return "";
    }

    private static String[] safeVersionParts(String version) {
        String clean = version == null ? "" : version.trim();
        if (clean.startsWith("v") || clean.startsWith("V")) clean = clean.substring(1);
        // Everything from the first dash on is dropped, so pre-release tags do not affect the
        // comparison.
        int dash = clean.indexOf('-');
        if (dash >= 0) clean = clean.substring(0, dash);
        if (clean.isEmpty()) return new String[0];
        return clean.split("\\.");
    }

    private static int versionPartNumber(String part) {
        if (part == null) return 0;
        // Keeps only the leading digits, so "3rc1" gives 3 and "rc1" gives 0.
        String numeric = part.replaceAll("[^0-9].*$", "");
        if (numeric.isEmpty()) return 0;
        try {
            return Integer.parseInt(numeric);
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }
}
