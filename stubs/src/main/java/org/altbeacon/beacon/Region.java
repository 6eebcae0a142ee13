/*
 * Stand-in for AltBeacon's Region: the beacons whose identifiers equal the given ones (null
 * matches any).
 */
package org.altbeacon.beacon;

/**
 * There is no equals here, so Regions compare by identity, whereas AltBeacon's Region equals
 * compares uniqueId.
 */
public class Region {
    private final String uniqueId;
    private final Identifier[] identifiers;

    public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
        this.uniqueId = uniqueId;
        this.identifiers = new Identifier[]{id1, id2, id3};
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Identifier getId1() {
        return identifiers[0];
    }

    boolean matches(Beacon beacon) {
        Identifier[] seen = {beacon.getId1(), beacon.getId2(), beacon.getId3()};
        for (int i = 0; i < identifiers.length; i++) {
            if (identifiers[i] != null && !identifiers[i].equals(seen[i])) {
                return false;
            }
        }
        return true;
    }
}
