// Stand-in for the Salix Monitor 360 companion API server, used by the tests and the console host.
// A small JDK HTTP server on 127.0.0.1 that serves the endpoints the app's ApiClient calls. It
// loads /companion-stub-seed.json into memory and computes every answer from that data, which the
// requests (and the raiseAlert/escalate hooks) change. reset() goes back to the seed.
package je.salixmonitor360.companion.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CompanionApiStub {
  private static final String EXPIRED = "Your app session has expired. Please sign in again.";
  private static final Pattern ITEM = Pattern.compile("(alerts|monitors|agents)/(\\d+)(?:/([a-z_]+))?");
  private static final Pattern ESCALATE = Pattern.compile("/stub/alerts/(\\d+)/escalate");
  private static final List<String> ACTIONS = Arrays.asList("ack", "unack", "snooze", "unsnooze", "note", "close");
  private static final List<String> MONITOR_FILTERS = Arrays.asList("", "all", "problems", "no_rule", "ok", "warn", "crit", "disabled");
  private static final List<String> AGENT_FILTERS = Arrays.asList("", "all", "online", "stale", "offline", "updates", "revoked");

  /** An error answer: {"ok":false,"message":...} with this HTTP status. */
  public static final class StubError extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final int status;
    StubError(int status, String message) { super(message); this.status = status; }
  }

  private final HttpServer server;
  private final ExecutorService pool;
  private final String seedText;
  private final Object lock = new Object();
  private final Map<String, Long> tokens = new HashMap<>();
  private final Map<Long, JSONObject> pushes = new HashMap<>();
  private JSONObject data;
  private long nextAlertId;

  private CompanionApiStub(String seedText, int port) throws IOException {
    this.seedText = seedText;
    load();
    server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    pool = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "companion-api-stub");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(pool);
    server.createContext("/", this::handle);
    server.start();
  }

  public static CompanionApiStub start() throws IOException { return start(0); }

  /** Port 0 picks a free port; a given port lets a stopped stand-in come back where the app looks. */
  public static CompanionApiStub start(int port) throws IOException {
    try (InputStream in = CompanionApiStub.class.getResourceAsStream("/companion-stub-seed.json")) {
      if (in == null) throw new IOException("/companion-stub-seed.json is not on the class path");
      return new CompanionApiStub(new String(in.readAllBytes(), StandardCharsets.UTF_8), port);
    }
  }

  public String baseUrl() { return "http://127.0.0.1:" + port(); }

  public int port() { return server.getAddress().getPort(); }

  public void stop() {
    server.stop(0);
    pool.shutdownNow();
  }

  /** Back to the seed: forgets tokens, push registrations, profile and alert changes. */
  public void reset() { synchronized (lock) { load(); } }

  /** Opens a new active alert on the monitor; the monitor gets a matching result. */
  public JSONObject raiseAlert(long monitorId, String severity, String message) {
    synchronized (lock) {
      JSONObject mon = find("monitors", monitorId);
      if (mon == null) throw new StubError(404, "Monitor not found.");
      String sev = severity(severity);
      String msg = blank(message) ? mon.optString("name") + " needs attention." : message.trim();
      String now = iso(Instant.now());
      JSONObject alert = obj("id", nextAlertId++, "monitor_id", monitorId, "severity", sev,
          "summary", mon.optString("name"), "message", msg, "opened_at", now,
          "acknowledged", false, "closed", false, "notes", new JSONArray(),
          "history", new JSONArray().put(event("opened", system(), now, "")));
      data.optJSONArray("alerts").put(alert);
      record(mon, sev, msg, now);
      return alertView(alert);
    }
  }

  /** Raises an open alert to critical. */
  public void escalate(long alertId) {
    synchronized (lock) {
      JSONObject alert = find("alerts", alertId);
      if (alert == null) throw new StubError(404, "Alert not found.");
      if (alert.optBoolean("closed")) throw new StubError(422, "This alert is already closed.");
      String now = iso(Instant.now());
      put(alert, "severity", "critical");
      alert.optJSONArray("history").put(event("escalated", system(), now, ""));
      record(find("monitors", alert.optLong("monitor_id")), "critical", alert.optString("message"), now);
    }
  }

  public void setLatestAndroidVersion(String version) {
    if (blank(version)) throw new IllegalArgumentException("version");
    synchronized (lock) { put(data.optJSONObject("android_release"), "version", version.trim()); }
  }

  /** The last push registration body stored for that user, or null. */
  public JSONObject pushRegistration(String email) {
    synchronized (lock) {
      JSONObject user = userByEmail(email);
      JSONObject reg = user == null ? null : pushes.get(user.optLong("id"));
      return reg == null ? null : parse(reg.toString());
    }
  }

  public String profileLocale(String email) {
    synchronized (lock) {
      JSONObject user = userByEmail(email);
      return user == null ? null : user.optString("locale");
    }
  }

  // ---- HTTP ----

  private void handle(HttpExchange ex) throws IOException {
    int status = 200;
    JSONObject out;
    try {
      String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
      String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
      Map<String, String> query = query(ex.getRequestURI().getRawQuery());
      String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
      JSONObject body;
      try { body = raw.isEmpty() ? new JSONObject() : new JSONObject(raw); }
      catch (JSONException e) { throw new StubError(400, "The request body is not valid JSON."); }
      synchronized (lock) {
        out = route(method, path, query, body, ex.getRequestHeaders().getFirst("Authorization"));
      }
    } catch (StubError e) {
      status = e.status;
      out = obj("ok", false, "message", e.getMessage());
    } catch (RuntimeException e) {
      status = 500;
      out = obj("ok", false, "message", "Stand-in server error: " + e);
    }
    byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(status, bytes.length);
    try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
  }

  private JSONObject route(String method, String path, Map<String, String> q, JSONObject b, String auth) {
    boolean get = method.equals("GET"), post = method.equals("POST");
    if (get && path.equals("/downloads/android/latest.json")) return manifest();
    if (post && path.equals("/stub/alerts")) {
      return obj("ok", true, "alert", raiseAlert(b.optLong("monitor_id"), b.optString("severity"), b.optString("message")));
    }
    Matcher esc = ESCALATE.matcher(path);
    if (post && esc.matches()) {
      long id = Long.parseLong(esc.group(1));
      escalate(id);
      return obj("ok", true, "alert", alertView(find("alerts", id)));
    }
    if (!path.startsWith("/api/app/")) throw new StubError(404, "Not found.");
    String r = path.substring("/api/app/".length());
    if (post && r.equals("login")) return login(b);
    if (get && (r.equals("languages") || r.equals("i18n"))) return languages();
    if (get && r.equals("updates/android")) return update(q.getOrDefault("version", ""));

    JSONObject user = authenticate(auth);
    if (get && r.equals("me")) return me(user);
    if (post && r.equals("logout")) {
      tokens.remove(bearer(auth));
      return obj("ok", true, "message", "Signed out.");
    }
    if (get && r.equals("overview")) return overview(user, scope(user, q));
    if (get && r.equals("alerts/active")) return activeAlerts(scope(user, q));
    if (get && r.equals("monitors")) return monitors(scope(user, q), q);
    if (get && r.equals("agents")) return agents(scope(user, q), q);
    if (r.equals("profile/language")) {
      if (get) return profileLanguage(user);
      if (post || method.equals("PUT")) return updateLanguage(user, b);
    }
    if (post && r.equals("device/push")) {
      if (blank(b.optString("fcm_token"))) throw new StubError(422, "A push token is required.");
      JSONObject reg = parse(b.toString());
      put(reg, "updated_at", iso(Instant.now()));
      pushes.put(user.optLong("id"), reg);
      return obj("ok", true, "message", "Push settings saved.");
    }
    Matcher item = ITEM.matcher(r);
    if (item.matches()) {
      long id = Long.parseLong(item.group(2));
      String kind = item.group(1), action = item.group(3);
      if (kind.equals("alerts")) {
        JSONObject alert = find("alerts", id);
        if (alert == null || !visible(user, monitorOf(alert).optLong("org_id"))) throw new StubError(404, "Alert not found.");
        if (get && action == null) return obj("ok", true, "alert", alertDetail(user, alert));
        if (post && action != null) return act(user, alert, action, b);
      } else if (get && action == null) {
        JSONObject rec = find(kind, id);
        String noun = kind.equals("monitors") ? "Monitor" : "Agent";
        if (rec == null || !visible(user, rec.optLong("org_id"))) throw new StubError(404, noun + " not found.");
        return kind.equals("monitors") ? monitorDetail(user, rec) : agentDetail(user, rec);
      }
    }
    throw new StubError(404, "Not found.");
  }

  // ---- sessions and scope ----

  private JSONObject login(JSONObject b) {
    String email = b.optString("email").trim(), password = b.optString("password");
    if (email.isEmpty() || password.isEmpty()) throw new StubError(422, "Enter your email and password.");
    JSONObject user = userByEmail(email);
    if (user == null || !user.optString("password").equals(password)) throw new StubError(401, "Invalid email or password.");
    String token = UUID.randomUUID().toString();
    tokens.put(token, user.optLong("id"));
    return obj("ok", true, "token", token, "user", userView(user), "locale", user.optString("locale"),
        "catalogue_version", catalogue());
  }

  private static String bearer(String auth) {
    String value = auth == null ? "" : auth.trim();
    return value.regionMatches(true, 0, "Bearer ", 0, 7) ? value.substring(7).trim() : "";
  }

  private JSONObject authenticate(String auth) {
    Long id = tokens.get(bearer(auth));
    JSONObject user = id == null ? null : find("users", id);
    if (user == null) throw new StubError(401, EXPIRED);
    return user;
  }

  private JSONObject me(JSONObject user) {
    boolean admin = admin(user);
    JSONArray orgs = new JSONArray();
    for (JSONObject org : list("organisations")) {
      if (visible(user, org.optLong("id"))) orgs.put(obj("id", org.optLong("id"), "name", org.optString("name")));
    }
    return obj("ok", true, "user", userView(user), "locale", user.optString("locale"), "catalogue_version", catalogue(),
        "scope", obj("can_switch_owner_scope", admin, "can_filter_organisation", admin, "organisations", orgs));
  }

  private static JSONObject userView(JSONObject u) {
    return obj("id", u.optLong("id"), "name", u.optString("name"), "email", u.optString("email"),
        "role", u.optString("role"), "org_id", u.optLong("org_id"), "locale", u.optString("locale"));
  }

  private static boolean admin(JSONObject user) { return "admin".equals(user.optString("role")); }

  private static boolean visible(JSONObject user, long orgId) { return admin(user) || user.optLong("org_id") == orgId; }

  /** The caller's view: owner scope ("all" or "me") and organisation (0 = all they may see). */
  private final class Scope {
    final JSONObject user;
    final boolean mine;
    final long org;

    Scope(JSONObject user, boolean mine, long org) { this.user = user; this.mine = mine; this.org = org; }

    boolean has(JSONObject rec) {
      long org = rec.optLong("org_id");
      return visible(user, org) && (this.org == 0 || org == this.org)
          && (!mine || rec.optLong("owner_user_id") == user.optLong("id"));
    }

    Scope allOwners() { return new Scope(user, false, org); }

    String label() { return org == 0 ? "All organisations" : find("organisations", org).optString("name"); }
  }

  private Scope scope(JSONObject user, Map<String, String> q) {
    boolean mine = "me".equalsIgnoreCase(q.getOrDefault("owner_scope", "all").trim());
    long org = number(q.get("org_id"), "org_id");
    if (org < 0 || find("organisations", org) == null || !visible(user, org)) org = 0;
    return new Scope(user, mine, org);
  }

  // ---- overview ----

  private JSONObject overview(JSONObject user, Scope sc) {
    int active = 0, critical = 0;
    for (JSONObject a : list("alerts")) {
      if (a.optBoolean("closed") || !sc.has(monitorOf(a))) continue;
      active++;
      if ("critical".equals(a.optString("severity"))) critical++;
    }
    int[] m = new int[7]; // total ok warn crit disabled no_rule_warn no_rule_crit
    for (JSONObject mon : list("monitors")) {
      if (!sc.has(mon)) continue;
      if (!mon.optBoolean("enabled", true)) { m[4]++; continue; }
      m[0]++;
      String st = status(mon);
      boolean noRule = !mon.optBoolean("has_alert_rule");
      if (st.equals("CRIT")) { m[3]++; if (noRule) m[6]++; }
      else if (st.equals("WARN")) { m[2]++; if (noRule) m[5]++; }
      else m[1]++;
    }
    int total = 0, online = 0, stale = 0, offline = 0, updates = 0;
    for (JSONObject ag : list("agents")) {
      if (!sc.has(ag)) continue;
      total++;
      String st = agentState(ag);
      if (st.equals("online")) online++;
      if (st.equals("stale")) stale++;
      if (st.equals("offline")) offline++;
      if (outdated(ag)) updates++;
    }
    Scope usage = sc.allOwners();
    int usedMonitors = 0, usedAgents = 0, usedUsers = 0;
    for (JSONObject mon : list("monitors")) if (usage.has(mon)) usedMonitors++;
    for (JSONObject ag : list("agents")) if (usage.has(ag)) usedAgents++;
    for (JSONObject u : list("users")) {
      long org = u.optLong("org_id");
      if (visible(user, org) && (sc.org == 0 || sc.org == org)) usedUsers++;
    }
    JSONObject account = data.optJSONObject("account"), limits = account.optJSONObject("limits");
    return obj("ok", true,
        "scope", obj("owner_scope", sc.mine ? "me" : "all", "org_id", sc.org, "label", sc.label()),
        "alerts", obj("active", active, "critical", critical, "warning", active - critical),
        "monitors", obj("total", m[0], "ok", m[1], "warn", m[2], "crit", m[3], "disabled", m[4],
            "no_rule_warn", m[5], "no_rule_crit", m[6]),
        "agents", obj("total", total, "online", online, "stale", stale, "offline", offline, "updates", updates),
        "limits", obj("available", true, "plan", account.optString("plan"),
            "monitors", obj("used", usedMonitors, "limit", limits.optInt("monitors")),
            "agents", obj("used", usedAgents, "limit", limits.optInt("agents")),
            "users", obj("used", usedUsers, "limit", limits.optInt("users"))));
  }

  // ---- alerts ----

  private JSONObject activeAlerts(Scope sc) {
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject a : list("alerts")) if (!a.optBoolean("closed") && sc.has(monitorOf(a))) found.add(a);
    found.sort(Comparator.comparing((JSONObject a) -> a.optString("opened_at"))
        .thenComparingLong(a -> a.optLong("id")).reversed());
    JSONArray out = new JSONArray();
    for (JSONObject a : found) out.put(alertView(a));
    return obj("ok", true, "alerts", out);
  }

  private JSONObject monitorOf(JSONObject alert) { return find("monitors", alert.optLong("monitor_id")); }

  private JSONObject alertView(JSONObject a) {
    JSONObject mon = monitorOf(a);
    boolean closed = a.optBoolean("closed"), ack = a.optBoolean("acknowledged");
    String until = a.optString("snoozed_until", "");
    boolean snoozed = !closed && !until.isEmpty() && Instant.parse(until).isAfter(Instant.now());
    JSONArray notes = a.optJSONArray("notes");
    String latestNote = notes.length() == 0 ? "" : notes.optJSONObject(notes.length() - 1).optString("body");
    long id = a.optLong("id");
    return obj("id", id, "incident_id", id, "severity", a.optString("severity"),
        "status", closed ? "closed" : snoozed ? "snoozed" : ack ? "acknowledged" : "open",
        "summary", a.optString("summary", mon.optString("name")), "message", a.optString("message"),
        "opened_at", a.optString("opened_at"), "acknowledged", ack, "is_snoozed", snoozed,
        "snoozed_until", snoozed ? until : null, "latest_note", latestNote,
        "org_id", mon.optLong("org_id"), "owner_user_id", mon.optLong("owner_user_id"),
        "monitor", monitorView(mon, false));
  }

  private JSONObject alertDetail(JSONObject user, JSONObject a) {
    JSONObject view = alertView(a);
    boolean admin = admin(user);
    put(view, "is_closed", a.optBoolean("closed"));
    put(view, "closed_at", a.has("closed_at") ? a.optString("closed_at") : null);
    put(view, "can_note", true);
    put(view, "can_control", admin);
    put(view, "can_close", admin);
    put(view, "notes", parseArray(a.optJSONArray("notes").toString()));
    put(view, "history", parseArray(a.optJSONArray("history").toString()));
    return view;
  }

  private JSONObject act(JSONObject user, JSONObject a, String action, JSONObject b) {
    if (!ACTIONS.contains(action)) throw new StubError(404, "Unknown alert action.");
    boolean isNote = action.equals("note");
    if (!isNote && !admin(user)) throw new StubError(403, "Your account cannot perform this action.");
    if (!isNote && a.optBoolean("closed")) throw new StubError(422, "This alert is already closed.");
    String note = b.optString("note").trim();
    Instant now = Instant.now();
    String at = iso(now), event;
    switch (action) {
      case "ack": put(a, "acknowledged", true); event = "acknowledged"; break;
      case "unack": put(a, "acknowledged", false); event = "unacknowledged"; break;
      case "snooze": {
        int minutes = b.optInt("minutes", 0);
        if (minutes <= 0) throw new StubError(400, "Choose how long to snooze this alert.");
        if (minutes > 10080) throw new StubError(400, "An alert can be snoozed for at most 7 days.");
        put(a, "snoozed_until", iso(now.plusSeconds(minutes * 60L)));
        event = "snoozed";
        break;
      }
      case "unsnooze": a.remove("snoozed_until"); event = "unsnoozed"; break;
      case "close": put(a, "closed", true); put(a, "closed_at", at); event = "closed"; break;
      default:
        if (note.isEmpty()) throw new StubError(422, "Add a note first.");
        event = "note";
    }
    String name = user.optString("name");
    if (!note.isEmpty()) a.optJSONArray("notes").put(obj("author", name, "body", note, "at", at));
    a.optJSONArray("history").put(event(event, name, at, note));
    return obj("ok", true, "message", "Action complete.", "alert", alertDetail(user, a));
  }

  private static JSONObject event(String event, String by, String at, String note) {
    return obj("event", event, "by", by, "at", at, "note", note);
  }

  private static String severity(String value) {
    String s = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    if (s.startsWith("crit")) return "critical";
    if (s.startsWith("warn")) return "warning";
    throw new StubError(422, "Severity must be critical or warning.");
  }

  /** A new check result becomes the monitor's latest; metrics and evidence carry over. */
  private static void record(JSONObject mon, String severity, String message, String at) {
    JSONObject old = mon.optJSONObject("latest_result");
    JSONObject result = obj("ran_at", at, "status", severity.equals("critical") ? "CRIT" : "WARN", "message", message);
    if (old != null) {
      if (old.has("metrics")) put(result, "metrics", old.opt("metrics"));
      if (old.has("monitor_evidence")) put(result, "monitor_evidence", old.opt("monitor_evidence"));
      if (!mon.has("results")) put(mon, "results", new JSONArray());
      mon.optJSONArray("results").put(old);
    }
    put(mon, "latest_result", result);
  }

  // ---- monitors ----

  private static String status(JSONObject mon) {
    JSONObject latest = mon.optJSONObject("latest_result");
    return latest == null ? "OK" : latest.optString("status", "OK").toUpperCase(Locale.ROOT);
  }

  private JSONObject monitorView(JSONObject mon, boolean withLatest) {
    JSONObject view = parse(mon.toString());
    view.remove("results");
    view.remove("event_log");
    JSONObject latest = (JSONObject) view.remove("latest_result");
    if (latest == null) latest = new JSONObject();
    JSONObject agent = find("agents", mon.optLong("agent_id"));
    put(view, "status", status(mon));
    put(view, "enabled", mon.optBoolean("enabled", true));
    put(view, "has_alert_rule", mon.optBoolean("has_alert_rule"));
    put(view, "agent_id", mon.optLong("agent_id"));
    put(view, "agent_name", agent == null ? "" : agent.optString("name"));
    String shown = latest.optString("display_message", "");
    put(view, "last_message", shown.isEmpty() ? latest.optString("message") : shown);
    put(view, "last_checked_at", latest.optString("ran_at"));
    if (withLatest) put(view, "latest_result", latest);
    return view;
  }

  private JSONObject monitors(Scope sc, Map<String, String> q) {
    String filter = q.getOrDefault("status", "").trim().toLowerCase(Locale.ROOT);
    if (!MONITOR_FILTERS.contains(filter)) throw new StubError(400, "Unknown monitor status filter: " + filter);
    int limit = limit(q);
    JSONArray out = new JSONArray();
    for (JSONObject mon : list("monitors")) {
      if (out.length() >= limit) break;
      if (!sc.has(mon)) continue;
      boolean enabled = mon.optBoolean("enabled", true);
      String st = status(mon);
      boolean problem = enabled && !st.equals("OK");
      boolean match;
      switch (filter) {
        case "problems": match = problem; break;
        case "no_rule": match = problem && !mon.optBoolean("has_alert_rule"); break;
        case "ok": match = enabled && st.equals("OK"); break;
        case "warn": match = enabled && st.equals("WARN"); break;
        case "crit": match = enabled && st.equals("CRIT"); break;
        case "disabled": match = !enabled; break;
        default: match = true;
      }
      if (match) out.put(monitorView(mon, false));
    }
    return obj("ok", true, "monitors", out);
  }

  private JSONObject monitorDetail(JSONObject user, JSONObject mon) {
    JSONObject latest = mon.optJSONObject("latest_result");
    latest = latest == null ? new JSONObject() : parse(latest.toString());
    List<JSONObject> results = new ArrayList<>();
    if (latest.length() > 0) results.add(latest);
    JSONArray older = mon.optJSONArray("results");
    for (int i = 0; older != null && i < older.length(); i++) results.add(parse(older.optJSONObject(i).toString()));
    results.sort(Comparator.comparing((JSONObject r) -> r.optString("ran_at")).reversed());
    JSONArray recent = new JSONArray();
    for (JSONObject r : results.subList(0, Math.min(10, results.size()))) recent.put(r);
    JSONArray alerts = new JSONArray();
    for (JSONObject a : list("alerts")) {
      if (!a.optBoolean("closed") && a.optLong("monitor_id") == mon.optLong("id")) alerts.put(alertView(a));
    }
    JSONArray events = mon.optJSONArray("event_log");
    JSONObject metrics = latest.optJSONObject("metrics"), evidence = latest.optJSONObject("monitor_evidence");
    return obj("ok", true, "monitor", monitorView(mon, true), "latest_result", latest, "recent_results", recent,
        "metrics", metrics == null ? new JSONObject() : metrics,
        "monitor_evidence", evidence == null ? new JSONObject() : evidence,
        "event_log", events == null ? new JSONArray() : events, "active_alerts", alerts);
  }

  // ---- agents ----

  private String agentState(JSONObject ag) {
    Object revoked = ag.opt("token_revoked");
    if (Boolean.TRUE.equals(revoked) || "true".equalsIgnoreCase(String.valueOf(revoked))) return "revoked";
    long age = Instant.parse(ag.optString("last_seen_at")).until(Instant.now(), ChronoUnit.SECONDS);
    JSONObject limits = data.optJSONObject("agent_thresholds");
    if (age <= limits.optLong("online_seconds")) return "online";
    return age <= limits.optLong("stale_seconds") ? "stale" : "offline";
  }

  private boolean outdated(JSONObject ag) {
    return !agentState(ag).equals("revoked") && compare(ag.optString("version"), data.optString("latest_agent_version")) < 0;
  }

  private JSONObject agentView(JSONObject ag) {
    JSONObject view = parse(ag.toString());
    view.remove("metrics");
    boolean outdated = outdated(ag);
    String latest = data.optString("latest_agent_version");
    put(view, "state", agentState(ag));
    put(view, "agent_version", ag.optString("version"));
    put(view, "latest_version", latest);
    put(view, "outdated", outdated);
    put(view, "update_status", outdated ? "update_available" : "current");
    put(view, "token_revoked", ag.optBoolean("token_revoked"));
    put(view, "last_seen_seconds", Instant.parse(ag.optString("last_seen_at")).until(Instant.now(), ChronoUnit.SECONDS));
    return view;
  }

  private JSONObject agents(Scope sc, Map<String, String> q) {
    String filter = q.getOrDefault("state", "").trim().toLowerCase(Locale.ROOT);
    if (!AGENT_FILTERS.contains(filter)) throw new StubError(400, "Unknown agent state filter: " + filter);
    int limit = limit(q);
    JSONArray out = new JSONArray();
    for (JSONObject ag : list("agents")) {
      if (out.length() >= limit) break;
      if (!sc.has(ag)) continue;
      boolean match = filter.isEmpty() || filter.equals("all")
          || (filter.equals("updates") ? outdated(ag) : filter.equals(agentState(ag)));
      if (match) out.put(agentView(ag));
    }
    return obj("ok", true, "agents", out);
  }

  private JSONObject agentDetail(JSONObject user, JSONObject ag) {
    JSONArray metrics = new JSONArray();
    JSONArray raw = ag.optJSONArray("metrics");
    for (int i = 0; raw != null && i < raw.length(); i++) {
      JSONArray m = raw.optJSONArray(i);
      metrics.put(obj("name", m.optString(0), "value", m.opt(1), "unit", m.optString(2),
          "collected_at", ag.optString("last_seen_at")));
    }
    JSONArray linked = new JSONArray();
    for (JSONObject mon : list("monitors")) {
      if (mon.optLong("agent_id") == ag.optLong("id") && visible(user, mon.optLong("org_id"))) linked.put(monitorView(mon, false));
    }
    return obj("ok", true, "agent", agentView(ag), "metrics", metrics, "monitors", linked);
  }

  // ---- languages ----

  private int catalogue() { return data.optInt("catalogue_version"); }

  private JSONArray languageList(String selected) {
    JSONArray out = new JSONArray();
    for (JSONObject l : list("languages")) {
      String code = l.optString("code");
      JSONObject item = obj("catalogue_code", code, "locale", code, "language_code", code.substring(0, 2),
          "language_tag", code.replace('_', '-'), "native_label", l.optString("native"), "label", l.optString("label"));
      if (selected != null) put(item, "selected", code.equals(selected));
      out.put(item);
    }
    return out;
  }

  private JSONObject languages() {
    return obj("ok", true, "catalogue_version", catalogue(), "default_locale", "en_GB", "available_languages", languageList(null));
  }

  private JSONObject profileLanguage(JSONObject user) {
    String locale = user.optString("locale");
    return obj("ok", true, "locale", locale, "catalogue_code", locale, "language_code", locale.substring(0, 2),
        "catalogue_version", catalogue(), "available_languages", languageList(locale));
  }

  private JSONObject updateLanguage(JSONObject user, JSONObject b) {
    String requested = "";
    for (String key : new String[] {"catalogue_code", "locale", "language_code", "language"}) {
      if (!blank(b.optString(key))) { requested = b.optString(key).trim().replace('-', '_'); break; }
    }
    String chosen = null;
    for (JSONObject l : list("languages")) {
      String code = l.optString("code");
      if (code.equalsIgnoreCase(requested) || code.substring(0, 2).equalsIgnoreCase(requested)) chosen = code;
    }
    if (chosen == null) throw new StubError(422, "This language is not supported.");
    put(user, "locale", chosen);
    JSONObject out = profileLanguage(user);
    put(out, "message", "Language updated.");
    put(out, "user", userView(user));
    return out;
  }

  // ---- Android release ----

  private JSONObject release() {
    JSONObject r = data.optJSONObject("android_release");
    String version = r.optString("version");
    String url = r.optString("download_base") + "/salix-alert-desk-" + version + ".apk";
    return obj("version", version, "version_name", version, "latest_version", version, "channel", r.optString("channel"),
        "published_at", r.optString("published_at"), "min_sdk", r.optInt("min_sdk"), "download_url", url, "apk_url", url,
        "release_notes", r.optString("release_notes"),
        "release_notes_localized", parse(r.optJSONObject("release_notes_localized").toString()));
  }

  private JSONObject update(String installed) {
    if (blank(installed)) throw new StubError(400, "Send the installed app version.");
    JSONObject rel = release();
    String latest = rel.optString("version");
    int cmp = compare(installed, latest);
    return obj("ok", true, "platform", "android", "installed_version", installed.trim(), "latest_version", latest,
        "update_available", cmp < 0, "status", cmp < 0 ? "update_available" : cmp > 0 ? "newer" : "current",
        "download_url", rel.optString("download_url"), "release_notes", rel.optString("release_notes"),
        "release_notes_localized", rel.opt("release_notes_localized"), "update", rel);
  }

  private JSONObject manifest() {
    JSONObject out = release();
    put(out, "ok", true);
    put(out, "app", "Salix Alert Desk");
    put(out, "package", "je.salixmonitor360.companion");
    put(out, "platform", "android");
    return out;
  }

  /** Numeric dotted versions; a leading v and anything from a dash on are ignored. */
  static int compare(String a, String b) {
    String[] x = core(a), y = core(b);
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int c = Long.compare(part(x, i), part(y, i));
      if (c != 0) return c;
    }
    return 0;
  }

  private static String[] core(String v) {
    String s = v == null ? "" : v.trim().replaceFirst("^[vV]", "");
    int dash = s.indexOf('-');
    return (dash >= 0 ? s.substring(0, dash) : s).split("\\.");
  }

  private static long part(String[] parts, int i) {
    String digits = i < parts.length ? parts[i].replaceAll("[^0-9].*$", "") : "";
    try { return digits.isEmpty() ? 0 : Long.parseLong(digits); } catch (NumberFormatException e) { return 0; }
  }

  // ---- data ----

  private void load() {
    data = parse(seedText);
    tokens.clear();
    pushes.clear();
    times(data, Instant.now());
    long max = 0;
    for (JSONObject a : list("alerts")) {
      max = Math.max(max, a.optLong("id"));
      JSONArray history = new JSONArray().put(event("opened", system(), a.optString("opened_at"), ""));
      JSONArray seeded = a.optJSONArray("history");
      for (int i = 0; seeded != null && i < seeded.length(); i++) history.put(seeded.opt(i));
      put(a, "history", history);
      if (!a.has("notes")) put(a, "notes", new JSONArray());
    }
    nextAlertId = max + 1;
  }

  /** Seed times are seconds relative to now under keys "at", "*_at" and "*_until". */
  private static void times(Object node, Instant now) {
    if (node instanceof JSONArray) {
      JSONArray array = (JSONArray) node;
      for (int i = 0; i < array.length(); i++) times(array.opt(i), now);
    } else if (node instanceof JSONObject) {
      JSONObject o = (JSONObject) node;
      List<String> keys = new ArrayList<>();
      o.keys().forEachRemaining(keys::add);
      for (String k : keys) {
        Object v = o.opt(k);
        if (v instanceof Number && (k.equals("at") || k.endsWith("_at") || k.endsWith("_until"))) {
          put(o, k, iso(now.plusSeconds(((Number) v).longValue())));
        } else {
          times(v, now);
        }
      }
    }
  }

  private String system() { return data.optString("system_actor", "Salix Monitor 360"); }

  private List<JSONObject> list(String name) {
    List<JSONObject> out = new ArrayList<>();
    JSONArray array = data.optJSONArray(name);
    for (int i = 0; array != null && i < array.length(); i++) out.add(array.optJSONObject(i));
    return out;
  }

  private JSONObject find(String name, long id) {
    for (JSONObject o : list(name)) if (o.optLong("id") == id) return o;
    return null;
  }

  private JSONObject userByEmail(String email) {
    for (JSONObject u : list("users")) if (u.optString("email").equalsIgnoreCase(email == null ? "" : email.trim())) return u;
    return null;
  }

  private static int limit(Map<String, String> q) {
    long limit = number(q.get("limit"), "limit");
    return limit <= 0 ? Integer.MAX_VALUE : (int) Math.min(500, limit);
  }

  private static long number(String value, String name) {
    if (blank(value)) return 0;
    try { return Long.parseLong(value.trim()); } catch (NumberFormatException e) { throw new StubError(400, name + " must be a number."); }
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw == null) return out;
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) continue;
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
      out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return out;
  }

  private static boolean blank(String s) { return s == null || s.trim().isEmpty() || s.trim().equalsIgnoreCase("null"); }

  private static String iso(Instant t) { return t.truncatedTo(ChronoUnit.SECONDS).toString(); }

  private static JSONObject obj(Object... kv) {
    JSONObject o = new JSONObject();
    for (int i = 0; i < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
    return o;
  }

  /** put with null stored as JSON null; org.json's checked exception becomes unchecked. */
  private static JSONObject put(JSONObject o, String key, Object value) {
    try { return o.put(key, value == null ? JSONObject.NULL : value); }
    catch (JSONException e) { throw new IllegalStateException(e); }
  }

  private static JSONObject parse(String text) {
    try { return new JSONObject(text); } catch (JSONException e) { throw new IllegalStateException(e); }
  }

  private static JSONArray parseArray(String text) {
    try { return new JSONArray(text); } catch (JSONException e) { throw new IllegalStateException(e); }
  }
}
