/*
 * Main list screen. On creation it registers the device with GCM if no registration id is stored.
 * It then either sends the user to SeleccionRegistro or builds the list, depending on the stored
 * phone and password. inicializar loads the Puerta vector through BDHelper into puertas and binds
 * it to a pull-to-refresh list through CustomAdapter. A pull runs GetDataTask, which calls
 * check_state_user off the UI thread and then rebuilds the screen. Tapping an active row calls
 * abrirPuerta, and each row's edit image opens EditarPuerta. Returning from any activity started
 * here rebuilds the list.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.Vector;

public class BlueActio extends ActividadPadre {

	private  BluetoothAdapter mBluetoothAdapter;
	private PullToRefreshListView myList;
	private ProgressDialog progreso;
	private List<String> elementos = new ArrayList<String>();	
	static final ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	int ancho,alto;
	Resources r ;
	TimerTask task=null;
	/**
	 * Vector read from BDHelper, replaced by every cargar_puertas call; each CustomAdapter keeps
	 * the vector that was current when it was built.
	 */
	Vector<Puerta> puertas;
	private static String sender_id = "YOUR_GCM_SENDER_ID";
	Thread peticion;
	 String responsepeticion;
	 // Handler de ejecucion peticion
	  Handler handlerpeticion = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	    	  progreso.dismiss();
	    	  task.cancel();
	    	  // A new adapter is created over the current puertas, so the list shows the latest
	    	  // vector rather than the one bound earlier.
	    	  CustomAdapter adapter = new CustomAdapter(BlueActio.this,R.layout.custom_row_view,puertas);
	    	  myList.setAdapter(adapter);
	    	  myList.onRefreshComplete();
	     }
	   
	 };
	  // Handler de timeout de la peticion
	  Handler handlerTimeout = new Handler() {
	      @Override
	      public void handleMessage(Message msg) {
	    	  task.cancel();
	    	  progreso.dismiss();
	    	  final AlertDialog alertDialog = new AlertDialog.Builder(BlueActio.this).create();
	    	  alertDialog.setTitle(r.getString(R.string.error));
	    	  alertDialog.setMessage(r.getString(R.string.conexion));
	    	  alertDialog.setIcon(R.drawable.logo);
	    	  // Accepting also ends the pull-to-refresh state, so the list can be pulled again
	    	  // after the error.
	    	  alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
	    		  public void onClick(DialogInterface dialog, int whichButton) {
	    			  progreso.dismiss();
	    			  task.cancel();
	    			  myList.onRefreshComplete();
	    			  alertDialog.cancel();
	    		  }
	    	  });
	    	  alertDialog.show();
	     }
	   
	 };
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
				// checkDevice and checkManifest run before getRegistrationId; they throw when the
				// device or manifest cannot use GCM, and that lands in the catch below and is
				// shown as an alert.
				GCMRegistrar.checkDevice(this);
				GCMRegistrar.checkManifest(this);
				final String regId = GCMRegistrar.getRegistrationId(this);
				// An empty id means no registration is stored yet, so one is requested with
				// sender_id; the id itself arrives later in GCMIntentService.onRegistered.
				if (regId.trim().equals("")) {
				  GCMRegistrar.register(this, sender_id);
				} else {
				  Log.v("Error","Already registered");
				}
			
			
				if ( (((BlueActioAplicacion)getApplication()).getTel()=="") &&  (((BlueActioAplicacion)getApplication()).getPassword()=="")  ){
					Intent intent = new Intent(getBaseContext(), SeleccionRegistro.class);
		     		startActivityForResult(intent,0);
		     		Log.d("ir seleccion","ir seleccion");
					// Closing this screen leaves SeleccionRegistro on top, and the list is not
					// built in this path.
					finish();
				}
				else{
					// becomeActive runs only after the list exists.
					inicializar();
					((BlueActioAplicacion)getApplication()).becomeActive(this);
				}
		   }
			catch(Exception ex){
				((BlueActioAplicacion)getApplication()).alert("Excepcion", ex.getMessage(), this);
			}
	}
	
	/**
	 * setContentView runs on every call, so each refresh or returning activity rebuilds the whole
	 * screen and attaches a new refresh listener.
	 */
	public void inicializar(){
		setContentView(R.layout.main);	
        myList  = (PullToRefreshListView) findViewById(android.R.id.list);
        cargar_puertas();
        CustomAdapter adapter = new CustomAdapter(this,R.layout.custom_row_view,puertas);
    	myList.setAdapter(adapter);
    	myList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
               // GetDataTask does the slow call on a background thread and rebuilds the list in
               // onPostExecute on the UI thread.
               new GetDataTask().execute();
            }
        });
    
	}
	
	/**
	 * Unlike inicializar, this keeps the current layout and only reloads and rebinds, so myList
	 * must already have been set by inicializar.
	 */
	public void recargarLista(){
		cargar_puertas();
		CustomAdapter adapter = new CustomAdapter(this,R.layout.custom_row_view,puertas);
    	myList.setAdapter(adapter);
	}
	
	 /**
	  * Any result, whatever its requestCode or resultCode, rebuilds the screen, so changes made in
	  * EditarPuerta or the screens it opens show on return.
	  */
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    inicializar();
	 }
	
	 /**
	  * Each call opens a new BDHelper and replaces puertas with a freshly read vector.
	  */
	 public void cargar_puertas(){
			BDHelper dbpuerta = new BDHelper(this);
			puertas =dbpuerta.getPuertas(this);
		}
		
	
	/**
	 * Layout click handlers; each forwards the clicked view and this activity to the application
	 * object.
	 */
	public void acercaDe(View view) {
   		((BlueActioAplicacion)getApplication()).acercade(view,this);
	}
	
	public void organizarPuertas(View view) {
		((BlueActioAplicacion)getApplication()).organizarpuertas(view,this);
	}
	
	public void nueva_puerta(View view) {
		((BlueActioAplicacion)getApplication()).agregarpuerta(view,this);
	}
	
	
	/**
	 * Rows come from items, the vector passed in, so a later cargar_puertas does not change what
	 * an already bound adapter shows.
	 */
	private class CustomAdapter extends ArrayAdapter<Puerta> {

		private Vector<Puerta> items;
		private LayoutInflater inflater;
		public CustomAdapter(Context context, int textViewResourceId, Vector<Puerta> items) {
			super(context, textViewResourceId, items);

			this.items = items;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is ignored, so no listener or
			// image from a recycled row carries over.
			final View view = inflater.inflate(R.layout.custom_row_view, null);

			 
			try{
				Puerta o = items.get(position);
				TextView nombre=(TextView)view.findViewById(R.id.text);
				nombre.setText(o.getNombre());
				TextView nombre_parking=(TextView)view.findViewById(R.id.text_parking);
				nombre_parking.setText(o.getNombreParking());
				ImageView img_puerta = (ImageView)view.findViewById(R.id.abrir);
				ImageView img_flecha = (ImageView)view.findViewById(R.id.editar);
				//cambiar la imagen si no está activado
				if(o.getActivado()==0){
					img_puerta.setImageResource(R.drawable.iconopuerta11des);
				}
				// The Puerta is stored as the tag of the row and of both images, so each listener
				// reads it back from the clicked view instead of capturing the position.
				view.setTag(o);
				img_puerta.setTag(o);
				// Only activado 1 makes the row and its image open the Puerta; any other value
				// leaves no open listener and clears the row background.
				if(o.getActivado()==1){
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Puerta puertaPulsada = (Puerta)v.getTag();
							((BlueActioAplicacion)getApplication()).abrirPuerta(puertaPulsada, BlueActio.this);							
							Log.d("ABRIR", "ABRIR " + puertaPulsada.getMac() + " con ORDEN"	+ puertaPulsada.getOrden() + " y ADVER " + puertaPulsada.getPin());
			
						}
					});
					img_puerta.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Puerta puertaPulsada = (Puerta)v.getTag();
							((BlueActioAplicacion)getApplication()).abrirPuerta(puertaPulsada, BlueActio.this);
							Log.d("ABRIR", "ABRIR " + puertaPulsada.getMac() + " con ORDEN"	+ puertaPulsada.getOrden() + " y ADVER " + puertaPulsada.getPin());
			
						}
					});
				}
				else{
					view.setBackgroundDrawable(null);
				}
				img_flecha.setTag(o);

				// The edit image is wired for every row, active or not. It serializes the Puerta,
				// Base64-encodes it with flag 0 (DEFAULT) and sends it as extra nombre_puerta,
				// which EditarPuerta decodes the same way.
				img_flecha.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Puerta puertaPulsada = (Puerta)v.getTag();
						byte[] nombre_puerta = puertaPulsada.serializeObject();
						String aux = new String ( Base64.encode(nombre_puerta, 0));
						Intent intent = new Intent(getBaseContext(), EditarPuerta.class);	
						intent.putExtra("nombre_puerta", aux);							
						startActivityForResult(intent,0);
						
					}
				});
				
			}catch(Exception ex){
				// A failure while filling a row is only logged, and the row is still returned,
				// possibly half filled.
				Log.e("error custom adapter puertas","error custom adapter puertas "+ex.getMessage());
			}
			return view;

		}

	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	         
	          // While conexionAcabada() is false, Back returns false without reaching super, so
	          // the default Back handling does not run; other keys, and Back once the connection
	          // is over, go to super.
	          if ( (keyCode == KeyEvent.KEYCODE_BACK) && !((BlueActioAplicacion)getApplication()).conexionAcabada()) {          
	        	  return false;
	           }
	        else
	          return super.onKeyDown(keyCode, event);  
		}
	
	/**
	 * doInBackground calls check_state_user with 15000 and returns null, so onPostExecute always
	 * gets null. onPostExecute then ends the refresh spinner and rebuilds the screen through
	 * inicializar.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
        	((BlueActioAplicacion)getApplication()).check_state_user(BlueActio.this, 15000);
        	return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Call onRefreshComplete when the list has been refreshed.
            myList.onRefreshComplete();

            super.onPostExecute(result);
            inicializar();
        }
        
    }
}
