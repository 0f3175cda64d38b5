/*
 * Unit tests for MonitorTypeSupport, which reads loosely shaped monitor JSON. They cover resolving
 * a canonical type from explicit fields, aliases, capabilities or labels; display labels, targets
 * and icons; the newest authoritative result; and the evidence, metrics and list payloads chosen
 * for the detail screen. Each case pairs a detail object with the list's monitor object to show
 * which source wins.
 */
package je.salixmonitor360.companion;

import static je.salixmonitor360.companion.MonitorTypeSupport.*;
import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

public class MonitorTypeSupportTest {
    static JSONObject j(String s) throws Exception { return new JSONObject(s); }
    static String type(String s) throws Exception { return canonicalType(j(s)); }

    @Test public void canonicalTypes() throws Exception {
        assertEquals("", canonicalType(null));
        // A recognised canonical_type wins, and spelling variants are normalised; an unknown one
        // falls back to type, with case, hyphens and repeated spaces cleaned up.
        assertEquals("windows_updates", type("{canonical_type:'Windows-Update',type:'linux_log'}"));
        assertEquals("linux_event_log", type("{canonical_type:'bogus',type:' Linux-Event  Log '}"));
        // The string "null" counts as missing, so monitor_type is used.
        assertEquals("macos_event_log", type("{type:'null',monitor_type:'mac_log'}"));
        // The first recognised alias is taken, from a plain list or from an object's items.
        assertEquals("macos_battery_health", type("{type:'x',type_aliases:['nope','macos-battery']}"));
        assertEquals("windows_updates", type("{aliases:{items:['win_updates']}}"));
        assertEquals("linux_event_log", type("{family:'linux_log'}"));
        assertEquals("linux_event_log", type("{type_capabilities:{linux_log:'yes'}}"));
        // Capability flags give a type only together with the platform value, which is trimmed and
        // matched in any case.
        assertEquals("linux_network_traffic", type("{capabilities:{network_traffic:1,platform:' Linux '}}"));
        assertEquals("windows_updates", type("{capabilities:{updates:true,platform:'windows'}}"));
        assertEquals("macos_battery_health", type("{capabilities:{battery:'on',platform:'macos'}}"));
        assertEquals("macos_event_log", type("{capabilities:{macos_unified_log:true}}"));
        // An explicit type such as disk wins over any capability flags.
        assertEquals("disk", type("{type:'disk',capabilities:{network_traffic:true,battery:true,linux_log:0.5,platform:'windows'}}"));
        // An empty type_capabilities object gives "" even though capabilities has a flag.
        assertEquals("", type("{type_capabilities:{},capabilities:{linux_log:true}}"));
        assertEquals("linux_event_log", type("{type_label:'Linux Log Monitor'}"));
        assertEquals("macos_event_log", type("{type_name:'macOS Unified Log Monitor'}"));
        // Disk-Usage becomes disk_usage, and the type field wins over the label.
        assertEquals("disk_usage", type("{type:'Disk-Usage',type_label:'Disk'}"));
    }

    @Test public void displayLabelTargetAndIcon() throws Exception {
        // A known type uses its own label over type_label; an unknown type uses label; otherwise
        // the type words are title-cased, and an empty object gives Monitor.
        assertEquals("Windows Updates", displayLabel(j("{type:'win_updates',type_label:'Other'}")));
        assertEquals("Custom", displayLabel(j("{type:'x',label:'Custom'}")));
        assertEquals("Linux Disk Usage", displayLabel(j("{type:'linux-disk usage'}")));
        assertEquals("Monitor", displayLabel(j("{}")));
        // The trimmed top-level target comes first; among config keys an empty interface is
        // skipped for iface, and a "null" target falls to host before url.
        assertEquals("host1", target(j("{target:' host1 ',config:{log_source:'x'}}")));
        assertEquals("eth0", target(j("{config:{interface:'',iface:'eth0',target:'t'}}")));
        assertEquals("h", target(j("{target:'null',config:{host:'h',url:'u'}}")));
        // journald and system-journal names map to one fixed label.
        assertEquals("System journal (journald)", target(j("{target:' Journald '}")));
        assertEquals("System journal (journald)", target(j("{config:{log_source:'SYSTEM JOURNAL'}}")));
        assertEquals("", target(null));
        assertEquals("monitor_linux_network", iconResourceName(j("{type:'linux_traffic'}")));
        assertEquals("ic_metric_monitor", iconResourceName(j("{type:'disk'}")));
    }

    /**
     * Returns the id of the result that was picked, or "" when there is none.
     */
    static String pick(String detail, String monitor) throws Exception {
        return latestAuthoritativeResult(detail == null ? null : j(detail), j(monitor)).optString("id");
    }

