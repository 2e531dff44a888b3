package com.google.firebase.iid;

/** Stand-in for Firebase instance id's result: the push registration token. */
public interface InstanceIdResult {
    String getToken();
}
