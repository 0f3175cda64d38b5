package je.salixmonitor360.companion;

import android.Manifest;

import je.salixmonitor360.companion.stub.CompanionApiStub;
import je.salixmonitor360.companion.stub.ScreenDriver;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** One stand-in server for the test JVM; the app is pointed at it before AppConfig loads. */
final class JobTestSupport {
    private static CompanionApiStub server;

    private JobTestSupport() { }

    static synchronized CompanionApiStub server() throws Exception {
        if (server == null) {
            server = CompanionApiStub.start();
            System.setProperty("salix.api.base", server.baseUrl());
        }
        server.reset();
        return server;
    }

    interface Check { void run(int port) throws Exception; }

    /** Runs the check with the stand-in stopped (its port free), then brings it back on that port. */
    static synchronized void whileServerStopped(Check check) throws Exception {
        int port = server.port();
        server.stop();
        try {
            check.run(port);
        } finally {
            server = CompanionApiStub.start(port);
        }
    }

    static void allowNotifications() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Launches the app and signs in through the sign-in screen. */
    static ScreenDriver signIn(String email, String password, boolean remember) {
        ScreenDriver driver = ScreenDriver.launch(null);
        driver.type("Email address", email);
        driver.type("Password", password);
        if (!remember) driver.tap("Remember me on this device");
        driver.tap("Sign in");
        driver.waitFor("Last sync ");
        return driver;
    }

    static ScreenDriver signInAdmin() {
        return signIn("admin@salix.test", "admin-pass", true);
    }
}
