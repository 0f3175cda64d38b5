/*
 * Picks release-notes text for the active version from two update objects, first trying localized
 * notes in both sources, then plain notes, with the primary source first in each pass.
 */
package je.salixmonitor360.companion;

import org.json.JSONObject;

final class ReleaseNotes {
  static String version(JSONObject update) {
    // The first non-empty key wins, in the order latest_version, version_name, version.
    for (String key : new String[] {"latest_version", "version_name", "version"}) {
      String value = AgentData.clean(update.optString(key));
      if (!value.isEmpty()) return value;
    }
    return "";
  }

  /** Prefer release_notes_localized for the language tag before accepting plain release_notes. */
  static String select(JSONObject primary, JSONObject secondary, String languageTag, String activeVersion) {
    JSONObject[] sources = {primary, secondary};
    for (JSONObject source : sources) {
      // Sources whose version differs from activeVersion are skipped; the language tag must match
      // a key in release_notes_localized exactly.
      if (!activeVersion.equals(version(source))) continue;
      JSONObject localized = source.optJSONObject("release_notes_localized");
      if (localized == null) continue;
      String value = AgentData.clean(localized.optString(languageTag));
      if (!value.isEmpty()) return value;
    }
    // The plain notes are read only after neither source had a localized entry for the tag.
    for (JSONObject source : new JSONObject[] {primary, secondary}) {
      if (!activeVersion.equals(version(source))) continue;
      String value = AgentData.clean(source.optString("release_notes"));
      if (!value.isEmpty()) return value;
    }
    return "";
  }
}
