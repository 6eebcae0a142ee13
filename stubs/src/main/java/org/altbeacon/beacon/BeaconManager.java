/*
 * Stand-in for AltBeacon's BeaconManager, working on the platform's BluetoothLeScanner: each
 * cycle scans for the scan period, reads the results with the beacon parsers, tells the range
 * notifier the beacons of each ranged region and the monitor notifier each region entered or
 * left, then waits the between-scan period. Only the members the app calls.
 */
package org.altbeacon.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {
    private static BeaconManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * AltBeacon's BeaconManager starts with a parser for the AltBeacon layout; this list starts
     * empty, so no beacon is read until the app adds a parser.
     */
    private final List<BeaconParser> beaconParsers = new ArrayList<BeaconParser>();
    private final List<BeaconConsumer> consumers = new ArrayList<BeaconConsumer>();
    private final List<Region> rangedRegions = new ArrayList<Region>();
    private final Map<Region, Boolean> monitoredRegions = new HashMap<Region, Boolean>();
    private final Map<String, Beacon> seenThisCycle = new LinkedHashMap<String, Beacon>();
    private RangeNotifier rangeNotifier;
    private MonitorNotifier monitorNotifier;
    private long foregroundScanPeriod = 1100;
    private long foregroundBetweenScanPeriod = 0;
    private long backgroundScanPeriod = 10000;
    private long backgroundBetweenScanPeriod = 300000;
    private boolean backgroundMode;
    private boolean cycling;
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] bytes = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            for (BeaconParser parser : beaconParsers) {
                Beacon beacon = parser.fromScanData(bytes, result.getRssi(), result.getDevice().getAddress());
                if (beacon != null) {
                    seenThisCycle.put(beacon.getBluetoothAddress(), beacon);
                    return;
                }
            }
        }
    };

    private final Runnable startScan = new Runnable() {
        @Override
        public void run() {
            seenThisCycle.clear();
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
            if (scanner != null) {
                scanner.startScan(scanCallback);
            }
            handler.postDelayed(endScan, backgroundMode ? backgroundScanPeriod : foregroundScanPeriod);
        }
    };

    private final Runnable endScan = new Runnable() {
        @Override
        public void run() {
            if (scanner != null) {
                scanner.stopScan(scanCallback);
            }
            report();
            handler.postDelayed(startScan, backgroundMode ? backgroundBetweenScanPeriod : foregroundBetweenScanPeriod);
        }
    };

    private BeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new BeaconManager(app);
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void setForegroundScanPeriod(long millis) {
        foregroundScanPeriod = millis;
    }

    public void setForegroundBetweenScanPeriod(long millis) {
        foregroundBetweenScanPeriod = millis;
    }

    public void setBackgroundScanPeriod(long millis) {
        backgroundScanPeriod = millis;
    }

    public void setBackgroundBetweenScanPeriod(long millis) {
        backgroundBetweenScanPeriod = millis;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public void bind(final BeaconConsumer consumer) {
        consumers.add(consumer);
        // The library binds a beacon service and calls onBeaconServiceConnect only once that
        // service connects; this stub posts the call to the main thread at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.onBeaconServiceConnect();
            }
        });
    }

    /** The last consumer to leave stops the scans and forgets the regions. */
    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            handler.removeCallbacks(startScan);
            handler.removeCallbacks(endScan);
            if (scanner != null && cycling) {
                scanner.stopScan(scanCallback);
            }
            cycling = false;
            rangedRegions.clear();
            monitoredRegions.clear();
        }
    }

    public void setRangeNotifier(RangeNotifier notifier) {
        rangeNotifier = notifier;
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifier = notifier;
    }

    /**
     * The library throws RemoteException here when no consumer is bound; this stub never throws
     * it.
     */
    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.add(region);
        startCycling();
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region, false);
        startCycling();
    }

    private void startCycling() {
        if (!cycling) {
            cycling = true;
            handler.post(startScan);
        }
    }

    private void report() {
        for (Region region : rangedRegions) {
            List<Beacon> inRegion = beaconsIn(region);
            if (rangeNotifier != null) {
                rangeNotifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
        for (Map.Entry<Region, Boolean> entry : monitoredRegions.entrySet()) {
            boolean inside = !beaconsIn(entry.getKey()).isEmpty();
            // In the library a region is left only after no beacon of it has been seen for the
            // region exit period, ten seconds by default; here a single scan cycle without a
            // matching beacon reports an exit.
            if (inside != entry.getValue() && monitorNotifier != null) {
                entry.setValue(inside);
                if (inside) {
                    monitorNotifier.didEnterRegion(entry.getKey());
                } else {
                    monitorNotifier.didExitRegion(entry.getKey());
                }
                monitorNotifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, entry.getKey());
            }
        }
    }

    private List<Beacon> beaconsIn(Region region) {
        List<Beacon> found = new ArrayList<Beacon>();
        for (Beacon beacon : seenThisCycle.values()) {
            if (region.matches(beacon)) {
                found.add(beacon);
            }
        }
        return found;
    }
}
