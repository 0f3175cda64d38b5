/*
 * Tests CompanionApiLanguageContract: normalising locale strings to the supported canonical set,
 * pulling a locale out of differently shaped profile JSON, confirming a requested change, a
 * pending pre-sign-in update kept per Context, and reconciling or committing the confirmed locale
 * and catalogue version. Within reconcileAndCommit each step relies on the state that the previous
 * calls stored for the same Context.
 */
package je.salixmonitor360.companion;

import static je.salixmonitor360.companion.CompanionApiLanguageContract.*;
import static org.junit.Assert.*;

import android.content.Context;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageContractTest {
    /**
     * The Robolectric application context, whose stored values persist for the whole test method.
     */
    final Context c = RuntimeEnvironment.getApplication();
    static JSONObject j(String s) throws Exception { return new JSONObject(s); }
    static String ex(String s) throws Exception { return extractCanonical(j(s)); }

    @Test public void normaliseAndSupported() {
        // null, "null", unsupported languages and free text all normalise to en_GB, while a
        // supported language maps by its language part, so fr-CA becomes fr_FR.
        assertEquals("en_GB", normalise(null));
        assertEquals("en_GB", normalise(" NULL "));
        assertEquals("fr_FR", normalise("fr-CA"));
        assertEquals("de_DE", normalise(" DE "));
        assertEquals("en_GB", normalise("pt_BR"));
        assertEquals("en_GB", normalise("french"));
        // Unlike normalise, this has no fallback: unsupported or null input is simply false.
        assertTrue(isSupportedCanonical(" fr-fr "));
        assertTrue(isSupportedCanonical("DE"));
        assertFalse(isSupportedCanonical("en_US"));
        assertFalse(isSupportedCanonical("pt"));
        assertFalse(isSupportedCanonical(null));
    }

    @Test public void extraction() throws Exception {
        // user.locale beats the top-level locale, and unsupported candidates are skipped, so pt_BR
        // gives way to language de.
        assertEquals("de_DE", ex("{locale:'fr_FR',user:{locale:'de'}}"));
        assertEquals("fr_FR", ex("{user:{locale:'pt'},locale:'fr'}"));
        assertEquals("de_DE", ex("{locale:'pt_BR',language:'de'}"));
        // catalogue_code wins over language here, and a language object's canonical_locale wins
        // over data.locale.
        assertEquals("fr_FR", ex("{language:'es',catalogue_code:'fr-fr'}"));
        assertEquals("es_ES", ex("{language:{canonical_locale:'ES'},data:{locale:'de'}}"));
        assertEquals("de_DE", ex("{profile:{x:1},meta:{i18n:{locale:'de'}}}"));
        // The third entry is chosen: the first is active but selected false, and the second
        // carries no flag.
        assertEquals("es_ES", ex("{languages:[{selected:false,active:true,locale:'fr'},{locale:'de'},{active:true,locale:'es'}]}"));
        // An unsupported locale gives "" rather than the en_GB default.
        assertEquals("", ex("{locale:'en_US'}"));
        assertEquals("", extractCanonical(null));
        String deep = "{locale:'de'}";
        // Six data wrappers are still searched, but a seventh puts the locale out of reach and
        // gives "".
        for (int i = 0; i < 6; i++) deep = "{data:" + deep + "}";
        assertEquals("de_DE", ex(deep));
        assertEquals("", ex("{data:" + deep + "}"));
    }

    @Test public void confirmOrThrow() throws Exception {
        assertEquals("fr_FR", requireConfirmedLocale(j("{locale:'fr'}"), "FR-fr"));
        // Each case throws: a mismatched locale, a null response, an unsupported request, or a
        // response without a locale.
        for (Object[] bad : new Object[][]{{j("{locale:'de'}"), "fr"}, {null, "fr"}, {j("{locale:'fr'}"), "pt"}, {j("{}"), "en"}}) {
            try {
                requireConfirmedLocale((JSONObject) bad[0], (String) bad[1]);
                fail("accepted " + bad[1]);
            } catch (IllegalStateException expected) { }
        }
    }

    @Test public void pendingPreAuthQueue() {
        assertEquals("", pendingPreAuthProfileUpdate(c));
        markPendingPreAuthProfileUpdate(c, "de");
        assertEquals("de_DE", pendingPreAuthProfileUpdate(c));
        // An unsupported language does not replace the queued de_DE.
        markPendingPreAuthProfileUpdate(c, "pt_BR");
        assertEquals("de_DE", pendingPreAuthProfileUpdate(c));
        clearPendingPreAuthProfileUpdate(c);
        assertEquals("", pendingPreAuthProfileUpdate(c));
    }

    @Test public void reconcileAndCommit() throws Exception {
        // Returns true only when it stores a change; catalogue_version 7 is taken over
        // translation_catalogue_version 5.
        assertFalse(reconcileAuthenticated(c, j("{locale:'en'}")));
        assertTrue(reconcileAuthenticated(c, j("{user:{locale:'fr'},catalogue_version:7,translation_catalogue_version:5}")));
        assertEquals("fr_FR", currentCanonical(c));
        assertEquals("fr_FR", confirmedServerCanonical(c));
        assertEquals(7, confirmedCatalogueVersion(c));
        // Repeating the confirmed locale, or sending unsupported pt with version 3, changes
        // nothing, not even the stored version.
        assertFalse(reconcileAuthenticated(c, j("{locale:'fr_FR'}")));
        assertEquals(7, confirmedCatalogueVersion(c));
        assertFalse(reconcileAuthenticated(c, j("{locale:'pt',catalogue_version:3}")));
        assertEquals(7, confirmedCatalogueVersion(c));
        assertEquals("fr_FR", currentCanonical(c));
        // The locale es is confirmed, the unusable language 'x' is ignored, and the version 9 is
        // found under meta.
        assertTrue(commitConfirmedUpdate(c, j("{locale:'es',language:'x',meta:{translation_catalogue_version:9}}"), "es"));
        assertEquals("es_ES", confirmedServerCanonical(c));
        assertEquals(9, confirmedCatalogueVersion(c));
        // Committing the locale that is already confirmed returns false.
        assertFalse(commitConfirmedUpdate(c, j("{locale:'es_ES'}"), "ES"));
        try {
            // A response that confirms de for a request of fr throws and leaves es_ES and version
            // 9 in place.
            commitConfirmedUpdate(c, j("{locale:'de',catalogue_version:11}"), "fr");
            fail();
        } catch (IllegalStateException expected) { }
        assertEquals("es_ES", currentCanonical(c));
        assertEquals(9, confirmedCatalogueVersion(c));
    }

    @Test public void availableLanguageLabels() throws Exception {
        // Expected: the list under language wins over the top-level list; entries that are
        // unsupported, have blank or "null" labels, or are not objects are dropped; catalogue_code
        // beats locale and native_label beats label; a later en_GB entry overwrites the label but
        // keeps the first position.
        Map<String, String> m = LocaleSupport.availableLanguageLabels(j("{language:{available_languages:["
                + "{locale:'en',label:'English'},{locale:'pt',label:'P'},{locale:'es',label:' '},{locale:'fr',label:'null'},"
                + "{catalogue_code:'de-DE',locale:'fr',native_label:'Deutsch',label:'German'},"
                + "{language_code:'en_GB',native_label:'English (UK)'},'x']},available_languages:[{locale:'fr',label:'F'}]}"));
        assertEquals(Arrays.asList("en_GB", "de_DE"), new ArrayList<>(m.keySet()));
        assertEquals("English (UK)", m.get("en_GB"));
        assertEquals("Deutsch", m.get("de_DE"));
        // An empty language object falls back to the top-level list.
        m = LocaleSupport.availableLanguageLabels(j("{language:{},available_languages:[{locale:'fr',label:'F'}]}"));
        assertEquals("F", m.get("fr_FR"));
        assertTrue(LocaleSupport.availableLanguageLabels(null).isEmpty());
    }
}
