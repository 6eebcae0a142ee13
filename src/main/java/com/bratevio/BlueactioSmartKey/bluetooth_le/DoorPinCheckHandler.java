/*
 * Checks a pin against a door: once connected it writes the challenge back with the pin, then
 * disconnects when the authentication result arrives.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

public class DoorPinCheckHandler extends IDoorConnectionHandler {

	public DoorPinCheckHandler(DoorConnectionManager connectionManager,
			String pinToCheck) {
		super(connectionManager, pinToCheck);
	}

	@Override
	protected void handlePinCallback(AuthenticationResponses response) {
		connectionManager.disconnect();
		onChallengeResponse(response);
	}

	public void onChallengeResponse(AuthenticationResponses response) {

	}

	@Override
	protected void onConnected() {
		connectionManager.writeChallengeBack(key);
	}

}
