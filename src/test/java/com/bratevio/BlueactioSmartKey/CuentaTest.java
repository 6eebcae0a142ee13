package com.bratevio.BlueactioSmartKey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Servicios;

/** Jobs S1 (first start), S2 (register), S3 (log in) and S11 (profile). */
@RunWith(RobolectricTestRunner.class)
public class CuentaTest extends PruebaBlueActio {

    /**
     * Fills the phone form shared by Registro and Login; Login callers pass null for pass2, and
     * the confirmation field is then left untouched.
     */
    private static void rellenar(Activity a, int pais, String telefono, String pass1, String pass2) {
        ((Spinner) a.findViewById(R.id.edit_pais)).setSelection(pais);
        ((EditText) a.findViewById(R.id.edit_telefono)).setText(telefono);
        ((EditText) a.findViewById(R.id.edit_password)).setText(pass1);
        if (pass2 != null) {
            ((EditText) a.findViewById(R.id.edit_confirmacion_password)).setText(pass2);
        }
    }

    @Test
    public void primerArranqueRegistraElTerminalYOfreceEntrarORegistrarse() throws Exception {
        BlueActio inicio = Pantalla.lanzar(BlueActio.class);
        // The registration id is only expected after Servicios.arrancarPedidos, and the terminal
        // id must then equal it.
        Servicios.arrancarPedidos();
        assertFalse(app().getIdTerminal().isEmpty());
        assertEquals(GCMRegistrar.getRegistrationId(app()), app().getIdTerminal());
        // With no account stored, the start screen finishes itself and hands over to
        // SeleccionRegistro, whose two actions start Registro and Login.
        assertTrue(inicio.isFinishing());
        SeleccionRegistro seleccion = (SeleccionRegistro) Pantalla.seguir(inicio);
        seleccion.registrar(null);
        assertEquals(Registro.class.getName(), shadowOf(seleccion).getNextStartedActivity().getComponent().getClassName());
        seleccion.accederExistente(null);
        assertEquals(Login.class.getName(), shadowOf(seleccion).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registroGuardaElTelefonoConPrefijoYMuestraLaLista() throws Exception {
        app().setIdTerminal("terminal-1");
        Registro registro = Pantalla.abrir(Registro.class);
        rellenar(registro, 1, "600111222", "clave", "clave");
        registro.registrar(null);
        Pantalla.esperar(500);
        // Spinner index 1 with 600111222 gives the stored number 000034600111222, and the password
        // is kept as typed.
        assertEquals("000034600111222", app().getTel());
        assertEquals("clave", app().getPassword());
        assertTrue(Pantalla.seguir(registro) instanceof BlueActio);

        Registro otro = Pantalla.abrir(Registro.class);
        rellenar(otro, 1, "600111222", "otra", "otra");
        otro.registrar(null);
        Pantalla.esperar(500);
        assertEquals(texto(R.string.usuario_existente), aviso());
    }

    @Test
    public void registroRechazaLoQueFaltaONoCuadraSinLlamarAlServicio() throws Exception {
        Registro registro = Pantalla.abrir(Registro.class);
        // Each row holds the spinner index, phone, password, confirmation and the name of the
        // string expected in the dialog. Index 0 counts as no country chosen, a phone with a dash
        // or an empty one fails, and so do mismatched or empty passwords.
        String[][] casos = {
                {"0", "600111222", "a", "a", "pais_seleccion"},
                {"1", "600-111", "a", "a", "fallo_tel"},
                {"1", "", "a", "a", "fallo_tel"},
                {"1", "600111222", "a", "b", "fallo_pass2"},
                {"1", "600111222", "", "", "fallo_pass1"},
        };
        for (String[] caso : casos) {
            rellenar(registro, Integer.parseInt(caso[0]), caso[1], caso[2], caso[3]);
            registro.registrar(null);
            // The table holds resource names, so getIdentifier resolves each one to its id at run
            // time.
            int esperado = app().getResources().getIdentifier(caso[4], "string", app().getPackageName());
            assertEquals(caso[1] + "/" + caso[2] + "/" + caso[3], texto(esperado), aviso());
        }
        assertTrue(app().getTel() == "");
    }

    @Test
    public void registroSinServicioAvisaDeLaConexion() throws Exception {
        webService.stop();
        Registro registro = Pantalla.abrir(Registro.class);
        rellenar(registro, 2, "911222333", "clave", "clave");
        registro.registrar(null);
        Pantalla.esperar(500);
        assertEquals(texto(R.string.conexion), aviso());
        webService = stubs.WebServiceStub.start();
    }

    @Test
    public void loginTraeLasPuertasDelUsuarioOAvisaDeLaClaveMala() throws Exception {
        cuenta("000034600111222", "clave");
        pedirParking("PK1001");
        // Clearing local doors and credentials leaves login as the only source of the doors
        // checked below.
        new BDHelper(app()).borrarPuertas();
        app().setTel("");
        app().setPassword("");

        Login login = Pantalla.abrir(Login.class);
        // A wrong password shows wrong_pass and stores no phone.
        rellenar(login, 1, "600111222", "mala", null);
        login.realizarLogin(null);
        Pantalla.esperar(500);
        assertEquals(texto(R.string.wrong_pass), aviso());
        assertTrue(app().getTel() == "");

        rellenar(login, 1, "600111222", "clave", null);
        login.realizarLogin(null);
        Pantalla.esperar(800);
        assertEquals("000034600111222", app().getTel());
        BlueActio lista = (BlueActio) Pantalla.seguir(login);
        Pantalla.esperar(800);
        assertEquals(2, puertas().size());
        assertEquals(1, puertas().get(0).getActivado());
        assertEquals("AA:BB:CC:00:01:01", puertas().get(0).getMac());
        ListView filas = ((PullToRefreshListView) lista.findViewById(android.R.id.list)).getRefreshableView();
        assertEquals(2, filas.getCount() - filas.getHeaderViewsCount() - filas.getFooterViewsCount());
    }

    @Test
    public void perfilCambiaLaClaveSoloConLaActualYCierraSesion() throws Exception {
        cuenta("000034600999888", "vieja");
        Perfil perfil = Pantalla.abrir(Perfil.class);
        perfil.info(null);
        assertEquals(texto(R.string.acercade_texto), aviso());

        CambiarPass cambiar = Pantalla.abrir(CambiarPass.class);
        // Rows hold the current, new and confirmation passwords and the expected string. Only the
        // last row succeeds, so every earlier row still checks against 'vieja'.
        String[][] casos = {
                {"", "n", "n", "fallo_pass1"},
                {"vieja", "n", "m", "fallo_pass2"},
                {"mala", "nueva", "nueva", "wrong_pass"},
                {"vieja", "nueva", "nueva", "pass_cambiado"},
        };
        for (String[] caso : casos) {
            ((EditText) cambiar.findViewById(R.id.edit_pass)).setText(caso[0]);
            ((EditText) cambiar.findViewById(R.id.edit_pass_new)).setText(caso[1]);
            ((EditText) cambiar.findViewById(R.id.edit_pass_confirm)).setText(caso[2]);
            cambiar.ejecutarCambioPass(null);
            Pantalla.esperar(500);
            assertEquals(caso[0] + "/" + caso[1], texto(app().getResources().getIdentifier(caso[3], "string", app().getPackageName())), aviso());
        }
        assertEquals("nueva", app().getPassword());

        // A stored door lets the test show that logout also empties the door table.
        new BDHelper(app()).guardarPuerta(new Puerta(9, "P", "", "1", "", "1", "X", 0, "", app()), app());
        perfil.logout(null);
        // Logout asks for confirmation. The positive button clears phone, password and doors, and
        // BlueActio restarts and, with no account, forwards to SeleccionRegistro.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pantalla.esperar(10);
        assertTrue(app().getTel() == "" && app().getPassword() == "");
        assertTrue(puertas().isEmpty());
        BlueActio reinicio = (BlueActio) Pantalla.seguir(perfil);
        assertTrue(Pantalla.seguir(reinicio) instanceof SeleccionRegistro);
    }
}
