/*
 * Stand-in for AltBeacon's BeaconParser: applies a layout such as
 * "m:1-3=fff2f5,i:4-19,i:20-21,i:22-23,p:24-24" to the manufacturer-specific data of an
 * advertisement (offsets count from the first byte of the company id).
 */
package org.altbeacon.beacon;

import java.util.ArrayList;
import java.util.List;

public class BeaconParser {
    private int matchStart;
    private byte[] matchBytes = new byte[0];
    private final List<int[]> identifierRanges = new ArrayList<int[]>();
    private int powerOffset = -1;

    public BeaconParser setBeaconLayout(String layout) {
        identifierRanges.clear();
        for (String term : layout.split(",")) {
            String[] kindAndRest = term.split(":");
            String[] rangeAndValue = kindAndRest[1].split("=");
            String[] range = rangeAndValue[0].split("-");
            int start = Integer.parseInt(range[0]);
            int end = Integer.parseInt(range[1]);
            // Terms other than m, i and p are skipped without error, so d terms set nothing here,
            // whereas AltBeacon reads them into the beacon's data fields.
            if (kindAndRest[0].equals("m")) {
                matchStart = start;
                matchBytes = Identifier.parse("0x" + rangeAndValue[1]).value;
            } else if (kindAndRest[0].equals("i")) {
                identifierRanges.add(new int[]{start, end});
            } else if (kindAndRest[0].equals("p")) {
                powerOffset = start;
            }
        }
        return this;
    }

    /**
     * Reads a beacon from the raw advertisement bytes, or null when no manufacturer-specific
     * structure in it fits this layout.
     */
    Beacon fromScanData(byte[] scanRecord, int rssi, String address) {
        int i = 0;
        while (scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0) {
            int length = scanRecord[i] & 0xFF;
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && i + 1 + length <= scanRecord.length) {
                byte[] data = new byte[length - 1];
                System.arraycopy(scanRecord, i + 2, data, 0, data.length);
                Beacon beacon = fromManufacturerData(data, rssi, address);
                if (beacon != null) {
                    return beacon;
                }
            }
            i += length + 1;
        }
        return null;
    }

    private Beacon fromManufacturerData(byte[] data, int rssi, String address) {
        int last = Math.max(powerOffset, matchStart + matchBytes.length - 1);
        for (int[] range : identifierRanges) {
            last = Math.max(last, range[1]);
        }
        if (data.length <= last) {
            return null;
        }
        for (int k = 0; k < matchBytes.length; k++) {
            if (data[matchStart + k] != matchBytes[k]) {
                return null;
            }
        }
        List<Identifier> identifiers = new ArrayList<Identifier>();
        for (int[] range : identifierRanges) {
            byte[] id = new byte[range[1] - range[0] + 1];
            System.arraycopy(data, range[0], id, 0, id.length);
            identifiers.add(new Identifier(id));
        }
        int txPower = powerOffset < 0 ? -59 : data[powerOffset];
        return new Beacon(address, identifiers, txPower, rssi);
    }
}
