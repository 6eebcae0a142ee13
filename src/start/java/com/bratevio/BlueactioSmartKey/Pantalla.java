package com.bratevio.BlueactioSmartKey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * What the starts (and tests) do as a person would: launch an activity as the launcher does,
 * follow the screens it opens, look at the screen and keep a picture of it.
 */
public final class Pantalla {
    private static final Map<Activity, ActivityController<? extends Activity>> controles = new HashMap<Activity, ActivityController<? extends Activity>>();
    private static final Map<Activity, Activity> llamantes = new HashMap<Activity, Activity>();
    private static final Map<Activity, Intent> intents = new HashMap<Activity, Intent>();

    private Pantalla() {
    }

    public static <T extends Activity> T abrir(Class<T> clase, Intent intent) {
        ActivityController<T> control = Robolectric.buildActivity(clase, intent).setup().visible();
        controles.put(control.get(), control);
        intents.put(control.get(), intent);
        return control.get();
    }

    /** Opens the activity with an explicit intent, as the app's own screens do. */
    public static <T extends Activity> T abrir(Class<T> clase) {
        return abrir(clase, new Intent(RuntimeEnvironment.getApplication(), clase));
    }

    /** Launches the activity through its MAIN/LAUNCHER entry of the manifest. */
    public static <T extends Activity> T lanzar(Class<T> clase) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), clase.getName());
        if (RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            throw new IllegalStateException(clase.getName() + " is no launcher activity of the manifest");
        }
        return abrir(clase, intent);
    }

    /** Opens, as Android would, the screen that the activity started last (null if none). */
    public static Activity seguir(Activity desde) throws Exception {
        Intent intent = shadowOf(desde).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> clase = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity abierta = abrir(clase, intent);
        llamantes.put(abierta, desde);
        return abierta;
    }

    /**
     * Back from a finished screen to the one that opened it, as Android does: its result is
     * delivered, then the screen comes to the front again (paused, resumed).
     */
    public static Activity volver(Activity hijo) {
        Activity padre = llamantes.get(hijo);
        shadowOf(padre).receiveResult(intents.get(hijo), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        controles.get(padre).pause().resume();
        controles.get(hijo).pause().stop().destroy();
        return padre;
    }

    /** Lets time pass, for the app's threads and for its main looper alike. */
    public static void esperar(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen into target/NAME.png, prints its views and any dialog shown. */
    public static File captura(Activity activity, String nombre) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/" + nombre + ".png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        volcar(decor.findViewById(android.R.id.content), "  ");
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        if (dialogo != null && dialogo.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialogo).getTitle() + " - " + shadowOf(dialogo).getMessage());
        }
        System.out.println("Screenshot written to " + png.getAbsolutePath());
        return png;
    }

    private static void volcar(View v, String sangria) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        System.out.println(sangria + v.getClass().getSimpleName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                volcar(((ViewGroup) v).getChildAt(i), sangria + "  ");
            }
        }
    }
}
