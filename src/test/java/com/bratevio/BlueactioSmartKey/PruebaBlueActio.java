package com.bratevio.BlueactioSmartKey;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.WebServiceStub;

/** The Spanish screens with the web-service stand-in running and Bluetooth on. */
public abstract class PruebaBlueActio {
    protected WebServiceStub webService;

    @Before
    public void arrancarServicioWeb() throws Exception {
        webService = WebServiceStub.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void pararServicioWeb() {
        webService.stop();
    }

    protected static BlueActioAplicacion app() {
        return (BlueActioAplicacion) RuntimeEnvironment.getApplication();
    }

    protected static String texto(int id) {
        return app().getString(id);
    }

    /** The message of the dialog shown last. */
    protected static String aviso() {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no dialog has been shown yet, so a comparison with an expected text
        // fails rather than throwing.
        return dialogo == null ? null : shadowOf(dialogo).getMessage().toString();
    }

    /** An account on the web service, stored on the phone as after a registration. */
    protected static void cuenta(String telefono, String password) {
        // The terminal id is built from the phone, e.g. terminal-000034600555444, and sent as
        // regId with a 5000 ms timeout. Phone and password are then stored on the phone, as a
        // registration would leave them.
        app().setIdTerminal("terminal-" + telefono);
        LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
        p.put("regId", app().getIdTerminal());
        p.put("telefono", telefono);
        p.put("password", password);
        app().llamarWS("insertarUsuario", "urn:insertarUsuario#insertarUsuario", p, 5000, app());
        app().setTel(telefono);
        app().setPassword(password);
    }

    /** Asks for a parking through AgregarPuerta; answers the message shown. */
    protected static String pedirParking(String codigo) throws Exception {
        AgregarPuerta agregar = Pantalla.abrir(AgregarPuerta.class);
        ((EditText) agregar.findViewById(R.id.edit_nombre_puerta)).setText(codigo);
        agregar.escanearCodigo(null);
        Pantalla.esperar(400);
        return aviso();
    }

    protected static ListView filas(BlueActio lista) {
        return ((PullToRefreshListView) lista.findViewById(android.R.id.list)).getRefreshableView();
    }

    /** Row i of BlueActio's door list, as its adapter makes it. */
    protected static View fila(BlueActio lista, int i) {
        ListView filas = filas(lista);
        // The index is shifted by the header count, so i is the i-th door, not a pull-to-refresh
        // header. The adapter builds a new view each time rather than returning the one on screen.
        return filas.getAdapter().getView(i + filas.getHeaderViewsCount(), null, filas);
    }

    protected static Vector<Puerta> puertas() {
        return new BDHelper(app()).getPuertas(app());
    }
}
