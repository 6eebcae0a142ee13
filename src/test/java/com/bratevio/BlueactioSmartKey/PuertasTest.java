package com.bratevio.BlueactioSmartKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servicios;

/** Jobs S4 (door list), S5 (add a parking), S6 (refresh), S7 (push), S9 (rename), S10 (reorder). */
@RunWith(RobolectricTestRunner.class)
public class PuertasTest extends PruebaBlueActio {
    private static final String TELEFONO = "000034600555444";

    /**
     * Tells active from inactive rows by the drawable resource the open icon was created from.
     */
    private static int icono(View fila) {
        return shadowOf(((ImageView) fila.findViewById(R.id.abrir)).getDrawable()).getCreatedFromResId();
    }

    private static String nombre(View fila) {
        return ((TextView) fila.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void listaEnOrdenConLasInactivasApagadasYLaFlechaAEditar() throws Exception {
        app().setTel(TELEFONO);
        app().setPassword("solo-en-el-telefono");
        BDHelper bd = new BDHelper(app());
        // The fourth argument is the order and the eighth the active flag. Orders 1, 2 and 10 sort
        // as numbers, so Portal comes last and max_orden answers 10.
        bd.guardarPuerta(new Puerta(1, "Garaje", "AA:BB:CC:00:00:01", "2", "1111", "7", "Casa", 1, "", app()), app());
        bd.guardarPuerta(new Puerta(2, "Trastero", "", "1", "", "7", "Casa", 0, "", app()), app());
        bd.guardarPuerta(new Puerta(3, "Portal", "", "10", "", "7", "Casa", 0, "", app()), app());
        assertEquals("10", bd.max_orden(app()));
        BlueActio lista = Pantalla.lanzar(BlueActio.class);
        Pantalla.esperar(300);
        View trastero = fila(lista, 0);
        assertEquals("Trastero", nombre(trastero));
        assertEquals("Casa", ((TextView) trastero.findViewById(R.id.text_parking)).getText().toString());
        // The inactive door gets the disabled icon and no click listener, while the active Garaje
        // row gets the normal icon.
        assertEquals(R.drawable.iconopuerta11des, icono(trastero));
        assertFalse(trastero.hasOnClickListeners());
        assertEquals(R.drawable.iconopuerta11, icono(fila(lista, 1)));
        assertEquals("Portal", nombre(fila(lista, 2)));

        // The edit arrow of row 1 opens EditarPuerta, titled with that door's name.
        fila(lista, 1).findViewById(R.id.editar).performClick();
        EditarPuerta editar = (EditarPuerta) Pantalla.seguir(lista);
        assertEquals(texto(R.string.opciones_puerta) + ": 'Garaje'", ((TextView) editar.findViewById(R.id.titulo)).getText().toString());
    }

    @Test
    public void agregarParkingGuardaSusPuertasInactivasYAvisaDeCadaRechazo() throws Exception {
        // An unknown terminal id makes the service answer no_user before any account exists.
        app().setIdTerminal("desconocido");
        assertEquals(texto(R.string.no_user), pedirParking("PK1001"));
        cuenta(TELEFONO, "clave");
        // Accepting PK1001 stores two inactive doors named by index, with the parking's name.
        // Asking again gives ya_parking, an unknown code gives no_parking, and with no active
        // network the request stops at conexion, so still two doors are stored.
        assertEquals(texto(R.string.puerta_ok), pedirParking("PK1001"));
        assertEquals(2, puertas().size());
        assertEquals("Puerta 0", puertas().get(0).getNombre());
        assertEquals("Puerta 1", puertas().get(1).getNombre());
        assertEquals("Parking Centro", puertas().get(0).getNombreParking());
        assertEquals(0, puertas().get(1).getActivado());
        assertEquals(texto(R.string.ya_parking), pedirParking("PK1001"));
        assertEquals(texto(R.string.no_parking), pedirParking("NOEXISTE"));
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(texto(R.string.conexion), pedirParking("PK2002"));
        assertEquals(2, puertas().size());
    }

    @Test
    public void alVolverYAlTirarDeLaListaSeAplicaElEstadoDelServicio() throws Exception {
        cuenta(TELEFONO, "clave");
        pedirParking("PK1001");
        pedirParking("PK2002");
        BlueActio lista = Pantalla.lanzar(BlueActio.class);
        Pantalla.esperar(500);
        // Opening the list refreshes from the service, so the first door becomes active and has
        // its MAC and PIN.
        assertEquals(R.drawable.iconopuerta11, icono(fila(lista, 0)));
        assertEquals("AA:BB:CC:00:01:01", puertas().get(0).getMac());
        assertEquals("4821", puertas().get(0).getPin());

        webService.bloquear(TELEFONO, "PK1001");
        webService.quitar(TELEFONO, "PK2002");
        View tirable = lista.findViewById(android.R.id.list);
        tocar(tirable, MotionEvent.ACTION_DOWN, 10);
        for (int y = 40; y <= 400; y += 60) {
            tocar(tirable, MotionEvent.ACTION_MOVE, y);
        }
        tocar(tirable, MotionEvent.ACTION_UP, 400);
        Pantalla.esperar(800);
        // Two doors remain, the first has lost its MAC, and both rows show the disabled icon.
        assertEquals(2, puertas().size());
        assertEquals("", puertas().get(0).getMac());
        assertEquals(R.drawable.iconopuerta11des, icono(fila(lista, 0)));
        assertEquals(R.drawable.iconopuerta11des, icono(fila(lista, 1)));
        ListView filas = filas(lista);
        assertEquals(2, filas.getCount() - filas.getHeaderViewsCount() - filas.getFooterViewsCount());
    }

    @Test
    public void unPushAplicaElEstadoYSuNotificacionAbreLaLista() throws Exception {
        cuenta(TELEFONO, "clave");
        pedirParking("PK1001");
        // check_state_user first activates the doors, so the push has something to turn off.
        app().check_state_user(Pantalla.abrir(Perfil.class), 5000);
        assertEquals(1, puertas().get(0).getActivado());
        // The push marks parking 1 as BLOQUEADO, and both its doors become inactive. The raw
        // message becomes the notification text, and its intent opens BlueActio.
        String aviso = "<?xml version=\"1.0\"?><xml><idParking>1</idParking><Resultado>BLOQUEADO</Resultado></xml>";
        Servicios.push(aviso);
        assertEquals(0, puertas().get(0).getActivado());
        assertEquals(0, puertas().get(1).getActivado());
        NotificationManager avisos = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nota = shadowOf(avisos).getAllNotifications().get(0);
        assertEquals(aviso, shadowOf(nota).getContentText().toString());
        assertEquals(BlueActio.class.getName(), shadowOf(nota.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void renombrarGuardaElNombreYVuelveALaLista() throws Exception {
        app().setTel(TELEFONO);
        app().setPassword("solo-en-el-telefono");
        new BDHelper(app()).guardarPuerta(new Puerta(5, "Puerta 0", "", "1", "", "3", "Oficina", 0, "", app()), app());
        BlueActio lista = Pantalla.lanzar(BlueActio.class);
        fila(lista, 0).findViewById(R.id.editar).performClick();
        EditarPuerta editar = (EditarPuerta) Pantalla.seguir(lista);
        // CambiarNombre shows the old name and answers result code 2 after saving. EditarPuerta
        // then finishes, and the list shows the new name on return.
        editar.cambiarNombre(null);
        CambiarNombre cambiar = (CambiarNombre) Pantalla.seguir(editar);
        assertEquals("Puerta 0", ((TextView) cambiar.findViewById(R.id.edit_nombre_anterior)).getText().toString());
        ((EditText) cambiar.findViewById(R.id.edit_nombre_nuevo)).setText("Entrada");
        cambiar.ejecutarCambioNombre(null);
        assertEquals(2, shadowOf(cambiar).getResultCode());
        Pantalla.volver(cambiar);
        assertTrue(editar.isFinishing());
        Pantalla.volver(editar);
        assertEquals("Entrada", nombre(fila(lista, 0)));
    }

    @Test
    public void ordenarArrastrandoGuardaElNuevoOrden() throws Exception {
        app().setTel(TELEFONO);
        app().setPassword("solo-en-el-telefono");
        BDHelper bd = new BDHelper(app());
        bd.guardarPuerta(new Puerta(1, "Uno", "", "1", "", "3", "Oficina", 0, "", app()), app());
        bd.guardarPuerta(new Puerta(2, "Dos", "", "2", "", "3", "Oficina", 0, "", app()), app());
        bd.guardarPuerta(new Puerta(3, "Tres", "", "3", "", "3", "Oficina", 0, "", app()), app());
        BlueActio lista = Pantalla.lanzar(BlueActio.class);
        // Dragging the first row onto the third row's position and saving, with result code 7,
        // turns Uno, Dos, Tres into Dos, Tres, Uno.
        lista.organizarPuertas(null);
        Lista ordenar = (Lista) Pantalla.seguir(lista);
        ListView arrastrable = ordenar.getListView();
        View primera = arrastrable.getChildAt(0);
        View tercera = arrastrable.getChildAt(2);
        tocar(arrastrable, MotionEvent.ACTION_DOWN, primera.getTop() + 5);
        tocar(arrastrable, MotionEvent.ACTION_MOVE, tercera.getTop() + 5);
        tocar(arrastrable, MotionEvent.ACTION_UP, tercera.getTop() + 5);
        ordenar.guardar(null);
        assertEquals(7, shadowOf(ordenar).getResultCode());
        Pantalla.volver(ordenar);
        assertEquals("Dos", nombre(fila(lista, 0)));
        assertEquals("Tres", nombre(fila(lista, 1)));
        assertEquals("Uno", nombre(fila(lista, 2)));
    }

    private static void tocar(View v, int accion, int y) {
        // Down time and event time are both the current uptime and x is fixed at 20. The event is
        // recycled after dispatch because obtain takes it from a pool.
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, accion, 20, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
