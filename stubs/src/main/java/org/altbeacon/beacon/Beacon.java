/*
 * Stand-in for AltBeacon's Beacon: one frame that a BeaconParser read from a scan result.
 */
package org.altbeacon.beacon;

import java.util.List;

public class Beacon {
    private final String bluetoothAddress;
    private final List<Identifier> identifiers;
    private final int txPower;
    private final int rssi;

    Beacon(String bluetoothAddress, List<Identifier> identifiers, int txPower, int rssi) {
        this.bluetoothAddress = bluetoothAddress;
        this.identifiers = identifiers;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public Identifier getId1() {
        return identifiers.get(0);
    }

    public Identifier getId2() {
        return identifiers.get(1);
    }

    public Identifier getId3() {
        return identifiers.get(2);
    }

    /** Metres, from the signal's loss against the frame's power at one metre (free space). */
    public double getDistance() {
        // Free-space estimate; AltBeacon fits a per-device curve instead.
        return Math.pow(10.0, (txPower - rssi) / 20.0);
    }
}
