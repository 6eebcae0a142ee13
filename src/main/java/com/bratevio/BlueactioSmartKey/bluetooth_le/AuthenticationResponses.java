/*
 * Eight named response kinds for an authentication exchange.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

public enum AuthenticationResponses {
    SET,
    SHORT,
    AUTH_FAILED,
    UNKNOWN,
    INVALID,
    CHALLENGE_COMPLETED,
    CHALLENGE_FAILED,
    AUTH_BLACKLISTED
}
