/*
 * Holds state for the whole process and controls BackgroundScanningService. An in-memory map from
 * door MAC to pin is filled by AddDoorFragment after a successful pin check and lasts only as long
 * as the process. onCreate registers font overrides before any activity is created. The start and
 * stop methods first look for the service by class name among the running services. Start then
 * either launches the service or, if it is already running, sends a local broadcast asking it for
 * fresh beacon data.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bratevio.BlueactioSmartKey.bluetooth_le.BackgroundScanningService;
import com.bratevio.BlueactioSmartKey.utils.TypefaceUtil;

import java.util.HashMap;

public class MainApplication extends Application {

    private static final String TAG = "MainApplication";

    /**
     * Keyed by door MAC. Adding a pin again for the same MAC overwrites the earlier one, and
     * nothing removes entries.
     */
    private final HashMap<String, String> recentlyAddedDoors = new HashMap<String, String>();

    public void addRecentlyAddedPassword(String mac, String pin) {
        recentlyAddedDoors.put(mac, pin);
    }

    /**
     * Returns the pin recently added for the door with the given MAC.
     * @param mac the MAC of the door.
     * @return the pin, or an empty string if none was added.
     */
    public String getRecentlyAddedPassword(String mac) {
        // The empty string is the value returned when no pin was stored for this MAC.
        String pin = "";
        if (recentlyAddedDoors.containsKey(mac)) {
            pin = recentlyAddedDoors.get(mac);
        }

        return pin;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "App started up");
        // Runs once per process, before any activity exists, so every later screen is inflated
        // after these overrides are in place.
        TypefaceUtil.overrideFont(getApplicationContext(), "SERIF", "fonts/GothamRoundedMedium.otf");
        TypefaceUtil.overrideFont(getApplicationContext(), "NORMAL", "fonts/GothamRoundedBook.otf");
        TypefaceUtil.overrideFont(getApplicationContext(), "DEFAULT", "fonts/GothamRoundedBook.otf");
    }

    protected boolean isMyServiceRunning(String klazzName) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no cap on the list, and any entry whose class name matches counts
        // as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (klazzName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void stopScanningService() {
        if (isMyServiceRunning(BackgroundScanningService.class.getName())) {
            Log.i(TAG, "Background service is running, stopping");
            Intent msgIntent = new Intent(getApplicationContext(), BackgroundScanningService.class);
            // Uses the same category that startScanningService adds.
            msgIntent.addCategory("BG_SCANNING_SERVICE");
            stopService(msgIntent);
        } else {
            Log.i(TAG, "Background service was not running, didn't stop");
        }
    }

    public void startScanningService() {
        if (!isMyServiceRunning(BackgroundScanningService.class.getName())) {
            Log.i(TAG, "Background service is not running. Starting");
            Intent msgIntent = new Intent(getApplicationContext(), BackgroundScanningService.class);
            //Add this category so that we can identify its messages
            msgIntent.addCategory("BG_SCANNING_SERVICE");
            //Stop any existing background service before starting it
            stopService(msgIntent);
            startService(msgIntent);
        } else {
            Log.i(TAG, "Background service was already running, did not start");
            //Request update of detected beacon data
            Intent localIntent = new Intent(BackgroundScanningService.SERVICE_REQ_BROADCAST_ID);
            localIntent.putExtra(BackgroundScanningService.SERVICE_REQ_BROADCAST_ID, "");
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }
}
