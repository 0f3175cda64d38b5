/*
 * Maps loosely shaped monitor JSON to one of five stable type strings, then derives labels, icon
 * names, targets, messages, evidence, metrics and history lists from a monitor object and an
 * optional detail envelope. canonicalType tries, in order, canonical_type, type/monitor_type/kind,
 * alias arrays, family, capability flags and label fields, and otherwise falls back to the
 * normalised raw type; every type-dependent method recomputes it on each call. detailEvidence and
 * detailMetrics first pick the newest result through latestAuthoritativeResult, then fall back to
 * the detail envelope, its nested monitor and finally the monitor itself. The class holds no
 * state, and missing input yields empty strings, objects or arrays instead of null.
 */
package je.salixmonitor360.companion;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Stable monitor-type identity with conservative fallbacks. */
public final class MonitorTypeSupport {
  /**
   * The five canonical identities; every other type-dependent method compares against exactly
   * these strings.
   */
  public static final String LINUX_EVENT_LOG = "linux_event_log";
  public static final String LINUX_NETWORK_TRAFFIC = "linux_network_traffic";
  public static final String WINDOWS_UPDATES = "windows_updates";
  public static final String MACOS_BATTERY_HEALTH = "macos_battery_health";
  public static final String MACOS_EVENT_LOG = "macos_event_log";

  private MonitorTypeSupport() {}

  /** Return the canonical stable identity, never a mutable display label. */
  public static String canonicalType(JSONObject monitor) {
    if (monitor == null) return "";
    // An explicit canonical_type wins only when it maps to a known type; an unknown value falls
    // through to the later steps instead of being returned.
    String explicit = canonicalFromRaw(normalise(monitor.optString("canonical_type")));
    if (!explicit.isEmpty()) return explicit;

    // normalise lowercases the text, turns hyphens and spaces into underscores and collapses runs,
    // so "Linux-Network Traffic" becomes "linux_network_traffic" and matches; raw is also kept as
    // the last fallback below.
    String raw = normalise(
        firstNonEmpty(monitor.optString("type"), monitor.optString("monitor_type"), monitor.optString("kind")));
    String fromRaw = canonicalFromRaw(raw);
    if (!fromRaw.isEmpty()) return fromRaw;

    // "type_aliases" is read before "aliases", and firstArray also accepts an object wrapping
    // events, items or rows; the first alias that maps wins in array order.
    JSONArray aliases = firstArray(monitor, "type_aliases", "aliases");
    for (int i = 0; i < aliases.length(); i++) {
      String aliased = canonicalFromRaw(normalise(aliases.optString(i)));
      if (!aliased.isEmpty()) return aliased;
    }

    String family = normalise(firstNonEmpty(monitor.optString("monitor_family"), monitor.optString("family")));
    String fromFamily = canonicalFromFamily(family);
    if (!fromFamily.isEmpty()) return fromFamily;

    // The order of these checks decides ties: linux_log needs no platform and is checked first,
    // the middle three need a matching normalised platform, and macos_unified_log comes last, so a
    // set with both log flags true gives LINUX_EVENT_LOG.
    JSONObject caps = capabilities(monitor);
    String platform = normalise(caps.optString("platform"));
    if (capBool(caps, "linux_log")) return LINUX_EVENT_LOG;
    if (capBool(caps, "network_traffic") && "linux".equals(platform))
      return LINUX_NETWORK_TRAFFIC;
    if (capBool(caps, "updates") && "windows".equals(platform))
      return WINDOWS_UPDATES;
    if (capBool(caps, "battery") && "macos".equals(platform))
      return MACOS_BATTERY_HEALTH;
    if (capBool(caps, "macos_unified_log")) return MACOS_EVENT_LOG;

    String label = firstNonEmpty(monitor.optString("type_label"), monitor.optString("type_name"));
    String fromLabel = canonicalFromLabel(label);
    // With no label match the normalised raw type is returned as is, which may be an unrecognised
    // string or "" when the monitor has no type fields.
    return fromLabel.isEmpty() ? raw : fromLabel;
  }

