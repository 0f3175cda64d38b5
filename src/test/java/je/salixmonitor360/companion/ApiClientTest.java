/*
 * Checks how ApiClient turns HTTP replies into results or ApiExceptions, and which query strings
 * it sends. The first test uses the shared stub with a token that the stub never issued. The
 * second uses whileServerStopped to free the stub's port, then binds a plain JDK HttpServer to
 * that port so ApiClient reaches it unchanged, and records every raw query it receives.
 */
package je.salixmonitor360.companion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * Lets method references and lambdas that throw checked exceptions be passed to failure.
     */
    private interface Call { void run() throws Exception; }

    /**
     * Returns the ApiException the call throws; any other exception, or normal completion, fails
     * the test.
     */
    private static ApiClient.ApiException failure(Call call) {
        try {
            call.run();
        } catch (ApiClient.ApiException e) {
            return e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("The call was expected to fail");
    }

    @Test
    public void refusedTokenIsA401FromTheStandIn() throws Exception {
        JobTestSupport.server();
        ApiClient api = new ApiClient();
        api.setToken("not-issued");
        ApiClient.ApiException refused = failure(api::me);
        assertEquals(401, refused.status);
        assertEquals("Your app session has expired. Please sign in again.", refused.getMessage());
    }

    @Test
    public void nonJsonBodiesOkFalseAndScopeQueries() throws Exception {
        JobTestSupport.server();
        List<String> queries = new ArrayList<>();
        JobTestSupport.whileServerStopped(port -> {
            HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            fake.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                queries.add(String.valueOf(exchange.getRequestURI().getRawQuery()));
                // /me gets an HTML page, /overview gets a 200 reply with ok false, and every other
                // path gets an empty JSON object.
                byte[] body = (path.endsWith("/me") ? "<html>gateway</html>" : path.endsWith("/overview") ? "{\"ok\":false,\"error\":\"Scope refused\"}" : "{}").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            fake.start();
            try {
                ApiClient api = new ApiClient();
                ApiClient.ApiException html = failure(api::me);
                assertEquals("Server returned a non-JSON response.", html.getMessage());
                // The raw body is kept with a trailing newline appended to the text the server
                // sent.
                assertEquals("<html>gateway</html>\n", html.rawBody);
                ApiClient.ApiException refused = failure(() -> api.overview("me", 2));
                // ok false inside a 200 reply still fails, with the status kept and the error
                // field as the message.
                assertEquals(200, refused.status);
                assertEquals("Scope refused", refused.getMessage());
                api.monitors("crit", 1000, "all", 0);
                api.agents(null, 0, " ", 0);
                api.activeAlerts("", 0);
                // In call order: me sends no query (null); overview sends owner_scope=me&org_id=2;
                // monitors caps the limit of 1000 at 500 and leaves out the zero org id; the
                // agents call sends only an empty state=; activeAlerts("", 0) sends no query.
                assertEquals("[null, owner_scope=me&org_id=2, status=crit&limit=500&owner_scope=all, state=, null]", queries.toString());
            } finally {
                // Stopping in finally frees the port so that whileServerStopped can restart the
                // stub on it.
                fake.stop(0);
            }
        });
    }
}
