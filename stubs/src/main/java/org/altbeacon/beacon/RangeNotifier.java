/* Stand-in for AltBeacon's RangeNotifier: hears the beacons of a ranged region after each scan. */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