  /**
   * Expects an already normalised, non-null value, as normalise always returns; any spelling not
   * listed yields "".
   */
  private static String canonicalFromRaw(String raw) {
    if (raw.isEmpty()) return "";
    switch (raw) {
      case "linux_event_log":
      case "linux_logs":
      case "linux_log":
      case "linux_eventlog":
      case "linux_event_logs":
        return LINUX_EVENT_LOG;
      case "linux_network_traffic":
      case "linux_network":
      case "linux_traffic":
      case "linux_net_traffic":
        return LINUX_NETWORK_TRAFFIC;
      case "windows_updates":
      case "windows_update":
      case "windows_patch_status":
      case "win_updates":
        return WINDOWS_UPDATES;
      case "macos_event_log":
      case "macos_eventlog":
      case "macos_unified_log":
      case "macos_log":
      case "macos_event_logs":
      case "mac_log":
        return MACOS_EVENT_LOG;
      case "macos_battery_health":
      case "macos_battery":
      case "mac_battery_health":
      case "mac_battery":
        return MACOS_BATTERY_HEALTH;
      default:
        return "";
    }
  }

  /**
   * Family accepts fewer spellings than the raw type: "linux_log" and "macos_unified_log" map to
   * the log types, the other three match only by their exact canonical name.
   */
  private static String canonicalFromFamily(String family) {
    if (family.isEmpty()) return "";
    if ("linux_log".equals(family)) return LINUX_EVENT_LOG;
    if (LINUX_NETWORK_TRAFFIC.equals(family)) return LINUX_NETWORK_TRAFFIC;
    if (WINDOWS_UPDATES.equals(family)) return WINDOWS_UPDATES;
    if (MACOS_BATTERY_HEALTH.equals(family)) return MACOS_BATTERY_HEALTH;
    if ("macos_unified_log".equals(family)) return MACOS_EVENT_LOG;
    return "";
  }

  /**
   * Labels are normalised first, so each of the five texts displayLabel produces maps back to its
   * type, for example "macOS Unified Log Monitor" becomes "macos_unified_log_monitor" and then
   * MACOS_EVENT_LOG.
   */
  private static String canonicalFromLabel(String label) {
    String normalized = normalise(label);
    if ("linux_log_monitor".equals(normalized)) return LINUX_EVENT_LOG;
    if (LINUX_NETWORK_TRAFFIC.equals(normalized)) return LINUX_NETWORK_TRAFFIC;
    if (WINDOWS_UPDATES.equals(normalized)) return WINDOWS_UPDATES;
    if (MACOS_BATTERY_HEALTH.equals(normalized)) return MACOS_BATTERY_HEALTH;
    if ("macos_unified_log_monitor".equals(normalized)) return MACOS_EVENT_LOG;
    return "";
  }

  /**
   * Known types get fixed English labels; for any other type the monitor's own type_label,
   * type_name or label is used, else the raw type is prettified, so "custom_ping" shows as "Custom
   * Ping" and a null or typeless monitor as "Monitor".
   */
  public static String displayLabel(JSONObject monitor) {
    String canonical = canonicalType(monitor);
    switch (canonical) {
      case LINUX_EVENT_LOG:
        return "Linux Log Monitor";
      case LINUX_NETWORK_TRAFFIC:
        return "Linux Network Traffic";
      case WINDOWS_UPDATES:
        return "Windows Updates";
      case MACOS_BATTERY_HEALTH:
        return "macOS Battery Health";
      case MACOS_EVENT_LOG:
        return "macOS Unified Log Monitor";
      default:
        // canonicalType accepts null, but this branch reads fields directly, so null must be
        // checked again here.
        String explicit = monitor == null
            ? ""
            : firstNonEmpty(monitor.optString("type_label"), monitor.optString("type_name"), monitor.optString("label"));
        if (!explicit.isEmpty()) return explicit;
        return prettyIdentifier(canonical.isEmpty() ? "Monitor" : canonical);
    }
  }

