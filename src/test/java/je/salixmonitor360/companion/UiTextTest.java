/*
 * Robolectric checks of UiText in an English context. Each key of its private EXACT map, and
 * sentences built from rules with numbers and names, must come back as the same English text.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UiTextTest {
    @Test
    public void everyKeyResolvesToItsEnglishText() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // EXACT is read by reflection because it is private; renaming the field or changing its
        // Map<String, Integer> type breaks this test.
        Field field = UiText.class.getDeclaredField("EXACT");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, Integer> exact = (Map<String, Integer>) field.get(null);
        for (String key : exact.keySet()) assertEquals(key, UiText.text(context, key));
    }

    @Test
    public void rulesRebuildTheEnglishSentence() {
        Context context = RuntimeEnvironment.getApplication();
        // Each sentence mixes fixed wording with numbers, names or versions, so it exercises the
        // rule matching rather than the exact keys.
        String[] sentences = {
                "Last sync 10:42 - All organisations",
                "3 active alerts for Acme.",
                "1 active alert for Acme.",
                "OK 3 | Warn 1 | Crit 0",
                "Android app update available. Installed: 0.8.20. Latest: 0.8.21.",
                "Could not load alert detail: Not found",
                "Monitor type: Windows Updates",
                "Nothing matched Acme and the Stale filter.",
                "Crit 4"};
        for (String sentence : sentences) assertEquals(sentence, UiText.text(context, sentence));
    }
}
