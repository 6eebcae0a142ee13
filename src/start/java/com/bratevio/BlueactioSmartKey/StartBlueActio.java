package com.bratevio.BlueactioSmartKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Servicios;
import stubs.WebServiceStub;

/**
 * Starts the app at BlueActio under Robolectric, with the web-service stand-in running:
 *   mvn -q test -Dtest=StartBlueActio [-Dpais=1 -Dtelefono=600111222 -Dpassword=clave [-Dparking=PK1001]]
 * With a phone and password it registers through Registro (pais: position in the country list);
 * with a parking code it then adds that parking through AgregarPuerta. Writes target/blueactio.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartBlueActio {

    @Test
    public void start() throws Exception {
        WebServiceStub webService = WebServiceStub.start();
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
            Pantalla.captura(pantalla, "blueactio");
        } finally {
            webService.stop();
        }
    }
}
