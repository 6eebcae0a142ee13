/*
 * Stand-in for a door of the English BLE screens (a device): it advertises the doors' beacon
 * frame (layout m:1-3=fff2f5, the region's uuid, its major and minor) through Robolectric's
 * Bluetooth shadows and answers, on GATT, the protocol of bluetooth_le.DoorBluetoothGattCallback:
 * a challenge sent when the phone subscribes to it, a PIN check, opening, and setting a new PIN,
 * each checked with AES under the key made of its PIN (or, while it has none, its serial number)
 * and its keychain (minor + major). A blacklisting door drops the phone at once; a door out of
 * range never answers.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

public class StandInDoor {
    public static final String REGION_UUID = "faa61f08ce4911e4b9d61681e6b88ec1";
    private static final UUID SERVICE = UUID.fromString("fca61f08-ce49-11e4-b9d6-1681e6b88ed1");
    private static final UUID CHALLENGE = UUID.fromString("fca61f08-ce49-11e4-b9d6-1681e6b88ec5");
    private static final UUID PIN = UUID.fromString("fca61f08-ce49-11e4-b9d6-1681e6b88ec6");
    private static final UUID OPENING = UUID.fromString("fca61f08-ce49-11e4-b9d6-1681e6b88ec7");
    private static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_NAME = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFICATIONS = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public final String major;
    public final String minor;
    private final String name;
    private final String serial;
    private String pin;
    private boolean blacklisting;
    private boolean inRange;
    private ScanResult advertisement;
    private byte[] challenge;
    private int openings;

    /**
     * @param major, minor four hex digits each
     * @param pin the door's PIN, or null for a door whose PIN is not set yet
     */
    public StandInDoor(String mac, String name, String major, String minor, String pin, String serial) {
        this.mac = mac;
        this.name = name;
        this.major = major;
        this.minor = minor;
        this.pin = pin;
        this.serial = serial;
    }

    /** This door refuses the phone: it drops every connection at once. */
    public StandInDoor blacklisting() {
        blacklisting = true;
        return this;
    }

    public String pin() {
        return pin;
    }

    public int openings() {
        return openings;
    }

    /** Comes into range: advertises its frame and takes connections. */
    public void enterRange() {
        inRange = true;
        byte[] frame = new byte[27];
        frame[0] = 26;
        frame[1] = (byte) 0xFF;
        frame[2] = 0x4C;
        byte[] data = hex("fff2f5" + REGION_UUID + major + minor + "c5");
        System.arraycopy(data, 0, frame, 3, data.length);
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
                ReflectionHelpers.ClassParameter.from(byte[].class, frame));
        advertisement = new ScanResult(device(), record, -65, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(advertisement);
        shadowOf(device()).setGattConnectionInterceptor(gatt -> connect(gatt));
    }

    /** Goes out of range: no longer advertised, and connections are never answered. */
    public void leaveRange() {
        inRange = false;
        Set<?> results = ReflectionHelpers.getField(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()), "scanResults");
        results.remove(advertisement);
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    private void connect(final BluetoothGatt gatt) {
        if (!inRange) {
            return;
        }
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : new UUID[]{CHALLENGE, PIN, OPENING}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.addDescriptor(new BluetoothGattDescriptor(NOTIFICATIONS, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        BluetoothGattService access = new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic deviceName = new BluetoothGattCharacteristic(DEVICE_NAME,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        deviceName.setValue(name.getBytes());
        access.addCharacteristic(deviceName);
        shadow.addDiscoverableService(service);
        shadow.addDiscoverableService(access);

        challenge = new byte[16];
        if (blacklisting) {
            Arrays.fill(challenge, (byte) 0xFF);
        } else {
            new SecureRandom().nextBytes(challenge);
            challenge[0] = 0x11;
        }
        service.getCharacteristic(CHALLENGE).setValue(challenge.clone());
        shadow.setGattCallback(new DoorSide(shadow.getGattCallback(), service));
        // the door takes the connection once the phone holds its gatt
        new Handler(Looper.getMainLooper()).post(() -> {
            shadow.notifyConnection(mac);
            if (blacklisting) {
                shadow.notifyDisconnection(mac);
            }
        });
    }

    /** Passes the link on to the phone's callback, and answers what the phone writes. */
    private class DoorSide extends BluetoothGattCallback {
        private final BluetoothGattCallback phone;
        private final BluetoothGattService service;

        DoorSide(BluetoothGattCallback phone, BluetoothGattService service) {
            this.phone = phone;
            this.service = service;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            phone.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            phone.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicRead(gatt, c, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
            if (d.getCharacteristic().getUuid().equals(CHALLENGE) && !blacklisting) {
                notify(gatt, CHALLENGE, challenge.clone());
            }
            phone.onDescriptorWrite(gatt, d, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
            phone.onCharacteristicWrite(gatt, c, status);
            byte[] written = c.getValue().clone();
            String current = pin == null ? serial : pin;
            byte[] expected = expectedAnswer(current);
            if (c.getUuid().equals(OPENING)) {
                byte answer = pin == null ? (byte) 0xFF : Arrays.equals(written, expected) ? (byte) 0xAA : 0x00;
                if (answer == (byte) 0xAA) {
                    openings++;
                }
                notify(gatt, OPENING, filled(answer));
            } else if (c.getUuid().equals(CHALLENGE)) {
                notify(gatt, PIN, filled(Arrays.equals(written, expected) ? (byte) 0x02 : 0x01));
            } else if (c.getUuid().equals(PIN)) {
                if (Arrays.equals(Arrays.copyOf(written, 4), Arrays.copyOf(expected, 4))) {
                    int end = 4;
                    while (end < written.length && written[end] != 0) {
                        end++;
                    }
                    pin = new String(written, 4, end - 4);
                    notify(gatt, PIN, filled((byte) 0xAA));
                } else {
                    notify(gatt, PIN, filled((byte) 0xFF));
                }
            }
        }

        private void notify(BluetoothGatt gatt, UUID uuid, byte[] value) {
            BluetoothGattCharacteristic c = service.getCharacteristic(uuid);
            c.setValue(value);
            phone.onCharacteristicChanged(gatt, c);
        }
    }

    private static byte[] filled(byte b) {
        byte[] value = new byte[16];
        Arrays.fill(value, b);
        return value;
    }

    /**
     * What a phone that knows the PIN writes back: the challenge (as the phone reads it, byte
     * order reversed) decrypted with the key, reversed again.
     */
    private byte[] expectedAnswer(String withPin) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(withPin.getBytes("UTF-8")), "AES"));
            return reversed(aes.doFinal(reversed(challenge)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key: keychain bytes (minor + major) at 11, 15, 7, 3, the PIN's bytes between them. */
    private byte[] key(byte[] p) {
        byte[] keychain = hex(minor + major);
        byte[] key = new byte[16];
        int[] pinSlots = {14, 13, 12, 10, 9, 8, 6, 5, 4, 2, 1, 0};
        for (int i = 0; i < pinSlots.length && i < p.length; i++) {
            key[pinSlots[i]] = p[i];
        }
        key[11] = keychain[0];
        key[15] = keychain[1];
        key[7] = keychain[2];
        key[3] = keychain[3];
        return key;
    }

    private static byte[] reversed(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            r[i] = b[b.length - 1 - i];
        }
        return r;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
