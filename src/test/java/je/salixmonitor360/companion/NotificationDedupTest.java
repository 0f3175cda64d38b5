/*
 * Unit tests for NotificationDedup. acceptsPush decides from the stored session and the session
 * start whether a push with a given sent time is shown. duplicate and record suppress the same
 * alert arriving by push and by poll.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.*;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationDedupTest {
    final Context c = RuntimeEnvironment.getApplication();

    @Test public void acceptsPush() {
        assertFalse(NotificationDedup.acceptsPush(c, 0));
        new SessionStore(c).save("tok", "e");
        assertTrue(NotificationDedup.acceptsPush(c, 1));
        NotificationDedup d = new NotificationDedup(c);
        d.beginSession(true);
        long now = System.currentTimeMillis();
        // After beginSession(true), a push sent before the session began is refused, while later
        // ones and a sent time of 0 are accepted.
        assertFalse(NotificationDedup.acceptsPush(c, now - 60_000));
        assertTrue(NotificationDedup.acceptsPush(c, now + 1000));
        assertTrue(NotificationDedup.acceptsPush(c, 0));
        // beginSession(false) refuses a sent time of 0 and even one sent after the session start.
        d.beginSession(false);
        assertFalse(NotificationDedup.acceptsPush(c, 0));
        assertFalse(NotificationDedup.acceptsPush(c, now + 60_000));
        new SessionStore(c).clear();
        d.beginSession(true);
        assertTrue(NotificationDedup.acceptsPush(c, -1));
    }

    @Test public void duplicateAndRecord() {
        NotificationDedup d = new NotificationDedup(c);
        long t = 1_000_000;
        assertFalse(d.duplicate(1, "critical", "poll", "", t));
        d.record(1, "critical", "push", "m1", t);
        assertTrue(d.duplicate(2, "warning", "push", "m1", t));
        assertFalse(d.duplicate(1, "critical", "push", "", t + 1));
        // Once incident 1 critical is recorded from a push, a poll for it is a duplicate even
        // 10,000,000 ms later. A push for it without a message id is not.
        assertTrue(d.duplicate(1, "critical", "poll", "", t + 10_000_000));
        assertFalse(d.duplicate(1, "warning", "poll", "", t));
        d.record(1, "critical", "poll", "", t);
        assertTrue(d.duplicate(1, "critical", "push", "", t));
        // After a poll record at t, a push for the same incident and level is a duplicate from t
        // up to t+89,999 and not at t+90,000 or before t. A different level or source also breaks
        // the match.
        assertTrue(d.duplicate(1, "critical", "push", "", t + 89_999));
        assertFalse(d.duplicate(1, "critical", "push", "", t + 90_000));
        assertFalse(d.duplicate(1, "critical", "push", "", t - 1));
        assertFalse(d.duplicate(1, "warning", "push", "", t + 1));
        assertFalse(d.duplicate(1, "critical", "other", "", t + 1));
        d.clear();
        assertFalse(d.duplicate(2, "warning", "push", "m1", t));
    }
}
