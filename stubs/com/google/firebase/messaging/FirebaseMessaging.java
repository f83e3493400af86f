// Stand-in for Firebase Cloud Messaging (no push service here).
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing here, unlike Firebase, which subscribes the app to the topic.
     */
    public void subscribeToTopic(String topic) {
    }
}
