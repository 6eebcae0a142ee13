package com.bratevio.BlueactioSmartKey.bluetooth_le;

/**
 * Sends an open request as soon as the connection is ready and disconnects
 * on any response.
 */
public class DoorOpenHandler extends IDoorConnectionHandler {
	private static final String TAG = "DoorOpenHandler";

	public DoorOpenHandler(DoorConnectionManager connectionManager, String key) {
		super(connectionManager, key);
	}

	@Override
	protected final void onConnected() {
		// The open request goes out as soon as all subscriptions are in place.
		this.connectionManager.openDoor(key);
	}
	

	@Override
	protected final void handleDoorCallback(OpeningResponses msg) {
		// Disconnects before the subclass hook runs.
		connectionManager.disconnect();
		handleResponse(msg);
	}

	protected void handleResponse(OpeningResponses response) {

	}

	@Override
	protected void handlePinCallback(AuthenticationResponses msg) {
		connectionManager.disconnect();
	}
}
