package com.bratevio.BlueactioSmartKey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Application of the Spanish screens: the stored account, the SOAP web service, the door states
 * it hands out, and opening a door by advertising its pin over Bluetooth LE.
 */
public class BlueActioAplicacion extends MainApplication {

	private static final String PREFERENCIAS = "blueactio";
	// Manufacturer id under which the pin is advertised: 0xFFFF is the id kept for tests and
	// devices of one's own.
	public static final int ID_FABRICANTE = 0xFFFF;
	private static final int TIEMPO_ANUNCIO = 3000;

	/** One prefix per entry of R.array.paises after the first ("select a country"). */
	public String[] prefijos_paises;

	private boolean enBackground = false;
	private ProgressDialog progreso;
	private volatile boolean anunciando = false;
	// Web-service work runs here in order: the doors of a login are stored before a refresh reads
	// them.
	private final ExecutorService trabajos = Executors.newSingleThreadExecutor();

	@Override
	public void onCreate() {
		super.onCreate();
		prefijos_paises = getResources().getStringArray(R.array.prefijos_paises);
	}

	public boolean getEnBackground() {
		return enBackground;
	}

	public void setEnBackground(boolean enBackground) {
		this.enBackground = enBackground;
	}

	private SharedPreferences preferencias() {
		return getSharedPreferences(PREFERENCIAS, MODE_PRIVATE);
	}

	/**
	 * Stored values come back as they were saved; an empty one always as the literal "", since
	 * BlueActio compares it with ==.
	 */
	private String leer(String clave) {
		String valor = preferencias().getString(clave, "");
		return valor.length() == 0 ? "" : valor;
	}

	private void guardar(String clave, String valor) {
		preferencias().edit().putString(clave, valor).commit();
	}

	public String getTel() {
		return leer("telefono");
	}

	public void setTel(String tel) {
		guardar("telefono", tel);
	}

	public String getPassword() {
		return leer("password");
	}

	public void setPassword(String password) {
		guardar("password", password);
	}

	public String getIdTerminal() {
		return leer("id_terminal");
	}

	public void setIdTerminal(String idTerminal) {
		guardar("id_terminal", idTerminal);
	}