  public static String target(JSONObject monitor) {
    if (monitor == null) return "";
    // A top-level target wins; otherwise config fields are tried in the order log_source,
    // interface, iface, target, host, url.
    String direct = firstNonEmpty(monitor.optString("target"));
    if (direct.isEmpty()) {
      JSONObject config = monitor.optJSONObject("config");
      if (config != null) {
        direct = firstNonEmpty(
            config.optString("log_source"),
            config.optString("interface"),
            config.optString("iface"),
            config.optString("target"),
            config.optString("host"),
            config.optString("url"));
      }
    }
    // The whole trimmed value is compared ignoring case, so "Journald" is replaced by the fixed
    // readable name while "journald.service" is returned unchanged.
    if ("journal".equalsIgnoreCase(direct)
        || "journald".equalsIgnoreCase(direct)
        || "system journal".equalsIgnoreCase(direct)) {
      return "System journal (journald)";
    }
    return direct;
  }

  /**
   * Unrecognised types get the generic "ic_metric_monitor" resource.
   */
  public static String iconResourceName(JSONObject monitor) {
    switch (canonicalType(monitor)) {
      case LINUX_NETWORK_TRAFFIC:
        return "monitor_linux_network";
      case LINUX_EVENT_LOG:
        return "monitor_linux_log";
      case WINDOWS_UPDATES:
        return "monitor_windows_updates";
      case MACOS_BATTERY_HEALTH:
        return "monitor_macos_battery";
      case MACOS_EVENT_LOG:
        return "monitor_macos_log";
      default:
        return "ic_metric_monitor";
    }
  }

  /**
   * True only for the five canonical types, so a monitor whose type resolves to an unknown raw
   * string is not specialist.
   */
  public static boolean isSpecialist(JSONObject monitor) {
    String canonical = canonicalType(monitor);
    return LINUX_EVENT_LOG.equals(canonical) || LINUX_NETWORK_TRAFFIC.equals(canonical)
        || WINDOWS_UPDATES.equals(canonical) || MACOS_BATTERY_HEALTH.equals(canonical)
        || MACOS_EVENT_LOG.equals(canonical);
  }

  /**
   * Only the Linux and macOS log types count as event logs.
   */
  public static boolean isEventLog(JSONObject monitor) {
    String canonical = canonicalType(monitor);
    return LINUX_EVENT_LOG.equals(canonical) || MACOS_EVENT_LOG.equals(canonical);
  }

  public static JSONObject capabilities(JSONObject monitor) {
    // "type_capabilities" is used whenever it is an object, even an empty one; "capabilities" is
    // read only when it is absent or not an object.
    if (monitor == null) return new JSONObject();
    JSONObject c = monitor.optJSONObject("type_capabilities");
    if (c == null) c = monitor.optJSONObject("capabilities");
    return c == null ? new JSONObject() : c;
  }

  public static String displayMessage(JSONObject result) {
    if (result == null) return "";
    // A blank display_message or the literal text "null" falls through to message; a usable value
    // is returned untrimmed.
    String m = result.optString("display_message", "");
    if (!m.trim().isEmpty() && !"null".equalsIgnoreCase(m.trim())) return m;
    String message = result.optString("message", "");
    // message is also returned untrimmed and may be blank; only the literal "null" is replaced by
    // "".
    return message == null || "null".equalsIgnoreCase(message.trim()) ? "" : message;
  }

  /** Evidence stored on the monitor itself or on its latest result. */
  public static JSONObject evidence(JSONObject monitor) {
    if (monitor == null) return new JSONObject();
    JSONObject embedded = monitor.optJSONObject("monitor_evidence");
    // Unlike detailEvidence, an embedded object is returned here even when empty, so an empty
    // top-level monitor_evidence hides the one in latest_result.
    if (embedded != null) return embedded;
    JSONObject latest = monitor.optJSONObject("latest_result");
    if (latest != null) {
      embedded = latest.optJSONObject("monitor_evidence");
      if (embedded != null) return embedded;
    }
    return new JSONObject();
  }

