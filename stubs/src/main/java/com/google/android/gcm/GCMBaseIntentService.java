/*
 * Stand-in for the GCM client library's GCMBaseIntentService: a registration answer reaches
 * onRegistered, a push (an intent with extras "message" and "timestamp") reaches onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    public static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    public static final String EXTRA_REGISTRATION_ID = "registration_id";
    public static final String EXTRA_ERROR = "error";

    /**
     * The sender ids are ignored in this stub, unlike the library, which keeps them for
     * registering.
     */
    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        // A registration answer that reports an unregistration reaches onUnregistered in the
        // library; in this stub onUnregistered is never called.
        if (INTENT_REGISTRATION.equals(intent.getAction())) {
            String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
            if (regId != null) {
                GCMRegistrar.setRegistrationId(this, regId);
                onRegistered(this, regId);
            } else {
                onError(this, intent.getStringExtra(EXTRA_ERROR));
            }
        } else if (INTENT_RECEIVE.equals(intent.getAction())) {
            onMessage(this, intent);
        }
    }
}
