/*
 * Runs the app side of a Bluetooth LE door-lock exchange and reports each outcome to a Handler as
 * a single Bundle entry. After a successful connect it discovers services, picks the door
 * service's challenge, PIN and opening characteristics, reads the standard device name if present,
 * then reads the challenge to learn whether a PIN is needed. Notifications are then enabled on
 * challenge, opening and PIN, one after another, and only the last one reports the link as
 * connected. Each later request decrypts the stored challenge with AES under a key mixed from the
 * keychain bytes and a PIN, reverses it and writes it back, and the door's notifications are
 * mapped to response enum ordinals.
 */
package com.bratevio.BlueactioSmartKey.bluetooth_le;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class DoorBluetoothGattCallback extends BluetoothGattCallback {

	/**
	 * Sent as a byte under CONNECTING_HANDLE_KEY, the same key that carries
	 * BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED, so a receiver tells a timeout from
	 * a state change by the value alone.
	 */
	public static final byte CONNECTION_TIMEOUT = -1;
	protected static final String CONNECTING_HANDLE_KEY = "connectionUpdate";
	protected static final String CHALLENGE_UPDATE_HANDLE_CHALLENGE = "challenge";
	protected static final String PIN_CHANGED_HANDLE = "open";
	protected static final String CHALLENGE_UPDATE_HANDLE_DOOR = "door";
	protected static final String DEVICE_NAME_RECEIVED = "DEVICE_NAME_RECEIVED";
	protected static final String ERROR_READING_CHARACTERISTIC = "ERROR_READING_CHARACTERISTIC";
	private final String TAG = "bluetoothGattCallback";
	private final Handler callbackHandler;
	/**
	 * Must hold at least four bytes, because getKey reads indices 0 to 3.
	 */
	private final byte[] keychain;
	private BluetoothGattCharacteristic challengeCharacteristic;
	private BluetoothGattCharacteristic pinCharacteristic;
	private BluetoothGattCharacteristic openingCharacteristic;
	/**
	 * Set only by a challenge notification and stored already reversed; every open, challenge
	 * reply and PIN change decrypts it.
	 */
	private byte[] challenge;
	/**
	 * Set from the first byte of the challenge read, where 0xAA means no PIN is required.
	 */
	private boolean isPinProtected;
	/**
	 * Zero until the first successful connection, so a disconnect before any connection gives a
	 * huge elapsed time and never triggers the blacklist report.
	 */
	private long connectionTimeDate;
	/**
	 * Raised after a PIN-change write and cleared when a PIN notification arrives; while it is
	 * set, a fresh challenge also reports SET.
	 */
	private boolean waitingSetPinConfirmation = false;
	/**
	 * Polled by the timeout thread in DoorConnectionManager; it is set on connect and never
	 * cleared here.
	 */
	private boolean hasConnected = false;
	/**
	 * Marks that the door answered with something meaningful; a short connection without it is
	 * reported as a blacklist.
	 */
	private boolean haveIReceiveAnyResponse = false;

	protected DoorBluetoothGattCallback(Handler callbackHandler,
			byte[] keychain) {
		this.callbackHandler = callbackHandler;
		this.keychain = keychain;
	}

	/**
	 * Parses pairs of hex digits into bytes, so "1A2B" gives {0x1A, 0x2B}. A trailing odd digit is
	 * dropped, and a pair reading "0x" leaves its byte at zero but still takes a slot, so "0x1A"
	 * gives {0x00, 0x1A}.
	 */
	protected static byte[] hexStringToByteArray(String hex) {
		int len = hex.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i + 1 < len; i += 2) {
			String startByte = hex.substring(i, i + 2);
			if (!startByte.equals("0x")) {
				// Integer.decode with the 0x prefix parses the pair as hex; a pair that is not hex
				// throws NumberFormatException.
				data[i / 2] = (byte) ((Integer.decode("0x" + startByte)) & 0xFF);
			}
		}
		return data;
	}

	/**
	 * Renders each byte as two uppercase hex digits, high nibble first, so {0x0A, (byte) 0xF3}
	 * gives "0AF3".
	 */
	protected static String byteArrayToString(byte[] bytes) {
		final char[] hexArray = "0123456789ABCDEF".toCharArray();
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public boolean hasConnected() {
		return hasConnected;
	}

	protected void sendTimeoutReport() {
		sendMessageByte(CONNECTING_HANDLE_KEY, CONNECTION_TIMEOUT);

	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		super.onConnectionStateChange(gatt, status, newState);
		if (newState == BluetoothProfile.STATE_CONNECTED
				&& status == BluetoothGatt.GATT_SUCCESS) {
			connectionTimeDate = System.currentTimeMillis();
			Log.i(TAG, "Connected ");
			hasConnected = true;
			// Reset so that a reconnect through the same callback is judged afresh.
			haveIReceiveAnyResponse = false;
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			Log.i(TAG, "Disconnected conn time: '"
					+ (System.currentTimeMillis() - connectionTimeDate) + "'ms");
			// After close this BluetoothGatt cannot be used to reconnect.
			gatt.close();
			// A very short connection without any answer means the door rejected us
			if (System.currentTimeMillis() - connectionTimeDate < 1000
					&& !haveIReceiveAnyResponse) {
				// Example: the door drops the link 400 ms after connecting with no meaningful read
				// or notification, so AUTH_BLACKLISTED goes out under PIN_CHANGED_HANDLE before
				// the disconnect state.
				sendMessageInt(
						PIN_CHANGED_HANDLE,
						AuthenticationResponses.AUTH_BLACKLISTED.ordinal());
			}
			sendMessageByte(CONNECTING_HANDLE_KEY,
					(byte) BluetoothProfile.STATE_DISCONNECTED);
		}

	}

	/**
	 * Calls handleMessage directly, so the handler's code runs synchronously on the calling thread
	 * instead of being queued on its Looper; the other two senders do the same.
	 */
	private void sendMessageByte(String messageKey, byte value) {
		Message mes = callbackHandler.obtainMessage();
		synchronized (mes) {
			Bundle bundle = mes.getData();
			bundle.putByte(messageKey, value);
		}
		callbackHandler.handleMessage(mes);
	}

	private void sendMessageInt(String messageKey, int value) {
		Message mes = callbackHandler.obtainMessage();
		synchronized (mes) {
			Bundle bundle = mes.getData();
			bundle.putInt(messageKey, value);
		}
		callbackHandler.handleMessage(mes);
	}

	private void sendMessageString(String messageKey, String value) {
		Message mes = callbackHandler.obtainMessage();
		synchronized (mes) {
			Bundle bundle = mes.getData();
			bundle.putString(messageKey, value);
		}
		callbackHandler.handleMessage(mes);
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		Log.i(TAG, "SERVICES DISCOVERED");
		if (status == BluetoothGatt.GATT_SUCCESS) {
			List<BluetoothGattService> services = gatt.getServices();

			// Extract door service
			BluetoothGattService service = null;
			BluetoothGattCharacteristic deviceName = null;
			for (BluetoothGattService s : services) {
				if (s.getUuid().toString().equals(doorServiceUUID)) {
					service = s;
					// Clearing here means a repeated discovery on this callback starts fresh, so
					// the null check below passes only if this service has all three
					// characteristics.
					challengeCharacteristic = null;
					pinCharacteristic = null;
					openingCharacteristic = null;
				} else if (s.getUuid().equals(GENERIC_ACCESS_PROFILE_SERVICE_UUID)) {
					for (BluetoothGattCharacteristic characteristic : s
							.getCharacteristics()) {
						if (characteristic.getUuid().equals(DEVICE_NAME_UUID)) {
							deviceName = characteristic;
						}
					}
				}
			}

			if (service == null) {
				Log.e(TAG,
						"[Services discover] Does not contain door opening service.");
				// Without the door service the link is dropped, and onConnectionStateChange then
				// reports the disconnect.
				gatt.disconnect();
			} else {
				for (BluetoothGattCharacteristic characteristic : service
						.getCharacteristics()) {
					if (characteristic.getUuid().toString()
							.equals(doorChallengeCharacteristicUUID)) {
						challengeCharacteristic = characteristic;
					}

					if (characteristic.getUuid().toString()
							.equals(doorPINCharacteristicUUID)) {
						pinCharacteristic = characteristic;
					}

					if (characteristic.getUuid().toString()
							.equals(doorOpeningCharacteristicUUID)) {
						openingCharacteristic = characteristic;
					}
				}
				if (challengeCharacteristic == null
						|| pinCharacteristic == null
						|| openingCharacteristic == null) {
					Log.e(TAG,
							"[Characteristic discover] Does not contain door opening characteristic.");
					gatt.disconnect();
				} else {
					// Only one read is issued here; when the name read completes,
					// onCharacteristicRead issues the challenge read, so reads run one at a time.
					if (deviceName != null) {
						gatt.readCharacteristic(deviceName);
					} else {
						gatt.readCharacteristic(challengeCharacteristic);
					}
				}
			}
		} else {
			gatt.disconnect();
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic gattCharacteristic, int status) {
		super.onCharacteristicRead(gatt, gattCharacteristic, status);
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.e(TAG, "ERROR READING CHARACTERISTIC");
			// A failed read counts as a response, so the disconnect that follows is not reported
			// as a blacklist.
			haveIReceiveAnyResponse = true;
			sendMessageString(ERROR_READING_CHARACTERISTIC,
					ERROR_READING_CHARACTERISTIC);
			gatt.disconnect();
		} else if (gattCharacteristic.getUuid().equals(
				challengeCharacteristic.getUuid())) {
			byte[] value = gattCharacteristic.getValue();
			byte[] cleanCharacteristic = new byte[16];
			Arrays.fill(cleanCharacteristic, (byte) 0xFF);
			if (!Arrays.equals(cleanCharacteristic, value)) {
				haveIReceiveAnyResponse = true;
			}

			// Starts the subscription chain, which onDescriptorWrite continues once this
			// descriptor write completes.
			setCharacteristicNotification(gatt, challengeCharacteristic, true);
			if (value[0] == (byte) 0xAA) { // Allow access
				isPinProtected = false;
			} else { // Use challenge
				isPinProtected = true;
			}
		} else if (gattCharacteristic.getUuid().equals(DEVICE_NAME_UUID)) {
			try {
				String deviceNameValue = new String(
						gattCharacteristic.getValue(), "UTF-8");
				Log.e(TAG, "Device name " + deviceNameValue);
				sendMessageString(DEVICE_NAME_RECEIVED, deviceNameValue);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The challenge read follows the name read even when decoding failed.
			gatt.readCharacteristic(challengeCharacteristic);
		}
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicWrite(gatt, characteristic, status);
		if (status != BluetoothGatt.GATT_SUCCESS) {
			Log.e(TAG, "ERROR WRITING CHARACTERISTIC");
			haveIReceiveAnyResponse = true;
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
		super.onCharacteristicChanged(gatt, characteristic);
		byte[] actualValue = characteristic.getValue();
		// Reverses in place, and every comparison and the stored challenge below use this reversed
		// order; for a PIN notification, the status byte at the last index is the first byte the
		// door sent.
		actualValue = invertArray(actualValue);
		if (characteristic.getUuid().toString()
				.equals(doorChallengeCharacteristicUUID)) {
			byte[] cleanCharacteristic = new byte[16];
			Arrays.fill(cleanCharacteristic, (byte) 0xFF);
			// Any value other than sixteen 0xFF bytes replaces challenge and signals 1 under
			// CHALLENGE_UPDATE_HANDLE_CHALLENGE.
			if (!Arrays.equals(cleanCharacteristic, actualValue)) {
				challenge = actualValue;
				sendMessageByte(CHALLENGE_UPDATE_HANDLE_CHALLENGE, (byte) 1);
				if (waitingSetPinConfirmation) {
					sendMessageInt(PIN_CHANGED_HANDLE,
							AuthenticationResponses.SET.ordinal());
				}
			}
		}
		if (characteristic.getUuid().equals(pinCharacteristic.getUuid())) {
			haveIReceiveAnyResponse = true;
			waitingSetPinConfirmation = false;
			Log.w(TAG, "PIN " + byteArrayToString(actualValue));
			// Status bytes not listed below map to INVALID.
			byte condition = actualValue[actualValue.length - 1];
			AuthenticationResponses response;
			switch (condition) {
			case (byte) 0xFF:
				response = AuthenticationResponses.AUTH_FAILED;
				break;
			case (byte) 0x01:
				response = AuthenticationResponses.CHALLENGE_FAILED;
				break;
			case (byte) 0x02:
				response = AuthenticationResponses.CHALLENGE_COMPLETED;
				break;
			case (byte) 0xAA:
				response = AuthenticationResponses.SET;
				break;
			case (byte) 0xBB:
				response = AuthenticationResponses.SHORT;
				break;
			case (byte) 0xCC:
				response = AuthenticationResponses.UNKNOWN;
				break;
			default:
				response = AuthenticationResponses.INVALID;
				break;
			}
			sendMessageInt(PIN_CHANGED_HANDLE, response.ordinal());
		}
		if (characteristic.getUuid().equals(openingCharacteristic.getUuid())) {
			haveIReceiveAnyResponse = true;
			try {
				// Only exact matches count: sixteen 0xAA bytes mean OPENED, sixteen 0xFF bytes
				// mean PIN_IS_NOT_SET, and any other value, including a different length, is
				// FAILED.
				byte[] cleanCharacteristic = new byte[16];
				Arrays.fill(cleanCharacteristic, (byte) 0xAA);
				OpeningResponses openingResult = OpeningResponses.FAILED;
				if (Arrays.equals(cleanCharacteristic, actualValue)) {
					Log.i(TAG, "OPEN Door opened");
					openingResult = OpeningResponses.OPENED;
				} else {
					Arrays.fill(cleanCharacteristic, (byte) 0xFF);
					Log.w(TAG, "OPEN Couldn't open door");
					if (Arrays.equals(cleanCharacteristic,
							actualValue)) {
						Log.w(TAG, "OPEN The door pin hasn't been set");
						openingResult = OpeningResponses.PIN_IS_NOT_SET;
					}
				}
				sendMessageInt(CHALLENGE_UPDATE_HANDLE_DOOR,
						openingResult.ordinal());
			} catch (Exception e) {
			}

		}
	}

	/**
	 * A null or empty PIN is accepted only when the challenge read said no PIN is needed, and it
	 * then yields a key holding just the keychain bytes. Otherwise this throws, and
	 * DoorConnectionManager answers by disconnecting.
	 */
	void sendChallengeBack(BluetoothGatt gatt, String pin) throws Exception {
		if (!isPinProtected
				|| !(pin == null || pin.equals(""))) {
			byte[] challengeResponse = decrypt(
					getKey((pin == null ? "" : pin).getBytes("UTF-8")), challenge);
			challengeResponse = invertArray(challengeResponse); // Reverse the
																// byte array
			challengeCharacteristic.setValue(challengeResponse);
			gatt.writeCharacteristic(challengeCharacteristic);
		} else {
			throw new Exception("Door is pin protected and this class hasn't got a proper key set");
		}
	}

	/**
	 * AES in ECB mode without padding needs a 16-, 24- or 32-byte key and input whose length is a
	 * multiple of 16, or the cipher throws; getKey always supplies 16 bytes.
	 */
	protected byte[] crypt(byte[] key, byte[] toCrypt) throws Exception {
		SecretKeySpec secureKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, secureKey);
		toCrypt = cipher.doFinal(toCrypt);
		return toCrypt;
	}

	/**
	 * Every reply sent to the door is this decryption of the challenge, not an encryption.
	 */
	protected byte[] decrypt(byte[] key, byte[] toDecrypt) throws Exception {
		SecretKeySpec secureKey = new SecretKeySpec(key, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, secureKey);
		toDecrypt = cipher.doFinal(toDecrypt);
		return toDecrypt;
	}

	@Override
	public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorRead(gatt, descriptor, status);
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
		super.onDescriptorWrite(gatt, descriptor, status);
		// Subscriptions run in the fixed order challenge, opening, PIN, each started from the
		// previous descriptor write, so STATE_CONNECTED is reported only once all three are in
		// place.
		if (descriptor.getCharacteristic().getUuid()
				.equals(challengeCharacteristic.getUuid())) {
			Log.i(TAG, "Subscribed to challenge");
			setCharacteristicNotification(gatt, openingCharacteristic, true);
		} else if (descriptor.getCharacteristic().getUuid()
				.equals(openingCharacteristic.getUuid())) {
			Log.i(TAG, "Subscribed to open");
			setCharacteristicNotification(gatt, pinCharacteristic, true);
		} else if (descriptor.getCharacteristic().getUuid()
				.equals(pinCharacteristic.getUuid())) {
			Log.i(TAG, "Subscribed to pin");
			sendMessageByte(CONNECTING_HANDLE_KEY,
					(byte) BluetoothProfile.STATE_CONNECTED);

		}
	}

	/**
	 * Enables the notification locally, then writes the client configuration descriptor;
	 * completion arrives in onDescriptorWrite. Callers ignore the returned writeDescriptor result.
	 */
	private boolean setCharacteristicNotification(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, boolean enable) {
		Log.i("BLE", "[setNotStatus] =" + gatt.getDevice().getAddress()
				+ ", UUID=" + characteristic.getUuid().toString().substring(0, 5)
				+ "..," + " en=" + enable);
		gatt.setCharacteristicNotification(characteristic, enable);
		
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);
				
		descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[] {0x00, 0x00});
		return gatt.writeDescriptor(descriptor);
	}

	/**
	 * The length checks count characters, 1 to 12 for each PIN. The command is the challenge
	 * decrypted under the old PIN's key and reversed, with bytes from index 4 onward replaced by
	 * the new PIN's UTF-8 bytes and zero-padded, so bytes 0 to 3 come from the decryption.
	 * Example: new PIN "42" gives command[4]=0x34, command[5]=0x32 and zeros from 6 to 15.
	 */
	protected void sendPinChangeRequest(BluetoothGatt gatt, String newPin, String oldPin) {
		if (newPin.length() > 12) {
			throw new InvalidParameterException("New pin is too long");
		} else if (oldPin.length() > 12) {
			throw new InvalidParameterException("Old pin is too long");
		} else if (newPin.length() < 1) {
			throw new InvalidParameterException("New pin is too short");
		} else if (oldPin.length() < 1) {
			throw new InvalidParameterException("Old pin is too short");
		}
		try {
			byte[] myPin = newPin.getBytes("UTF-8");
			byte[] command;
			try {
				command = decrypt(getKey(oldPin.getBytes("UTF-8")), challenge);
				command = invertArray(command);
			} catch (Exception e) {
				e.printStackTrace();
				// Used when decryption fails, and its first four bytes become the command header.
				command = new byte[]{(byte) 0xFF, 0, 1, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
			}
			int len = myPin.length;
			// Characters are capped at 12 above, but UTF-8 can give more bytes than characters, so
			// only the first 12 are copied.
			if (len > 12)
				len = 12; // Cannot be larger than 12
			int i = 4; // The message is shifted
			while (i < len + 4) {
				command[i] = myPin[i-4];
				i++;
			}
			while (i < command.length) { // Fill the rest with zeros
				command[i] = 0x00;
				i++;
			}

			Log.e(TAG, "SEND NEW PIN");
			pinCharacteristic.setValue(command);
			gatt.writeCharacteristic(pinCharacteristic);
			// Set after the write is issued; the next PIN notification clears it.
			waitingSetPinConfirmation = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverses in place and returns the same array, so the caller's array changes too; {1,2,3}
	 * becomes {3,2,1}.
	 */
	private byte[] invertArray(byte[] actualValue) {
		for (int i = 0; i < actualValue.length / 2; i++) {
			byte temp = actualValue[i];
			actualValue[i] = actualValue[actualValue.length - i - 1];
			actualValue[actualValue.length - i - 1] = temp;
		}
		return actualValue;
	}

	/**
	 * Unlike sendChallengeBack, this has no PIN-protection check; pin must be non-null, and an
	 * empty one gives a key of keychain bytes only.
	 */
	protected void sendOpenRequest(BluetoothGatt gatt, String pin) throws Exception {
		byte[] key = getKey(pin.getBytes("UTF-8"));
		byte[] challengeResponse = decrypt(key, challenge);
		challengeResponse = invertArray(challengeResponse); // Reverse the byte array
		openingCharacteristic.setValue(challengeResponse);
		gatt.writeCharacteristic(openingCharacteristic);
	}

	// Interleaves the four keychain bytes with up to twelve pin bytes, in reverse order
	private byte[] getKey(byte[] myPin) {
		// Example: pin "12" (0x31, 0x32) gives key[14]=0x31 and key[13]=0x32, keychain bytes at
		// 15, 11, 7 and 3, and zeros elsewhere; PIN bytes past the twelfth are ignored.
		byte[] key = new byte[16];
		key[15] = keychain[1];
		key[14] = (myPin.length > 0) ? myPin[0] : 0;
		key[13] = (myPin.length > 1) ? myPin[1] : 0;
		key[12] = (myPin.length > 2) ? myPin[2] : 0;
		key[11] = keychain[0];
		key[10] = (myPin.length > 3) ? myPin[3] : 0;
		key[9] = (myPin.length > 4) ? myPin[4] : 0;
		key[8] = (myPin.length > 5) ? myPin[5] : 0;
		key[7] = keychain[2];
		key[6] = (myPin.length > 6) ? myPin[6] : 0;
		key[5] = (myPin.length > 7) ? myPin[7] : 0;
		key[4] = (myPin.length > 8) ? myPin[8] : 0;
		key[3] = keychain[3];
		key[2] = (myPin.length > 9) ? myPin[9] : 0;
		key[1] = (myPin.length > 10) ? myPin[10] : 0;
		key[0] = (myPin.length > 11) ? myPin[11] : 0;
		return key;
	}

	/**
	 * Standard Client Characteristic Configuration descriptor, written to switch notifications on.
	 */
	protected static final UUID CHARACTERISTIC_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

	private static final UUID DEVICE_NAME_UUID = UUID
			.fromString("00002a00-0000-1000-8000-00805f9b34fb");
	private static final UUID GENERIC_ACCESS_PROFILE_SERVICE_UUID = UUID
			.fromString("00001800-0000-1000-8000-00805f9b34fb");

	private static final String doorServiceUUID = "fca61f08-ce49-11e4-b9d6-1681e6b88ed1";
	private static final String doorChallengeCharacteristicUUID = "fca61f08-ce49-11e4-b9d6-1681e6b88ec5";
	private static final String doorPINCharacteristicUUID = "fca61f08-ce49-11e4-b9d6-1681e6b88ec6";
	private static final String doorOpeningCharacteristicUUID = "fca61f08-ce49-11e4-b9d6-1681e6b88ec7";
}
