/*
 * Checks that tapping an active door row advertises to that door's receptor for about three
 * seconds and opens it once, leaving the other receptor silent. It also checks that with Bluetooth
 * off the tap shows the open-failure message and opens nothing.
 */
package com.bratevio.BlueactioSmartKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Receptor;

/** Job S8: tapping an active door advertises its pin, so that its receptor opens. */
@RunWith(RobolectricTestRunner.class)
public class AbrirPuertaTest extends PruebaBlueActio {

    @Test
    public void abrirAnunciaElPinUnRatoYSoloAbreSuReceptor() throws Exception {
        cuenta("000034600777666", "clave");
        pedirParking("PK1001");
        Receptor primera = new Receptor(webService.receptores("PK1001").get(0)[1], webService.receptores("PK1001").get(0)[2]);
        Receptor segunda = new Receptor(webService.receptores("PK1001").get(1)[1], webService.receptores("PK1001").get(1)[2]);
        BlueActio lista = Pantalla.lanzar(BlueActio.class);
        Pantalla.esperar(500);

        fila(lista, 0).performClick();
        assertFalse(app().conexionAcabada());
        assertFalse(lista.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(primera.escuchar());
        assertFalse(segunda.escuchar());
        // After 3100 ms the advertisement has timed out: the connection is over and the first
        // receptor no longer hears it.
        Pantalla.esperar(3100);
        assertTrue(app().conexionAcabada());
        assertFalse(primera.escuchar());
        assertEquals(1, primera.aperturas());

        // With the adapter off, the second tap fails straight away, with a dialog, an ended
        // connection and no opening.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        fila(lista, 1).performClick();
        assertEquals(texto(R.string.fallo_abrir), aviso());
        assertTrue(app().conexionAcabada());
        assertEquals(0, segunda.aperturas());
    }
}
