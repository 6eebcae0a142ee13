/*
 * Door opening results; order matters, since handlers map received ints back by ordinal.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

public enum OpeningResponses {
	FAILED, OPENED, PIN_IS_NOT_SET
}
