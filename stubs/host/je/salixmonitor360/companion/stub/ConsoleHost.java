// Stand-in for the phone: runs MainActivity under Robolectric against the companion API stand-in
// in this JVM, reads commands from standard input and prints the screen's texts after each.
package je.salixmonitor360.companion.stub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

public final class ConsoleHost {
    static final String HELP = String.join("\n",
            "tap <text> | type <hint>=<value> | back | wait | wait <minutes> | notifications | open <n>",
            "allow | push key=value key=\"value with spaces\" ... | raise <monitorId> <severity> <message...>",
            "escalate <alertId> | help | quit");

    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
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
        @Test
        public void console() throws Exception {
            CompanionApiStub server = CompanionApiStub.start();
            try {
                System.setProperty("salix.api.base", server.baseUrl());
                ScreenDriver phone = ScreenDriver.launch(null);
                phone.settle();
                System.out.print(phone.screen());
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.equals("quit")) break;
                    System.out.println("----");
                    System.out.println("> " + line);
                    try {
                        run(line, phone, server);
                    } catch (Exception | AssertionError e) {
                        String message = String.valueOf(e.getMessage());
                        System.out.println("! " + message.split("\n", 2)[0]);
                    }
                    System.out.print(phone.screen());
                    System.out.flush();
                }
            } finally {
                server.stop();
            }
        }

        private static void run(String line, ScreenDriver phone, CompanionApiStub server) {
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "tap": phone.tap(rest); break;
                case "type": {
                    int eq = rest.indexOf('=');
                    if (eq < 0) throw new IllegalArgumentException("usage: type <hint>=<value>");
                    phone.type(rest.substring(0, eq).trim(), rest.substring(eq + 1));
                    break;
                }
                case "back": phone.back(); break;
                case "wait":
                    if (rest.isEmpty()) phone.settle(); else phone.advanceMinutes(Integer.parseInt(rest.trim()));
                    break;
                case "notifications": {
                    List<String> all = phone.notifications();
                    System.out.println(all.size() + " notification(s)");
                    for (int i = 0; i < all.size(); i++) System.out.println(i + ": " + all.get(i));
                    System.out.println("----");
                    break;
                }
                case "open": phone.openNotification(Integer.parseInt(rest.trim())); break;
                case "allow": phone.allowPermission(); break;
                case "push": {
                    Map<String, String> data = new LinkedHashMap<>();
                    for (String word : words(rest)) {
                        int eq = word.indexOf('=');
                        if (eq <= 0) throw new IllegalArgumentException("push expects key=value, got: " + word);
                        data.put(word.substring(0, eq), word.substring(eq + 1));
                    }
                    phone.push(data);
                    break;
                }
                case "raise": {
                    String[] args = rest.split("\\s+", 3);
                    if (args.length < 3) throw new IllegalArgumentException("usage: raise <monitorId> <severity> <message...>");
                    System.out.println("raised: " + server.raiseAlert(Long.parseLong(args[0]), args[1], args[2]));
                    System.out.println("----");
                    break;
                }
                case "escalate": server.escalate(Long.parseLong(rest.trim())); break;
                case "help": System.out.println(HELP); System.out.println("----"); break;
                default: throw new IllegalArgumentException("unknown command: " + parts[0] + " (try help)");
            }
        }

        /** Splits on spaces; double quotes group a value with spaces (key="a b"). */
        static List<String> words(String text) {
            List<String> out = new ArrayList<>();
            StringBuilder word = new StringBuilder();
            boolean quoted = false, any = false;
            for (char c : text.toCharArray()) {
                if (c == '"') { quoted = !quoted; any = true; }
                else if (Character.isWhitespace(c) && !quoted) {
                    if (any) out.add(word.toString());
                    word.setLength(0);
                    any = false;
                } else { word.append(c); any = true; }
            }
            if (any) out.add(word.toString());
            return out;
        }
    }
}
