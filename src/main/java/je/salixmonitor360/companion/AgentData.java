/*
 * Interprets agent records and metric bundles from JSON. It covers revocation and state labels,
 * whether an agent needs an update, numeric version comparison, the display section for a metric
 * name, and formatting a metric value with its unit. clean is shared by the other methods and maps
 * null and the literal text "null" to an empty string.
 */
package je.salixmonitor360.companion;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

final class AgentData {
    /**
     * An agent counts as revoked when token_revoked is true, 1 or "true" in any case, or when its
     * state is revoked, removed or retired.
     */
    static boolean revoked(JSONObject agent) {
        if (agent == null) return false;
        Object revoked = agent.opt("token_revoked");
        String state = clean(agent.optString("state")).toLowerCase(Locale.ROOT);
        return Boolean.TRUE.equals(revoked)
                || "1".equals(String.valueOf(revoked))
                || "true".equalsIgnoreCase(String.valueOf(revoked))
                || "revoked".equals(state)
                || "removed".equals(state)
                || "retired".equals(state);
    }

    static String state(JSONObject agent) {
        // Revocation overrides the reported state, so a retired agent is labelled "revoked". A
        // blank state becomes "unknown".
        if (revoked(agent)) return "revoked";
        String state = clean(agent == null ? "" : agent.optString("state")).toLowerCase(Locale.ROOT);
        return state.isEmpty() ? "unknown" : state;
    }

    /**
     * A revoked or null agent never needs an update. When both versions parse, the comparison
     * alone decides and the outdated flag and state are ignored. For example "1.9" against "1.10"
     * gives true because 9 < 10. Only otherwise does the method fall back to the flag or a state
     * such as "Update available", which is normalised to update_available.
     */
    static boolean needsUpdate(JSONObject agent, String runningVersion, String latestVersion, String state, boolean outdated) {
        if (agent == null || revoked(agent)) return false;
        Integer comparison = compareVersions(runningVersion, latestVersion);
        if (comparison != null) return comparison < 0;
        String normalised = clean(state).toLowerCase(Locale.ROOT).replace(' ', '_');
        return outdated || normalised.equals("available") || normalised.equals("update_available") || normalised.equals("outdated");
    }

    /**
     * Returns null when either side, after trimming and dropping one leading v or V, is not
     * dot-separated digits, such as "1.2-beta". Otherwise it returns BigInteger's -1, 0 or 1 for
     * the first differing segment. Missing segments count as zero, so "1.2" equals "1.2.0", and
     * BigInteger keeps very long segments from overflowing.
     */
    static Integer compareVersions(String first, String second) {
        String cleanFirst = clean(first).replaceFirst("^[vV]", "");
        String cleanSecond = clean(second).replaceFirst("^[vV]", "");
        if (!cleanFirst.matches("[0-9]+(\\.[0-9]+)*") || !cleanSecond.matches("[0-9]+(\\.[0-9]+)*")) return null;
        String[] firstParts = cleanFirst.split("\\.");
        String[] secondParts = cleanSecond.split("\\.");
        for (int index = 0; index < Math.max(firstParts.length, secondParts.length); ++index) {
            BigInteger firstNumber = new BigInteger(index < firstParts.length ? firstParts[index] : "0");
            BigInteger secondNumber = new BigInteger(index < secondParts.length ? secondParts[index] : "0");
            int compared = firstNumber.compareTo(secondNumber);
            if (compared != 0) return compared;
        }
        return 0;
    }

    static String clean(String value) {
        return value == null || "null".equalsIgnoreCase(value.trim()) ? "" : value.trim();
    }

    static String metricKey(JSONObject bundle) {
        // The platform prefix is stripped, so "windows_cpu_usage" and "linux_cpu_usage" share the
        // key "cpu_usage".
        return clean(bundle.optString("name")).replaceFirst("^(windows|win|linux|macos)_", "");
    }

    static String section(JSONObject bundle) {
        String key = metricKey(bundle);
        // The checks run in order, so a name containing "service" lands in services even if it
        // starts with net_.
        if (key.contains("service")) return "services";
        if (key.startsWith("net_")) return "network";
        // matches needs the whole key to fit. Only these exact cpu_ names count as system info,
        // and metrics such as cpu_usage fall through to resources.
        if (key.equals("architecture") || key.matches("^(os_|system_|distro_|kernel_).*|cpu_(name|model_name|physical_cores|logical_cores)")) return "system";
        return "resources";
    }

    static String value(JSONObject bundle, Locale locale) {
        String raw = clean(bundle.optString("value"));
        if (raw.isEmpty()) return "";
        String unit = clean(bundle.optString("unit"));
        try {
            // A number is formatted with the locale's grouping and decimal separators. A "pct" or
            // "%" unit is attached without a space, and any other unit follows after a space, so
            // 12.5 with "GB" in English gives "12.5 GB". NaN or infinite values give an empty
            // string, and non-numeric text is returned as is, without its unit.
            double number = Double.parseDouble(raw);
            if (!Double.isFinite(number)) return "";
            String formatted = NumberFormat.getNumberInstance(locale).format(number);
            return "pct".equals(unit) || "%".equals(unit) ? formatted + "%" : formatted + (unit.isEmpty() ? "" : " " + unit);
        } catch (NumberFormatException ignored) {
            return raw;
        }
    }
}
