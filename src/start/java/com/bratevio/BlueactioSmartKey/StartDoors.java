package com.bratevio.BlueactioSmartKey;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.Servicios;
import stubs.StandInDoor;

/**
 * Starts the app at DoorsActivity under Robolectric, Bluetooth on, with stand-in doors in range:
 *   mvn -q test -Dtest=StartDoors [-Dpuertas=1234,5678]
 * The doors: "Front" 0001-0001 (PIN 1234), "Back" 0001-0002 (PIN 5678), "Garage" 0002-0001 (no
 * PIN set yet, serial number SN3) and "Gate" 0002-0002 (refuses this phone). With -Dpuertas,
 * the doors in range are added in that order through the add-door screens, each with the PIN
 * given for it. Writes target/doors.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDoors {
    /**
     * With -Dpuertas the i-th PIN is typed for PUERTAS[i], so "1234,5678" adds Front and then
     * Back. Garage has no PIN yet, and Gate refuses this phone whatever PIN is given.
     */
    public static final StandInDoor[] PUERTAS = {
            new StandInDoor("AA:00:00:00:00:01", "Front", "0001", "0001", "1234", "SN1"),
            new StandInDoor("AA:00:00:00:00:02", "Back", "0001", "0002", "5678", "SN2"),
            new StandInDoor("AA:00:00:00:00:03", "Garage", "0002", "0001", null, "SN3"),
            new StandInDoor("AA:00:00:00:00:04", "Gate", "0002", "0002", "9999", "SN4").blacklisting(),
    };

    @Test
    public void start() throws Exception {
        // Bluetooth is on and every door is in range before the activity starts, so the first scan
        // already finds them.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        for (StandInDoor puerta : PUERTAS) {
            puerta.enterRange();
        }
        DoorsActivity activity = Pantalla.lanzar(DoorsActivity.class);
        Pantalla.esperar(1500);
        // An unset or empty property gives no PINs, and no door is added. Give at most four PINs,
        // one for each entry of PUERTAS.
        String[] pins = System.getProperty("puertas", "").isEmpty() ? new String[0] : System.getProperty("puertas").split(",");
        for (int i = 0; i < pins.length; i++) {
            activity.findViewById(R.id.add_door_footer_button).performClick();
            Pantalla.esperar(100);
            // The pending requests are started only after the add list is open. The 1500 wait lets
            // the scan fill that list.
            Servicios.arrancarPedidos();
            Pantalla.esperar(1500);
            ListView enAlcance = (ListView) activity.findViewById(R.id.listView);
            Pantalla.captura(activity, "add_door_list");
            // A row's title ends in "major-minor", for example "0001-0001" for Front. Every row
            // that matches is clicked.
            String buscada = PUERTAS[i].major + "-" + PUERTAS[i].minor;
            for (int fila = 0; fila < enAlcance.getCount(); fila++) {
                View v = enAlcance.getAdapter().getView(fila, null, enAlcance);
                if (((TextView) v.findViewById(R.id.listedItemTitle)).getText().toString().endsWith(buscada)) {
                    enAlcance.performItemClick(v, fila, fila);
                }
            }
            Pantalla.esperar(100);
            ((EditText) activity.findViewById(R.id.currentPinTextField)).setText(pins[i]);
            // The 3000 wait lets the PIN check on the door finish before the next round or the
            // final capture.
            activity.findViewById(R.id.changePinButton).performClick();
            Pantalla.esperar(3000);
        }
        Pantalla.captura(activity, "doors");
    }
}
