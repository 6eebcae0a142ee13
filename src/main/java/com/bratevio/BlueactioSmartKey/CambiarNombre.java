/*
 * Renames one Puerta. onCreate decodes the Base64 extra "puerta" back into a Puerta and shows its
 * current name. ejecutarCambioNombre passes the Puerta with the typed name to BDHelper, returns
 * result code 2 and closes.
 */
package com.bratevio.BlueactioSmartKey;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class CambiarNombre extends ActividadPadre {
	Puerta puerta_aux;
	
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.cambiar_nombre);
			Intent intent = getIntent(); 
			// The extra is the Base64 text written by EditarPuerta.cambiarNombre, decoded here
			// with the same flag 0.
			String puerta_aux_String = intent.getExtras().getString("puerta");
			
			puerta_aux = Puerta.deserializeObject(Base64.decode(puerta_aux_String, 0));
			
			//obtener campo de nombre anterior
			TextView nombre_viejo = (TextView) findViewById(R.id.edit_nombre_anterior);
			nombre_viejo.setText(puerta_aux.getNombre());
			
		}catch(Exception ex){
			
		}
	}
	
	public void ejecutarCambioNombre(View v){
		Log.d("CAMBIAR NOMBRE", "CAMBIAR NOMBRE" +puerta_aux.getId());
		//obtener campo de nombre nuevo
		EditText nombre_nuevo = (EditText) findViewById(R.id.edit_nombre_nuevo);
		String nombre = nombre_nuevo.getText().toString();
		//actualizar local
		puerta_aux.setNombre(nombre);
		BDHelper bdhelper = new BDHelper(this);
		bdhelper.actualizarNombrePuerta(puerta_aux, this);
		// Result code 2 tells EditarPuerta the name changed, so it passes 2 on to its own caller
		// and closes as well.
		setResult(2);
		finish();
	}
	
	public void acercaDe(View view) {
   		((BlueActioAplicacion)getApplication()).acercade(view,this);
	}
	
	public void organizarPuertas(View view) {
		((BlueActioAplicacion)getApplication()).organizarpuertas(view,this);
		// Menu actions close this screen after forwarding to the application.
		finish();
	}
	
	public void nueva_puerta(View view) {
		((BlueActioAplicacion)getApplication()).agregarpuerta(view,this);
		finish();
	}
}
