/*
 * Base Android Handler for door connection events: each message's Bundle is checked for known
 * keys, and each key present is routed to an overridable hook. Connection state bytes become
 * onConnected, onDisconnected or onConnectionTimeout, and result ints are turned back into enum
 * constants by ordinal. Subclasses get the pin as key plus the connection manager, and act from
 * these hooks.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.security.InvalidParameterException;

abstract class IDoorConnectionHandler extends Handler {
	private static final String TAG= "CheckPinHandler";
	protected final String key;
	protected final DoorConnectionManager connectionManager;

	private final void handleBundle(final Bundle data) {
		if (data.containsKey(DoorBluetoothGattCallback.CONNECTING_HANDLE_KEY)) {
			handleConnectionReport(data.getByte(DoorBluetoothGattCallback.CONNECTING_HANDLE_KEY));
		}
		if (data.containsKey(DoorBluetoothGattCallback.PIN_CHANGED_HANDLE)) {
			// The int is an ordinal, so a value outside the enum's range throws
			// ArrayIndexOutOfBoundsException. If a bundle holds several keys, each hook fires in
			// this order.
			handlePinCallback(AuthenticationResponses.values()[data.getInt(DoorBluetoothGattCallback.PIN_CHANGED_HANDLE)]);
		}
		if (data.containsKey(DoorBluetoothGattCallback.CHALLENGE_UPDATE_HANDLE_DOOR)) {
			handleDoorCallback(OpeningResponses.values()[data.getInt(DoorBluetoothGattCallback.CHALLENGE_UPDATE_HANDLE_DOOR)]);
		}
		if (data.containsKey(DoorBluetoothGattCallback.DEVICE_NAME_RECEIVED)) {
			handleDeviceNameReceived(data.getString(DoorBluetoothGattCallback.DEVICE_NAME_RECEIVED));
		}
		if (data.containsKey(DoorBluetoothGattCallback.ERROR_READING_CHARACTERISTIC)){
			handleErrorReadingCharacteristic();
		}
	}

	protected void handleErrorReadingCharacteristic() {
	}

	protected void handleDeviceNameReceived(String stringExtra) {

	}

	protected void handlePinCallback(AuthenticationResponses response) {

	}

	protected void handleDoorCallback(OpeningResponses response) {

	}

	private final void handleConnectionReport(byte connectZone) {
		// Any other value is ignored; the timeout case is last, so it needs no break.
		switch (connectZone) {
			case BluetoothProfile.STATE_DISCONNECTED:
				onDisconnected();
				break;
			case BluetoothProfile.STATE_CONNECTED:
				onConnected();
				break;
			case DoorBluetoothGattCallback.CONNECTION_TIMEOUT:
				onConnectionTimeout();
		}
	}

	/**
	 * By default a timeout is handled as a disconnect.
	 */
	protected void onConnectionTimeout() {
		onDisconnected();
	}

	protected void onDisconnected() {

	}

	protected void onConnected() {

	}

	public IDoorConnectionHandler(DoorConnectionManager connectionManager,
								  String key) {
		// Rejects a null pin up front so subclasses can use key without checking it.
		if (key == null) {
			throw new InvalidParameterException("Password cannot be null");
		}
		this.key = key;
		this.connectionManager = connectionManager;
	}

	/**
	 * Locking the handler keeps one message's hooks from interleaving with another's; the bundle
	 * lock also excludes other code that locks the same bundle.
	 */
	@Override public final synchronized void handleMessage(Message msg) {
		Bundle data = msg.getData();
		synchronized (data) {
			handleBundle(data);
		}
	}
}
