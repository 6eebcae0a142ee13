/*
 * Turns the scanning service's local broadcasts into one callback that subclasses implement. A
 * detected-beacons extra is passed on as it arrives. A region-update extra holding the exit value
 * becomes an empty list, so receivers clear their view. An enter update produces no call.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class BackgroundScanningReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.hasExtra(BackgroundScanningService.SERVICE_BROADCAST_MESSAGE_DETECTED_BEACONS)) {
            ArrayList<DetectedBeacon> detectedBeacons = intent.getParcelableArrayListExtra(BackgroundScanningService.SERVICE_BROADCAST_MESSAGE_DETECTED_BEACONS);
            onReceiveBeacons(detectedBeacons);
        }
        // Checked separately from the first branch, so an intent carrying both extras gives two
        // calls.
        if(intent.hasExtra(BackgroundScanningService.SERVICE_BROADCAST_MESSAGE_REGION_UPDATE)
                && intent.getStringExtra(BackgroundScanningService.SERVICE_BROADCAST_MESSAGE_REGION_UPDATE).equals(BackgroundScanningService.SERVICE_BROADCAST_MESSAGE_EXIT_REGION)

                ){
                onReceiveBeacons(new ArrayList<DetectedBeacon>());
            }
        }
    protected abstract void onReceiveBeacons(ArrayList<DetectedBeacon> detectedBeacons);
}
