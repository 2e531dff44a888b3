package com.google.firebase.messaging;

import android.os.Bundle;

/** Stand-in for Firebase's push message, made from the extras of the intent that carried it; the app reads none. */
public class RemoteMessage {
    public RemoteMessage(Bundle bundle) {
    }
}
