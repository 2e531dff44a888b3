/*
 * Keeps only successful SMS-retriever broadcasts, takes the first run of four to eight digits from
 * the message, and passes it to the single static listener and to Register.SetToken. Passing null
 * to setSmsCodeListener stops the notifications.
 */
package com.zennolix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.zennolix.register.Register;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives the SMS that the SMS retriever caught and hands its verification code to the screen that
 * waits for it.
 */
public class SMSReceiver extends BroadcastReceiver {
    public interface SmsCodLisenter {
        void notifySmsCode(String code);
    }

    /**
     * find() returns the first match: "Your code is 123456" yields 123456, and a ten-digit run
     * yields its first eight digits.
     */
    private static final Pattern CODE = Pattern.compile("\\d{4,8}");
    private static SmsCodLisenter smsCodeListener;

    public static void setSmsCodeListener(SmsCodLisenter listener) {
        smsCodeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A missing extras bundle, a missing status or any status other than SUCCESS, such as a
        // timeout, ends handling.
        Status status = extras == null ? null : (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        if (status == null || status.getStatusCode() != CommonStatusCodes.SUCCESS) {
            return;
        }
        String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
        Matcher m = CODE.matcher(message == null ? "" : message);
        if (!m.find()) {
            return;
        }
        if (smsCodeListener != null) {
            smsCodeListener.notifySmsCode(m.group());
        }
        // The token is stored even when no listener is set.
        Register.SetToken(m.group());
    }
}
