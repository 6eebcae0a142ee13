/*
 * Plain serializable record of one door: id, name, MAC, order as text, PIN, parking id and name,
 * activation flag, and reto. serializeObject and deserializeObject turn a Puerta into a byte array
 * and back using standard Java object streams. Every field is a String or an int, so the whole
 * object can be written. The Context passed to the constructor is not kept, so it never reaches
 * the serialized bytes.
 */
package com.bratevio.BlueactioSmartKey;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Puerta implements Serializable {

	int id;
	String nombre;
	String mac;
	/**
	 * Kept as text. Lista writes it as String.valueOf(position), so the first row gets "1".
	 */
	String orden;
	String pin;
	String parking;
	String nombre_parking;
	/**
	 * Stored as an int flag.
	 */
	int activado;
	String reto;
	
	public Puerta (int id, String nombre, String mac, String orden, String pin, String parking, String nombre_parking, int activado, String reto,Context context) {
		this.id = id;
		this.nombre = nombre;
		this.mac = mac;
		this.orden = orden;
		this.pin = pin;
		this.parking = parking;
		this.nombre_parking = nombre_parking;
		this.activado = activado;
		this.reto = reto;
	}
	
	public int getId() {
		return id;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public String getMac() {
		return mac;
	}
	
	public String getOrden() {
		return orden;
	}
	
	public String getPin() {
		return pin;
	}
	
	public String getParking() {
		return parking;
	}
	
	public String getNombreParking() {
		return nombre_parking;
	}
	
	public int getActivado() {
		return activado;
	}
	
	public String getReto() {
		return reto;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public void setMac(String mac) {
		this.mac = mac;
	}
	
	public void setOrden(String orden) {
		this.orden = orden;
	}
	
	public void setPin(String pin) {
		this.pin = pin;
	}
	
	public void setParking(String parking) {
		this.parking = parking;
	}
	
	public void setNombreParking(String parking) {
		this.nombre_parking = parking;
	}
	
	public void setActivado(int activado) {
		this.activado = activado;
	}
	
	public void setReto(String reto) {
		this.reto = reto;
	}
	
	/**
	 * Writes this whole object to an in-memory stream and returns the bytes. After an IOException
	 * it logs the error and returns null, so callers must handle null.
	 */
	public byte[] serializeObject(){
		byte[] buf = null;
		ByteArrayOutputStream bos; 
		  try{
			//Serializar 
		    bos = new ByteArrayOutputStream(); 
		    ObjectOutput out = new ObjectOutputStream(bos);
		    out.writeObject(this);
		    out.close();
		    buf = bos.toByteArray();
		    
		   return buf;
		  }
		  catch(IOException ioe)
		  {
		   Log.e("serializeObject", "error", ioe);
		   return null;
		  }
		}
	
	/**
	 * Reverses serializeObject, so passing in the bytes of a Puerta returns a new Puerta with the
	 * same field values. Any failure, including bytes that hold some other type (the cast then
	 * throws), is swallowed silently and null is returned.
	 */
	public static Puerta deserializeObject(byte[] b){
		try
		  {
		    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(b));
		    Object object = in.readObject();
		    in.close();
		    
		    return (Puerta)object;
		  }

		  catch(Exception e)
		  {
		  }

		  return null;   
	}
}
