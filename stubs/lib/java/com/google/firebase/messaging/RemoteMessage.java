package com.google.firebase.messaging;

import android.os.Bundle;

/** Stand-in for Firebase's push message: the extras of the intent that carried it. */
public class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }
}
