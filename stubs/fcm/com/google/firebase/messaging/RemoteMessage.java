// Stand-in for the Firebase Cloud Messaging client: no Google push servers are reachable here, so
// this gives the app only the members it calls, plus a constructor from key=value data for the
// console host and the tests. The keys message_id, sent_time, notification_title and
// notification_body fill the message's own fields and are left out of getData().
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Map<String, String> data;
    private final String messageId;
    private final long sentTime;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data) {
        Map<String, String> copy = new LinkedHashMap<>();
        if (data != null) copy.putAll(data);
        String id = copy.remove("message_id");
        String sent = copy.remove("sent_time");
        String title = copy.remove("notification_title");
        String body = copy.remove("notification_body");
        long sentMs = 0L;
        if (sent != null) {
            try {
                sentMs = Long.parseLong(sent.trim());
            } catch (NumberFormatException ignored) {
                sentMs = 0L;
            }
        }
        this.data = Collections.unmodifiableMap(copy);
        this.messageId = id == null ? "" : id;
        this.sentTime = sentMs;
        this.notification = (title == null && body == null) ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Notification getNotification() {
        return notification;
    }

    public static final class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
