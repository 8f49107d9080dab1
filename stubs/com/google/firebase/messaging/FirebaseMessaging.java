package com.google.firebase.messaging;

import unnamed.FirebaseApp;

/** Stand-in for Firebase Messaging: only the app it belongs to, in its field a. */
public final class FirebaseMessaging {
    public final FirebaseApp a;

    public FirebaseMessaging(FirebaseApp app) {
        this.a = app;
    }
}
