// Stand-in for the user's eyes and fingers on a phone: drives MainActivity under Robolectric by the
// texts on screen (read, tap, type, back, notifications, permission dialog, push delivery).
package je.salixmonitor360.companion.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import je.salixmonitor360.companion.MainActivity;
import je.salixmonitor360.companion.SalixFirebaseMessagingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public final class ScreenDriver {
    private ActivityController<MainActivity> controller;

    /** Builds, creates, starts and resumes MainActivity; grants no permission. */
    public static ScreenDriver launch(Intent intentOrNull) {
        ScreenDriver driver = new ScreenDriver();
        driver.controller = Robolectric.buildActivity(MainActivity.class, intentOrNull).setup();
        driver.idle();
        return driver;
    }

    /** The current Activity (a new instance after recreate()). */
    public Activity activity() { return controller.get(); }

    public ActivityController<MainActivity> controller() { return controller; }

    private boolean running() { return !activity().isFinishing() && !activity().isDestroyed(); }

    /** A shown text and the view (or dialog list row) behind it. */
    private record Entry(String text, View view, AdapterView<?> list, int row) { }

    private Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context owner = shown.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (shown.get(i).isShowing() && owner == activity()) return shown.get(i);
        }
        return null;
    }

    private List<Entry> entries() {
        List<Entry> out = new ArrayList<>();
        Dialog dialog = topDialog();
        if (dialog != null) walk(dialog.getWindow().getDecorView(), out);
        if (running()) walk(activity().getWindow().getDecorView(), out);
        return out;
    }

    private static void walk(View view, List<Entry> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                out.add(new Entry(String.valueOf(list.getAdapter().getItem(i)), null, list, i));
            }
            return;
        }
        String text = "";
        if (view instanceof CompoundButton) {
            text = (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + ((CompoundButton) view).getText();
        } else if (view instanceof TextView) {
            TextView field = (TextView) view;
            text = String.valueOf(field.getText().length() == 0 && field.getHint() != null ? field.getHint() : field.getText());
            if (field.getText().length() > 0 && field.getTransformationMethod() instanceof PasswordTransformationMethod) text = text.replaceAll(".", "*");
            if (field.getError() != null) text += "\n(! " + field.getError() + ")";
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            text = "[" + view.getContentDescription() + "]";
        }
        if (!text.isEmpty()) out.add(new Entry(text, view, null, -1));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) walk(((ViewGroup) view).getChildAt(i), out);
    }

    /** The visible texts, one a line: the topmost dialog first, then the Activity. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        for (Entry entry : entries()) out.append(entry.text()).append('\n');
        if (!running()) out.append("(app closed)\n");
        return out.toString();
    }

    private static boolean matches(Entry entry, String text, boolean exact) {
        View view = entry.view();
        String bare = view instanceof CompoundButton ? entry.text().substring(4) : entry.text();
        String description = view == null || view.getContentDescription() == null ? "\0" : view.getContentDescription().toString();
        for (String name : new String[] {entry.text(), bare, description}) if (exact ? name.equals(text) : name.startsWith(text)) return true;
        return false;
    }

    private static View clickable(View view) {
        for (View at = view; at != null; at = at.getParent() instanceof View ? (View) at.getParent() : null) {
            if (at.isClickable() && at.isEnabled()) return at;
        }
        return null;
    }

    /** Taps what shows text (exact match first, then "starts with"; tappable ones preferred). */
    public void tap(String text) {
        Entry found = null;
        for (int pass = 0; pass < 2 && found == null; pass++) {
            for (Entry entry : entries()) {
                if (!matches(entry, text, pass == 0)) continue;
                if (entry.list() != null || clickable(entry.view()) != null) { found = entry; break; }
                if (found == null) found = entry;
            }
        }
        if (found == null) throw new AssertionError("Nothing shows \"" + text + "\" on screen:\n" + screen());
        if (found.list() != null) {
            // The listener receives null as the clicked view, unlike a real tap on a list row,
            // where Android passes that row's view.
            found.list().performItemClick(null, found.row(), found.list().getAdapter().getItemId(found.row()));
        } else if (clickable(found.view()) != null) {
            clickable(found.view()).performClick();
        } else {
            throw new AssertionError("\"" + text + "\" is not tappable on screen:\n" + screen());
        }
        idle();
    }

    /** Types value into the visible EditText whose hint is hint. */
    public void type(String hint, String value) {
        for (Entry entry : entries()) {
            if (entry.view() instanceof EditText && hint.equals(String.valueOf(((EditText) entry.view()).getHint()))) {
                ((EditText) entry.view()).setText(value);
                idle();
                return;
            }
        }
        throw new AssertionError("No field with hint \"" + hint + "\" on screen:\n" + screen());
    }

    /** The back key: closes the topmost dialog, else goes to the Activity. */
    public void back() {
        Dialog dialog = topDialog();
        if (dialog != null) dialog.onBackPressed(); else activity().onBackPressed();
        idle();
    }

    private void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void pause() {
        try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    /** Lets background work land: idles until the screen has not changed for 300 ms (at most 10 s). */
    public void settle() {
        long end = System.currentTimeMillis() + 10_000, since = 0;
        for (String last = null; System.currentTimeMillis() < end; pause()) {
            idle();
            String now = screen();
            if (!now.equals(last)) { last = now; since = System.currentTimeMillis(); }
            else if (System.currentTimeMillis() - since >= 300) return;
        }
    }

    public void waitFor(String text) {
        for (long end = System.currentTimeMillis() + 10_000; ; pause()) {
            idle();
            if (screen().contains(text)) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for \"" + text + "\" on screen:\n" + screen());
        }
    }

    /** Moves the clock on, so the app's poll runs, then settles. */
    public void advanceMinutes(int minutes) {
        ShadowLooper.idleMainLooper(minutes, TimeUnit.MINUTES);
        settle();
    }

    private static List<Notification> posted() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Posted notifications as "title: text". */
    public List<String> notifications() {
        List<String> out = new ArrayList<>();
        for (Notification n : posted()) out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return out;
    }

    /** Taps notification index of notifications(): its Intent reaches the running Activity, or starts a new one. */
    public void openNotification(int index) {
        List<Notification> all = posted();
        if (index < 0 || index >= all.size()) throw new AssertionError("No notification " + index + "; posted: " + notifications());
        Intent intent = shadowOf(all.get(index).contentIntent).getSavedIntent();
        if (running()) {
            // The saved Intent is handed straight to the Activity, so the PendingIntent is never
            // sent and its flags play no part, unlike a real notification tap.
            controller.newIntent(intent);
        } else {
            if (!activity().isDestroyed()) controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        }
        settle();
    }

    /** Grants what the last permission request asked for and reports it to the Activity. */
    public void allowPermission() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity()).getLastRequestedPermission();
        if (request == null) throw new AssertionError("No permission request is pending.");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // The result callback is called directly, without the pause and resume that a real
        // permission dialog causes, and every requested permission is always granted.
        activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** Delivers a push with this data to the messaging service. */
    public void push(Map<String, String> data) {
        // A fresh service gets the message on the calling test thread, whereas Firebase calls
        // onMessageReceived on a background thread.
        Robolectric.setupService(SalixFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        settle();
    }
}