	public boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo red = cm.getActiveNetworkInfo();
		return red != null && red.isConnected();
	}

	/**
	 * Calls a method of the SOAP web service (R.string.ws_url) with the parameters in their order
	 * and returns the text of its result, or "" when the service can't be reached.
	 */
	public String llamarWS(String metodo, String soapAction, LinkedHashMap<String, String> parametros, int timeout, Context context) {
		StringBuilder sobre = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<ns:" + metodo + " xmlns:ns=\"urn:" + metodo + "\">");
		for (Map.Entry<String, String> p : parametros.entrySet()) {
			sobre.append("<").append(p.getKey()).append(">").append(escapar(p.getValue()))
					.append("</").append(p.getKey()).append(">");
		}
		sobre.append("</ns:").append(metodo).append("></soap:Body></soap:Envelope>");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(context.getString(R.string.ws_url)).openConnection();
			con.setConnectTimeout(timeout);
			con.setReadTimeout(timeout);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			con.setRequestProperty("SOAPAction", soapAction);
			OutputStream out = con.getOutputStream();
			out.write(sobre.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream respuesta = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				respuesta.write(buffer, 0, n);
			}
			in.close();
			Document doc = leerXml(respuesta.toString("UTF-8"));
			NodeList resultado = doc.getElementsByTagName("return");
			return resultado.getLength() > 0 ? resultado.item(0).getTextContent() : "";
		} catch (Exception e) {
			Log.e("llamarWS", "llamarWS " + metodo + ": " + e);
			return "";
		}
	}

	private static String escapar(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static Document leerXml(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Asks the web service the state of every stored parking, sending the retos it holds, and
	 * applies each answer. Blocks: callers run it off the UI thread.
	 */
	public void check_state_user(Activity activity, int timeout) {
		BDHelper bd = new BDHelper(activity);
		Vector<String> parkings = bd.getIdsParkings();
		for (String id_parking : parkings) {
			LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
			parametros.put("telefono", getTel());
			parametros.put("password", getPassword());
			parametros.put("id_parking", id_parking);
			parametros.put("retos", bd.getRetosParking(id_parking));
			String respuesta = llamarWS("estadoParking", "urn:estadoParking#estadoParking", parametros, timeout, activity);
			aplicarEstadoParking(id_parking, respuesta, activity);
		}
	}

	/**
	 * Applies a parking's state to its stored doors: BLOQUEADO deactivates them, BORRADO deletes
	 * them, a list of receptores stores them; anything else (SIN_CAMBIOS, an error) leaves them.
	 */
	public void aplicarEstadoParking(String id_parking, String xml, Context context) {
		try {
			Document doc = leerXml(xml);
			NodeList resultado = doc.getElementsByTagName("Resultado");
			String estado = resultado.getLength() > 0 ? resultado.item(0).getTextContent() : "";
			BDHelper bd = new BDHelper(context);
			if (estado.equals("BLOQUEADO")) {
				bd.desactivarPuertasParking(id_parking);
			} else if (estado.equals("BORRADO")) {
				bd.borrarPuertasParking(id_parking);
			} else if (doc.getElementsByTagName("receptores").getLength() == 1) {
				guardarReceptores(doc, bd, context);
			}
		} catch (Exception e) {
			Log.d("estado parking", "estado parking " + id_parking + ": " + e.getMessage());
		}
	}

	/**
	 * Stores each receptor as a door: a new one as "Puerta i" at the end of the list, a known one
	 * keeping its name and order, with its new mac, pin, state and reto.
	 */
	private void guardarReceptores(Document doc, BDHelper bd, Context context) {
		NodeList receptores = doc.getElementsByTagName("receptor");
		for (int i = 0; i < receptores.getLength(); i++) {
			Element receptor = (Element) receptores.item(i);
			int id = Integer.parseInt(texto(receptor, "idsReceptores"));
			Puerta guardada = bd.getPuerta(id, context);
			String nombre = guardada == null ? "Puerta " + i : guardada.getNombre();
			String orden = guardada == null ? String.valueOf(Integer.parseInt(bd.max_orden(context)) + 1) : guardada.getOrden();
			Puerta puerta = new Puerta(id, nombre, texto(receptor, "mac"), orden, texto(receptor, "pin"),
					texto(receptor, "idParking"), texto(receptor, "identificador_parking"),
					Integer.parseInt(texto(receptor, "activado")), texto(receptor, "reto"), context);
			bd.guardarPuerta(puerta, context);
			if (guardada != null && !puerta.getReto().equals(guardada.getReto())) {
				bd.actualizarReto(puerta, context);
			}
		}
	}

	private static String texto(Element padre, String etiqueta) {
		NodeList nodos = padre.getElementsByTagName(etiqueta);
		return nodos.getLength() > 0 ? nodos.item(0).getTextContent() : "";
	}

	/** After a login: stores the doors of every parking that the user holds. */
	public void check_all_parks(final Activity activity) {
		final LinkedHashMap<String, String> parametros = new LinkedHashMap<String, String>();
		parametros.put("telefono", getTel());
		parametros.put("password", getPassword());
		trabajos.execute(new Runnable() {
			public void run() {
				String respuesta = llamarWS("parkingsUsuario", "urn:parkingsUsuario#parkingsUsuario", parametros, 15000, activity);
				aplicarEstadoParking("", respuesta, activity);
			}
		});
	}

	/**
	 * Back in the app: refreshes the door states off the UI thread, then reloads BlueActio's list.
	 */
	public void becomeActive(final Activity activity) {
		trabajos.execute(new Runnable() {
			public void run() {
				check_state_user(activity, 15000);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (activity instanceof BlueActio && !activity.isFinishing()) {
							((BlueActio) activity).recargarLista();
						}
					}
				});
			}
		});
	}

	public void alert(String titulo, String mensaje, Context context) {
		final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(titulo);
		alertDialog.setMessage(mensaje);
		alertDialog.setIcon(R.drawable.logo);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}

	public void espere(Context context, int mensaje) {
		progreso = ProgressDialog.show(context, "", getString(mensaje));
	}

	public void quitarEspere() {
		if (progreso != null) {
			progreso.dismiss();
			progreso = null;
		}
	}

	/** Starts the app again at BlueActio, in a new task. */
	public void reiniciar() {
		Intent intent = new Intent(this, BlueActio.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void acercade(View view, Activity activity) {
		activity.startActivityForResult(new Intent(activity, Perfil.class), 0);
	}

	public void organizarpuertas(View view, Activity activity) {
		activity.startActivityForResult(new Intent(activity, Lista.class), 0);
	}

	public void agregarpuerta(View view, Activity activity) {
		activity.startActivityForResult(new Intent(activity, AgregarPuerta.class), 0);
	}

	/**
	 * Advertises the door's pin over Bluetooth LE for TIEMPO_ANUNCIO ms, so that the receptor
	 * holding that pin opens; until then conexionAcabada is false.
	 */
	public void abrirPuerta(Puerta puerta, final Activity activity) {
		BluetoothAdapter adaptador = BluetoothAdapter.getDefaultAdapter();
		final BluetoothLeAdvertiser anunciante = adaptador == null || !adaptador.isEnabled() ? null : adaptador.getBluetoothLeAdvertiser();
		if (anunciante == null) {
			alert(getString(R.string.error), getString(R.string.fallo_abrir), activity);
			return;
		}
		final AdvertiseCallback respuesta = new AdvertiseCallback() {
			@Override
			public void onStartFailure(int errorCode) {
				terminarAnuncio();
				alert(getString(R.string.error), getString(R.string.fallo_abrir), activity);
			}
		};
		AdvertiseSettings ajustes = new AdvertiseSettings.Builder()
				.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
				.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
				.setConnectable(false).build();
		AdvertiseData datos = new AdvertiseData.Builder()
				.addManufacturerData(ID_FABRICANTE, puerta.getPin().getBytes()).build();
		anunciando = true;
		espere(activity, R.string.abriendo);
		anunciante.startAdvertising(ajustes, datos, respuesta);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (anunciando) {
					anunciante.stopAdvertising(respuesta);
					terminarAnuncio();
				}
			}
		}, TIEMPO_ANUNCIO);
	}

	private void terminarAnuncio() {
		anunciando = false;
		quitarEspere();
	}

	public boolean conexionAcabada() {
		return !anunciando;
	}
}
