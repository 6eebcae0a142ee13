/*
 * Stand-in for the SOAP web service of the Spanish screens (a server that can't be had here): a
 * small SOAP server on this machine (R.string.ws_url) with real state. Users by phone with their
 * password and registration id; parkings by code with their receptors from stubs/parkings.csv;
 * each user's parkings are granted when requested, and the parking's manager may block or drop
 * them (bloquear, quitar). Replies are the XML texts the screens compare with.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStub implements HttpHandler {
    public static final int PORT = 8089;
    private static final String XML = "<?xml version=\"1.0\"?><xml>";

    private static class Parking {
        String codigo, id, nombre;
        final List<String[]> receptores = new ArrayList<String[]>(); // id, mac, pin
    }

    private static class Usuario {
        String regId, password;
        final Map<String, String> estados = new LinkedHashMap<String, String>(); // parking id -> ACTIVO | BLOQUEADO
        final Map<String, Integer> versiones = new HashMap<String, Integer>();
    }

    private final HttpServer server;
    private final Map<String, Parking> parkings = new LinkedHashMap<String, Parking>();
    private final Map<String, Usuario> usuarios = new LinkedHashMap<String, Usuario>();

    public WebServiceStub(File datos) throws IOException {
        for (String linea : Files.readAllLines(datos.toPath(), StandardCharsets.UTF_8)) {
            if (linea.startsWith("#") || linea.trim().isEmpty()) {
                continue;
            }
            String[] campos = linea.split(";");
            Parking p = new Parking();
            p.codigo = campos[0];
            p.id = campos[1];
            p.nombre = campos[2];
            for (String receptor : campos[3].split(",")) {
                p.receptores.add(receptor.split("/"));
            }
            parkings.put(p.codigo, p);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/ws", this);
        server.start();
    }

    /** Starts the stand-in on stubs/parkings.csv. */
    public static WebServiceStub start() throws IOException {
        return new WebServiceStub(new File("stubs/parkings.csv"));
    }

    public void stop() {
        server.stop(0);
    }

    /** The receptors of a parking as id, mac and pin, as the data file gives them. */
    public List<String[]> receptores(String codigo) {
        return parkings.get(codigo).receptores;
    }

    /** The parking's manager blocks the user's access: the doors stay, but don't open. */
    public synchronized void bloquear(String telefono, String codigo) {
        Usuario u = usuarios.get(telefono);
        u.estados.put(parkings.get(codigo).id, "BLOQUEADO");
        cambiar(u, parkings.get(codigo).id);
    }

    /** The parking's manager drops the user from the parking. */
    public synchronized void quitar(String telefono, String codigo) {
        usuarios.get(telefono).estados.remove(parkings.get(codigo).id);
    }

    private static void cambiar(Usuario u, String idParking) {
        Integer v = u.versiones.get(idParking);
        u.versiones.put(idParking, v == null ? 1 : v + 1);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String respuesta;
        String metodo = "";
        try {
            // Envelope, then Body, then the call with its parameters
            Element llamada = primerHijo(primerHijo(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody()).getDocumentElement()));
            metodo = llamada.getTagName().substring(llamada.getTagName().indexOf(':') + 1);
            Map<String, String> p = new HashMap<String, String>();
            for (Node n = llamada.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    p.put(((Element) n).getTagName(), n.getTextContent());
                }
            }
            respuesta = responder(metodo, p);
        } catch (Exception e) {
            respuesta = resultado("ERROR");
        }
        String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><ns1:" + metodo + "Response xmlns:ns1=\"urn:" + metodo + "\"><return>"
                + respuesta.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</return></ns1:" + metodo + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        byte[] bytes = sobre.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Element primerHijo(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String resultado(String r) {
        return XML + "<Resultado>" + r + "</Resultado></xml>";
    }

    private synchronized String responder(String metodo, Map<String, String> p) {
        Usuario u = usuarios.get(p.get("telefono"));
        boolean autenticado = u != null && u.password.equals(p.get("password"));
        if (metodo.equals("insertarUsuario")) {
            if (u != null) {
                return resultado("EXISTE");
            }
            u = new Usuario();
            asignar(u, p.get("regId"));
            u.password = p.get("password");
            usuarios.put(p.get("telefono"), u);
            return resultado("OK");
        } else if (metodo.equals("cambiarUsuario")) {
            if (u == null) {
                return resultado("NO_USER");
            }
            if (!autenticado) {
                return resultado("KO_PASS");
            }
            asignar(u, p.get("regId"));
            return resultado("OK");
        } else if (metodo.equals("cambiarPass")) {
            if (!autenticado) {
                return resultado("KO_PASS");
            }
            u.password = p.get("new_password");
            return resultado("OK");
        } else if (metodo.equals("insertarSolicitudParking")) {
            return solicitud(p.get("cod_parking"), p.get("id_usuario"));
        } else if (metodo.equals("estadoParking")) {
            return autenticado ? estado(u, p.get("id_parking"), p.get("retos")) : resultado("KO_PASS");
        } else if (metodo.equals("parkingsUsuario")) {
            if (!autenticado) {
                return resultado("KO_PASS");
            }
            StringBuilder sb = new StringBuilder(XML + "<receptores>");
            for (String id : u.estados.keySet()) {
                receptores(sb, u, porId(id), true);
            }
            return sb.append("</receptores></xml>").toString();
        }
        return resultado("ERROR");
    }

    /** A registration id belongs to one account: the one that last registered or logged in with it. */
    private void asignar(Usuario u, String regId) {
        for (Usuario otro : usuarios.values()) {
            if (otro.regId != null && otro.regId.equals(regId)) {
                otro.regId = null;
            }
        }
        u.regId = regId;
    }

    private String solicitud(String codigo, String regId) {
        Usuario u = null;
        for (Usuario candidato : usuarios.values()) {
            if (candidato.regId != null && candidato.regId.equals(regId)) {
                u = candidato;
            }
        }
        if (u == null) {
            return resultado("NO_USER");
        }
        Parking parking = parkings.get(codigo);
        if (parking == null) {
            return resultado("NO_PARKING");
        }
        if (u.estados.containsKey(parking.id)) {
            return resultado("YA_PARKING");
        }
        u.estados.put(parking.id, "ACTIVO");
        cambiar(u, parking.id);
        StringBuilder sb = new StringBuilder(XML + "<receptores>");
        receptores(sb, u, parking, false);
        return sb.append("</receptores></xml>").toString();
    }

    /** BORRADO, BLOQUEADO, SIN_CAMBIOS when the retos sent are the current ones, else the doors. */
    private String estado(Usuario u, String idParking, String retos) {
        String estado = u.estados.get(idParking);
        if (estado == null) {
            return resultado("BORRADO");
        }
        if (estado.equals("BLOQUEADO")) {
            return resultado("BLOQUEADO");
        }
        Parking parking = porId(idParking);
        List<String> actuales = new ArrayList<String>();
        for (String[] r : parking.receptores) {
            actuales.add(reto(u, parking, r));
        }
        List<String> enviados = new ArrayList<String>(Arrays.asList(retos.split("\\|")));
        actuales.sort(null);
        enviados.sort(null);
        if (actuales.equals(enviados)) {
            return resultado("SIN_CAMBIOS");
        }
        StringBuilder sb = new StringBuilder(XML + "<receptores>");
        receptores(sb, u, parking, true);
        return sb.append("</receptores></xml>").toString();
    }

    private Parking porId(String id) {
        for (Parking p : parkings.values()) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    private static String reto(Usuario u, Parking parking, String[] receptor) {
        return receptor[0] + "." + u.versiones.get(parking.id);
    }

    private static void receptores(StringBuilder sb, Usuario u, Parking parking, boolean concedidos) {
        for (String[] r : parking.receptores) {
            sb.append("<receptor><idParking>").append(parking.id).append("</idParking><idsReceptores>").append(r[0])
                    .append("</idsReceptores><identificador_parking>").append(parking.nombre).append("</identificador_parking>");
            if (concedidos) {
                boolean activo = "ACTIVO".equals(u.estados.get(parking.id));
                sb.append("<mac>").append(activo ? r[1] : "").append("</mac><pin>").append(activo ? r[2] : "")
                        .append("</pin><activado>").append(activo ? 1 : 0).append("</activado><reto>")
                        .append(reto(u, parking, r)).append("</reto>");
            }
            sb.append("</receptor>");
        }
    }
}
