/*
 * Stand-in for a receptor of the Spanish screens (the device at a parking's door): it listens to
 * what the phone advertises over Bluetooth LE (through Robolectric's advertiser shadow) and opens
 * when it hears its own pin, under manufacturer id BlueActioAplicacion.ID_FABRICANTE.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;

import com.bratevio.BlueactioSmartKey.BlueActioAplicacion;

import java.util.Arrays;

import org.robolectric.shadows.ShadowBluetoothLeAdvertiser;

public class Receptor {
    public final String mac;
    private final String pin;
    private int aperturas;

    public Receptor(String mac, String pin) {
        this.mac = mac;
        this.pin = pin;
    }

    /** Listens once: opens, and answers true, when the phone is advertising this pin now. */
    public boolean escuchar() {
        ShadowBluetoothLeAdvertiser aire = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeAdvertiser());
        AdvertiseData anuncio = aire.getLastAdvertisingData();
        if (aire.getAdvertisementRequestCount() == 0 || anuncio == null) {
            return false;
        }
        byte[] oido = anuncio.getManufacturerSpecificData().get(BlueActioAplicacion.ID_FABRICANTE);
        if (oido != null && Arrays.equals(oido, pin.getBytes())) {
            aperturas++;
            return true;
        }
        return false;
    }

    public int aperturas() {
        return aperturas;
    }
}
