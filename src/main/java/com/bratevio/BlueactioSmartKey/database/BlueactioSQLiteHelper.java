/*
 * Stores known doors in one SQLite table keyed by a unique MAC, with a pin, two beacon identifiers
 * and a name. Each method opens its own database handle and closes it in finally, so no connection
 * is held between calls. SQLite errors are caught and printed, and the methods then return false,
 * null or an empty list. SmartDoor reads rows by column index, so it depends on the column order
 * created here.
 */
package com.bratevio.BlueactioSmartKey.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class BlueactioSQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "detection.db";

	private static final int DB_VERSION = 1;
	
	private static final String TAG = "DATABASE";

	private static final String TABLE_DOOR_TABLE_NAME = "smartdoors";
	private static final String TABLE_DOOR_ID = "id";
	private static final String TABLE_DOOR_MAC = "mac";
	private static final String TABLE_DOOR_PIN ="key";
	private static final String TABLE_DOOR_MAYOR ="adb_mayor";
	private static final String TABLE_DOOR_MINOR = "adb_minor";
	private static final String TABLE_DOOR_NAME = "name";

	public BlueactioSQLiteHelper(Context c) {
		super(c, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order is id, mac, key, adb_mayor, adb_minor, name; SmartDoor(Cursor) reads
		// positions 0 to 5, so reordering breaks it. The unique mac also makes a second insert of
		// the same MAC fail.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DOOR_TABLE_NAME + "("
				+ TABLE_DOOR_ID + " INTEGER PRIMARY KEY," +
				TABLE_DOOR_MAC + " TEXT not null unique," +
				TABLE_DOOR_PIN +" TEXT," +
				TABLE_DOOR_MAYOR + " TEXT not null," +
				TABLE_DOOR_MINOR + " TEXT not null," +
				TABLE_DOOR_NAME + " TEXT" +
				");");
	}

	/**
	 * Empty, so raising DB_VERSION would leave the existing table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Inserts the door with the given pin only if no row has its MAC; a known door yields false.
	 */
	public boolean addDoorToDatabase(SmartDoor door, String pin) {
		boolean hasBeenInserted = false;
		if (!isDoorAlreadyInDB(door.getMac())) {
			SQLiteDatabase db = getWritableDatabase();
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put(TABLE_DOOR_MAC, door.getMac());
				initialValues.put(TABLE_DOOR_PIN, pin);
				initialValues.put(TABLE_DOOR_MAYOR, door.getAdb_mayor());
				initialValues.put(TABLE_DOOR_MINOR, door.getAdb_minor());
				initialValues.put(TABLE_DOOR_NAME, door.getName());
				// insert reports failure by returning -1, not by throwing.
				hasBeenInserted = db.insert(TABLE_DOOR_TABLE_NAME,null, initialValues) != -1;
			} catch (SQLiteException ex){
				ex.printStackTrace();
			} finally{
				db.close();
			}
			Log.d(TAG, "Door with mac:" + door.getMac() + " inserted into db");
		} else {
			Log.d(TAG, "Door with mac:" + door.getMac() + " was already on db");
		}
		return hasBeenInserted;
	}
	
	public ArrayList<SmartDoor> getDoors() {
		ArrayList<SmartDoor> doors = new ArrayList<>();
		SQLiteDatabase sqlDB = getReadableDatabase();
		try {
			// On an empty table moveToFirst leaves the cursor after the last row, so the loop
			// never runs and an empty list is returned.
			Cursor cursor = sqlDB.query(TABLE_DOOR_TABLE_NAME, null, null, null, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				doors.add(new SmartDoor(cursor));
				cursor.moveToNext();
			}
			cursor.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			sqlDB.close();
		}
		return doors;
	}

	/**
	 * True when at least one row matches the MAC; a query error yields false.
	 */
	private boolean isDoorAlreadyInDB(String mac) {
		SQLiteDatabase sqlDB = getReadableDatabase();
		boolean wasFound = false;
		try {
			String WHERE = TABLE_DOOR_MAC + " = ?";
			String [] WHERE_ARGS = {mac};
			Cursor cursor = sqlDB.query(TABLE_DOOR_TABLE_NAME,null, WHERE, WHERE_ARGS, null, null, null);
			if (cursor.getCount()>0){
				wasFound = true;
			}else {
				wasFound = false;
			}
			cursor.close();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			sqlDB.close();
		}
		return wasFound;
	}

	/**
	 * Returns the pin for this id, or null when no single row matches, the column is null or the
	 * query fails. The id is bound as text: 7 becomes "7".
	 */
	String getDoorPin(int id) {
		SQLiteDatabase sqlDB= getReadableDatabase();
		String returnValue = null;
		try{
			String []SELECT = {TABLE_DOOR_PIN};
			String WHERE = TABLE_DOOR_ID + " = ?";
			String [] WHERE_ARGS = {id+""};
			Cursor cursor = sqlDB.query(TABLE_DOOR_TABLE_NAME,SELECT, WHERE, WHERE_ARGS, null, null, null);
			if (cursor.getCount()==1){
				cursor.moveToFirst();
				returnValue =  cursor.getString(0);
			}
			cursor.close();
		}catch (Exception ex){
			ex.printStackTrace();
		}finally {
			sqlDB.close();
		}
		return returnValue;
	}

	/**
	 * Returns the door for this MAC or null; the return inside catch still runs the finally close.
	 */
	SmartDoor getSmartDoor(String mac){
		SQLiteDatabase sqlDB= getReadableDatabase();
		SmartDoor returnValue = null;
		try{
			String WHERE = TABLE_DOOR_MAC + " = ?";
			String [] WHERE_ARGS = {mac};
			Cursor cursor = sqlDB.query(TABLE_DOOR_TABLE_NAME,null, WHERE, WHERE_ARGS, null, null, null);
			if (cursor.getCount()==1){
				cursor.moveToFirst();
				returnValue =  new SmartDoor(cursor);
			}
			cursor.close();
		}catch (Exception e){
			return returnValue;
		}finally {
			sqlDB.close();
		}
		return returnValue;
	}

	/**
	 * Sets only the pin column of the MAC's row to NULL; the row and its name stay.
	 */
	public void removeDoorPin(SmartDoor door) {
		SQLiteDatabase sqlDB = getReadableDatabase();
		Log.e(TAG, "Delete door[" + door.getMac() + "] password");
		try {
			ContentValues cv = new ContentValues();
			cv.putNull(TABLE_DOOR_PIN);
			String[] args = new String[] { door.getMac() };
			sqlDB.update(TABLE_DOOR_TABLE_NAME, cv, TABLE_DOOR_MAC + "= ?", args);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			sqlDB.close();
		}
	}

	/**
	 * Writes only the non-null arguments: with name "Front" and pin null, the name changes and the
	 * stored pin is kept. Both null is rejected, as there would be nothing to set. The result is
	 * true whenever update did not throw, even if no row had this MAC.
	 */
	public boolean updateDoorData(String doorMac, String name, String pin) {
		boolean hasBeenUpdated = false;
		if (name == null && pin == null) {
			throw new InvalidParameterException("Either name or pin must be not null to make some actual change");
		}
		SQLiteDatabase sqlDB = getReadableDatabase();
		Log.e(TAG, "Save door[" + doorMac + "] " + name);
		try {
			ContentValues cv = new ContentValues();
			if (name != null){
				cv.put(TABLE_DOOR_NAME, name);
			}
			if (pin != null){
				cv.put(TABLE_DOOR_PIN, pin);
			}
			String[] args = new String[] { doorMac };
			sqlDB.update(TABLE_DOOR_TABLE_NAME, cv, TABLE_DOOR_MAC + "= ?", args);
			hasBeenUpdated = true;
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			sqlDB.close();
		}
		return hasBeenUpdated;
	}

	/**
	 * Persists the change, then copies a new name onto the given object; the pin is not kept on
	 * it.
	 */
	public void updateDoorData(SmartDoor door, String name, String pin) {
		if (updateDoorData(door.getMac(),name,pin)){
			if (name != null) {
				door.setName(name);
			}
		}
	}

	/**
	 * Deletes by id rather than MAC, so the object must carry the id read from the database or a
	 * parcel.
	 */
	public void deleteDoor(SmartDoor door) {
		SQLiteDatabase sqlDB = getReadableDatabase();
		Log.e(TAG, "DELETE door[" + door.getMac() + "] " );
		try {
			String[] args = new String[] { ""+door.getId() };
			sqlDB.delete(TABLE_DOOR_TABLE_NAME, TABLE_DOOR_ID + "= ?", args);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		} finally {
			sqlDB.close();
		}
	}
}
