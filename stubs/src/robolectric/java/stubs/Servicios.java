/*
 * Stand-in for the parts of the device that Robolectric leaves out: Android's starting of the
 * services an app asks for, and the GCM push service delivering a push to the app (a push is an
 * intent to its GCMIntentService with the extras "message" and "timestamp").
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public final class Servicios {
    private Servicios() {
    }

    private static final Map<String, ServiceController<? extends Service>> enMarcha = new HashMap<String, ServiceController<? extends Service>>();

    /**
     * Stops the services that the app asked to stop, then starts (creating it unless it runs)
     * each service that it asked for, since the last call.
     */
    public static List<Service> arrancarPedidos() throws Exception {
        olvidarLosAcabados();
        Intent pedido;
        // Stops run before all starts here, not in the order the app asked for them as on Android.
        while ((pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
            ServiceController<? extends Service> parado = enMarcha.remove(pedido.getComponent().getClassName());
            if (parado != null) {
                parado.destroy();
            }
        }
        List<Service> arrancados = new ArrayList<Service>();
        while ((pedido = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            arrancados.add(arrancar(pedido));
        }
        return arrancados;
    }

    /** Gone: services that stopped themselves, and those of an earlier run of the app. */
    private static void olvidarLosAcabados() {
        enMarcha.values().removeIf(c -> shadowOf(c.get()).isStoppedBySelf() || c.get().getApplication() != RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    private static Service arrancar(Intent intent) throws Exception {
        olvidarLosAcabados();
        String nombre = intent.getComponent().getClassName();
        ServiceController<? extends Service> control = enMarcha.get(nombre);
        if (control == null) {
            control = Robolectric.buildService((Class<? extends Service>) Class.forName(nombre), intent).create();
            enMarcha.put(nombre, control);
        }
        // Every start gets startId 1 here; Android gives each start request a new, rising id.
        Service service = control.withIntent(intent).startCommand(0, 1).get();
        if (service instanceof IntentService) {
            // the intent is handled on the service's own thread: wait for it
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** Delivers a push with the given message to the app's GCMIntentService. */
    public static void push(String mensaje) throws Exception {
        Intent intent = new Intent(GCMBaseIntentService.INTENT_RECEIVE);
        intent.setClassName(RuntimeEnvironment.getApplication(), "com.bratevio.BlueactioSmartKey.GCMIntentService");
        intent.putExtra("message", mensaje);
        intent.putExtra("timestamp", System.currentTimeMillis());
        arrancar(intent);
    }
}
