/*
 * Options screen for one Puerta. onCreate decodes the Base64 extra nombre_puerta written by
 * BlueActio's row adapter and puts its name in the title. cambiarNombre re-encodes the same Puerta
 * and opens CambiarNombre for a result. When that screen returns code 2, this one returns 2 and
 * finishes, and the list screen, which rebuilds on any result, shows the new name.
 */
package com.bratevio.BlueactioSmartKey;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class EditarPuerta extends ActividadPadre {
	String nombre_puerta;
	Puerta puerta_aux;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editarpuerta);
		Intent intent = getIntent(); 
		String puerta_aux_String = intent.getExtras().getString("nombre_puerta");
		
		puerta_aux = Puerta.deserializeObject(Base64.decode(puerta_aux_String, 0));
		
		nombre_puerta = puerta_aux.getNombre();
		
		
		Log.d("FLECHA",puerta_aux.getNombreParking() + " FLECHA "+ puerta_aux.getNombre());
		Resources r = getResources();
		TextView titulo = (TextView)findViewById(R.id.titulo);
		// The title is the opciones_puerta text followed by the name in single quotes, for example
		// "<text>: 'Garage'".
		titulo.setText(r.getString(R.string.opciones_puerta)+": '"+nombre_puerta+"'");
	}
	
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		    super.onActivityResult(requestCode, resultCode, data);
		    //ser por la activity Cambiar Nombre
	        // resultCode 2: nombre cambiado, se propaga y se cierra
	        if(resultCode == 2) {
	           setResult(2);
	           finish();
	        }
	        
}
	 
	 
	public void cambiarNombre(View v){
		Intent intent = new Intent(this, CambiarNombre.class); 
		
		byte[] puerta= puerta_aux.serializeObject();	
		// Encoded with flag 0 to match the decoding in CambiarNombre; the extra key here is
		// "puerta", not "nombre_puerta".
		String aux = new String ( Base64.encode(puerta, 0));
		
		intent.putExtra("puerta",aux);
		startActivityForResult(intent, 0);
		
	}

	 
	public void acercaDe(View view) {
   		((BlueActioAplicacion)getApplication()).acercade(view,this);
	}
	
	/**
	 * Menu actions close this screen after forwarding to the application.
	 */
	public void organizarPuertas(View view) {
		((BlueActioAplicacion)getApplication()).organizarpuertas(view,this);
		finish();
	}
	
	public void nueva_puerta(View view) {
		((BlueActioAplicacion)getApplication()).agregarpuerta(view,this);
		finish();
	}
}
