package je.salixmonitor360.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import je.salixmonitor360.companion.stub.ScreenDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionJobsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The returned server is not kept; the call only has to run before each test.
        JobTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void startWithStoredTokenSkipsSignInAndExpiredTokenAsksAgain() {
        JobTestSupport.signInAdmin();
        ScreenDriver restarted = ScreenDriver.launch(null);
        restarted.waitFor("Last sync ");
        assertTrue(restarted.screen().contains("Radar"));

        new SessionStore(context).save("revoked-token", "admin@salix.test");
        ScreenDriver expired = ScreenDriver.launch(null);
        expired.waitFor("Your app session has expired. Please sign in again.");
        assertEquals("", new SessionStore(context).token());
    }

    @Test
    public void signInChecksFieldsAndServerAndKeepsTokenOnlyWhenRemembered() {
        ScreenDriver driver = ScreenDriver.launch(null);
        driver.type("Email address", "admin@salix.test");
        driver.tap("Sign in");
        assertTrue(driver.screen().contains("Enter your email and password."));
        driver.type("Password", "wrong");
        driver.tap("Sign in");
        driver.waitFor("Invalid email or password.");

        JobTestSupport.signIn("member@salix.test", "member-pass", false);
        // With the last argument false, no token is stored, so a relaunch lands on the sign-in
        // screen.
        assertEquals("", new SessionStore(context).token());
        ScreenDriver again = ScreenDriver.launch(null);
        assertTrue(again.screen().contains("Welcome back"));

        JobTestSupport.signIn("member@salix.test", "member-pass", true);
        assertFalse(new SessionStore(context).token().isEmpty());
    }

    @Test
    public void signOutRevokesTheTokenAndReturnsToSignIn() throws Exception {
        ScreenDriver driver = JobTestSupport.signInAdmin();
        String token = new SessionStore(context).token();
        driver.tap("More");
        driver.tap("Sign out");
        driver.tap("Sign out");
        driver.waitFor("Signed out of this device.");
        assertEquals("", new SessionStore(context).token());
        ApiClient api = new ApiClient();
        api.setToken(token);
        try {
            api.me();
            fail("A signed-out token must be refused");
        } catch (ApiClient.ApiException e) {
            assertEquals(401, e.status);
        }
    }
}
