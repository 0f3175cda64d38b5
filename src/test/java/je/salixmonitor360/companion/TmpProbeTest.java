package je.salixmonitor360.companion;
import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
  @Test public void probe() throws Exception {
    NotificationDedup d = new NotificationDedup(RuntimeEnvironment.getApplication());
    for (int i = 0; i < 150; i++) d.record(i, "k", "push", "m" + i, 1000 + i);
    int n = 0; for (String k : RuntimeEnvironment.getApplication().getSharedPreferences("salix_notification_receipts", 0).getAll().keySet()) if (k.startsWith("message:")) n++;
    System.out.println("PROBE messages=" + n + " m50dup=" + d.duplicate(999, "x", "push", "m50", 0) + " m51dup=" + d.duplicate(999, "x", "push", "m51", 0));
    try { System.out.println("PROBE frCA=" + CompanionApiLanguageContract.requireConfirmedLocale(new org.json.JSONObject("{locale:'fr_FR'}"), "fr-CA")); }
    catch (IllegalStateException e) { System.out.println("PROBE frCA threw"); }
  }
}
