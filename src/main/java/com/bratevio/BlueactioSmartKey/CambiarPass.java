/*
 * Changes the account password. ejecutarCambioPass checks that all three fields are filled and
 * that the new password matches its confirmation. cambiarEnServidor then shows a wait dialog and,
 * on a background thread, calls the cambiarPass web service with the stored phone and the old and
 * new passwords. The thread compares the raw reply with fixed XML strings and sends to one of two
 * handlers that run on the main thread. CambiarEnLocal stores the new password and shows a dialog
 * that calls reiniciar. ErrorRegistro shows the text left in sms_alert.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.LinkedHashMap;

public class CambiarPass extends ActividadPadre {
    EditText pass ;
    EditText newpass ;
    EditText confirmpass;

    /**
     * Written by the worker thread just before it sends to ErrorRegistro, and read by that handler
     * on the main thread.
     */
    String sms_alert;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		setContentView(R.layout.cambiar_pass);
		pass = (EditText)findViewById(R.id.edit_pass);
		newpass = (EditText)findViewById(R.id.edit_pass_new);
		confirmpass = (EditText)findViewById(R.id.edit_pass_confirm);
	}
	
	
	public void acercaDe(View view) {
   		((BlueActioAplicacion)getApplication()).acercade(view,this);
	}

	public void organizarPuertas(View view) {
		((BlueActioAplicacion)getApplication()).organizarpuertas(view,this);
		finish();
	}
	
	public void nueva_puerta(View view) {
		((BlueActioAplicacion)getApplication()).agregarpuerta(view,this);
		finish();
	}
	
	
	public void ejecutarCambioPass(View v){
		 // Each check shows its own alert and stops. For example, old "a", new "b", confirm "c"
		 // passes the empty-field check but fails the match and shows fallo_pass2.
		 if ( (pass.getText().toString().length()==0) || (newpass.getText().toString().length()==0) || (confirmpass.getText().toString().length()==0)){
			 	((BlueActioAplicacion)getApplication()).alert(getResources().getString(R.string.atencion),getResources().getString(R.string.fallo_pass1),this);
	    	}
	         else{
	        	 
	         	if (!newpass.getText().toString().equals(confirmpass.getText().toString())){
	         		 ((BlueActioAplicacion)getApplication()).alert(getResources().getString(R.string.atencion),getResources().getString(R.string.fallo_pass2),this);
	         	}
	         	else{
         			//todo OK
	         		
	         		//Enviar al servidor para que los cambie
	         		cambiarEnServidor(((BlueActioAplicacion)getApplication()).getTel(),pass.getText().toString(),newpass.getText().toString());
	         	}
	         }
		
	}
	
	Handler ErrorRegistro = new Handler() { 
        @Override
        public void handleMessage(Message msg) {
        	((BlueActioAplicacion)getApplication()).quitarEspere();
    		((BlueActioAplicacion)getApplication()).alert(getResources().getString(R.string.error),sms_alert,CambiarPass.this);
    	} 
      };
      
      Handler CambiarEnLocal = new Handler() { 
          @Override
          public void handleMessage(Message msg) {
        	  ((BlueActioAplicacion)getApplication()).quitarEspere();
        	  ((BlueActioAplicacion)getApplication()).setPassword(newpass.getText().toString());   
        	  // The password is saved in the application only after the server answered OK, and
        	  // newpass is read again at the moment the message is handled.
        	  alertOK(getResources().getString(R.string.atencion),getResources().getString(R.string.pass_cambiado),CambiarPass.this);
      	} 
        };
      
	
	public void cambiarEnServidor(final String tfno,final String pass, final String new_pass) {
		((BlueActioAplicacion)getApplication()).espere(this, R.string.cargando);	       

		new Thread() { 
			public void run() { 
				try{
					
					
					// LinkedHashMap keeps insertion order, so the parameters reach llamarWS as
					// telefono, password, new_password.
					LinkedHashMap<String,String > parametros = new LinkedHashMap<String,String >();  
					parametros.put("telefono",tfno);
					parametros.put("password",pass);
					parametros.put("new_password",new_pass);
			    
					
					int timeout = 15000;
					String resultadosWS = ((BlueActioAplicacion)getApplication()).llamarWS("cambiarPass", "urn:cambiarPass#cambiarPass",
										 parametros, timeout, CambiarPass.this);
					Log.d("Resultado ws","resultado ws " + resultadosWS);					
					// This is an exact string match, so any other text, including OK with
					// different spacing or header, falls to the connection-error branch.
					if (resultadosWS.equals("<?xml version=\"1.0\"?><xml><Resultado>OK</Resultado></xml>")){
						CambiarEnLocal.sendEmptyMessage(0);
					}
					else if (resultadosWS.equals("<?xml version=\"1.0\"?><xml><Resultado>KO_PASS</Resultado></xml>")){
						sms_alert = getResources().getString(R.string.wrong_pass);
						ErrorRegistro.sendEmptyMessage(0);
					}
					else {
						sms_alert = getResources().getString(R.string.conexion);
		    			ErrorRegistro.sendEmptyMessage(0);
					}
						     
				 
				 }
				 catch(Exception ex){
					 	// Any exception, including equals on a null reply, is reported the same
					 	// way as an unknown reply, as a connection error.
					 	sms_alert = getResources().getString(R.string.conexion);
		    			ErrorRegistro.sendEmptyMessage(0);					
				 }
	          }
			}.start();
	}
	
	
	 /**
	  * The only button closes the dialog and then calls the application's reiniciar.
	  */
	 public void alertOK(String titulo,String texto,Context context){
		 	
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle(titulo);
			alertDialog.setMessage(texto);
			alertDialog.setIcon(R.drawable.logo);
			alertDialog.setButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int whichButton) {
			    	  alertDialog.cancel();
			    	  ((BlueActioAplicacion)getApplication()).reiniciar();
			     }
				});
			alertDialog.show();
	 }
	
	
	
}