  /** Prefer evidence embedded in the newest result, then use the detail envelope. */
  public static JSONObject detailEvidence(JSONObject detail, JSONObject monitor) {
    // Lookup order: evidence in the newest result, then the detail's nested monitor (which also
    // checks that monitor's latest_result), then the detail's own monitor_evidence, then the
    // monitor; empty objects are skipped at each step except the last.
    JSONObject latest = latestAuthoritativeResult(detail, monitor);
    JSONObject resultEvidence = latest.optJSONObject("monitor_evidence");
    if (resultEvidence != null && resultEvidence.length() > 0) return resultEvidence;
    if (detail != null) {
      JSONObject nested = evidence(detail.optJSONObject("monitor"));
      if (nested.length() > 0) return nested;
      JSONObject direct = detail.optJSONObject("monitor_evidence");
      if (direct != null && direct.length() > 0) return direct;
    }
    return evidence(monitor);
  }

  public static JSONObject metrics(JSONObject m) {
    if (m == null) return new JSONObject();
    JSONObject latest = m.optJSONObject("latest_result");
    // Order: the latest_result metrics (typed sub-object or specialist-shaped map), then the
    // monitor's metrics map by type key, then that whole map if specialist-shaped, then the
    // monitor's evidence.
    JSONObject result = metricsFromResult(latest == null ? new JSONObject() : latest, canonicalType(m));
    if (result.length() > 0) return result;
    JSONObject map = m.optJSONObject("metrics");
    if (map != null) {
      String key = metricKey(canonicalType(m));
      JSONObject typed = key.isEmpty() ? null : map.optJSONObject(key);
      // A typed sub-object here is returned even when empty, unlike in metricsFromResult.
      if (typed != null) return typed;
      if (looksLikeSpecialistMetrics(map)) return map;
    }
    return evidence(m);
  }

  /** Select metrics from the newest result, then from the detail envelope, evidence or monitor. */
  public static JSONObject detailMetrics(JSONObject detail, JSONObject monitor) {
    // The type comes from the monitor argument alone, so metricKey below picks sub-objects named
    // after that monitor's type.
    String canonical = canonicalType(monitor);
    JSONObject result = metricsFromResult(latestAuthoritativeResult(detail, monitor), canonical);
    if (result.length() > 0) {
      return result;
    }
    if (detail != null) {
      // metrics on the nested monitor ends with that monitor's evidence, so nested evidence can
      // win here before detail.metrics is looked at.
      JSONObject nestedMonitor = metrics(detail.optJSONObject("monitor"));
      if (nestedMonitor.length() > 0) {
        return nestedMonitor;
      }
      JSONObject metrics = detail.optJSONObject("metrics");
      if (metrics != null) {
        JSONObject typed = metrics.optJSONObject(metricKey(canonical));
        if (typed != null && typed.length() > 0) {
          return typed;
        }
        // Accept only specialist metric shapes here.
        if (looksLikeSpecialistMetrics(metrics)) {
          return metrics;
        }
      }
    }
    // Evidence is the fallback before the monitor's own metrics, so a monitor with both returns
    // evidence from this step.
    JSONObject evidence = detailEvidence(detail, monitor);
    if (evidence.length() > 0) {
      return evidence;
    }
    return metrics(monitor);
  }

  /** Return the newest authoritative result container supplied by the server. */
  static JSONObject latestAuthoritativeResult(JSONObject detail, JSONObject monitor) {
    // Candidates in order: the detail's latest_result, the nested monitor's latest_result, then
    // each entry of recent_results or results; a later candidate replaces the choice only when
    // isNewerResult says so.
    JSONObject selected = new JSONObject();
    String selectedAt = "";
    if (detail != null) {
      JSONObject latest = detail.optJSONObject("latest_result");
      if (latest != null && latest.length() > 0) {
        selected = latest;
        selectedAt = resultTime(latest);
      }

      JSONObject nested = detail.optJSONObject("monitor");
      JSONObject nestedLatest = nested == null ? null : nested.optJSONObject("latest_result");
      if (nestedLatest != null
          && nestedLatest.length() > 0
          && isNewerResult(nestedLatest, selectedAt, selected.length() == 0)) {
        selected = nestedLatest;
        selectedAt = resultTime(nestedLatest);
      }

      JSONArray recent = firstArray(detail, "recent_results", "results");
      // The nested monitor's recent_results is read only when the detail itself has none.
      if (recent.length() == 0 && nested != null) {
        recent = firstArray(nested, "recent_results");
      }
      for (int i = 0; i < recent.length(); i++) {
        JSONObject candidate = recent.optJSONObject(i);
        // The newest result is selected by its time stamp.
        if (candidate == null || candidate.length() == 0) continue;
        if (isNewerResult(candidate, selectedAt, selected.length() == 0)) {
          selected = candidate;
          selectedAt = resultTime(candidate);
        }
      }
    }
    JSONObject monitorLatest = monitor == null ? null : monitor.optJSONObject("latest_result");
    // The monitor's latest_result is used only when the detail supplied nothing, and is never
    // compared by time.
    if (monitorLatest != null && monitorLatest.length() > 0 && selected.length() == 0) {
      selected = monitorLatest;
    }
    return selected;
  }

