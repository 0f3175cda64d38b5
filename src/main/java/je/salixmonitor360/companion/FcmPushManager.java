/*
 * Fetches this device's Firebase Cloud Messaging token asynchronously and registers any non-blank
 * token with the backend, together with the notification preferences; fetch and registration
 * failures are only logged.
 */
package je.salixmonitor360.companion;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

public final class FcmPushManager {

    private static final String TAG = "SalixFCM";

    private FcmPushManager() {}

    public static void sync(Context context, ApiClient api, NotificationPrefs prefs) {
        // Without a client, no token is even requested.
        if (api == null) return;
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                Log.w(TAG, "FCM token fetch failed", task.getException());
                return;
            }
            String token = task.getResult();
            if (token == null || token.trim().isEmpty()) {
                return;
            }
            // The completion listener runs on the main thread, so registration runs on a new
            // thread instead.
            new Thread(() -> {
                try {
                    api.registerPushToken(token, prefs);
                } catch (Exception e) {
                    Log.w(TAG, "FCM token registration failed: " + e.getMessage());
                }
            }).start();
        });
    }
}
