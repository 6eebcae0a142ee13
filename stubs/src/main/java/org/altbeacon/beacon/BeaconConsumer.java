/* Stand-in for AltBeacon's BeaconConsumer: told when the BeaconManager it bound to is ready. */
package org.altbeacon.beacon;

public interface BeaconConsumer {
    /**
     * No context or bind methods, unlike the library.
     */
    void onBeaconServiceConnect();
}