  /**
   * The first candidate is always taken; later ones need a timestamp, replace an untimed choice,
   * or must compare strictly greater as text, so equal times keep the earlier candidate and
   * timestamps must share one fixed-width format to order correctly.
   */
  private static boolean isNewerResult(JSONObject candidate, String selectedAt, boolean noSelection) {
    if (noSelection) return true;
    String candidateAt = resultTime(candidate);
    if (candidateAt.isEmpty()) return false;
    if (selectedAt == null || selectedAt.isEmpty()) return true;
    return candidateAt.compareTo(selectedAt) > 0;
  }

  /**
   * The first non-empty field wins, so a ran_at value is used even if created_at holds a later
   * time.
   */
  private static String resultTime(JSONObject result) {
    if (result == null) return "";
    return firstNonEmpty(
        result.optString("ran_at"),
        result.optString("observed_at"),
        result.optString("checked_at"),
        result.optString("finished_at"),
        result.optString("created_at"),
        result.optString("timestamp"));
  }

  /**
   * Prefers the non-empty sub-object under the type's metric key; otherwise the whole metrics map
   * is accepted only when it has a specialist key, else the result is empty.
   */
  private static JSONObject metricsFromResult(JSONObject result, String canonical) {
    if (result == null || result.length() == 0) return new JSONObject();
    JSONObject metrics = result.optJSONObject("metrics");
    if (metrics == null) return new JSONObject();
    String key = metricKey(canonical);
    JSONObject typed = key.isEmpty() ? null : metrics.optJSONObject(key);
    if (typed != null && typed.length() > 0) return typed;
    if (looksLikeSpecialistMetrics(metrics)) return metrics;
    return new JSONObject();
  }

  private static boolean hasRawMetricShape(JSONObject object) {
    return object != null && object.length() != 0
        && (object.has("rx_bps")
            || object.has("pending_updates")
            || object.has("battery_pct")
            || object.has("matched_events")
            || object.has("selected_log")
            || object.has("details"));
  }

  private static String metricKey(String canonical) {
    // macOS event-log metrics are stored under "macos_unified_log"; every other type, including
    // "", uses its canonical name as the key.
    return MACOS_EVENT_LOG.equals(canonical) ? "macos_unified_log" : canonical;
  }

  /**
   * One present key is enough, and only presence is checked, not the value.
   */
  private static boolean looksLikeSpecialistMetrics(JSONObject metrics) {
    String[] keys = {
      "selected_log", "interface", "pending_updates", "battery_present",
      "process_filter", "source_readable", "assignment_pending", "rx_bps",
      "counted_pending", "receive", "battery_percent", "matching_events"
    };
    for (String key : keys) {
      if (metrics.has(key)) return true;
    }
    return false;
  }

  public static JSONArray updateItems(JSONObject detail, JSONObject monitor) {
    // Evidence "updates" or "update_preview" wins; otherwise the metrics' "details", "updates" or
    // "update_details" array is used, and detailMetrics may itself fall back to evidence.
    JSONArray evidence = firstArray(detailEvidence(detail, monitor), "updates", "update_preview");
    if (evidence.length() > 0) return evidence;
    return firstArray(detailMetrics(detail, monitor), "details", "updates", "update_details");
  }

