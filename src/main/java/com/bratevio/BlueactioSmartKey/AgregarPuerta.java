/*
 * Registers the user in a parking by sending the text of the edit_nombre_puerta field, then stores
 * the parking's receivers as doors. escanearCodigo checks connectivity and calls
 * web_service_solicitud, which shows a progress dialog and runs the web-service call on a worker
 * thread. That thread either saves the returned receivers through guardar_receptores and signals
 * handlerpeticion, or sets sms_error and signals handlerTimeout. Both handlers dismiss progreso
 * and read the Resources field r, so they rely on web_service_solicitud having set both before its
 * thread starts.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AgregarPuerta extends ActividadPadre {
	private ProgressDialog progreso;
	TimerTask task = null;
	Resources r;
	/**
	 * Error text for handlerTimeout, written on the worker thread just before the message is sent.
	 */
	String sms_error;
	Thread peticion; 

	private BluetoothAdapter mBluetoothAdapter;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agregar_puerta);
	}

	/**
	 * Field handlers are created while the activity is constructed on the UI thread, so their
	 * messages run there and may show dialogs for results from the worker thread.
	 */
	Handler handlerTimeout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progreso.dismiss();

			final AlertDialog alertDialog = new AlertDialog.Builder(
					AgregarPuerta.this).create();
			alertDialog.setTitle(r.getString(R.string.error));
			alertDialog.setMessage(sms_error);
			alertDialog.setIcon(R.drawable.logo);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.cancel();
						}
					});
			alertDialog.show();
		}
	};


	/**
	 * On the success path the dialog's button also finishes the activity.
	 */
	Handler handlerpeticion = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progreso.dismiss();

			final AlertDialog alertDialog = new AlertDialog.Builder(
					AgregarPuerta.this).create();
			alertDialog.setTitle(r.getString(R.string.atencion));
			alertDialog.setMessage(r.getString(R.string.puerta_ok));
			alertDialog.setIcon(R.drawable.logo);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							alertDialog.cancel();
							AgregarPuerta.this.finish();
						}
					});
			alertDialog.show();
		}
	};	
	
	/**
	 * Public and taking a View, as a layout onClick handler must be; without a connection it only
	 * shows a notice and sends nothing.
	 */
	public void escanearCodigo(View v){
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if ( ((BlueActioAplicacion) this
				.getApplication()).checkInternetConnection() ) {
			web_service_solicitud();
		}		
		else{
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.atencion);
			alertDialog.setIcon(R.drawable.logo);
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources()
					.getString(R.string.aceptar),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

						}
					});

			alertDialog.setMessage(getResources().getString(
					R.string.conexion));
			alertDialog.show();
		}
	}
	
	public void web_service_solicitud(){
		
		r = getResources();
		progreso = ProgressDialog.show(AgregarPuerta.this, "",
				r.getString(R.string.cargando));
		progreso.show();
		
		EditText parking = (EditText) AgregarPuerta.this
				.findViewById(R.id.edit_nombre_puerta);
		// Read on the UI thread and captured as final, because the worker thread must not touch
		// views.
		final String park = parking.getText().toString();
		final String user = ((BlueActioAplicacion) getApplication())
				.getIdTerminal().toString();
		Log.d("WS", "WS" + user);
		
		peticion = new Thread() {
			@Override
			public void run() {				
				try {								

					// LinkedHashMap keeps insertion order, so the parameters reach llamarWS in the
					// order put here.
					LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
					parametros.put("cod_parking", park);
					parametros.put("id_usuario", user);
					parametros.put("tipo_movil", "2");
					
					// The reply is classified by exact text: a prefix test for the receivers list
					// and whole-string equality for each Resultado code, so a reply differing in
					// header or spacing falls through to the connection error.
					String resultadoWS = ((BlueActioAplicacion) getApplication()).llamarWS(
							"insertarSolicitudParking","urn:insertarSolicitudParking#insertarSolicitudParking", parametros,15000, AgregarPuerta.this);

					// Extraemos los datos a guardar
					if (resultadoWS.startsWith("<?xml version=\"1.0\"?><xml><receptores>")) {
						// Receivers are saved before the success message, so the dialog appears
						// only after storage ends; guardar_receptores logs its own failures
						// instead of throwing, so this path still reports success.
						guardar_receptores(resultadoWS,park);
						handlerpeticion.sendEmptyMessage(0);
						
					}
					else if(resultadoWS.equals("<?xml version=\"1.0\"?><xml><Resultado>NO_USER</Resultado></xml>")){
						//Si el usuario no existe
						sms_error = getResources().getString(R.string.no_user);;
						handlerTimeout.sendEmptyMessage(0);	
					}
					else if(resultadoWS.equals("<?xml version=\"1.0\"?><xml><Resultado>NO_PARKING</Resultado></xml>")){
						//Si el parking no existe
						sms_error = getResources().getString(R.string.no_parking);;
						handlerTimeout.sendEmptyMessage(0);						
					}					
					else if(resultadoWS.equals("<?xml version=\"1.0\"?><xml><Resultado>YA_PARKING</Resultado></xml>")){
						//Si ya está inscrito en este parking
						sms_error = getResources().getString(R.string.ya_parking);;
						handlerTimeout.sendEmptyMessage(0);						
					}
					else {
						// Any other reply, for example an unknown Resultado code, is shown as a
						// connection error.
						sms_error = getResources().getString(
								R.string.conexion);
						handlerTimeout.sendEmptyMessage(0);
					}
				} catch (Exception e) {
					// Exceptions from the call, including a null reply failing at startsWith, also
					// end in the error dialog, which dismisses the progress dialog.
					sms_error = getResources().getString(R.string.conexion);
					handlerTimeout.sendEmptyMessage(0);
					e.printStackTrace();
				}
			}
		};
		peticion.start();
		
	}
	
	//Guardamos los receptores
	public void guardar_receptores(String xml,String nombre_parking){
		
		try {
			//Parseamos el xml
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder
					.parse(new InputSource(new StringReader(
							xml)));
			Element root = doc.getDocumentElement();
			
			// getElementsByTagName searches every descendant, so nested receptores elements also
			// count toward the length.
			NodeList itemsrutas = root
					.getElementsByTagName("receptores");
			
			//Solo se procesa si hay exactamente un bloque de receptores
			if(itemsrutas.getLength()==1){
				// This search also starts at the root, so receptor elements anywhere in the
				// document are saved, not only those inside the receptores block.
				NodeList items = root
						.getElementsByTagName("receptor");
				//Guardamos cada puerta
				for (int i = 0; i < items.getLength(); i++) {
					Node item = items.item(i);
	
					// Child nodes include whitespace text nodes named #text; they match none of
					// the tags and are skipped.
					NodeList datosPlacemark = item.getChildNodes();
					String id_parking = "";
					String id_receptor="";
					String identificador_parking="";
					for (int j = 0; j < datosPlacemark.getLength(); j++) {
						Node dato = datosPlacemark.item(j);
						String etiqueta = dato.getNodeName();
						if ( etiqueta.equals("idParking")){
							id_parking = obtenerTexto(dato);
	
						} 
						else if ( etiqueta.equals("idsReceptores")) {
							// If idsReceptores is missing, id_receptor stays empty and
							// Integer.valueOf below throws; the outer catch then ends the whole
							// loop, while receptors saved earlier stay stored.
							id_receptor = obtenerTexto(dato);
	
						}
						else if ( etiqueta.equals("identificador_parking")) {
							identificador_parking = obtenerTexto(dato);
	
						}
					}//Fin For datosPlacemark.getLength()
					
					
					Log.d("GUARDAR PUERTA", "GUARDAR PUERTA"+" id_recep:"+id_receptor+" ID PARK:"+id_parking);
					// max_orden opens and closes the database on its own; a stored maximum of 4
					// gives order 5, an empty table gives "0" and so 1, and a null from a failed
					// query makes parseInt throw and ends the loop.
					String orden = new BDHelper(AgregarPuerta.this).max_orden(AgregarPuerta.this);
					int orden_num = Integer.parseInt(orden)+1;
					
					// Arguments follow the column order getPuertas reads: id, name, mac, order,
					// pin, parking id, parking name, activado, reto; the first receptor is named
					// "Puerta 0", and mac, pin and reto start empty with activado 0.
					Puerta aux = new Puerta(Integer.valueOf(id_receptor),"Puerta "+i,"",String.valueOf(orden_num),"",id_parking,identificador_parking,0,"",AgregarPuerta.this);
					// When the id already exists, guardarPuerta keeps the stored name and order,
					// so adding the same parking again neither renames nor reorders its doors.
					new BDHelper(AgregarPuerta.this).guardarPuerta(aux, AgregarPuerta.this);
				
					
					
				}
				
				return;
			}
			
		} catch (Exception e) {
			Log.d("ERROR", "ERROR" + e.getMessage());
		}
		
		
	}
	
	/**
	 * Joins the values of all child nodes, so text split across several nodes comes back whole; an
	 * element with no children yields an empty string.
	 */
	private String obtenerTexto(Node dato) {

		StringBuilder texto = new StringBuilder();
		NodeList fragmentos = dato.getChildNodes();

		for (int k = 0; k < fragmentos.getLength(); k++)
			texto.append(fragmentos.item(k).getNodeValue());

		return texto.toString();
	}	

	public void acercaDe(View v){
		((BlueActioAplicacion) getApplication()).acercade(v,this);	
	}
	public void organizarPuertas(View v){
		((BlueActioAplicacion) getApplication()).organizarpuertas(v,this);	
		finish();
	}
	
}
