/*
 * Checks end to end that choosing a language, in settings or on the sign-in screen, re-renders the
 * app in that language and is stored as the user's locale on the stub's profile.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import je.salixmonitor360.companion.stub.CompanionApiStub;
import je.salixmonitor360.companion.stub.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageJobTest {
    private CompanionApiStub server;

    @Before
    public void setUp() throws Exception {
        server = JobTestSupport.server();
    }

    @Test
    public void settingsChoiceIsConfirmedByTheServerAndKeepsAnUnrememberedSession() {
        // Remember is switched off, so the final check proves that the language change did not
        // persist a session token.
        ScreenDriver driver = JobTestSupport.signIn("admin@salix.test", "admin-pass", false);
        driver.tap("More");
        driver.tap("Open settings");
        driver.waitFor("Deutsch");
        driver.tap("Deutsch");
        driver.waitFor("Letzte Synchronisierung ");
        String german = driver.screen();
        // Tab labels are read in order, one per line, from the translated bottom bar.
        assertTrue(german.contains("Probleme\nMonitore\nAgenten\nMehr"));
        assertEquals("de_DE", server.profileLocale("admin@salix.test"));
        assertEquals("", new SessionStore(RuntimeEnvironment.getApplication()).token());
    }

    @Test
    public void signInScreenChoiceIsSentAfterSignIn() {
        ScreenDriver driver = ScreenDriver.launch(null);
        // Chosen before sign-in, so the language has to be queued and sent once a session exists.
        driver.tap("Español");
        driver.waitFor("Bienvenido de nuevo");
        driver.type("Correo electrónico", "member@salix.test");
        driver.type("Contraseña", "member-pass");
        driver.tap("Iniciar sesión");
        driver.waitFor("Última sincronización ");
        assertEquals("es_ES", server.profileLocale("member@salix.test"));
        // The queued update is cleared after it has been sent.
        assertEquals("", CompanionApiLanguageContract.pendingPreAuthProfileUpdate(RuntimeEnvironment.getApplication()));
        // Status words coming from stub data are translated too, not only the fixed labels.
        assertTrue(driver.screen().contains("Dock PC 07\nRetrasado"));
        driver.tap("Monitores");
        assertTrue(driver.screen().contains("Tipo de monitor: Todos los tipos de monitor"));
    }
}
