/*
 * Runs as a started Android service that scans for door beacons with the AltBeacon library and
 * reports them over LocalBroadcastManager. onCreate sets up the parser and scan periods, binds to
 * the beacon manager and registers a request receiver. Once the library calls
 * onBeaconServiceConnect, ranging and monitoring start for one region. Every ranging cycle
 * rebuilds the shared detectedBeacons list and broadcasts a copy on SERVICE_BROADCAST_ID. A
 * request broadcast gets the last copy on that same action. Monitoring broadcasts enter and exit
 * updates while it shortens or lengthens the time between scans.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;

public class BackgroundScanningService extends Service implements BeaconConsumer {
    public static final String TAG = "BG_SCANNING_SERVICE";
    /**
     * Periods are in seconds and multiplied by 1000 where passed to the library, which takes
     * milliseconds. For example, 15 becomes 15000 ms between scans.
     */
    private static final long BACKGROUND_TIME_BETWEEN_SCAN_PERIODS = 15;
    private static final long BACKGROUND_SCAN_PERIOD = 1;
    private static final long FOREGROUND_SCAN_PERIOD = 1;
    /**
     * Used only while inside the region, as the between-scan time for both modes (10000 ms).
     */
    private static final long FOREGROUND_TIME_BETWEEN_SCAN_PERIODS = 10;
    private LocalBroadcastManager broadcaster;

    /**
     * Action for every outgoing broadcast, whether it carries a beacon list or a region update.
     */
    public final static String SERVICE_BROADCAST_ID = "com.bratevio.blueactio.BluetoothLE";
    /**
     * Action that clients send to ask for the last beacon list.
     */
    public final static String SERVICE_REQ_BROADCAST_ID = "com.bratevio.blueactio.BluetoothLE.req";
    public final static String SERVICE_BROADCAST_MESSAGE_DETECTED_BEACONS = "DETECTED_BEACONS";
    public final static String SERVICE_BROADCAST_MESSAGE_REGION_UPDATE = "REGION_UPDATE";
    /**
     * Values of the region-update extra. BackgroundScanningReceiver acts only on the exit value.
     */
    public final static String SERVICE_BROADCAST_MESSAGE_EXIT_REGION = "REGION_EXIT";
    public final static String SERVICE_BROADCAST_MESSAGE_ENTER_REGION = "REGION_ENTER";

    /**
     * Region matching the beacons whose id1 is the doors' proximity UUID
     */
    private static final Region DOORS_REGION = new Region("SmartDoors", Identifier.parse("faa61f08-ce49-11e4-b9d6-1681e6b88ec1"), null, null);


    private BeaconManager beaconManager;

    /**
     * This list is sent to the interface through the LocalBroadcastManager
     */
    private final ArrayList<DetectedBeacon> detectedBeacons = new ArrayList<DetectedBeacon>();
    /**
     * Kept as a field so the power saver stays referenced for the service's lifetime. It lets the
     * library switch between foreground and background scan settings as the app moves in and out
     * of the background.
     */
    private BackgroundPowerSaver backgroundPowerSaver;


    @Override
    public void onDestroy() {
        super.onDestroy();

        // An IllegalArgumentException from either call is ignored. If the unregister throws, the
        // unbind is not reached.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            beaconManager.unbind(this);
        }catch (IllegalArgumentException ex){
        }

    }

    /**
     * Answers a request broadcast with the last list of detected beacons
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            Log.e(TAG,"Received request on background service!");
            Intent intentResponse = new Intent(SERVICE_BROADCAST_ID);
            // A snapshot is sent, since ranging keeps rewriting the live list.
            intentResponse.putParcelableArrayListExtra(SERVICE_BROADCAST_MESSAGE_DETECTED_BEACONS,new ArrayList<DetectedBeacon>(detectedBeacons));
            broadcaster.sendBroadcast(intentResponse);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Clearing the default parsers first means that only beacons matching this one layout are
        // recognised.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().setBeaconLayout("m:1-3=fff2f5,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Until the region is entered, both modes wait 15000 ms between scans and scan for 1000
        // ms.
        beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_TIME_BETWEEN_SCAN_PERIODS*1000);
        beaconManager.setForegroundBetweenScanPeriod(BACKGROUND_TIME_BETWEEN_SCAN_PERIODS*1000);
        beaconManager.setForegroundScanPeriod(FOREGROUND_SCAN_PERIOD*1000);
        beaconManager.setBackgroundScanPeriod(BACKGROUND_SCAN_PERIOD * 1000);
        // Binding is asynchronous. Ranging and monitoring are set up only in
        // onBeaconServiceConnect, which the library calls once the bind completes. The isBound
        // check avoids binding twice.
        if (!beaconManager.isBound(this)){beaconManager.bind(this);}
        backgroundPowerSaver = new BackgroundPowerSaver(getApplication());

        broadcaster = LocalBroadcastManager.getInstance(this);

        // Requests arrive on their own action, so the service never receives its own responses.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,new IntentFilter(SERVICE_REQ_BROADCAST_ID));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed, so scanning
        // resumes.
        return START_STICKY;
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; they reach the service only through local
        // broadcasts.
        return null;
    }

    @Override
    public void onBeaconServiceConnect() {
        /**
         * Adjust the scan periods on region enter/exit and broadcast region state changes
         */
        beaconManager.setMonitorNotifier(new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw a beacon for the first time!: '"+region.getUniqueId()+"'");
                // Inside the region, both modes scan more often: 10000 ms between scans instead of
                // 15000.
                beaconManager.setBackgroundBetweenScanPeriod(FOREGROUND_TIME_BETWEEN_SCAN_PERIODS*1000);
                beaconManager.setForegroundBetweenScanPeriod(FOREGROUND_TIME_BETWEEN_SCAN_PERIODS*1000);


            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see any beacon");
                // Out of range, both between-scan periods slow back to 15 s.
                beaconManager.setBackgroundBetweenScanPeriod(BACKGROUND_TIME_BETWEEN_SCAN_PERIODS*1000);
                beaconManager.setForegroundBetweenScanPeriod(BACKGROUND_TIME_BETWEEN_SCAN_PERIODS*1000);
            }

            @Override
            public void didDetermineStateForRegion(int state, Region region) {
                // Each INSIDE or OUTSIDE state is broadcast with a region-update extra. Any other
                // state value sends nothing.
                Intent intent = new Intent(SERVICE_BROADCAST_ID);
                switch (state) {
                    case MonitorNotifier.INSIDE:
                        Log.i(TAG, "I have just switched from seeing/not seeing beacons: MonitorNotifier.INSIDE");
                        intent.putExtra(SERVICE_BROADCAST_MESSAGE_REGION_UPDATE,SERVICE_BROADCAST_MESSAGE_ENTER_REGION );
                        broadcaster.sendBroadcast(intent);
                        break;
                    case MonitorNotifier.OUTSIDE:
                        Log.i(TAG, "I have just switched from seeing/not seeing beacons: MonitorNotifier.OUTSIDE");
                        intent.putExtra(SERVICE_BROADCAST_MESSAGE_REGION_UPDATE,SERVICE_BROADCAST_MESSAGE_EXIT_REGION );
                        broadcaster.sendBroadcast(intent);
                        break;
                }
            }
        });

        /**
         * Broadcast the continuous updates on the detected beacons
         */
        beaconManager.setRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // Each cycle replaces the list instead of merging, so a beacon missing from one
                // cycle is absent from that cycle's broadcast.
                if (beacons.size() > 0) {
                    Iterator<Beacon> it = beacons.iterator();
                    Log.e(TAG, "Found beacons on region:"+region.getUniqueId()+" with id1:"+region.getId1());
                    String notificationContent = "";
                    int i = 0;
                    detectedBeacons.clear();
                    while (it.hasNext()) {
                        Beacon b = it.next();
                        notificationContent += b.getBluetoothAddress() + " d:" + String.format("%.2f", b.getDistance())+"\r\n";
                        Log.i(TAG, "MAC["+i+"]: '" + b.getBluetoothAddress() + "' id1:'" + b.getId1()+ "' id2:'" + b.getId2()+ "' id3:'" + b.getId3() + "' d=" + String.format("%.2f", b.getDistance()));
                        i++;
                        // Beacons are stored with id -1, the current time and report state 0.
                        detectedBeacons.add(new DetectedBeacon(b,-1,new Date(),0));
                    }

                }else{
                    Log.d(TAG,"Didn't find any beacon - Sending empty list");
                    detectedBeacons.clear();
                }
                // Sent after both branches, so an empty cycle still broadcasts an empty list that
                // clears the views.
                Intent intent = new Intent(SERVICE_BROADCAST_ID);
                intent.putParcelableArrayListExtra(SERVICE_BROADCAST_MESSAGE_DETECTED_BEACONS,new ArrayList<DetectedBeacon>(detectedBeacons));
                broadcaster.sendBroadcast(intent);
            }
        });
        // Ranging feeds the beacon lists and monitoring feeds the enter and exit updates. A
        // RemoteException is ignored, so the call that threw and any call after it do not start.
        try {
            beaconManager.startRangingBeaconsInRegion(DOORS_REGION);
            beaconManager.startMonitoringBeaconsInRegion(DOORS_REGION);
        } catch (RemoteException e) {
        }

    }
}
