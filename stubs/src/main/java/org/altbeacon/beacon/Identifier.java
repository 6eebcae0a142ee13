/*
 * Stand-in for AltBeacon's Identifier (the served library needs androidx, which is not served):
 * one identifier field of a beacon frame, kept as its bytes.
 */
package org.altbeacon.beacon;

import java.util.Arrays;

public class Identifier {
    final byte[] value;

    Identifier(byte[] value) {
        this.value = value;
    }

    /** Reads a UUID ("faa61f08-ce49-…"), a "0x" hex string or a decimal number up to 65535. */
    public static Identifier parse(String text) {
        String hex;
        if (text.startsWith("0x")) {
            hex = text.substring(2);
        } else if (text.contains("-")) {
            hex = text.replace("-", "");
        } else {
            hex = String.format("%04x", Integer.parseInt(text));
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return new Identifier(bytes);
    }

    public String toHexString() {
        StringBuilder sb = new StringBuilder("0x");
        for (byte b : value) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /** A 16-byte identifier reads as a UUID, a short one as its number. */
    @Override
    public String toString() {
        if (value.length == 16) {
            String h = toHexString().substring(2);
            return h.substring(0, 8) + "-" + h.substring(8, 12) + "-" + h.substring(12, 16) + "-" + h.substring(16, 20) + "-" + h.substring(20);
        }
        // Any length but 16 reads as a number here; AltBeacon does so only for 2 bytes, else gives
        // 0x hex.
        return String.valueOf(Long.parseLong(toHexString().substring(2), 16));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier && Arrays.equals(value, ((Identifier) o).value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }
}
