/*
 * Changes a door's pin: once connected it writes newPin with the current pin as key, then
 * disconnects when the result arrives.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

public class DoorPinChangeHandler extends IDoorConnectionHandler {

	private static final String TAG = "DoorPinChangeHandler";

	private final String newPin;

	public DoorPinChangeHandler(DoorConnectionManager connectionManager,
			String pinToCheck, String newPin) {
		super(connectionManager, pinToCheck);
		this.newPin = newPin;
	}

	@Override
	protected void handlePinCallback(AuthenticationResponses response) {
		connectionManager.disconnect();
		onPinResponse(response);
	}

	/**
	 * Empty hook run after disconnect; override it to act on the change result.
	 */
	public void onPinResponse(AuthenticationResponses response) {

	}

	@Override
	protected void onDisconnected() {

	}

	@Override
	protected void onConnected() {
		connectionManager.writeNewPin(newPin, key);
	}
}
