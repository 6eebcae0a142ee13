/*
 * Signs in an existing user by phone and password. realizarLogin checks the country choice and the
 * phone digits, shows the wait indicator, and starts a worker thread. The thread builds a 15-digit
 * phone number, calls the "cambiarUsuario" web service, and posts an empty message to one of three
 * Handlers. The Handlers are created with the activity on the main thread, so their handleMessage
 * runs there and can safely dismiss the wait and touch the UI. Because pais is assigned only in
 * realizarLogin, the Handlers depend on that method having run first.
 */
package com.bratevio.BlueactioSmartKey;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.LinkedHashMap;

public class Login extends ActividadPadre{
	EditText telefono; 
	EditText pass1;
	Spinner pais;
	/**
	 * Written by the worker thread just before it posts to ErrorRegistro, which then shows this
	 * text.
	 */
	String sms_error;
	
	// El Handler ErrorRed mostrara al usuario el error "Error de Red - importante esperar a que largue el hilo internamente
	Handler ErrorRed = new Handler() {
		public void  handleMessage(Message message)
		{
			((BlueActioAplicacion) getApplication()).quitarEspere();
			((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.conexion),Login.this);
		}

	};
	
	// El Handler ErrorRegistro informara de que existe un error en el registro y mostrara al usuario la descripcion del resultado del WS
	Handler ErrorRegistro = new Handler() {
		public void  handleMessage(Message message)
		{
			((BlueActioAplicacion) getApplication()).quitarEspere();
			((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), sms_error,Login.this);
		}

	};
	
	Handler usuarioRegistrado = new Handler() {
		public void  handleMessage(Message message)
		{
			((BlueActioAplicacion) getApplication()).quitarEspere();
			// The spinner position is shifted by one, so position 1 reads prefijos_paises[0].
			int aux = pais.getSelectedItemPosition() -1;
			
			String codigo_seleccionado = ((BlueActioAplicacion) getApplication())
					.prefijos_paises[aux];
				String telefono_final = codigo_seleccionado
						+ telefono.getText().toString();

				// Rellenamos con ceros a la izquierda hasta 15 digitos
				final StringBuilder sb = new StringBuilder();
				// Pads on the left to 15 characters. For example, prefix "12" plus "345678901"
				// gives 11 characters, so "0000" is prepended. A number already 15 or more
				// characters long is left as it is, not cut.
				int prepend = 15 - telefono_final.length();
				while (prepend > 0) {
					sb.append('0');
					prepend--;
				}
				sb.append(telefono_final);
				telefono_final = sb.toString();
			((BlueActioAplicacion) getApplication()).setTel(telefono_final);
			((BlueActioAplicacion) getApplication()).setPassword(pass1.getText().toString());
			((BlueActioAplicacion) getApplication()).check_all_parks(Login.this);
			Intent localIntent = new Intent(getBaseContext(),BlueActio.class);
			// Opens BlueActio and then finishes, so pressing back does not return to this form.
			startActivityForResult(localIntent, 0);
			Login.this.finish();
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		telefono = (EditText) findViewById(R.id.edit_telefono);
		pass1 = (EditText) findViewById(R.id.edit_password);
		Spinner spinner = (Spinner) findViewById(R.id.edit_pais);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.paises, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The listener only logs the chosen position. The country is read again when the form is
		// submitted.
		spinner.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			            Log.d("SELECCIONADO","SELECCIONADO"+position);
			        }

			        @Override
			        public void onNothingSelected(AdapterView<?> parentView) {
			        }
			    });	
	}
	
	public void realizarLogin(View v) {
		// The pattern also accepts an empty string, which is why the condition at 231 rejects ""
		// separately.
		String regexStr = "^[0-9]*$";
		pais = (Spinner) findViewById(R.id.edit_pais);
		// Compares the selected text with the prompt string, so leaving the prompt selected stops
		// the login before any network work.
		if (pais.getSelectedItem().toString().equals(getResources().getString(R.string.pais_seleccion))) {
			((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.pais_seleccion),Login.this);
		}
		else {
			if((telefono.getText().toString().matches(regexStr)) && (!telefono.getText().toString().equals(""))) {
				((BlueActioAplicacion) getApplication()).espere(Login.this, R.string.cargando);
				// With no connection, the wait indicator shown just above is dismissed right away
				// and an alert is shown instead.
				if (((BlueActioAplicacion) getApplication()).checkInternetConnection()) {
					Thread t = new Thread (new Runnable() {
						public void run() {
							String respuesta_ws = null;
							String pass, regId;

							// The password and terminal id are read inside the thread, at the
							// moment it runs.
							pass = pass1.getText().toString();
							regId = ((BlueActioAplicacion) getApplication()).getIdTerminal();
							try {
								int aux = pais.getSelectedItemPosition() -1;
								
								String codigo_seleccionado = ((BlueActioAplicacion)getApplication()).prefijos_paises[aux];
								String telefono_final = codigo_seleccionado + telefono.getText().toString();
								// Rellenamos con ceros a la izquierda hasta 15 digitos
								final StringBuilder sb = new StringBuilder();
								int prepend=15-telefono_final.length();
								while(prepend>0) {
									sb.append('0');
									prepend--;
								}
								sb.append(telefono_final);
								telefono_final = sb.toString();
								
								LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
								parametros.put("regId", regId);
								parametros.put("telefono", telefono_final);
								parametros.put("password", pass);
								Log.d("login",regId+"   "+telefono_final);
								// Passes a 15000 timeout value along with the parameters, which
								// are kept in insertion order.
								respuesta_ws = ((BlueActioAplicacion) getApplication()).llamarWS("cambiarUsuario", "urn:cambiarUsuario#cambiarUsuario", parametros,15000,Login.this);
								Log.d("respuesta ws", "respuesta ws " + respuesta_ws);
								// Checks the reply as an exact string. OK goes to
								// usuarioRegistrado, KO_PASS shows the wrong-password message, and
								// any other reply shows the connection message through
								// ErrorRegistro.
								if (respuesta_ws.equals("<?xml version=\"1.0\"?><xml><Resultado>OK</Resultado></xml>")) {
									usuarioRegistrado.sendEmptyMessage(0);
								}
								else {
									if (respuesta_ws.equals("<?xml version=\"1.0\"?><xml><Resultado>KO_PASS</Resultado></xml>")) {
										sms_error=getResources().getString(R.string.wrong_pass);
										ErrorRegistro.sendEmptyMessage(0);
									}
									else {
										sms_error=getResources().getString(R.string.conexion);
										ErrorRegistro.sendEmptyMessage(0);
									}
								}
							}
							catch (Exception exc) {
								// Any exception ends up here, including a null reply, because
								// calling equals on null throws.
								ErrorRed.sendEmptyMessage(0);
							}
						}
					});
					t.start();
				}
				else {
					((BlueActioAplicacion) getApplication()).quitarEspere();
					((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.conexion),Login.this);
				}
			}
			else {
				((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.fallo_tel),Login.this);
			}
		}
	}

}
