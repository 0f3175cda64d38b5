/*
 * Translates the app's built-in English display strings into the current locale's Android string
 * resources. text() first looks the whole string up in a fixed table of exact English phrases. On
 * a miss it hands the string to dynamic(), which tries an ordered list of patterns for counts,
 * prefixes and composed sentences, and rebuilds them from format and plural resources. dynamic()
 * calls text() again on pieces it pulls out, so labels inside a composed string are translated
 * too, while numbers, names and times are carried over as given. A string that no rule recognises
 * is returned unchanged, so it still shows in English.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.content.res.Resources;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A static-only helper: the private constructor blocks instances, and every member works from the
 * shared table below plus the Context passed in. No setup is needed beyond class loading, which
 * fills the table.
 */
public final class UiText {
    /**
     * Maps each English phrase to the string resource that replaces it, matched character for
     * character, including case and surrounding spaces. The static block fills it once and
     * afterwards it is only read. Because matching is exact, "Warn", "Warn " and "WARN" are
     * separate keys. A full sentence built from fragments such as "Nothing matched " never hits
     * this map as a whole and falls through to dynamic(). Lookups use get(), so insertion order
     * does not change results, and a repeated key keeps the last resource id put for it.
     */
    private static final Map<String, Integer> EXACT = new LinkedHashMap<>();
    static {
        // Adding a phrase here makes text() translate it straight away, ahead of every pattern in
        // dynamic(). If a phrase could also match a pattern, the exact entry always wins, so the
        // resource listed here is used rather than the one the pattern would have chosen.
        EXACT.put("Not synced yet", R.string.ui_f8c916839c);
        EXACT.put("Checking your Salix app session...", R.string.ui_b8c5d36fb2);
        EXACT.put("Salix Alert Desk", R.string.ui_9b78050e9e);
        EXACT.put("A clear mobile view of alerts, monitor problems and agent health.", R.string.ui_6a099796e0);
        EXACT.put("Welcome back", R.string.ui_b807833efc);
        EXACT.put("Sign in with your Salix Monitor 360 account.", R.string.ui_b481707d3f);
        EXACT.put("Email address", R.string.ui_c94d3175a6);
        EXACT.put("Password", R.string.ui_8be3c943b1);
        EXACT.put("Remember me on this device", R.string.ui_3e6826a9a9);
        EXACT.put("Keep this enabled on your own phone. Turn it off on a shared device. You stay signed in until you sign out or the server expires the session.", R.string.ui_d046ade710);
        EXACT.put("Sign in", R.string.ui_ada2e9e96f);
        EXACT.put("Enter your email and password.", R.string.ui_5453c55bdb);
        EXACT.put("This device is offline. Connect to the internet and try again.", R.string.ui_676cd22491);
        EXACT.put("The server did not return an app token.", R.string.ui_adb01e99b2);
        EXACT.put("This device is offline.", R.string.ui_bb58f49d69);
        EXACT.put("Loading your Salix companion data...", R.string.ui_e5fd9fd347);
        EXACT.put("Refreshing scoped Salix data...", R.string.ui_412db7ac3e);
        // A key with a trailing space like this one matches only when the value is exactly that
        // fragment. A composed value such as "Last sync 5 minutes ago - All visible" is not a key,
        // so it misses here and is split by the last-sync pattern in dynamic() instead.
        EXACT.put("Last sync ", R.string.ui_b1572a149d);
        EXACT.put("Your app session has expired. Please sign in again.", R.string.ui_eff5d15002);
        EXACT.put("Could not load Salix data. Pull refresh or sign in again.", R.string.ui_f0a6bd8403);
        EXACT.put("Could not refresh: ", R.string.ui_6755958422);
        EXACT.put("Refresh", R.string.ui_56e3badc4e);
        EXACT.put("Radar", R.string.ui_aad82db2cb);
        EXACT.put("Issues", R.string.ui_30ce4cb25f);
        EXACT.put("Monitors", R.string.ui_08cc506800);
        EXACT.put("Agents", R.string.ui_64acf7e2a7);
        EXACT.put("More", R.string.ui_4bab2d8fe1);
        EXACT.put("Alert incidents", R.string.ui_5cd4e2d42c);
        EXACT.put("Account", R.string.ui_85dfa32c97);
        EXACT.put("Settings", R.string.ui_c7f73bb54d);
        EXACT.put("About", R.string.ui_6b21fb791a);
        EXACT.put("Alert incidents, account controls and app settings.", R.string.ui_8da80aaa18);
        // A fragment with a leading space matches only when passed alone with that space. "3
        // active alerts for All visible." goes through the active-alerts plural rule in dynamic()
        // rather than through this entry.
        EXACT.put(" active alert", R.string.ui_43fc5d03a3);
        EXACT.put(" for ", R.string.ui_b5f7b77ef0);
        EXACT.put("Open alert incidents", R.string.ui_3f5953f891);
        EXACT.put("Account and organisations", R.string.ui_ab6296c98e);
        EXACT.put("Review scope, organisation usage, limits and your signed-in session.", R.string.ui_023e8f1f23);
        EXACT.put("Open account", R.string.ui_db17a329d4);
        EXACT.put("Notifications", R.string.ui_753a22b2eb);
        EXACT.put("Control alert levels, Android permission and push readiness.", R.string.ui_6f6ee65606);
        EXACT.put("Open notification settings", R.string.ui_9e8653cedf);
        EXACT.put("About and updates", R.string.ui_b335ceb19e);
        EXACT.put("Check the installed version, update channel and support links.", R.string.ui_79e5309d55);
        EXACT.put("Open about", R.string.ui_1784e293af);
        EXACT.put("Sync ", R.string.ui_ba086217da);
        EXACT.put("Alerts", R.string.ui_d0efe0b2c7);
        EXACT.put("Live totals for the selected scope.", R.string.ui_4c0edad457);
        EXACT.put("Loading status", R.string.ui_537ad2694e);
        EXACT.put("Waiting for the first completed API response.", R.string.ui_b6ffc54dae);
        EXACT.put(" alert", R.string.ui_9db904d415);
        EXACT.put("Problems with an alert rule attached.", R.string.ui_60df157718);
        EXACT.put("No alert-backed incidents.", R.string.ui_a8b0b82795);
        EXACT.put("Monitor health", R.string.ui_b58a4a6e2f);
        EXACT.put(" monitors", R.string.ui_839a5fb6f7);
        // "OK " with a trailing space and the bare "OK" further down are different keys. dynamic()
        // looks up the bare form when it rewrites an OK/Warn/Crit summary line.
        EXACT.put("OK ", R.string.ui_e7897cc6ad);
        // These double-spaced pipe fragments match only with that exact spacing. A whole summary
        // such as "OK 4  |  Warn 1  |  Crit 0" goes to the okWarnCrit pattern, which accepts any
        // whitespace around the pipes and rebuilds the line with single spaces.
        EXACT.put("  |  Warn ", R.string.ui_212e797edf);
        EXACT.put("  |  Crit ", R.string.ui_3d25f7700a);
        EXACT.put("No-rule problems", R.string.ui_a6a6879a88);
        EXACT.put("Warn ", R.string.ui_5775f6dac3);
        EXACT.put(". Not shown in Alerts.", R.string.ui_d91b6bc08f);
        EXACT.put("Disabled monitors", R.string.ui_2f62383030);
        EXACT.put("Ignored by alert and problem queues.", R.string.ui_33e15e8df5);
        EXACT.put("No disabled monitors.", R.string.ui_3d72fa52ea);
        EXACT.put("Agent health", R.string.ui_4640c78f1c);
        EXACT.put(" agents", R.string.ui_0a8c7d5b94);
        EXACT.put("Online ", R.string.ui_02c461e74c);
        EXACT.put("  |  Stale ", R.string.ui_ac34ee3945);
        EXACT.put("  |  Offline ", R.string.ui_5ebe18af9d);
        EXACT.put("Alert incidents, no-rule monitor problems and agent issues.", R.string.ui_ba8a094dfc);
        EXACT.put("Loading attention queue...", R.string.ui_b417ed3784);
        EXACT.put("Waiting for a completed scoped API response.", R.string.ui_9c94e46b8d);
        EXACT.put("Nothing needs attention.", R.string.ui_6219565337);
        // This fragment ends in "for " and has no scope after it. The full sentence, with a scope
        // name and a closing period, is handled by the empty-attention pattern in dynamic(), which
        // passes the scope into a format resource.
        EXACT.put("No alert-backed incidents, no WARN/CRIT no-rule monitors and no stale/offline/update-needed agents were returned for ", R.string.ui_86422009b5);
        EXACT.put("Needs attention now", R.string.ui_91f87d685e);
        EXACT.put("Deduped work queue. Alert-backed incidents are not repeated as monitor problems.", R.string.ui_7cc1fe10f8);
        EXACT.put("No urgent work returned for the current scope.", R.string.ui_c672938093);
        EXACT.put("All quiet right now.", R.string.ui_81eb5188eb);
        EXACT.put("No active alerts, no no-rule monitor problems and no agent issues were returned by the companion API.", R.string.ui_287a11810c);
        EXACT.put("More items available", R.string.ui_5f2bcd6905);
        EXACT.put("Open the Issues tab to work the full queue.", R.string.ui_7424f61807);
        EXACT.put("Alert incident", R.string.ui_60cf4f7f38);
        // Upper-case status words are keys separate from their mixed-case forms, for example
        // "WARNING" here and "Warning" further down. text() does not fold case, so a value must
        // arrive in exactly one of the listed spellings to be translated.
        EXACT.put("ACKNOWLEDGED", R.string.ui_30cea4b03c);
        EXACT.put("SNOOZED", R.string.ui_a96e4fc928);
        EXACT.put("Active alert", R.string.ui_efbd8b598f);
        EXACT.put("Latest shared note: ", R.string.ui_5d0d966f80);
        EXACT.put("Signal: ", R.string.ui_d8aa06bf47);
        EXACT.put("Open alert detail", R.string.ui_4f2b80c5ba);
        EXACT.put("Monitor WARN/CRIT - no alert rule", R.string.ui_860402297a);
        // "Monitor #" alone maps here. "Monitor #12" has no exact key, so it is rebuilt by the
        // monitor-number pattern with 12 passed as an int argument.
        EXACT.put("Monitor #", R.string.ui_e916ff1614);
        EXACT.put("Not in Alerts: no alert rule or incident is attached. Signal: ", R.string.ui_df05636a4b);
        EXACT.put("Agent update", R.string.ui_1284ea9b44);
        EXACT.put("Agent issue", R.string.ui_6639d0e30d);
        EXACT.put("Agent #", R.string.ui_f3b305ee92);
        EXACT.put("Last seen ", R.string.ui_060b623325);
        EXACT.put("not yet", R.string.ui_3a230353f0);
        EXACT.put("Open Agents", R.string.ui_7763f072f3);
        EXACT.put(" alert incident", R.string.ui_3f8b620a54);
        // dynamic() looks these two fragments up by these exact strings when it rebuilds "No-rule
        // monitors: Warn n - Crit n" by concatenation, so rewording either key changes that
        // output.
        EXACT.put("No-rule monitors: Warn ", R.string.ui_25c87d6251);
        EXACT.put(" - Crit ", R.string.ui_a25cf8d155);
        EXACT.put(" stale/offline agent", R.string.ui_386e87faed);
        EXACT.put(" agent update", R.string.ui_a4aea574eb);
        EXACT.put("CRIT", R.string.ui_931243f14d);
        EXACT.put("DOWN", R.string.ui_30e504c829);
        EXACT.put("WARN", R.string.ui_c2fd77bf7e);
        EXACT.put("child organisations", R.string.ui_86c5338fa8);
        EXACT.put("Account headroom", R.string.ui_a518c8f95d);
        EXACT.put("Limits", R.string.ui_61a0ae3b84);
        EXACT.put("WARNING", R.string.ui_fd3edc6410);
        EXACT.put("CRITICAL", R.string.ui_307df92fb8);
        EXACT.put("No alert rule: Warn ", R.string.ui_50f41ffc3d);
        EXACT.put("Agent updates", R.string.ui_d09613b443);
        EXACT.put(" agent", R.string.ui_4d18b242b5);
        EXACT.put("Update available. Open Agents for details.", R.string.ui_ec365711fc);
        EXACT.put("Problems with an alert rule or active incident attached.", R.string.ui_42629a63d3);
        EXACT.put("Loading alerts", R.string.ui_29ca03b3ed);
        EXACT.put("At a glance", R.string.ui_fca77b7e3a);
        EXACT.put("Active ", R.string.ui_923b94ec11);
        EXACT.put("No-rule monitor problems ", R.string.ui_a8f035372c);
        EXACT.put("No active alert incidents", R.string.ui_6532343073);
        EXACT.put("WARN/CRIT monitors without alert rules remain visible under Issues and Monitors.", R.string.ui_c228db2791);
        EXACT.put("Alert setup", R.string.ui_08d8efe2c6);
        EXACT.put("Owner", R.string.ui_89ff31225c);
        EXACT.put("Owner email", R.string.ui_f78556700d);
        EXACT.put("Monitor status", R.string.ui_f04a1e85ec);
        EXACT.put("Schedule", R.string.ui_0a8adac9d6);
        EXACT.put("Next run ", R.string.ui_344427743b);
        EXACT.put("not scheduled", R.string.ui_1dc024ed48);
        EXACT.put("Last error", R.string.ui_5e4df866b2);
        EXACT.put("Incident", R.string.ui_08c257849b);
        EXACT.put("Opened ", R.string.ui_2d699d09bd);
        EXACT.put("Last event ", R.string.ui_0615b0f04f);
        EXACT.put("No incident id was returned for this alert.", R.string.ui_376fea963a);
        EXACT.put("View monitor in web app", R.string.ui_cbfd22e072);
        EXACT.put("Status, ownership, location and latest results.", R.string.ui_611c236afd);
        EXACT.put("Loading monitors", R.string.ui_c9e6bc9c12);
        EXACT.put("Visible ", R.string.ui_056b2e02d3);
        EXACT.put("Crit ", R.string.ui_8a9aab4eff);
        EXACT.put("No rule ", R.string.ui_70a3b74ba3);
        EXACT.put("Disabled ", R.string.ui_23469df293);
        EXACT.put("No monitors found", R.string.ui_bb54e12bb5);
        EXACT.put("Nothing matched ", R.string.ui_1e35cffb66);
        EXACT.put(" and the current filters.", R.string.ui_82c5301a40);
        EXACT.put("OK", R.string.ui_9ce3bd4224);
        EXACT.put("PASS", R.string.ui_bd564db5d5);
        EXACT.put("UP", R.string.ui_11a66854c0);
        EXACT.put("Your monitor", R.string.ui_e782d930e9);
        EXACT.put("Admin-visible", R.string.ui_f60b6044ca);
        EXACT.put("This monitor is WARN/CRIT but has no alert rule or active incident attached. It remains visible under Needs attention, but not in Alerts.", R.string.ui_8af5e520b0);
        EXACT.put("Status details", R.string.ui_f8ea2dfaf0);
        EXACT.put("No recent state change recorded", R.string.ui_81bb5195fd);
        EXACT.put("Web view", R.string.ui_67afa68cd9);
        EXACT.put("Allowed for this signed-in user", R.string.ui_09877fca3d);
        EXACT.put("Owner-only for this monitor", R.string.ui_28a52e60ae);
        EXACT.put("Runs on", R.string.ui_5703321d0e);
        EXACT.put("Last run", R.string.ui_333c63a502);
        EXACT.put("Signal", R.string.ui_27bed13a88);
        EXACT.put("Open monitor detail", R.string.ui_0b05804b04);
        EXACT.put("This monitor is visible through organisation admin scope. Native details remain available; the full web monitor view is owner-only.", R.string.ui_96e4105a18);
        EXACT.put("Health, ownership, location and linked monitors.", R.string.ui_6d1c45dc11);
        EXACT.put("Loading agents", R.string.ui_e9d88803b5);
        EXACT.put("Stale ", R.string.ui_9378fd1843);
        EXACT.put("Offline ", R.string.ui_d1bdf88339);
        EXACT.put("Updates ", R.string.ui_2de2e2a41c);
        EXACT.put("No agents found", R.string.ui_b1da2fe49c);
        EXACT.put(" and the ", R.string.ui_8e3037d949);
        EXACT.put(" filter.", R.string.ui_b615ca8639);
        EXACT.put("Location", R.string.ui_d219c68101);
        EXACT.put("Last seen", R.string.ui_56462f81b8);
        EXACT.put("Organisation", R.string.ui_6e99c1d3b1);
        EXACT.put("Agent build", R.string.ui_0bbc592e45);
        EXACT.put("Update status", R.string.ui_eae1f5caf5);
        EXACT.put("Self-update", R.string.ui_6c5f9168bd);
        EXACT.put("Private network", R.string.ui_84842bb30e);
        EXACT.put("via ", R.string.ui_b65ab14f02);
        EXACT.put("Seen from internet", R.string.ui_d154e5ce7d);
        EXACT.put("Network sample", R.string.ui_e09e242fc1);
        EXACT.put("observed ", R.string.ui_50c593b27a);
        EXACT.put("Hide details", R.string.ui_f8c2483312);
        EXACT.put("Details", R.string.ui_dc3decbb93);
        EXACT.put("Hide", R.string.ui_34d8b60fe2);
        EXACT.put("Show", R.string.ui_d97d1ee339);
        EXACT.put(" full details for ", R.string.ui_5b276f1e64);
        EXACT.put(" linked monitor", R.string.ui_2469f655d6);
        EXACT.put(" linked monitors", R.string.ui_d366be20c6);
        EXACT.put("DISABLED", R.string.ui_bb2d06e28c);
        EXACT.put("Linked monitors", R.string.ui_2788d1641b);
        // This exact key wins over the attached-monitor patterns because text() checks the table
        // first. "1 monitor attached to this agent" uses this resource. "2 monitors attached to
        // this agent" reaches the plural-wording pattern. A singular wording with another count,
        // such as "0 monitor attached to this agent", reaches fmt_monitor_attached.
        EXACT.put("1 monitor attached to this agent", R.string.ui_3537c0d1b3);
        EXACT.put(" monitors attached to this agent", R.string.ui_68aa68ac41);
        EXACT.put(" monitor", R.string.ui_ea869aad38);
        EXACT.put("Unknown ", R.string.ui_ca591c295a);
        EXACT.put("The API returned monitor totals but not the individual linked-monitor records.", R.string.ui_e40f91064c);
        EXACT.put("No linked monitors are attached to this agent.", R.string.ui_27e73781f7);
        EXACT.put("Linked monitor", R.string.ui_8fcc781212);
        EXACT.put("Open linked monitor details for ", R.string.ui_17aab1f8bb);
        EXACT.put("Disabled", R.string.ui_f4f4473df8);
        EXACT.put("Unknown", R.string.ui_bc7819b34f);
        EXACT.put("Monitor context", R.string.ui_1c5b6f411c);
        EXACT.put("Who it belongs to and where it runs.", R.string.ui_0ac9af8ad1);
        EXACT.put("Sub-organisation", R.string.ui_012aa485d1);
        EXACT.put("Attached agent", R.string.ui_c250ea0183);
        EXACT.put("Hostname", R.string.ui_c983a1551d);
        EXACT.put("Private IP address", R.string.ui_c812beac66);
        EXACT.put("Platform", R.string.ui_123a7f2fcc);
        EXACT.put("Selected target", R.string.ui_904cf37222);
        EXACT.put("Agent state", R.string.ui_33c5e62b98);
        EXACT.put("Monitor type", R.string.ui_4ef0b19416);
        EXACT.put("One compact selector keeps the monitor list usable on small screens.", R.string.ui_e8145cfd7f);
        EXACT.put("Monitor type: ", R.string.ui_6e31966653);
        EXACT.put("Choose monitor type. Current selection: ", R.string.ui_5a456f534c);
        EXACT.put("All monitor types", R.string.ui_8fa9eb30f0);
        EXACT.put("Search monitor types", R.string.ui_68ba91142f);
        EXACT.put("Close", R.string.ui_bbfa773e5a);
        EXACT.put("No monitor types matched that search.", R.string.ui_819da6d644);
        EXACT.put("Selected: ", R.string.ui_ae3c35bce9);
        EXACT.put("Selected monitor type: ", R.string.ui_2c2beb53d0);
        EXACT.put("Filter by monitor type: ", R.string.ui_d7a86fe2f0);
        EXACT.put("Salix reports Windows Update health and pending work. It does not install Windows updates.", R.string.ui_707522e14e);
        EXACT.put("Selected source, collection state, thresholds and matching Linux log activity.", R.string.ui_117149468e);
        EXACT.put("Interface state, receive and transmit rates, and configured thresholds.", R.string.ui_57fcaedba1);
        EXACT.put("Pending update health, security updates and restart state.", R.string.ui_91abdf3063);
        EXACT.put("Battery condition, charge, cycles and power source.", R.string.ui_4df2a6ce99);
        EXACT.put("Unified Log collection state, filters, thresholds and matching evidence.", R.string.ui_cd0af5ba7d);
        EXACT.put("Monitor-specific details.", R.string.ui_2e8356bc9c);
        EXACT.put("Selected source", R.string.ui_3189dc2b82);
        EXACT.put("Event counts", R.string.ui_776af54573);
        EXACT.put("Thresholds", R.string.ui_8cad632356);
        EXACT.put("Warning", R.string.ui_e9c4556335);
        EXACT.put("Critical", R.string.ui_04b7b26c8c);
        EXACT.put("Collection", R.string.ui_30c54a96f8);
        EXACT.put("Filters", R.string.ui_96e578211a);
        EXACT.put("Include", R.string.ui_11c54a59d8);
        EXACT.put("Exclude", R.string.ui_f4c16b17ee);
        EXACT.put("Source", R.string.ui_6da13addb0);
        EXACT.put("Mode", R.string.ui_a7b93d2128);
        EXACT.put("Case sensitive", R.string.ui_c73af7bd31);
        EXACT.put("Case insensitive", R.string.ui_f8698a62fa);
        EXACT.put("Ignored sources", R.string.ui_b46f1260a7);
        EXACT.put("Requested sources", R.string.ui_861c5e9314);
        EXACT.put("Unreadable sources", R.string.ui_a6642ed9b6);
        EXACT.put("Assignment version", R.string.ui_a8f6565857);
        EXACT.put("Interface", R.string.ui_7b4db7ef1f);
        EXACT.put("Traffic", R.string.ui_3d139ce07b);
        EXACT.put("Receive", R.string.ui_965fb2ddf6);
        EXACT.put("Transmit", R.string.ui_0c615abb79);
        EXACT.put("Link state", R.string.ui_16ec834a42);
        EXACT.put("Warning thresholds", R.string.ui_8a4e67a405);
        EXACT.put("Critical thresholds", R.string.ui_50680a05f7);
        EXACT.put("Observed", R.string.ui_2e159b4438);
        EXACT.put("Pending updates", R.string.ui_96fef49e97);
        EXACT.put("Restart required", R.string.ui_73aaeac855);
        EXACT.put("Yes", R.string.ui_5397e0583f);
        EXACT.put("No", R.string.ui_816c52fd2b);
        EXACT.put("Scan state", R.string.ui_6830a526e3);
        EXACT.put("Warning threshold", R.string.ui_3779667751);
        EXACT.put("Counted pending", R.string.ui_f3f403ceb7);
        EXACT.put("Critical threshold", R.string.ui_978173075a);
        EXACT.put("Restart explanation", R.string.ui_378fb8c66f);
        EXACT.put("Restart sources", R.string.ui_4584cec417);
        EXACT.put("Update details", R.string.ui_d2e4f29e77);
        EXACT.put("Returned", R.string.ui_870770a9de);
        EXACT.put("Complete list", R.string.ui_985edb61a2);
        EXACT.put("Partial list", R.string.ui_bf5f59140d);
        EXACT.put("List truncated by API", R.string.ui_c86f13683f);
        EXACT.put("Refresh estimate", R.string.ui_763b4fca17);
        EXACT.put("Scan failure", R.string.ui_4df5760b8d);
        EXACT.put("Battery", R.string.ui_4a9be042af);
        EXACT.put("No internal battery", R.string.ui_7f3b071126);
        EXACT.put("Condition", R.string.ui_2f4979324e);
        EXACT.put("Cycle count", R.string.ui_e2ad2724bc);
        EXACT.put("Power", R.string.ui_7548ab52c3);
        EXACT.put("Charging", R.string.ui_5f99fe21da);
        EXACT.put("Not charging", R.string.ui_9d64e0f722);
        EXACT.put("Battery thresholds", R.string.ui_be2b4132d4);
        EXACT.put("Cycle thresholds", R.string.ui_0de5997065);
        EXACT.put("Log source", R.string.ui_c4b34f58cd);
        EXACT.put("Apple Unified Log", R.string.ui_0cbcb402cc);
        EXACT.put("Process", R.string.ui_12f4c13a6a);
        EXACT.put("Subsystem", R.string.ui_b1a08168a0);
        EXACT.put("Category", R.string.ui_a3c686e711);
        EXACT.put("Assignment count", R.string.ui_7996e88a26);
        EXACT.put("Errors", R.string.ui_805e86a8cb);
        EXACT.put("UNKNOWN", R.string.ui_25ba44ec3b);
        EXACT.put("OFFLINE", R.string.ui_c689932b7d);
        EXACT.put("Agent unavailable or monitor collection data was not returned.", R.string.ui_b82f4cfdba);
        EXACT.put("Log assignment pending.", R.string.ui_fd04dd50e5);
        EXACT.put("Unified Log assignment pending.", R.string.ui_a32007c7cb);
        EXACT.put("Selected source unreadable.", R.string.ui_79dc93039d);
        EXACT.put("Unified Log permission unavailable.", R.string.ui_e359973f53);
        EXACT.put("Linux agent update required or log collection is not ready.", R.string.ui_a6311202d1);
        EXACT.put("Collection not ready.", R.string.ui_6977540acb);
        EXACT.put("Selected interface missing.", R.string.ui_530bac4f8b);
        EXACT.put("Selected interface is down.", R.string.ui_cd542f5572);
        EXACT.put("Windows Update scan failed.", R.string.ui_a82c589afe);
        EXACT.put("Windows restart required.", R.string.ui_fdc188cdf2);
        EXACT.put("No internal battery. This is normal for desktop Macs.", R.string.ui_c55ba3d3fa);
        EXACT.put("No new warning or critical entries.", R.string.ui_b3a91398f4);
        EXACT.put("not ready", R.string.ui_970258df6c);
        EXACT.put("no internal battery", R.string.ui_af124a4899);
        EXACT.put("no new", R.string.ui_c033c6dfcf);
        EXACT.put("Linux log evidence", R.string.ui_2726a1f7ae);
        EXACT.put("Unified Log evidence", R.string.ui_41f9fccdb6);
        EXACT.put("Severity, time, source and the complete returned message.", R.string.ui_61c2e557d3);
        EXACT.put("No matching log evidence", R.string.ui_a51bbb2418);
        EXACT.put("No event-history entries were returned for this incident.", R.string.ui_3e34531c27);
        EXACT.put("Date and time", R.string.ui_07c9c3a5e0);
        EXACT.put("Not returned", R.string.ui_01afcbb106);
        EXACT.put("Source or process", R.string.ui_a48bcf41e2);
        EXACT.put("Event ID", R.string.ui_894b1c749d);
        EXACT.put("No message text was returned for this entry.", R.string.ui_5352be7ba8);
        EXACT.put("Full log message", R.string.ui_83a3ffa5c2);
        EXACT.put("No individual Windows update records were returned. Counted and ignored totals remain shown above.", R.string.ui_71ddee0788);
        EXACT.put("Update list", R.string.ui_3c8d86509e);
        EXACT.put(" update returned", R.string.ui_689db1c767);
        EXACT.put(" updates returned", R.string.ui_d793d1a623);
        EXACT.put("List coverage", R.string.ui_f9ac9bc313);
        EXACT.put("Complete update list returned", R.string.ui_762010dae2);
        EXACT.put("Update list was shortened by the server", R.string.ui_fde9e56830);
        EXACT.put("Partial update list returned", R.string.ui_79b6ec5cd1);
        EXACT.put("Windows update", R.string.ui_b6abe12869);
        EXACT.put("Windows update: ", R.string.ui_38c327d6e5);
        EXACT.put("Ignored", R.string.ui_78fee1435d);
        EXACT.put("Counted", R.string.ui_319a2b6e85);
        EXACT.put("Not counted", R.string.ui_4f73753b26);
        EXACT.put("Security", R.string.ui_f25ce1b8a3);
        EXACT.put("Important", R.string.ui_4b6d6a3015);
        EXACT.put("Awaiting restart", R.string.ui_c1c9e5f1e4);
        EXACT.put("Awaiting installation", R.string.ui_6eebb4458b);
        EXACT.put("KB IDs", R.string.ui_00a123668b);
        EXACT.put("Categories", R.string.ui_6ccb60071b);
        EXACT.put("Importance", R.string.ui_f0458df905);
        EXACT.put("Security update", R.string.ui_7d8a019fde);
        EXACT.put("Pending state", R.string.ui_3d55157ee7);
        EXACT.put("Salix alert counting", R.string.ui_6e1ed0f6b6);
        EXACT.put("Ignored by this Salix monitor and kept visible", R.string.ui_b7b092cf1d);
        EXACT.put("Counted as outstanding work", R.string.ui_e818b0fd1d);
        EXACT.put("Visible but not counted", R.string.ui_b29c5dbc70);
        EXACT.put("Ignore eligibility", R.string.ui_c63e47db07);
        EXACT.put("Can be ignored from the full web monitor view", R.string.ui_bcab811bc5);
        EXACT.put("Can be un-ignored from the full web monitor view", R.string.ui_6671717177);
        EXACT.put("No mobile ignore action is available for this state", R.string.ui_5821f8a17f);
        EXACT.put("Ignore and Un-ignore eligibility is shown here. Use the existing View monitor in web app button to perform those actions until dedicated companion write endpoints are available.", R.string.ui_c4ae7c96de);
        EXACT.put("Matched", R.string.ui_1bf3ec5bf8);
        EXACT.put("Collection ready", R.string.ui_25e4c4c02f);
        EXACT.put("Collection not ready", R.string.ui_26b94595cb);
        EXACT.put("Source readable", R.string.ui_6733d91323);
        EXACT.put("Source unreadable", R.string.ui_185af87a74);
        EXACT.put("Assignment pending", R.string.ui_93dc805a0f);
        EXACT.put("Assignment active", R.string.ui_1910f16cc8);
        EXACT.put("Batch", R.string.ui_8bf1ef5668);
        EXACT.put("Interface present", R.string.ui_c4a78f22f8);
        EXACT.put("Interface missing", R.string.ui_397dd32f48);
        EXACT.put("State", R.string.ui_a725020675);
        EXACT.put("Carrier up", R.string.ui_cf507109dc);
        EXACT.put("Carrier down", R.string.ui_29b456a975);
        EXACT.put("Carrier ", R.string.ui_f48f7456fb);
        EXACT.put("Ignored pending", R.string.ui_7af67c882e);
        EXACT.put("Scan completed", R.string.ui_6d13ae1366);
        EXACT.put("Scan failed", R.string.ui_944d285fd1);
        EXACT.put("Latest evidence", R.string.ui_d4ee2b68fd);
        EXACT.put("Expected refresh", R.string.ui_4a3a9de848);
        EXACT.put("Refresh appears late", R.string.ui_159156862f);
        EXACT.put("Refresh on schedule", R.string.ui_700dfedf2d);
        EXACT.put("Language", R.string.ui_89b86ab0e6);
        EXACT.put("Choose the language used by Salix Alert Desk.", R.string.ui_10fcd35993);
        EXACT.put("Selected language", R.string.ui_54a9ef986b);
        EXACT.put("Your Salix profile language is used in Salix Monitor 360 and the companion apps. Changing it here updates the language everywhere without signing you out.", R.string.ui_fa3edcc21c);
        EXACT.put("Change language", R.string.ui_789b14dfa8);
        EXACT.put("Loading languages...", R.string.ui_e80e02630b);
        EXACT.put("Cancel", R.string.ui_77dfd2135f);
        EXACT.put("Apply language", R.string.ui_548bcf95d3);
        EXACT.put("Saving language...", R.string.ui_28277bb3ef);
        EXACT.put("Language saved", R.string.ui_c6e4abc46e);
        EXACT.put("Could not save language: ", R.string.ui_9ed1d0d0c3);
        EXACT.put("Notification settings", R.string.ui_f512a17e0a);
        EXACT.put("Choose what this phone should notify you about.", R.string.ui_ab4c6199b2);
        EXACT.put("Push readiness", R.string.ui_be1d551074);
        EXACT.put("Android permission", R.string.ui_6822bf3263);
        EXACT.put("Granted", R.string.ui_43b11ec486);
        EXACT.put("Needed", R.string.ui_27c0ee6e64);
        EXACT.put("Master switch", R.string.ui_7e2343883c);
        EXACT.put("On", R.string.ui_e0049a6651);
        EXACT.put("Off", R.string.ui_e3de5ab0ca);
        EXACT.put("Critical / Warning / Recovery", R.string.ui_5c1af5a294);
        EXACT.put("Critical on", R.string.ui_ac5546b9bd);
        EXACT.put("Critical off", R.string.ui_ec619be602);
        EXACT.put("Warning on", R.string.ui_91c733b97b);
        EXACT.put("Warning off", R.string.ui_8b9d1ffd65);
        EXACT.put("Recovery on", R.string.ui_4deda735a9);
        EXACT.put("Recovery off", R.string.ui_cee387b9e1);
        EXACT.put("Notifications are synced on sign-in and whenever you change these toggles. Android permission is requested here, after you choose to enable notifications, rather than appearing without context at app startup. Snoozed or silenced incidents should stay quiet until the server sends a new permitted notification.", R.string.ui_b3d2ffbc30);
        EXACT.put("Enable notifications", R.string.ui_da3967d004);
        EXACT.put("Master switch for Android notifications from this phone.", R.string.ui_24e04216d0);
        EXACT.put("Critical alerts", R.string.ui_08df4b684f);
        EXACT.put("Show notifications for critical incidents and escalations.", R.string.ui_c38708bc9e);
        EXACT.put("Warning alerts", R.string.ui_8e868feb3d);
        EXACT.put("Show notifications for warning incidents.", R.string.ui_fd640f2e85);
        EXACT.put("Recovery alerts", R.string.ui_18b835f756);
        EXACT.put("Show recovery notifications when the server sends them.", R.string.ui_482394b338);
        EXACT.put("Allow Android notifications", R.string.ui_a657f57847);
        EXACT.put("Send test notification", R.string.ui_258d3d2c00);
        EXACT.put("Sync push settings now", R.string.ui_3f0fb0ae77);
        EXACT.put("Push settings sync requested.", R.string.ui_12844e1ebc);
        // "On - " and "Off - " map here only as bare fragments. A value like "On - Granted" goes
        // to the prefix rule near the end of dynamic(), which translates "On" and the remainder
        // separately.
        EXACT.put("On - ", R.string.ui_594d6ca119);
        EXACT.put("Off - ", R.string.ui_2ea5ad8cb5);
        EXACT.put("Version, update channel and support.", R.string.ui_8dd4417afd);
        EXACT.put("Android companion app for Salix Monitor 360. It keeps alerts, monitors, agents and quick status close to hand while the full web app remains the control centre.", R.string.ui_0b1b586685);
        EXACT.put("App version", R.string.ui_0e25be38a5);
        EXACT.put("Built by", R.string.ui_5d150cdc9d);
        EXACT.put("Willow Software", R.string.ui_8eba1785fe);
        EXACT.put("Product", R.string.ui_dd3b86d1ef);
        EXACT.put("Salix Monitor 360 companion app", R.string.ui_a683e58039);
        EXACT.put("Distribution", R.string.ui_1d3c457cbe);
        EXACT.put("Direct APK download from salixmonitor360.je", R.string.ui_c3f0910b57);
        EXACT.put("Support", R.string.ui_f32d5a3b17);
        EXACT.put("Use the Salix Monitor 360 website contact page if you need help.", R.string.ui_1b0b9a1024);
        EXACT.put("Update channel", R.string.ui_ae939b9593);
        EXACT.put("Direct APK from Salix Monitor 360 downloads", R.string.ui_b7c8e0f754);
        EXACT.put("Willow Software website", R.string.ui_077086945e);
        EXACT.put("Check Android update", R.string.ui_a1f30e7f0b);
        EXACT.put("Scope, organisation usage and account limits.", R.string.ui_dda7ec7ae3);
        EXACT.put("Signed-in user", R.string.ui_66a04daf85);
        EXACT.put("App", R.string.ui_fc4a695f02);
        EXACT.put("Salix Alert Desk for Android", R.string.ui_eb9e6c366d);
        EXACT.put("Version", R.string.ui_2da600bf94);
        EXACT.put("API", R.string.ui_d93d10ff0f);
        EXACT.put("Open full Salix web app", R.string.ui_4e8c75f0a8);
        EXACT.put("Open downloads page", R.string.ui_69d22bd7a8);
        EXACT.put("Sign out of this device", R.string.ui_b3aa03e3e1);
        EXACT.put("Account limits were not returned by the API on this refresh.", R.string.ui_8910c60962);
        EXACT.put("Account limits are temporarily unavailable.", R.string.ui_77249c4c4b);
        EXACT.put("Account limits", R.string.ui_93d73bf325);
        EXACT.put("Plan", R.string.ui_ae2f98a099);
        EXACT.put("The API returned a limits object, but no readable limit rows were found.", R.string.ui_6eb4f0ae01);
        EXACT.put("Organisation usage", R.string.ui_ebd1b3905a);
        EXACT.put("Current scoped totals", R.string.ui_f109c39f7d);
        EXACT.put("Monitors ", R.string.ui_a691993ca4);
        EXACT.put(" - Agents ", R.string.ui_eff82bbf4c);
        EXACT.put(" - Active alerts ", R.string.ui_1ba4669f3e);
        EXACT.put("No child organisation usage rows were returned by the API on this refresh. The current scoped totals above still reflect the selected organisation/filter.", R.string.ui_d76f0df741);
        EXACT.put(" more organisations are visible in the web app.", R.string.ui_9dc4a5ba9f);
        EXACT.put("Live scoped totals", R.string.ui_1032abf552);
        EXACT.put("Monitor allowance", R.string.ui_32dfa0da41);
        EXACT.put("Agent allowance", R.string.ui_237f8f8657);
        EXACT.put("User allowance", R.string.ui_9d22cee603);
        EXACT.put("Users", R.string.ui_57f2b181d0);
        EXACT.put("Child organisation allowance", R.string.ui_54eb0d614b);
        EXACT.put("Child orgs", R.string.ui_2ac6dc9c12);
        EXACT.put("Plan summary", R.string.ui_b9fb2beded);
        EXACT.put("Usage totals were not returned for this organisation in the current API response.", R.string.ui_6f779e8787);
        EXACT.put("Agents ", R.string.ui_11633ebb76);
        EXACT.put("Alerts ", R.string.ui_5fab93a1ea);
        EXACT.put("No-rule W", R.string.ui_a82243086c);
        EXACT.put(" C", R.string.ui_b05ded4445);
        EXACT.put(" of ", R.string.ui_607f2de6ce);
        EXACT.put(" used", R.string.ui_4eb2a768b3);
        EXACT.put(" used, ", R.string.ui_335c22301b);
        EXACT.put(" remaining", R.string.ui_336c4c817f);
        EXACT.put("usal total", R.string.ui_468a404d8a);
        EXACT.put("Usage totals", R.string.ui_5c784e06c5);
        EXACT.put("Usal total", R.string.ui_98fb061ec9);
        EXACT.put("Organisation #", R.string.ui_f76b1c2606);
        EXACT.put("No monitor id was returned.", R.string.ui_5c028693cc);
        EXACT.put("Loading monitor detail...", R.string.ui_c63a0fe87b);
        EXACT.put("The server did not return monitor details.", R.string.ui_74a02bdbbc);
        EXACT.put("Could not load monitor detail: ", R.string.ui_02efa5fb7d);
        EXACT.put("Back to monitors", R.string.ui_a73e3b6e74);
        EXACT.put("Enabled", R.string.ui_df174a3f2f);
        EXACT.put("Current state", R.string.ui_8e20a6a946);
        EXACT.put("Latest result", R.string.ui_24e4106e58);
        EXACT.put("Monitor details", R.string.ui_45410a088f);
        EXACT.put("Latest health and configuration returned by the companion API.", R.string.ui_a56a21f67e);
        EXACT.put("Type", R.string.ui_3deb745651);
        EXACT.put("Target", R.string.ui_61ad50a9b9);
        EXACT.put("Latest message", R.string.ui_c4a51db227);
        EXACT.put("Monitor code", R.string.ui_74e13e7e8b);
        EXACT.put("Refresh monitor detail", R.string.ui_8d5d9d2a66);
        EXACT.put("Recent results", R.string.ui_edefe2c415);
        EXACT.put("Up to ten recent checks returned by the monitor detail endpoint.", R.string.ui_c91e6d72b1);
        EXACT.put("No recent results", R.string.ui_7dce973d1a);
        EXACT.put("No recent monitor checks were returned yet.", R.string.ui_c30755fd51);
        EXACT.put("Result ", R.string.ui_7dbdcf4502);
        EXACT.put("Checked", R.string.ui_b2bc0c005f);
        EXACT.put("Response", R.string.ui_6e617e4fc9);
        EXACT.put("Message", R.string.ui_68f4145fee);
        EXACT.put("Loading alert detail...", R.string.ui_f9dd41b6a3);
        EXACT.put("Could not load alert detail: ", R.string.ui_3efa414d7e);
        EXACT.put("Back to radar", R.string.ui_c01b96a380);
        EXACT.put("Alert incident #", R.string.ui_4c284635e3);
        EXACT.put("Status ", R.string.ui_6ca228aa1f);
        EXACT.put("What happened: ", R.string.ui_26ea74d9f0);
        EXACT.put("Count ", R.string.ui_38112c70dd);
        EXACT.put("Snooze", R.string.ui_e2b51688f4);
        EXACT.put("Monitor state", R.string.ui_1b819ef54a);
        EXACT.put("Latest response", R.string.ui_c13f9b056e);
        EXACT.put("Quick actions", R.string.ui_e47e804262);
        EXACT.put("Safe controls for this incident.", R.string.ui_1623a9bd97);
        EXACT.put("Your account can view this alert. Control buttons may be limited.", R.string.ui_c183bdf55e);
        EXACT.put("Remove acknowledgement", R.string.ui_3b0ee4548a);
        EXACT.put("Acknowledge alert", R.string.ui_7b5785f650);
        EXACT.put("Add shared note", R.string.ui_92e679b0d8);
        EXACT.put("Unsnooze alert", R.string.ui_5b2d99e9ca);
        EXACT.put("Snooze alert", R.string.ui_fcc27a6a25);
        EXACT.put("Shared notes and messages", R.string.ui_afb606fd05);
        EXACT.put("Recent app actions", R.string.ui_673119e081);
        EXACT.put("Alert history", R.string.ui_6f4be80e9d);
        EXACT.put("No alert history is available yet.", R.string.ui_2431aba502);
        EXACT.put("No alert history recorded", R.string.ui_acb32a4327);
        EXACT.put("When this incident records state changes, actions or alert events, they will appear here.", R.string.ui_e8898ff56a);
        EXACT.put("15 minutes", R.string.ui_899761ff54);
        EXACT.put("30 minutes", R.string.ui_31bbe8890d);
        EXACT.put("1 hour", R.string.ui_f030c3d667);
        EXACT.put("4 hours", R.string.ui_7b47150d43);
        EXACT.put("24 hours", R.string.ui_cb4780f874);
        EXACT.put("Add a useful note for the team", R.string.ui_a95f4e4ae5);
        EXACT.put("Optional note", R.string.ui_9873e592bf);
        EXACT.put("Send", R.string.ui_9bc2575c39);
        EXACT.put("Add a note first.", R.string.ui_2fce728fa3);
        EXACT.put("No alert selected.", R.string.ui_3223110ea2);
        EXACT.put("Sending action...", R.string.ui_5bf33dec41);
        EXACT.put("Unknown action.", R.string.ui_506b162ccb);
        EXACT.put("Action complete.", R.string.ui_4501a88e1e);
        EXACT.put("Checking Android app update...", R.string.ui_31a6c186c5);
        EXACT.put("No version was returned.", R.string.ui_7e43138fad);
        EXACT.put("No published Android version was returned.", R.string.ui_a81f3dbb8c);
        EXACT.put("Android app update available. Installed: ", R.string.ui_5ef0ae9cce);
        EXACT.put(". Latest: ", R.string.ui_30f35a15df);
        EXACT.put("This Android app is newer than the currently published release. Installed: ", R.string.ui_8472558a89);
        EXACT.put(". Published: ", R.string.ui_72b1bfef32);
        EXACT.put("This Android app is current. Installed and latest version: ", R.string.ui_9bfac8e236);
        EXACT.put("Android app update", R.string.ui_e105d503c6);
        EXACT.put("Tap Download APK to open version ", R.string.ui_b6e0de0dd5);
        EXACT.put("Download APK", R.string.ui_2f8c4bf93a);
        EXACT.put("Downloads", R.string.ui_a862c2b21b);
        EXACT.put("The Android update service could not be checked. Open Downloads to verify the latest published version.\n\n", R.string.ui_dc73200d5b);
        EXACT.put("No update details were returned.", R.string.ui_8abf6689f7);
        EXACT.put("V", R.string.ui_c9ee5681d3);
        EXACT.put("Nothing listed yet.", R.string.ui_9ef9a3b6f6);
        EXACT.put("No entries were returned for this section.", R.string.ui_d0e8a1e86c);
        EXACT.put("Event", R.string.ui_ad8919ace0);
        EXACT.put("By ", R.string.ui_32270be2d9);
        EXACT.put("Sign out?", R.string.ui_b115557aa9);
        EXACT.put("This will revoke this app session on the server where possible and remove the token from this device.", R.string.ui_297a0feb41);
        EXACT.put("Sign out", R.string.ui_dc1649a16c);
        EXACT.put("Signed out of this device.", R.string.ui_9a451cfeda);
        EXACT.put("Me only", R.string.ui_47afe5e5b2);
        EXACT.put("All visible", R.string.ui_e47408cf2e);
        EXACT.put("Scope", R.string.ui_4651a34e4d);
        EXACT.put("Admins can switch between everything they can see and their own records. Standard users do not get these controls.", R.string.ui_5824b79abf);
        EXACT.put("All organisations", R.string.ui_9ea70ae990);
        EXACT.put("Monitor filter", R.string.ui_2d76abe5f0);
        EXACT.put("Choose which monitors to show.", R.string.ui_21fa07c9f8);
        EXACT.put("All", R.string.ui_6a72085653);
        EXACT.put("Problems", R.string.ui_8e6b86dce8);
        EXACT.put("No rule", R.string.ui_8aa1431360);
        EXACT.put("Warn", R.string.ui_3009d557c9);
        EXACT.put("Crit", R.string.ui_c1dfe39cb8);
        EXACT.put("Agent filter", R.string.ui_c55a38ef27);
        EXACT.put("Filter by health or update state.", R.string.ui_a907216325);
        EXACT.put("Online", R.string.ui_c3e839df60);
        EXACT.put("Stale", R.string.ui_189cc40c22);
        EXACT.put("Offline", R.string.ui_e01fa717ba);
        EXACT.put("Updates", R.string.ui_c76d18079a);
        EXACT.put("Show: ", R.string.ui_e476f11f8e);
        EXACT.put("Current access", R.string.ui_9cfc4c5e1c);
        EXACT.put("Admin controls", R.string.ui_028f04bd62);
        EXACT.put("Available", R.string.ui_7c62a14244);
        EXACT.put("Hidden for this account", R.string.ui_bf3a5f698b);
        EXACT.put("Owner filter", R.string.ui_a49e85e36f);
        EXACT.put("Not available", R.string.ui_d1a17af19f);
        EXACT.put("Org filter", R.string.ui_cf45801ef4);
        EXACT.put("Visible organisations", R.string.ui_c4e35d203b);
        EXACT.put("Org #", R.string.ui_31fa0b1058);
        EXACT.put(" more", R.string.ui_84b30f4ef3);
        EXACT.put("no rule", R.string.ui_6cb8bf6ff4);
        EXACT.put("up to date", R.string.ui_95389dd7f2);
        EXACT.put("update available", R.string.ui_f587fcd79d);
        EXACT.put("sign out", R.string.ui_e95b0dbec4);
        EXACT.put("log out", R.string.ui_eb3542234c);
        EXACT.put("web app", R.string.ui_5a9649daca);
        EXACT.put(" reported", R.string.ui_895db7463b);
        EXACT.put(" yet", R.string.ui_3aa07d6ffb);
        EXACT.put("unknown version", R.string.ui_9511d08373);
        EXACT.put("version unknown", R.string.ui_739a78ab08);
        EXACT.put("SNOOZED. Notifications are paused for this incident.", R.string.ui_952d9fd572);
        EXACT.put("SNOOZED until ", R.string.ui_b1bfc430ea);
        EXACT.put(". Notifications are paused for this incident.", R.string.ui_bd62a682b8);
        EXACT.put("the server-set time", R.string.ui_3c4b213f4e);
        EXACT.put("'Z'", R.string.ui_19939f952c);
        EXACT.put("UTC", R.string.ui_bdfd4d8d69);
        EXACT.put("Z", R.string.ui_909f99a779);
        EXACT.put("GBP ", R.string.ui_6a94dbfa12);
        EXACT.put(" seconds ago", R.string.ui_8cbdd73655);
        EXACT.put(" minutes ago", R.string.ui_7aade69811);
        EXACT.put(" hours ago", R.string.ui_748a4d3b00);
        EXACT.put(" days ago", R.string.ui_153fab97c0);
        EXACT.put("Every ", R.string.ui_9dd38cb202);
        EXACT.put(" seconds", R.string.ui_3e441fc593);
        EXACT.put(" minutes", R.string.ui_ae09891022);
        EXACT.put(" hours", R.string.ui_81e3f0c09f);
        EXACT.put(" consecutive failures", R.string.ui_347031cccf);
        EXACT.put("Changed ", R.string.ui_284993bd62);
        EXACT.put("Backoff ", R.string.ui_6331cb26e5);
        EXACT.put(" linked", R.string.ui_ef4813e581);
        EXACT.put(" critical, ", R.string.ui_19fbef2025);
        EXACT.put(" warning", R.string.ui_b85efc9072);
        EXACT.put(" - no linked issues returned", R.string.ui_eda36ea08c);
        EXACT.put(" network interface", R.string.ui_ce0d468044);
        EXACT.put(" by ", R.string.ui_876074b475);
        EXACT.put(" at ", R.string.ui_7df702c1e2);
        EXACT.put("not acknowledged", R.string.ui_e745779f3b);
        EXACT.put("\nMessage: ", R.string.ui_6b228b9d02);
        EXACT.put("remove acknowledgement", R.string.ui_26138a4991);
        EXACT.put("remove acknowledgment", R.string.ui_6982f66732);
        EXACT.put("Alert setup on this monitor", R.string.ui_755583ca77);
        EXACT.put("No alert rule set for this monitor", R.string.ui_83f671c858);
        EXACT.put("Signed in", R.string.ui_1b6c524ffb);
        EXACT.put(" used - unlimited", R.string.ui_3638f68959);
        EXACT.put(" used (", R.string.ui_2e90535574);
        EXACT.put("Unknown OS", R.string.ui_016a9be6d6);
        EXACT.put("Update available", R.string.ui_21f1865b4f);
        EXACT.put("Update up to date", R.string.ui_36ccf18209);
        EXACT.put("current ", R.string.ui_d6308c38df);
        EXACT.put("latest ", R.string.ui_7708e46813);
        EXACT.put("self-update capable", R.string.ui_59e282da97);
        EXACT.put("manual update only", R.string.ui_35ac14c2b4);
        EXACT.put("last update ", R.string.ui_173ad1a1ab);
        EXACT.put("PAUSED", R.string.ui_cd5d07c90b);
        EXACT.put("INACTIVE", R.string.ui_7c07798e29);
        EXACT.put(" ms", R.string.ui_c980fc9bd8);
        EXACT.put("Critical alert", R.string.ui_f36209cca4);
        EXACT.put("Warning alert", R.string.ui_a92386fcaa);
        EXACT.put("Alert", R.string.ui_b969680a49);
        EXACT.put("No link was returned for this item.", R.string.ui_1236488792);
        EXACT.put("No browser found for that link.", R.string.ui_a26ca665d0);
        EXACT.put("New alert", R.string.ui_914176bea9);
        EXACT.put("Alert escalated", R.string.ui_562d5900c4);
        EXACT.put("Salix test notification", R.string.ui_e57a54ebb2);
        EXACT.put("Notifications are working on this phone.", R.string.ui_a363c5034a);
        EXACT.put("Salix alert", R.string.ui_0ac132891b);
        EXACT.put("A Salix alert needs attention.", R.string.ui_90e3ee8aa5);
        EXACT.put("A Salix monitor needs attention", R.string.ui_8aba2d5612);
        EXACT.put("Critical alerts that need urgent attention.", R.string.ui_e83d434c0a);
        EXACT.put("Warning alerts from Salix Monitor 360.", R.string.ui_114480ac89);
        EXACT.put("General", R.string.ui_9239ee2cda);
        EXACT.put("General Salix Alert Desk notifications and tests.", R.string.ui_7bc50173f7);
        // Language names are ordinary keys, so the lookup hits only when the value spells the name
        // exactly, accents included.
        EXACT.put("English", R.string.ui_649df08a44);
        EXACT.put("Français", R.string.ui_2ca514ebd7);
        EXACT.put("Español", R.string.ui_2001ca082b);
        EXACT.put("Deutsch", R.string.ui_a6a7709266);
        EXACT.put("Could not save language", R.string.ui_72bf415ad7);
        EXACT.put("Expanded", R.string.ui_6d1704748e);
        EXACT.put("Collapsed", R.string.ui_0084e8faec);
        EXACT.put("Show details", R.string.ui_42c9c9254f);
        EXACT.put("Selected", R.string.ui_9a976fc228);
        EXACT.put("Not selected", R.string.ui_183079f3bd);
        EXACT.put("Request failed.", R.string.ui_92a0d7d4d5);
        EXACT.put("Server returned a non-JSON response.", R.string.ui_cad6bf5894);
        EXACT.put("A valid monitor id is required.", R.string.ui_20109675ab);
        EXACT.put("Linux Log Monitor", R.string.ui_748c995e0b);
        EXACT.put("Linux Network Traffic", R.string.ui_117437a5e5);
        EXACT.put("Windows Updates", R.string.ui_1dcf9b9303);
        EXACT.put("macOS Battery Health", R.string.ui_44766d081e);
        EXACT.put("macOS Unified Log Monitor", R.string.ui_463a9affa4);
        EXACT.put("System journal (journald)", R.string.ui_14eee478cb);
        EXACT.put("Monitor", R.string.ui_ec0f106980);
        EXACT.put("Choose language and control alert levels, Android permission and push readiness.", R.string.ui_81563fb711);
        EXACT.put("Open settings", R.string.ui_fd7108f831);
        // These last entries use named resources rather than hashed ones. dynamic() sends these
        // labels back through text(): "Visible", "Active" and "No-rule monitor problems" via the
        // label-count pattern, and "Status" when it rebuilds a "Status X" value.
        EXACT.put("Visible", R.string.summary_visible);
        EXACT.put("Active", R.string.summary_active);
        EXACT.put("No-rule monitor problems", R.string.summary_no_rule_monitor_problems);
        EXACT.put("Status", R.string.label_status);
    }

