/*
 * Handles Firebase Cloud Messaging callbacks: token refreshes and incoming alert pushes. On a new
 * push token it rebuilds an authenticated API client from the stored session and re-syncs
 * registration through FcmPushManager, but only when a sign-in token exists. On a message it drops
 * duplicates by sent time, resolves title and body from several sources, derives a notification id
 * from the incident, and posts through AlertNotifier unless the data payload marks the alert
 * suppressed.
 */
package je.salixmonitor360.companion;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

public class SalixFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        SessionStore store = new SessionStore(this);
        String bearer = store.token();
        // With no stored bearer there is nothing to authenticate the sync with, so registration
        // waits until a session exists.
        if (bearer == null || bearer.trim().isEmpty()) return;
        ApiClient api = new ApiClient();
        api.setToken(bearer);
        api.setLanguage(store.locale());
        FcmPushManager.sync(this, api, new NotificationPrefs(this));
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        if (!NotificationDedup.acceptsPush(this, message.getSentTime())) return;
        NotificationPrefs prefs = new NotificationPrefs(this);
        AlertNotifier notifier = new AlertNotifier(this, prefs);
        Context localized = LocaleSupport.wrap(getApplicationContext(), new SessionStore(this).locale());
        // Localized defaults apply only when neither the notification block nor the data map
        // provides text.
        String title = UiText.text(localized, "Salix alert");
        String body = UiText.text(localized, "A Salix alert needs attention.");
        String severity = message.getData().get("level");
        if (message.getNotification() != null) {
            if (message.getNotification().getTitle() != null) title = message.getNotification().getTitle();
            if (message.getNotification().getBody() != null) body = message.getNotification().getBody();
        }
        // Data keys are checked last, so they override the notification block, which overrides the
        // defaults.
        if (message.getData().containsKey("title")) title = message.getData().get("title");
        if (message.getData().containsKey("body")) body = message.getData().get("body");
        long incidentId = 0;
        // A missing incident_id becomes the string "null", parsing fails, and the id stays 0.
        try { incidentId = Long.parseLong(String.valueOf(message.getData().get("incident_id"))); } catch (Exception ignored) {}
        int stableId = 920_000;
        // The id comes from the incident, so pushes for one incident share it; every push without
        // an incident hashes "fcm:0" and shares that id.
        try { stableId = Math.abs(("fcm:" + incidentId).hashCode()); } catch (Exception ignored) {}
        if (!AlertNotifier.isSuppressed(new JSONObject(message.getData()))) {
            notifier.notifyPush(title, body, severity, stableId, incidentId, message.getMessageId());
        }
    }
}
