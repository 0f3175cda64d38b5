/*
 * Caches one quota result for one identity and uses a generation counter so responses from
 * superseded requests are discarded. begin starts a request and returns its generation; retarget,
 * complete and fail act only for that current generation, and clear invalidates any request in
 * flight.
 */
package je.salixmonitor360.companion;

import org.json.JSONObject;

final class QuotaSnapshot {
  private String identity = "";
  private JSONObject data = new JSONObject();
  private long checkedAt = 0;
  private long generation = 0;
  private boolean pending = false;

  synchronized long begin(String identity) {
    generation++;
    this.identity = identity;
    data = new JSONObject();
    checkedAt = 0;
    pending = true;
    return generation;
  }

  /** Change the identity of the current request without resetting its in-flight state. */
  synchronized boolean retarget(long requestGeneration, String identity) {
    if (requestGeneration != generation) return false;
    this.identity = identity;
    return true;
  }

  synchronized void clear() {
    generation++;
    data = new JSONObject();
    checkedAt = 0;
    pending = false;
    identity = "";
  }

  synchronized boolean complete(long requestGeneration, String identity, JSONObject result, long now) {
    // A matching generation is not enough: the identity must also match, so after retarget the
    // caller must complete with the new identity.
    if (requestGeneration != generation || !this.identity.equals(identity)) return false;
    pending = false;
    // Only results with "available" true are cached; any other result clears the data and returns
    // false, while pending is cleared either way.
    if (result != null && result.optBoolean("available", false)) {
      data = result;
      checkedAt = now;
      return true;
    }
    data = new JSONObject();
    checkedAt = 0;
    return false;
  }

  synchronized void fail(long requestGeneration) {
    if (requestGeneration == generation) {
      data = new JSONObject();
      checkedAt = 0;
      pending = false;
    }
  }

  synchronized JSONObject read(String identity, long now) {
    // Data checked at 1_000_000 is returned until 1_119_999 and is empty from 1_120_000; a clock
    // set back before checkedAt also yields empty.
    if (!this.identity.equals(identity) || checkedAt <= 0
        || now - checkedAt < 0 || now - checkedAt >= 120_000) {
      return new JSONObject();
    }
    return data;
  }

  synchronized long checkedAt() { return checkedAt; }
  synchronized boolean pending() { return pending; }
}
