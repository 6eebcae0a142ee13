/*
 * Holds one door's identity and live detection state, and travels between Android components as a
 * Parcelable. Database rows, detected beacons and parcels each build it through their own
 * constructor. The pin field is never filled from rows or parcels; getPin reads the pin from the
 * database by id instead. Distance and door state are runtime only and are not parcelled.
 */
package com.bratevio.BlueactioSmartKey.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bratevio.BlueactioSmartKey.bluetooth_le.DetectedBeacon;

public class SmartDoor implements Parcelable {

	public static final int PIN_IS_NOT_SET = 1;
	public static final int UNKNOWN_STATE = 0;

	private int id;

	private String mac;
	private String pin;
	private String adb_mayor;
	private String adb_minor;
	private String name;

	private int doorState = UNKNOWN_STATE;

	/**
	 * NaN means no distance has been measured; isOnRange stays false until a finite distance is
	 * set.
	 */
	private double distance = Double.NaN;

	/**
	 * Reads columns by position in the order BlueactioSQLiteHelper creates them, skipping 2, the
	 * pin.
	 */
	SmartDoor(Cursor cursor) {
		id = cursor.getInt(0);
		mac = cursor.getString(1);
		adb_mayor = cursor.getString(3);
		adb_minor = cursor.getString(4);
		name = cursor.getString(5);
	}

	/**
	 * id keeps its default 0 here, and getPin and deleteDoor look it up as is.
	 */
	public SmartDoor(DetectedBeacon beacon, String name) {
		this.name = name;
		mac = beacon.getMac();
		adb_mayor = beacon.getMayor();
		adb_minor = beacon.getMinor();
	}

	SmartDoor(String mac, String pin, String adb_minor, String adb_mayor, String name) {
		this.mac = mac;
		this.pin = pin;
		this.adb_minor = adb_minor;
		this.adb_mayor = adb_mayor;
		this.name = name;
	}

	int getId() {
		return id;
	}

	public void setDoorState(int doorState) {
		this.doorState = doorState;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public String getMac() {
		return mac;
	}

	public String getAdb_minor() {
		return adb_minor;
	}

	public String getAdb_mayor() {
		return adb_mayor;
	}

	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public boolean isOnRange() {
		return !Double.isNaN(getDistance()) && !Double.isInfinite(getDistance());
	}

	/**
	 * Opens a new helper and queries by id on every call; returns null when no row matches.
	 */
	public String getPin(Context c){
		BlueactioSQLiteHelper sqLiteHelper = new BlueactioSQLiteHelper(c);
		return sqLiteHelper.getDoorPin(id);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(mac);
		dest.writeString(adb_minor);
		dest.writeString(adb_mayor);
		dest.writeString(name);
	}

	public static final Parcelable.Creator<SmartDoor> CREATOR = new Parcelable.Creator<SmartDoor>() {
		@Override
		public SmartDoor createFromParcel(Parcel in) {
			// The id is read first because writeToParcel writes it first and no constructor takes
			// it.
			int id = in.readInt();
			// mac, minor, mayor and name, in the order writeToParcel wrote them
			SmartDoor door = new SmartDoor(in.readString(), null, in.readString(), in.readString(), in.readString());
			door.id = id;
			return door;
		}

		@Override
		public SmartDoor[] newArray(int size) {
			return new SmartDoor[size];
		}
	};
}