    @Test public void newestResult() throws Exception {
        // The newest timestamp wins, and both checked_at and ran_at count: r (2024-01-02) beats l
        // (2024-01-01).
        assertEquals("r", pick("{latest_result:{id:'l',ran_at:'2024-01-01'},recent_results:[{id:'r',checked_at:'2024-01-02'},{id:'o',ran_at:'2023-12-31'}]}", "{}"));
        assertEquals("n", pick("{latest_result:{id:'l',ran_at:'2024-01-01'},monitor:{latest_result:{id:'n',ran_at:'2024-01-03'}}}", "{}"));
        // Results without a timestamp never beat a dated latest_result.
        assertEquals("l", pick("{latest_result:{id:'l',ran_at:'2024-01-01'},results:[{id:'u'},{}]}", "{}"));
        // When latest_result has no date, any dated result wins, even one from 2020.
        assertEquals("s", pick("{latest_result:{id:'l'},results:{items:[{id:'s',timestamp:'2020'}]}}", "{}"));
        // An empty recent_results list falls through to monitor.recent_results, whose 2025 entry
        // beats 2024.
        assertEquals("m", pick("{latest_result:{id:'l',ran_at:'2024'},recent_results:[],monitor:{recent_results:[{id:'m',ran_at:'2025'}]}}", "{}"));
        // A non-empty detail recent_results is used alone, so d wins over the newer m.
        assertEquals("d", pick("{recent_results:[{id:'d',ran_at:'2024'}],monitor:{recent_results:[{id:'m',ran_at:'2025'}]}}", "{}"));
        // The monitor argument is consulted only when the detail has no result of its own, or is
        // null.
        assertEquals("d", pick("{latest_result:{id:'d'}}", "{latest_result:{id:'x',ran_at:'2030'}}"));
        assertEquals("x", pick(null, "{latest_result:{id:'x'}}"));
    }

    @Test public void evidenceSelection() throws Exception {
        // Empty evidence objects are skipped; the order tried is latest_result, the detail's own
        // evidence, then monitor.latest_result, and finally the monitor argument.
        JSONObject d = j("{latest_result:{monitor_evidence:{}},monitor:{monitor_evidence:{},latest_result:{monitor_evidence:{n:1}}},monitor_evidence:{d:1}}");
        assertEquals("{\"d\":1}", detailEvidence(d, j("{}")).toString());
        d = j("{latest_result:{monitor_evidence:{r:1}},monitor_evidence:{d:1}}");
        assertEquals("{\"r\":1}", detailEvidence(d, j("{}")).toString());
        d = j("{monitor:{latest_result:{monitor_evidence:{}}},monitor_evidence:{}}");
        assertEquals("{\"m\":1}", detailEvidence(d, j("{monitor_evidence:{m:1}}")).toString());
    }

    @Test public void metricsSelection() throws Exception {
        JSONObject m = j("{type:'windows_updates'}");
        // The sub-object named after the type is preferred; when it is empty, the whole metrics
        // object is returned.
        assertEquals("{\"t\":1}", detailMetrics(j("{latest_result:{metrics:{windows_updates:{t:1},pending_updates:9}}}"), m).toString());
        assertEquals(9, detailMetrics(j("{latest_result:{metrics:{windows_updates:{},pending_updates:9}}}"), m).optInt("pending_updates"));
        // Metrics without the type key fall through to the detail's metrics, and then to
        // monitor_evidence.
        assertEquals("{\"u\":1}", detailMetrics(j("{latest_result:{metrics:{other:1}},metrics:{windows_updates:{u:1},rx_bps:2}}"), m).toString());
        assertEquals("{\"e\":1}", detailMetrics(j("{metrics:{cpu:1},monitor_evidence:{e:1}}"), m).toString());
        JSONObject mac = j("{type:'macos_log'}");
        // For macOS logs, the macos_unified_log block is preferred over macos_event_log.
        assertEquals("{\"k\":1}", detailMetrics(j("{latest_result:{metrics:{macos_unified_log:{k:1},macos_event_log:{x:1}}}}"), mac).toString());
    }

    @Test public void listsAndFallbacks() throws Exception {
        JSONObject m = j("{type:'windows_updates'}");
        JSONObject d = j("{monitor_evidence:{update_preview:{items:['e']}},metrics:{windows_updates:{details:['m']}}}");
        // Evidence update_preview.items comes first, and an empty updates array falls back to
        // update_details in the metrics.
        assertEquals("e", updateItems(d, m).optString(0));
        d = j("{monitor_evidence:{updates:[]},metrics:{windows_updates:{update_details:['m']}}}");
        assertEquals("m", updateItems(d, m).optString(0));
        // Empty event lists skip to monitor.event_log.events, then to the monitor argument; null
        // inputs give an empty array.
        assertEquals("n", eventHistory(j("{event_log:[],monitor:{event_log:{events:['n']}}}"), j("{event_log:['c']}")).optString(0));
        assertEquals("c", eventHistory(j("{event_log:{}}"), j("{event_log:['c']}")).optString(0));
        assertEquals(0, eventHistory(null, null).length());
        // A recent_results object is skipped for results, then monitor.recent_results is tried,
        // then the monitor argument.
        assertEquals("r", recentResults(j("{recent_results:{},results:['r']}"), j("{recent_results:['c']}")).optString(0));
        assertEquals("n", recentResults(j("{monitor:{recent_results:['n']}}"), j("{recent_results:['c']}")).optString(0));
        assertEquals("c", recentResults(j("{}"), j("{recent_results:['c']}")).optString(0));
    }
}
