/*
 * Stand-in for the GCM client library's GCMRegistrar (the library is not served and the push
 * service is not rebuilt): registration hands a new registration id to the app's
 * GCMIntentService, which stores it here and passes it to onRegistered. Called members only.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import java.util.UUID;

public final class GCMRegistrar {
    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /** Every device of this stand-in can take pushes. */
    public static void checkDevice(Context context) {
    }

    /** The app must declare its C2D_MESSAGE permission, as pushes are sent under it. */
    public static void checkManifest(Context context) {
        String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.permissions != null) {
                for (PermissionInfo declared : info.permissions) {
                    if (declared.name.equals(permission)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // falls through to the error below
        }
        throw new IllegalStateException("Application does not define permission " + permission);
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    /** Asks for a registration id; the answer reaches the app's GCMIntentService. */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_REGISTRATION);
        intent.setClassName(context, context.getPackageName() + ".GCMIntentService");
        // The id is a random UUID made here; the library gets it from the GCM service.
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.startService(intent);
    }
}