  public static JSONArray recentResults(JSONObject detail, JSONObject monitor) {
    // Empty arrays fall through: the detail's recent_results or results, then its nested monitor,
    // then the monitor.
    if (detail != null) {
      JSONArray direct = firstArray(detail, "recent_results", "results");
      if (direct.length() > 0) return direct;
      JSONObject nested = detail.optJSONObject("monitor");
      JSONArray nestedRecent = firstArray(nested, "recent_results");
      if (nestedRecent.length() > 0) return nestedRecent;
    }
    return firstArray(monitor, "recent_results");
  }

  /** Return the event log from the detail, its nested monitor, or the monitor. */
  public static JSONArray eventHistory(JSONObject detail, JSONObject monitor) {
    if (detail != null) {
      JSONArray direct = firstArray(detail, "event_log");
      if (direct.length() > 0) return direct;
      JSONObject nested = detail.optJSONObject("monitor");
      JSONArray nestedEvents = firstArray(nested, "event_log");
      if (nestedEvents.length() > 0) return nestedEvents;
    }
    JSONArray cached = firstArray(monitor, "event_log");
    return cached.length() > 0 ? cached : new JSONArray();
  }

  /**
   * Names are tried in order; each may hold an array directly or an object wrapping events, items
   * or rows, so {"updates":{"items":[...]}} yields the items array, and an object with none of
   * these moves on to the next name.
   */
  private static JSONArray firstArray(JSONObject object, String... names) {
    if (object == null || names == null) return new JSONArray();
    for (String name : names) {
      JSONArray direct = object.optJSONArray(name);
      if (direct != null) return direct;
      JSONObject nested = object.optJSONObject(name);
      if (nested != null) {
        JSONArray a = nested.optJSONArray("events");
        if (a == null) a = nested.optJSONArray("items");
        if (a == null) a = nested.optJSONArray("rows");
        if (a != null) return a;
      }
    }
    return new JSONArray();
  }

  /**
   * Booleans are used as is, numbers truncate through intValue so 0.5 counts as false, and text
   * counts only as "1", "true", "yes" or "on" after trimming and lowercasing; anything else is
   * false.
   */
  public static boolean capBool(JSONObject c, String key) {
    if (c == null || !c.has(key)) return false;
    Object value = c.opt(key);
    if (value instanceof Boolean) return (Boolean) value;
    if (value instanceof Number) return ((Number) value).intValue() != 0;
    String text = String.valueOf(value).trim().toLowerCase(Locale.ROOT);
    return "1".equals(text) || "true".equals(text) || "yes".equals(text) || "on".equals(text);
  }

  /**
   * "windows-patch status" becomes "windows_patch_status", then "Windows Patch Status"; other
   * parts only get their first letter uppercased, so "api" becomes "Api", and empty parts from
   * leading or doubled separators are skipped.
   */
  public static String prettyIdentifier(String value) {
    String source = firstNonEmpty(value).replace('-', '_').replace(' ', '_');
    if (source.isEmpty()) return "Monitor";
    String[] parts = source.split("_+");
    StringBuilder out = new StringBuilder();
    for (String part : parts) {
      if (part.isEmpty()) continue;
      if (out.length() > 0) out.append(' ');
      if ("macos".equalsIgnoreCase(part))
        out.append("macOS");
      else if ("linux".equalsIgnoreCase(part))
        out.append("Linux");
      else if ("windows".equalsIgnoreCase(part))
        out.append("Windows");
      else
        out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
    }
    return out.length() == 0 ? "Monitor" : out.toString();
  }

  /**
   * Null, blank or the literal "null" normalises to "".
   */
  private static String normalise(String value) {
    return firstNonEmpty(value).trim().toLowerCase(Locale.ROOT).replace('-', '_').replace(' ', '_').replaceAll("_+", "_");
  }

  /**
   * org.json's optString renders a JSON null as the text "null", so that text counts as empty in
   * any case; the chosen value is returned trimmed.
   */
  private static String firstNonEmpty(String... values) {
    if (values == null) return "";
    for (String value : values) {
      if (value == null) continue;
      String trimmed = value.trim();
      if (!trimmed.isEmpty() && !"null".equalsIgnoreCase(trimmed)) return trimmed;
    }
    return "";
  }
}
