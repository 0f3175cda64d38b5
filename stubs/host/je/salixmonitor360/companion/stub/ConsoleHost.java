// Stand-in for the phone: runs MainActivity under Robolectric against the companion API stand-in
// in this JVM, reads commands from standard input and prints the screen's texts after each.
package je.salixmonitor360.companion.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * main runs Session through JUnitCore, prints each failure and exits with status 0 only when the
 * run succeeded. Session starts the API server and sets salix.api.base to it before launching the
 * screen. It then hands each non-blank input line to run until quit or end of input, prints only
 * the first line of a failing command's message, and prints the screen again after every command.
 * A server start replaces the server field on the same port, so the finally block stops whichever
 * instance is current.
 */
public final class ConsoleHost {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("! host failed: " + failure.getMessage());
            failure.getException().printStackTrace();
        }
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Session {
        private static final Pattern WORD = Pattern.compile("([^\\s=]+)=(\"[^\"]*\"|\\S*)");
        private CompanionApiStub server;

        @Test
        public void console() throws Exception {
            server = CompanionApiStub.start();
            try {
                System.setProperty("salix.api.base", server.baseUrl());
                ScreenDriver phone = ScreenDriver.launch(null);
                phone.settle();
                System.out.print(phone.screen());
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                    if (line.trim().isEmpty()) continue;
                    System.out.println("----");
                    System.out.println("> " + line.trim());
                    try {
                        run(line.trim(), phone);
                    } catch (Exception | AssertionError e) {
                        System.out.println("! " + String.valueOf(e.getMessage()).split("\n", 2)[0]);
                    }
                    System.out.print(phone.screen());
                    System.out.flush();
                }
            } finally {
                server.stop();
            }
        }

        private void run(String line, ScreenDriver phone) throws Exception {
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "tap": phone.tap(rest); break;
                case "type":
                    if (!rest.contains("=")) throw new IllegalArgumentException("usage: type <hint>=<value>");
                    phone.type(rest.substring(0, rest.indexOf('=')).trim(), rest.substring(rest.indexOf('=') + 1));
                    break;
                case "back": phone.back(); break;
                case "wait": if (rest.isEmpty()) phone.settle(); else phone.advanceMinutes(Integer.parseInt(rest.trim())); break;
                case "notifications":
                    List<String> all = phone.notifications();
                    System.out.println(all.size() + " notification(s)");
                    for (int i = 0; i < all.size(); i++) System.out.println(i + ": " + all.get(i));
                    System.out.println("----");
                    break;
                case "open": phone.openNotification(Integer.parseInt(rest.trim())); break;
                case "allow": phone.allowPermission(); break;
                case "push":
                    Map<String, String> data = new LinkedHashMap<>();
                    Matcher word = WORD.matcher(rest);
                    while (word.find()) data.put(word.group(1), word.group(2).replace("\"", ""));
                    if (data.isEmpty()) throw new IllegalArgumentException("usage: push key=value key=\"value with spaces\" ...");
                    phone.push(data);
                    break;
                case "raise":
                    String[] a = rest.split("\\s+", 3);
                    if (a.length < 3) throw new IllegalArgumentException("usage: raise <monitorId> <severity> <message...>");
                    System.out.println("raised: " + server.raiseAlert(Long.parseLong(a[0]), a[1], a[2]));
                    System.out.println("----");
                    break;
                case "escalate": server.escalate(Long.parseLong(rest.trim())); break;
                case "server":
                    if (rest.trim().equals("stop")) server.stop();
                    else if (rest.trim().equals("start")) server = CompanionApiStub.start(server.port());
                    else throw new IllegalArgumentException("usage: server stop | server start");
                    break;
                case "help":
                    System.out.println("tap <text> | type <hint>=<value> | back | wait | wait <minutes> | notifications | open <n> | allow");
                    System.out.println("push key=value key=\"a b\" ... | raise <monitorId> <severity> <message...> | escalate <alertId> | server stop | server start | help | quit");
                    System.out.println("----");
                    break;
                default: throw new IllegalArgumentException("unknown command: " + parts[0] + " (try help)");
            }
        }
    }
}
