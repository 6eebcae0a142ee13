/*
 * Looks up a door's Bluetooth device and its keychain identifiers, then connects on a background
 * thread through a DoorBluetoothGattCallback that reports to the caller's Handler. A second thread
 * waits five seconds and, if the callback never saw a connection, closes the link and reports a
 * timeout. Open, PIN-change and challenge requests are passed to the callback under a lock on the
 * current BluetoothGatt, and any failure disconnects.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.bratevio.BlueactioSmartKey.database.SmartDoor;

public class DoorConnectionManager {
	private BluetoothGatt gatt;
	private BluetoothDevice device;
	private String minor;
	private String mayor;
	private DoorBluetoothGattCallback callback;
	
	public DoorConnectionManager(Context context, DetectedBeacon door) {
		this.connectToDoor(context, door.getMac(), door.getMinor(), door.getMayor());
	}
	
	public DoorConnectionManager(Context context, SmartDoor door) {
		this.connectToDoor(context, door.getMac(), door.getAdb_minor(), door.getAdb_mayor());
	}

	/**
	 * Only resolves the device by MAC and stores the identifiers; no link is opened until
	 * connectGatt.
	 */
	private void connectToDoor(Context context, String door, String adb_minor, String adb_mayor) {
		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		this.device = mBluetoothAdapter.getRemoteDevice(door);
		this.minor = adb_minor;
		this.mayor = adb_mayor;
	}
	
	public void connectGatt(final Context context, final boolean autoReconnect, final Handler callback) throws Exception {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
		// Ensures Bluetooth is available on the device and it is enabled. If not, 
		// displays a dialog requesting user permission to enable Bluetooth.
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
		    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		    ((Activity)context).startActivityForResult(enableBtIntent, 1);
		    throw new Exception("Bluetooth is not enabled");
		}
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				DoorConnectionManager.this.callback = new DoorBluetoothGattCallback(
						callback, DoorBluetoothGattCallback.hexStringToByteArray(minor + mayor));
				gatt = device.connectGatt(context, autoReconnect, DoorConnectionManager.this.callback);
				
				//This is to check if it has timed out
				final BluetoothGatt gattToTimeout = DoorConnectionManager.this.gatt;
				final DoorBluetoothGattCallback callbackToTimeout = DoorConnectionManager.this.callback;
				// Start the thread
				new Thread(new Runnable() {
				    private static final String TAG = "TimeoutThread";

					@Override
					public void run() {
						try {
				        // Wait for five seconds
				        Thread.sleep(5000);
				        // Check if it has connected. If not, report a timeout
				        if (!callbackToTimeout.hasConnected()) {
				            try {
				                gattToTimeout.disconnect();
				                gattToTimeout.close();
				                callbackToTimeout.sendTimeoutReport();
				            }
				            catch(Exception e) { }
				            Log.e(TAG, "Connection timeout");
				        } else {
				        	Log.d(TAG, "A connection was made at some point.");
				        }
				    }
				    catch (InterruptedException e) {
				    }
					}
				}).start();
				
			}
		}).start();
		
	}
	
	public void disconnect() {
		// Each request method locks the same gatt object, so a disconnect and a write do not
		// interleave on it.
		synchronized (gatt) {
			try {
				gatt.disconnect();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}		
	}
	
	public void writeChallengeBack(String key) {
		synchronized (gatt) {
			try {
				callback.sendChallengeBack(gatt, key);
			} catch (Exception ex) {
				ex.printStackTrace();
				// Any failure, including the callback's PIN-protection exception, ends the
				// connection.
				this.disconnect();
			}
		}
	}

	public void writeNewPin(String newPin, String oldPin) {
		synchronized (gatt) {
			try {
				callback.sendPinChangeRequest(gatt, newPin, oldPin);
			} catch (Exception ex) {
				ex.printStackTrace();
				this.disconnect();
			}
		}

	}

	public void openDoor(String pin) {
		synchronized (gatt) {
			try {
				callback.sendOpenRequest(gatt, pin);
			} catch (Exception ex) {
				ex.printStackTrace();
				this.disconnect();
			}
		}
	}
}
