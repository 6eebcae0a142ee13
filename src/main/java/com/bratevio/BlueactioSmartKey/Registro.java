/*
 * Creates a new account. registrar checks, in order, the country choice, a non-empty numeric
 * phone, two non-empty passwords, and that the passwords match. Only after all four checks pass
 * does it show the wait indicator and start a worker thread. The thread builds a 15-digit phone
 * number, calls the "insertarUsuario" web service, and posts an empty message to one of three
 * Handlers. The Handlers are created on the main thread and run there to update the UI. On
 * success, usuarioRegistrado stores the credentials and opens BlueActio. accederExistente switches
 * to Login for users who already have an account.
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

public class Registro extends ActividadPadre{
	EditText telefono; 
	EditText pass1;
	EditText pass2;
	Spinner pais;
	
	// El Handler ErrorRed mostrara al usuario el error "Error de Red - importante esperar a que largue el hilo internamente
	Handler ErrorRed = new Handler() {
		public void  handleMessage(Message message)
		{
			((BlueActioAplicacion) getApplication()).quitarEspere();
			((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.conexion),Registro.this);
		}

	};
	
	// El Handler ErrorRegistro informara al usuario de que el usuario ya existe
	Handler ErrorRegistro = new Handler() {
		public void  handleMessage(Message message)
		{
			((BlueActioAplicacion) getApplication()).quitarEspere();
			((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.usuario_existente),Registro.this);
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
				// Repeats the padding done in the thread, so the stored phone matches the one sent
				// while the fields are unchanged. For example, "12" plus "345678901" is 11
				// characters and gets "0000" prepended.
				int prepend = 15 - telefono_final.length();
				while (prepend > 0) {
					sb.append('0');
					prepend--;
				}
				sb.append(telefono_final);
				telefono_final = sb.toString();
			((BlueActioAplicacion) getApplication()).setTel(telefono_final);
			((BlueActioAplicacion) getApplication()).setPassword(pass1.getText().toString());
			// Opens BlueActio and then finishes, so pressing back does not return to registration.
			Intent localIntent = new Intent(getBaseContext(),BlueActio.class);
			startActivityForResult(localIntent, 0);
			Registro.this.finish();
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);
		telefono = (EditText) findViewById(R.id.edit_telefono);
		pass1 = (EditText) findViewById(R.id.edit_password);
		pass2 = (EditText) findViewById(R.id.edit_confirmacion_password);
		Spinner spinner = (Spinner) findViewById(R.id.edit_pais);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.paises, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// The listener only logs the position. The country is read again when the form is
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
	
	public void registrar(View v) {
		// The pattern accepts an empty string, which is why the condition at 625 also rejects "".
		String regexStr = "^[0-9]*$";
		pais = (Spinner) findViewById(R.id.edit_pais);
		// Leaving the prompt entry selected stops registration before any network work.
		if (pais.getSelectedItem().toString().equals(getResources().getString(R.string.pais_seleccion))) {
			((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.pais_seleccion),Registro.this);
		}
		else {
			if((telefono.getText().toString().matches(regexStr)) && (!telefono.getText().toString().equals(""))) {
				// Both passwords must be non-empty before they are compared. If either is empty,
				// the fallo_pass1 alert is shown instead.
				if ((!pass1.getText().toString().equals("")) && (!pass2.getText().toString().equals(""))) {
						// Only matching passwords get past this point. Otherwise the fallo_pass2
						// alert is shown and no wait indicator appears.
						if (!pass1.getText().toString().equals(pass2.getText().toString())) {
							((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.fallo_pass2),Registro.this);
						}
						else {
							((BlueActioAplicacion) getApplication()).espere(Registro.this, R.string.cargando);
							// With no connection, the wait indicator just shown is dismissed at
							// once and an alert is shown instead.
							if (((BlueActioAplicacion) getApplication()).checkInternetConnection()) {
								Thread t = new Thread (new Runnable() {
									public void run() {
										String respuesta_ws = null;
										String pass, regId;

										// The password and terminal id are read inside the thread
										// when it runs. Only pass1 is sent, since pass2 has
										// already been checked to match it.
										pass = pass1.getText().toString();
										regId = ((BlueActioAplicacion) getApplication()).getIdTerminal();
										try {
											int aux = pais.getSelectedItemPosition() -1;
												
											String codigo_seleccionado = ((BlueActioAplicacion) getApplication())
													.prefijos_paises[aux];
												String telefono_final = codigo_seleccionado
														+ telefono.getText().toString();

												// Rellenamos con ceros a la izquierda hasta 15 digitos
												final StringBuilder sb = new StringBuilder();
												// Pads on the left to 15 characters. A number
												// already 15 or more characters long is left as it
												// is, not cut.
												int prepend = 15 - telefono_final.length();
												while (prepend > 0) {
													sb.append('0');
													prepend--;
												}
												sb.append(telefono_final);
												telefono_final = sb.toString();
											
											LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
											parametros.put("regId", regId);
											parametros.put("telefono", telefono_final);
											parametros.put("password", pass);
											// Same parameter map as Login, in insertion order, but
											// sent to the insertarUsuario operation with a 15000
											// timeout value.
											respuesta_ws = ((BlueActioAplicacion) getApplication()).llamarWS("insertarUsuario", "urn:insertarUsuario#insertarUsuario", parametros,15000,Registro.this);
											Log.d("respuesta ws", "respuesta ws " + respuesta_ws);
											// Checks the reply as an exact string. OK goes to
											// usuarioRegistrado, an empty reply is treated as a
											// network error, and anything else is reported as an
											// existing user.
											if (respuesta_ws.equals("<?xml version=\"1.0\"?><xml><Resultado>OK</Resultado></xml>")) {
												usuarioRegistrado.sendEmptyMessage(0);
											}
											else {
												if (respuesta_ws.equals("")) {
													ErrorRed.sendEmptyMessage(0);
												}
												else {
													ErrorRegistro.sendEmptyMessage(0);
												}
											}
										}
										catch (Exception exc) {
											// Any exception, including a null reply reaching
											// equals, is reported as a network error.
											ErrorRed.sendEmptyMessage(0);
										}
									}
								});
								t.start();
							}
							else {
								((BlueActioAplicacion) getApplication()).quitarEspere();
								((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.conexion),Registro.this);
							}
						}
				}
				else {
					((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.fallo_pass1),Registro.this);
				}
			}
			else {
				((BlueActioAplicacion) getApplication()).alert(getResources().getString(R.string.atencion), getResources().getString(R.string.fallo_tel),Registro.this);
			}
		}
	}
	
	public void accederExistente(View v) {
		// Switches to Login and finishes this screen, so only the login form stays on the stack.
		Intent localIntent = new Intent(getBaseContext(),Login.class);
		startActivityForResult(localIntent, 0);
		Registro.this.finish();
	}
}
