package com.bratevio.BlueactioSmartKey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Receptor;
import stubs.Servicios;
import stubs.WebServiceStub;

/**
 * Starts the app at BlueActio under Robolectric, with the web-service stand-in running:
 *   mvn -q test -Dtest=StartBlueActio [-Dpais=1 -Dtelefono=600111222 -Dpassword=clave [-Dparking=PK1001 [-Dabrir=0]]]
 * With a phone and password it registers through Registro (pais: position in the country list);
 * with a parking code it then adds that parking through AgregarPuerta; with abrir it taps that
 * door of the list while the receptors of stubs/parkings.csv listen, and says which opened.
 * Bluetooth is on. Writes target/blueactio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBlueActio {

    @Test
    public void start() throws Exception {
        WebServiceStub webService = WebServiceStub.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        try {
            Activity pantalla = Pantalla.lanzar(BlueActio.class);
            Servicios.arrancarPedidos();
            if (pantalla.isFinishing()) {
                pantalla = Pantalla.seguir(pantalla);
            }
            String telefono = System.getProperty("telefono");
            if (telefono != null && pantalla instanceof SeleccionRegistro) {
                ((SeleccionRegistro) pantalla).registrar(null);
                pantalla = Pantalla.seguir(pantalla);
                ((Spinner) pantalla.findViewById(R.id.edit_pais)).setSelection(Integer.parseInt(System.getProperty("pais", "1")));
                ((EditText) pantalla.findViewById(R.id.edit_telefono)).setText(telefono);
                ((EditText) pantalla.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
                ((EditText) pantalla.findViewById(R.id.edit_confirmacion_password)).setText(System.getProperty("password", ""));
                ((Registro) pantalla).registrar(null);
                Pantalla.esperar(1500);
                if (pantalla.isFinishing()) {
                    pantalla = Pantalla.seguir(pantalla);
                    Pantalla.esperar(1000);
                }
            }
            String parking = System.getProperty("parking");
            if (parking != null && pantalla instanceof BlueActio) {
                ((BlueActio) pantalla).nueva_puerta((View) null);
                Activity agregar = Pantalla.seguir(pantalla);
                ((EditText) agregar.findViewById(R.id.edit_nombre_puerta)).setText(parking);
                ((AgregarPuerta) agregar).escanearCodigo(null);
                Pantalla.esperar(1500);
                Pantalla.captura(agregar, "agregar_puerta");
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                Pantalla.volver(agregar);
                Pantalla.esperar(1500);
            }
            String abrir = System.getProperty("abrir");
            if (abrir != null && pantalla instanceof BlueActio) {
                List<Receptor> receptores = new ArrayList<Receptor>();
                for (String codigo : new String[]{"PK1001", "PK2002"}) {
                    for (String[] r : webService.receptores(codigo)) {
                        receptores.add(new Receptor(r[1], r[2]));
                    }
                }
                ListView filas = ((PullToRefreshListView) pantalla.findViewById(android.R.id.list)).getRefreshableView();
                filas.getChildAt(filas.getHeaderViewsCount() + Integer.parseInt(abrir)).performClick();
                for (Receptor receptor : receptores) {
                    System.out.println("Receptor " + receptor.mac + (receptor.escuchar() ? " opened" : " stays shut"));
                }
                Pantalla.captura(pantalla, "abriendo");
                Pantalla.esperar(3100);
            }
            Pantalla.captura(pantalla, "blueactio");
        } finally {
            webService.stop();
        }
    }
}
