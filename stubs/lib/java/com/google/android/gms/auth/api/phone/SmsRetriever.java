package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Stand-in for the SMS retriever of Google Play services (play-services-auth-api-phone), which
 * this host has no Play services to run. Only the members the app calls; the retriever's task
 * comes from the served play-services-tasks. The SMS itself arrives as the SMS_RETRIEVED_ACTION
 * broadcast with EXTRA_STATUS and EXTRA_SMS_MESSAGE, as Play services would send it.
 */
public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private SmsRetriever() {
    }

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient(context);
    }
}