    private UiText() {
    }

    /**
     * Translates one display string. Null comes back as "", an empty string comes back as it is,
     * and a null Context returns the value untranslated because no resources can be read.
     * Otherwise a table hit returns its resource at once. dynamic() is tried only on a miss, and
     * if it recognises nothing (returns null) the original English is returned. For example, "Sign
     * in" hits the table, "Monitor #7" is rebuilt by dynamic(), and "xyz" matches neither and
     * comes back unchanged.
     */
    public static String text(Context context, String value) {
        if (value == null || value.isEmpty() || context == null) return value == null ? "" : value;
        Integer exact = EXACT.get(value);
        if (exact != null) return context.getString(exact);
        // dynamic() may call back into text() for parts of the value. Each nested call gets either
        // a fixed table key or a strictly shorter substring, so the nesting depth is bounded by
        // the string's length.
        String dynamicValue = dynamic(context, value);
        return dynamicValue != null ? dynamicValue : value;
    }

    /**
     * Thin wrapper over Context.getString with format arguments. It takes a resource id directly,
     * so no English lookup happens, and unlike text() it has no branch for a null Context.
     */
    public static String format(Context context, int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** Plural string for the count, with the count passed as its format argument. */
    public static String quantity(Context context, int pluralId, int count) {
        // The count is passed twice: once so the platform picks the plural category for the
        // current locale, and once as the value shown. With count 1, a locale's "one" form is
        // picked and shows 1; with 3, the "other" form shows 3.
        return context.getResources().getQuantityString(pluralId, count, count);
    }

    /**
     * Tries its rules strictly from top to bottom and returns the first rebuilt string, or null if
     * none fits, which text() turns back into the original value. Every regex is matched against
     * the whole value with matches() or ^...$ anchors, so a partial match never triggers a rule.
     * Captured digits go through Integer.parseInt, so a digit run too large for an int throws
     * NumberFormatException out through text(). Order matters where two rules could overlap: the
     * fixed label-count list comes before the generic one, and the specific pipe summaries come
     * before the final pipe split.
     */
    private static String dynamic(Context context, String value) {
        // A fixed label, one space and a non-negative integer. For "Stale 2", group 1 "Stale" is
        // translated through text() and 2 is passed as an int, so the format resource can place
        // the number in the locale's word order.
        Matcher labelCount = Pattern.compile("^(Visible|OK|Warn|Crit|No rule|Disabled|Online|Stale|Offline|Updates|Active|Unknown|No-rule monitor problems) (\\d+)$").matcher(value);
        if (labelCount.matches()) return context.getString(R.string.fmt_label_count, text(context, labelCount.group(1)), Integer.parseInt(labelCount.group(2)));
        // Falls back to any table key followed by a possibly negative integer. The lazy group,
        // forced by the anchors, ends up as everything before the last space. "Security 2" gives
        // the key "Security" and is translated. "Monitors 3 - Agents 4 - Active alerts 5" gives
        // the label "Monitors 3 - Agents 4 - Active alerts", which is not a key, so that value
        // moves on to the scope-totals rule.
        Matcher genericCount = Pattern.compile("^(.+?) (-?\\d+)$").matcher(value);
        if (genericCount.matches() && EXACT.containsKey(genericCount.group(1))) return context.getString(R.string.fmt_label_count, text(context, genericCount.group(1)), Integer.parseInt(genericCount.group(2)));
        // Singular and plural wordings, "1 linked monitor" and "4 linked monitors", go to the same
        // plural resource. That resource picks its own form from n, so the English "s" in the
        // input has no effect.
        Matcher linkedPlural = Pattern.compile("^(\\d+) linked monitors?$").matcher(value);
        if (linkedPlural.matches()) { int n = Integer.parseInt(linkedPlural.group(1)); return context.getResources().getQuantityString(R.plurals.linked_monitor_count, n, n); }
        // Same scheme as linked monitors: either wording resolves through one plural resource,
        // with n used both to choose the form and as the shown number.
        Matcher networkPlural = Pattern.compile("^(\\d+) network interfaces?$").matcher(value);
        if (networkPlural.matches()) { int n = Integer.parseInt(networkPlural.group(1)); return context.getResources().getQuantityString(R.plurals.network_interface_count, n, n); }
        // For these prefixes only the prefix is translated, through its table key, and the rest,
        // such as a version string, is appended unchanged. substring(8) is the length of "current
        // ", so the tail starts right after the space. The 7 and 12 on the next lines are the
        // lengths of "latest " and "last update " in the same way.
        if (value.startsWith("current ")) return text(context, "current ") + value.substring(8);
        if (value.startsWith("latest ")) return text(context, "latest ") + value.substring(7);
        if (value.startsWith("last update ")) return text(context, "last update ") + value.substring(12);
        // "via " and "observed " pass their tail as the single format argument, so the resource
        // decides where the text sits. 4 and 9 are the two prefix lengths.
        if (value.startsWith("via ")) return context.getString(R.string.fmt_via_value, value.substring(4));
        if (value.startsWith("observed ")) return context.getString(R.string.fmt_observed_value, value.substring(9));
        // The note text is the first argument and an empty string the second, so the resource
        // always receives two arguments even though this input carries only one piece of text.
        if (value.startsWith("Latest shared note: ")) return context.getString(R.string.fmt_latest_shared_note, value.substring("Latest shared note: ".length()), "");
        // The whole English lead-in is cut off by its own length, and only the signal text after
        // it goes into the format resource. This value starts with "Not in Alerts", so it can
        // never match the shorter "Signal: " prefix on the next line.
        if (value.startsWith("Not in Alerts: no alert rule or incident is attached. Signal: ")) return context.getString(R.string.fmt_not_in_alerts_signal, value.substring("Not in Alerts: no alert rule or incident is attached. Signal: ".length()));
        if (value.startsWith("Signal: ")) return context.getString(R.string.fmt_signal, value.substring("Signal: ".length()));
        // The text after "What happened: " is passed as it stands; it is not translated.
        if (value.startsWith("What happened: ")) return context.getString(R.string.fmt_what_happened, value.substring("What happened: ".length()));
        // The greedy scope group stops before the final period because of the anchored \.$. So
        // "...were returned for All visible." passes "All visible", and the scope text is inserted
        // untranslated.
        Matcher empty = Pattern.compile("^No alert-backed incidents, no WARN/CRIT no-rule monitors and no stale/offline/update-needed agents were returned for (.+)\\.$").matcher(value);
        if (empty.matches()) return context.getString(R.string.fmt_no_attention_for_scope, empty.group(1));
        // This shape ends in "the current filters." and passes only the scope. The next shape ends
        // in " filter." with a singular "filter", so a "filters." value can never satisfy it and
        // the two never compete.
        Matcher noItems = Pattern.compile("^Nothing matched (.+) and the current filters\\.$").matcher(value);
        if (noItems.matches()) return context.getString(R.string.fmt_nothing_matched_scope, noItems.group(1));
        // Passes the scope as given and translates the filter name through text(). "Nothing
        // matched All visible and the Stale filter." gives "All visible" and the translated
        // "Stale". The first group is greedy, so if " and the " appears twice it splits at the
        // last one.
        Matcher noItemsFiltered = Pattern.compile("^Nothing matched (.+) and the (.+) filter\\.$").matcher(value);
        if (noItemsFiltered.matches()) return context.getString(R.string.fmt_nothing_matched_scope_filter, noItemsFiltered.group(1), text(context, noItemsFiltered.group(2)));
        // Three counts, each parsed to an int: "Monitors 12 - Agents 3 - Active alerts 0" becomes
        // (12, 3, 0). A value reaches this rule only after the generic count rule above has
        // rejected it, because its leading label is not a table key.
        Matcher scopeTotals = Pattern.compile("^Monitors (\\d+) - Agents (\\d+) - Active alerts (\\d+)$").matcher(value);
        if (scopeTotals.matches()) return context.getString(R.string.fmt_current_scoped_totals, Integer.parseInt(scopeTotals.group(1)), Integer.parseInt(scopeTotals.group(2)), Integer.parseInt(scopeTotals.group(3)));
        // Both groups are greedy, so the split falls on the last " - ". "Last sync 5 minutes ago -
        // All visible" gives "5 minutes ago" and "All visible", and neither part is translated
        // here.
        Matcher sync = Pattern.compile("^Last sync (.+) - (.+)$").matcher(value);
        if (sync.matches()) return context.getString(R.string.fmt_last_sync, sync.group(1), sync.group(2));
        // Id labels need "#" followed by digits only. "Monitor #abc" fails here and, since no
        // later rule fits it, is returned unchanged.
        Matcher monitor = Pattern.compile("^Monitor #(\\d+)$").matcher(value);
        if (monitor.matches()) return context.getString(R.string.fmt_monitor_number, Integer.parseInt(monitor.group(1)));
        Matcher agent = Pattern.compile("^Agent #(\\d+)$").matcher(value);
        if (agent.matches()) return context.getString(R.string.fmt_agent_number, Integer.parseInt(agent.group(1)));
        Matcher org = Pattern.compile("^Organisation #(\\d+)$").matcher(value);
        if (org.matches()) return context.getString(R.string.fmt_organisation_number, Integer.parseInt(org.group(1)));
        // Monitor-type labels also translate the type name, since names such as "All monitor
        // types" are table keys. The fixed substring offsets equal each prefix's length: 14, 40,
        // 10, 23 and 24.
        if (value.startsWith("Monitor type: ")) return context.getString(R.string.fmt_monitor_type, text(context, value.substring(14)));
        if (value.startsWith("Choose monitor type. Current selection: ")) return context.getString(R.string.fmt_choose_monitor_type, text(context, value.substring(40)));
        // "Selected: " is tested before "Selected monitor type: ", but a value with the longer
        // prefix has no colon after "Selected", so this check does not capture it early.
        if (value.startsWith("Selected: ")) return context.getString(R.string.fmt_selected, text(context, value.substring(10)));
        if (value.startsWith("Selected monitor type: ")) return context.getString(R.string.fmt_selected_monitor_type, text(context, value.substring(23)));
        if (value.startsWith("Filter by monitor type: ")) return context.getString(R.string.fmt_filter_monitor_type, text(context, value.substring(24)));
        // The monitor name and the update title after these prefixes are inserted untranslated. 32
        // and 16 are the prefix lengths.
        if (value.startsWith("Open linked monitor details for ")) return context.getString(R.string.fmt_open_linked_monitor_details, value.substring(32));
        if (value.startsWith("Windows update: ")) return context.getString(R.string.fmt_windows_update_title, value.substring(16));
        // Catches any value ending in " monitor" that has text before it. For example, "CRIT
        // monitor" becomes fmt_status_monitor with the translated "CRIT". The length check keeps
        // that leading text non-empty, and a count such as "1 monitor" is left to the count rule.
        if (value.endsWith(" monitor") && value.length() > 8 && !value.matches("\\d+ monitor")) return context.getString(R.string.fmt_status_monitor, text(context, value.substring(0, value.length() - 8)));
        // Version groups are greedy, and the closing \. anchors the final period. "Android app
        // update available. Installed: 1.4.0. Latest: 1.5.0." therefore yields "1.4.0" and
        // "1.5.0", even though the versions contain dots themselves.
        Matcher update = Pattern.compile("^Android app update available\\. Installed: (.+)\\. Latest: (.+)\\.$").matcher(value);
        if (update.matches()) return context.getString(R.string.fmt_update_available, update.group(1), update.group(2));
        Matcher updateAhead = Pattern.compile("^This Android app is newer than the currently published release\\. Installed: (.+)\\. Published: (.+)\\.$").matcher(value);
        if (updateAhead.matches()) return context.getString(R.string.fmt_update_newer, updateAhead.group(1), updateAhead.group(2));
        // The version runs up to the final period only, so "...Installed and latest version:
        // 2.0.1." passes "2.0.1". The tap-to-download rule below treats its version the same way.
        Matcher updateCurrent = Pattern.compile("^This Android app is current\\. Installed and latest version: (.+)\\.$").matcher(value);
        if (updateCurrent.matches()) return context.getString(R.string.fmt_update_current, updateCurrent.group(1));
        Matcher updateTap = Pattern.compile("^Tap Download APK to open version (.+)\\.$").matcher(value);
        if (updateTap.matches()) return context.getString(R.string.fmt_download_apk_version, updateTap.group(1));
        // Error prefixes are cut by their lengths, 31, 29, 19 and 25. The error detail after them
        // goes into the format resource unchanged.
        if (value.startsWith("Could not load monitor detail: ")) return context.getString(R.string.fmt_could_not_load_monitor, value.substring(31));
        if (value.startsWith("Could not load alert detail: ")) return context.getString(R.string.fmt_could_not_load_alert, value.substring(29));
        if (value.startsWith("Could not refresh: ")) return context.getString(R.string.fmt_could_not_refresh, value.substring(19));
        if (value.startsWith("Could not save language: ")) return context.getString(R.string.fmt_could_not_save_language, value.substring(25));
        // The time text between "SNOOZED until " and the closing sentence is passed as it stands.
        // The plain "SNOOZED. Notifications are paused for this incident." with no time is a table
        // key and never reaches this rule.
        Matcher snoozedUntil = Pattern.compile("^SNOOZED until (.+)\\. Notifications are paused for this incident\\.$").matcher(value);
        if (snoozedUntil.matches()) return context.getString(R.string.fmt_snoozed_until, snoozedUntil.group(1));
        // Show and hide share the offset 22, the length of both prefixes. The item name after "for
        // " is inserted unchanged.
        if (value.startsWith("Show full details for ")) return context.getString(R.string.fmt_show_full_details, value.substring(22));
        if (value.startsWith("Hide full details for ")) return context.getString(R.string.fmt_hide_full_details, value.substring(22));

        // Relative times accept only non-negative digits. They are resolved with getString on a
        // string id, not a plural id, so "1 minutes ago" and "5 minutes ago" both use
        // fmt_minutes_ago with no plural form chosen.
        Matcher secondsAgo = Pattern.compile("^(\\d+) seconds ago$").matcher(value);
        if (secondsAgo.matches()) return context.getString(R.string.fmt_seconds_ago, Integer.parseInt(secondsAgo.group(1)));
        Matcher minutesAgo = Pattern.compile("^(\\d+) minutes ago$").matcher(value);
        if (minutesAgo.matches()) return context.getString(R.string.fmt_minutes_ago, Integer.parseInt(minutesAgo.group(1)));
        Matcher hoursAgo = Pattern.compile("^(\\d+) hours ago$").matcher(value);
        if (hoursAgo.matches()) return context.getString(R.string.fmt_hours_ago, Integer.parseInt(hoursAgo.group(1)));
        Matcher daysAgo = Pattern.compile("^(\\d+) days ago$").matcher(value);
        if (daysAgo.matches()) return context.getString(R.string.fmt_days_ago, Integer.parseInt(daysAgo.group(1)));
        // "Every " alone is a table key, but "Every 30 seconds" ends in a word rather than digits.
        // The generic count rule therefore skips it, and it lands on one of these three interval
        // rules.
        Matcher frequencySeconds = Pattern.compile("^Every (\\d+) seconds$").matcher(value);
        if (frequencySeconds.matches()) return context.getString(R.string.fmt_every_seconds, Integer.parseInt(frequencySeconds.group(1)));
        Matcher frequencyMinutes = Pattern.compile("^Every (\\d+) minutes$").matcher(value);
        if (frequencyMinutes.matches()) return context.getString(R.string.fmt_every_minutes, Integer.parseInt(frequencyMinutes.group(1)));
        Matcher frequencyHours = Pattern.compile("^Every (\\d+) hours$").matcher(value);
        if (frequencyHours.matches()) return context.getString(R.string.fmt_every_hours, Integer.parseInt(frequencyHours.group(1)));
        // Matches the plural English wording only. A singular "1 consecutive failure" fits no rule
        // and is returned unchanged.
        Matcher failures = Pattern.compile("^(\\d+) consecutive failures$").matcher(value);
        if (failures.matches()) return context.getString(R.string.fmt_consecutive_failures, Integer.parseInt(failures.group(1)));
        // "Changed ", "By ", "At ", "Opened " and "Last event " are plain prefix tests that carry
        // free text after them, cut at 8, 3, 3, 7 and 11. Any value still unmatched that begins
        // with one of these, even a whole sentence starting "By ", goes into that format.
        if (value.startsWith("Changed ")) return context.getString(R.string.fmt_changed, value.substring(8));
        // Only digits followed by " seconds" qualify. "Backoff 30 seconds" passes 30 as an int.
        Matcher backoff = Pattern.compile("^Backoff (\\d+) seconds$").matcher(value);
        if (backoff.matches()) return context.getString(R.string.fmt_backoff, Integer.parseInt(backoff.group(1)));
        if (value.startsWith("By ")) return context.getString(R.string.fmt_by, value.substring(3));
        if (value.startsWith("At ")) return context.getString(R.string.fmt_at, value.substring(3));
        if (value.startsWith("Opened ")) return context.getString(R.string.fmt_opened, value.substring(7));
        if (value.startsWith("Last event ")) return context.getString(R.string.fmt_last_event, value.substring(11));
        // "Count 5" and "Result 3" reach these rules because the table keys are "Count " and
        // "Result " with trailing spaces. The generic count rule looked up the bare labels and
        // missed them.
        Matcher count = Pattern.compile("^Count (\\d+)$").matcher(value);
        if (count.matches()) return context.getString(R.string.fmt_count, Integer.parseInt(count.group(1)));
        Matcher result = Pattern.compile("^Result (\\d+)$").matcher(value);
        if (result.matches()) return context.getString(R.string.fmt_result_number, Integer.parseInt(result.group(1)));
        // The number of extra organisations is passed as an int. The sentence must end with its
        // period for the anchored pattern to match.
        Matcher moreOrgs = Pattern.compile("^(\\d+) more organisations are visible in the web app\\.$").matcher(value);
        if (moreOrgs.matches()) return context.getString(R.string.fmt_more_organisations, Integer.parseInt(moreOrgs.group(1)));
        // Here the English wording, not the number, chooses the resource. "5 monitor attached to
        // this agent" would use the singular format, and "1 monitors attached to this agent" the
        // plural one.
        Matcher attached = Pattern.compile("^(\\d+) monitor attached to this agent$").matcher(value);
        if (attached.matches()) return context.getString(R.string.fmt_monitor_attached, Integer.parseInt(attached.group(1)));
        Matcher attachedPlural = Pattern.compile("^(\\d+) monitors attached to this agent$").matcher(value);
        if (attachedPlural.matches()) return context.getString(R.string.fmt_monitors_attached, Integer.parseInt(attachedPlural.group(1)));
        // As with attached monitors, "update" versus "updates" in the input selects which of the
        // two format strings is used. The count is passed as an int either way.
        Matcher oneUpdate = Pattern.compile("^(\\d+) update returned$").matcher(value);
        if (oneUpdate.matches()) return context.getString(R.string.fmt_update_returned, Integer.parseInt(oneUpdate.group(1)));
        Matcher manyUpdates = Pattern.compile("^(\\d+) updates returned$").matcher(value);
        if (manyUpdates.matches()) return context.getString(R.string.fmt_updates_returned, Integer.parseInt(manyUpdates.group(1)));
        // One plural resource serves both wordings. n chooses the form and is the first format
        // argument, and the scope text is the second. "1 active alert for All visible." becomes
        // quantity 1 with arguments (1, "All visible").
        Matcher activeAlertsFor = Pattern.compile("^(\\d+) active alerts? for (.+)\\.$").matcher(value);
        if (activeAlertsFor.matches()) {
            int n = Integer.parseInt(activeAlertsFor.group(1));
            return context.getResources().getQuantityString(R.plurals.active_alerts_for, n, n, activeAlertsFor.group(2));
        }
        // Incident, stale/offline-agent and agent-update counts each map to a plural resource. n
        // is passed both for form selection and as the shown number, so the English singular or
        // plural in the input does not matter.
        Matcher alertIncidents = Pattern.compile("^(\\d+) alert incidents?$").matcher(value);
        if (alertIncidents.matches()) { int n = Integer.parseInt(alertIncidents.group(1)); return context.getResources().getQuantityString(R.plurals.alert_incident_count, n, n); }
        Matcher offlineAgents = Pattern.compile("^(\\d+) stale/offline agents?$").matcher(value);
        if (offlineAgents.matches()) { int n = Integer.parseInt(offlineAgents.group(1)); return context.getResources().getQuantityString(R.plurals.stale_offline_agent_count, n, n); }
        Matcher agentUpdates = Pattern.compile("^(\\d+) agent updates?$").matcher(value);
        if (agentUpdates.matches()) { int n = Integer.parseInt(agentUpdates.group(1)); return context.getResources().getQuantityString(R.plurals.agent_update_count, n, n); }
        
        // Bare counts of alerts, monitors and agents go through quantity(), so "1 monitor" and "2
        // monitors" both get the locale's correct plural form. The status-monitor rule above
        // excludes a digits-only lead precisely so that "1 monitor" lands here.
        Matcher countedAlerts = Pattern.compile("^(\\d+) alerts?$").matcher(value);
        if (countedAlerts.matches()) {
            int n = Integer.parseInt(countedAlerts.group(1));
            return quantity(context, R.plurals.alert_count, n);
        }
        Matcher monitorCount = Pattern.compile("^(\\d+) monitors?$").matcher(value);
        if (monitorCount.matches()) {
            int n = Integer.parseInt(monitorCount.group(1));
            return quantity(context, R.plurals.monitor_count, n);
        }
        Matcher agentCount = Pattern.compile("^(\\d+) agents?$").matcher(value);
        if (agentCount.matches()) {
            int n = Integer.parseInt(agentCount.group(1));
            return quantity(context, R.plurals.agent_count, n);
        }
        
        // Accepts any whitespace around the pipes and rebuilds the line with single spaces. "OK 4
        // |  Warn 1  |  Crit 0" becomes the translated OK, Warn and Crit labels joined as "X 4 | Y
        // 1 | Z 0", with the digits copied unchanged.
        Matcher okWarnCrit = Pattern.compile("^OK (\\d+)\\s*\\|\\s*Warn (\\d+)\\s*\\|\\s*Crit (\\d+)$").matcher(value);
        if (okWarnCrit.matches()) return text(context, "OK") + " " + okWarnCrit.group(1) + " | " + text(context, "Warn") + " " + okWarnCrit.group(2) + " | " + text(context, "Crit") + " " + okWarnCrit.group(3);
        // "Warn 2 | Crit 1. Not shown in Alerts." is rebuilt from the translated Warn and Crit
        // labels plus the translated closing sentence. The closing sentence is looked up as its
        // own table key, including its leading period.
        Matcher warnCritOnly = Pattern.compile("^Warn (\\d+)\\s*\\|\\s*Crit (\\d+)\\. Not shown in Alerts\\.$").matcher(value);
        if (warnCritOnly.matches()) return text(context, "Warn") + " " + warnCritOnly.group(1) + " | " + text(context, "Crit") + " " + warnCritOnly.group(2) + text(context, ". Not shown in Alerts.");
        // Agent summaries are rebuilt the same way as the OK/Warn/Crit line, from the translated
        // Online, Stale and Offline labels and the original digits.
        Matcher agentState = Pattern.compile("^Online (\\d+)\\s*\\|\\s*Stale (\\d+)\\s*\\|\\s*Offline (\\d+)$").matcher(value);
        if (agentState.matches()) return text(context, "Online") + " " + agentState.group(1) + " | " + text(context, "Stale") + " " + agentState.group(2) + " | " + text(context, "Offline") + " " + agentState.group(3);
        // This line is glued from the two table fragments, so the digits sit wherever the English
        // fragments put them. Its spacing comes from the fragments' own spaces rather than from
        // added ones.
        Matcher noRule = Pattern.compile("^No-rule monitors: Warn (\\d+) - Crit (\\d+)$").matcher(value);
        if (noRule.matches()) return text(context, "No-rule monitors: Warn ") + noRule.group(1) + text(context, " - Crit ") + noRule.group(2);
        // The label and the remainder are both translated. "On - Granted" becomes text("On") + " -
        // " + text("Granted"), and both are table keys.
        if (value.startsWith("On - ")) return text(context, "On") + " - " + text(context, value.substring(5));
        if (value.startsWith("Off - ")) return text(context, "Off") + " - " + text(context, value.substring(6));
        // These prefix checks sit late in the order. "Last seen 2 minutes ago" therefore passes "2
        // minutes ago" untranslated into fmt_last_seen_value rather than through the minutes-ago
        // rule, which is anchored at the start of the value.
        if (value.startsWith("Next run ")) return context.getString(R.string.fmt_next_run, value.substring(9));
        if (value.startsWith("Last seen ")) return context.getString(R.string.fmt_last_seen_value, value.substring(10));
        // "Status ACKNOWLEDGED" becomes text("Status"), which resolves through the named
        // label_status entry, a single space, then text("ACKNOWLEDGED"). The label always comes
        // first, whatever the locale.
        if (value.startsWith("Status ")) return text(context, "Status") + " " + text(context, value.substring(7));
        // Joined with a colon and a space after the translated "Show". The remainder goes through
        // text(), so a label such as "Problems" is translated too.
        if (value.startsWith("Show: ")) return text(context, "Show") + ": " + text(context, value.substring(6));
        // Catch-all for other pipe-joined values. It comes after the specific pipe summaries so
        // they keep their own handling. Each part is translated on its own by any matching rule
        // and the parts are rejoined with " | ". "CRIT | Monitors 3" becomes the translated CRIT,
        // a pipe, then the label-count form of "Monitors 3", while parts that match nothing stay
        // in English.
        if (value.contains(" | ")) {
            String[] parts = value.split(" \\| ");
            StringBuilder builder = new StringBuilder();
            for (String part : parts) { if (builder.length() > 0) builder.append(" | "); builder.append(text(context, part)); }
            return builder.toString();
        }
        // Null tells text() that no rule fitted, so it returns the original English value.
        return null;
    }
}
