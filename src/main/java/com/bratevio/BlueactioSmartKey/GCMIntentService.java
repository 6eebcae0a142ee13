package com.bratevio.BlueactioSmartKey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Receives GCM registration events and push messages and shows them as a notification.
 */
public class GCMIntentService extends GCMBaseIntentService {

		private static String sender_id = "YOUR_GCM_SENDER_ID";
		public GCMIntentService() {
		    super(sender_id);
  	   }

  
  @Override
  protected void onError(Context context, String errorId) {
    // On a registration error
    Log.d("ApphoshiesFramework", "onError: " + errorId);
  }

  @Override
  protected void onRegistered(Context context, String registrationId) {
    
	  ((BlueActioAplicacion)getApplication()).setIdTerminal(registrationId);
	  
  }

  @Override
  protected void onUnregistered(Context context, String registrationId) {
    // On a successful unregistration
    Log.d("ApphoshiesFramework", "onUnregistered: notificar al servidor que deje de mandar " + registrationId);

  }

  @Override
  protected void onMessage(Context context, Intent intent) {
    // On a message from server

    Log.d("ApphoshiesFramework", "onMessage");

    // Take the action as requested
    //    - Notify the user with an alert or an update

    String jsonpayload = intent.getStringExtra("message");
    Log.d("LLEGA","LLEGA"+jsonpayload);
    tratar_notificacion(jsonpayload);
    
    
    
    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);

    // The PendingIntent to launch our activity if the user selects this
    // notification
    Intent intent2 = new Intent(context, BlueActio.class);
    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
      intent2, 0);

    // Set the icon, scrolling text, timestamp and the latest event info
    Notification note = new Notification.Builder(context).setSmallIcon(R.drawable.logo)
        .setTicker("BlueActio").setWhen(System.currentTimeMillis())
        .setContentTitle("BlueActio").setContentText(jsonpayload)
        .setContentIntent(contentIntent).build();

    // count is static and grows with each message while the process lives.
    note.number = count++;

    note.defaults |= Notification.DEFAULT_SOUND;
    note.defaults |= Notification.DEFAULT_VIBRATE;
    note.defaults |= Notification.DEFAULT_LIGHTS;
    note.flags |= Notification.FLAG_AUTO_CANCEL;
    // Always use the same ID, so each new notification replaces the previous one.
    notificationManager.notify(0, note);
  }

private static int count=0;
  

/**
 * Applies the payload, a parking's state as the web service gives it with its idParking, to the
 * stored doors.
 */
public void tratar_notificacion(String jsonpayload){
	try {
		NodeList parking = BlueActioAplicacion.leerXml(jsonpayload).getElementsByTagName("idParking");
		if (parking.getLength() > 0) {
			((BlueActioAplicacion)getApplication()).aplicarEstadoParking(obtenerTexto(parking.item(0)), jsonpayload, this);
		}
	} catch (Exception e) {
		Log.e("tratar_notificacion", "tratar_notificacion " + e.getMessage());
	}
}


//Method for import xml nodo
	private String obtenerTexto(Node dato) {
		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();
		for (int k = 0; k < fragmentos.getLength(); k++)
			texto.append(fragmentos.item(k).getNodeValue());
		return texto.toString();

	}
}
