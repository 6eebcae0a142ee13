package com.bratevio.BlueactioSmartKey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.security.Principal;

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
    
    
    
    long when = intent.getLongExtra("timestamp", -1L);

    NotificationManager notificationManager = (NotificationManager) context
        .getSystemService(Context.NOTIFICATION_SERVICE);

    // Set the icon, scrolling text and timestamp
    Notification note = new Notification(R.drawable.logo, "BlueActio",
        System.currentTimeMillis());

    // The PendingIntent to launch our activity if the user selects this
    // notification
    Intent intent2 = new Intent(context, Principal.class);
    intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
      intent2, 0);

    // Set the latest event info (this method is deprecated)
    note.setLatestEventInfo(context, "BlueActio",
        jsonpayload, contentIntent);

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
  

public void tratar_notificacion(String jsonpayload){
	
    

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
