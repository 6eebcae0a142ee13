/*
 * SQLite storage for doors in one puertas table keyed by id_puerta, each row holding a name, MAC,
 * order, PIN, parking id, parking name, activation flag and reto value. Each method opens its own
 * readable or writable handle, stores it in the shared database field and, on its normal path,
 * closes it through close() before returning, so nested calls such as estaPuerta inside
 * guardarPuerta open and close separately. Order is stored as text but sorted and maximized as an
 * integer. Most methods catch and log exceptions, with readers returning null, false or an empty
 * string; desactivarPuertasParking, borrarPuertasParking and borrarPuertas let them reach the
 * caller.
 */
package com.bratevio.BlueactioSmartKey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class BDHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "blueactio.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Holds the handle from the most recent call; close() acts on it, so close() needs a prior
     * get*Database call on this instance.
     */
    SQLiteDatabase database;
    
    private static String table_puertas = "puertas";

    public BDHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase database) {
              
		Log.d("CREAMOS LA BBDD","CREAMOS LA BBDD");
		// Column order here is relied on by the positional INSERT in guardarPuerta and by the
		// cursor indexes 0 to 8 in the readers, so adding or moving a column means changing all of
		// them.
		database.execSQL("CREATE TABLE IF NOT EXISTS "+table_puertas+"([id_puerta] [bigint] NOT NULL,[nombre] [varchar](25) NOT NULL,[mac] [varchar](25) NOT NULL,[orden] [varchar](25) NOT NULL,[pin] [varchar](25) NOT NULL,[id_parking] [varchar](25) NOT NULL,[nombre_parking] [varchar](25) NOT NULL,[activado] [smallint] NOT NULL,[reto] [varchar](40) NOT NULL,CONSTRAINT [PK_puertas] PRIMARY KEY([id_puerta]))");			

    }

	@Override
	public void close() {
		database.close();
	}
    
    
    
    
	/**
	 * Runs only when DATABASE_VERSION is raised above the stored version; with an empty body such
	 * an upgrade leaves the schema unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	public void guardarPuerta(Puerta entrada,Context context) {

		try {
			// An existing door has only mac, pin, parking name and activado replaced, keeping its
			// name, order, parking id and reto; a new door is inserted with every column.
			if(estaPuerta(entrada.getId())){
				//hacemos update de activa, mac y pin
				database = getWritableDatabase();
				
				// id and activado are concatenated as numbers, while the text fields are bound as
				// parameters.
				String consulta = "UPDATE "+table_puertas+" SET " +
						" mac = ?, "+
						" pin = ?, "+ 
						" nombre_parking = ?, "+ 
						" activado = "+entrada.getActivado()+" WHERE id_puerta = "+entrada.getId();
				
				Log.d("guardar puerta", "guardar puerta " + consulta);
				database.execSQL(consulta, new Object[]{
						String.valueOf(entrada.getMac()),
						String.valueOf(entrada.getPin()),
						String.valueOf(entrada.getNombreParking())});
				close();
				
				
			}
			else{
				// Insert
				database = getWritableDatabase();
				// The INSERT has no column list, so its values must follow the table's column
				// order; OR REPLACE overwrites a row with the same id_puerta, as when estaPuerta
				// returned false after an error.
				String consulta = "INSERT OR REPLACE INTO "+table_puertas+"  VALUES (" 
						+ entrada.getId() + ","							//ID_PUERTA
						+ "?,"											//NOMBRE
						+ "?,"											//MAC
						+ "?,"											//orden 
						+ "?," 											//PIN
						+ "?," 											//ID_PARKING
						+ "?," 											//NOMBRE_PARKING
						+ entrada.getActivado() + ","					//ACTIVADO
						+ "?)";											//RETO
				
				database.execSQL(consulta, new Object[]{
						String.valueOf(entrada.getNombre()),
						String.valueOf(entrada.getMac()),
						String.valueOf(entrada.getOrden()),
						String.valueOf(entrada.getPin()),
						String.valueOf(entrada.getParking()),
						String.valueOf(entrada.getNombreParking()),
						String.valueOf(entrada.getReto())});
				close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	
	//ACTUALIZAR:
	public void actualizarOrdenPuerta(Puerta entrada,Context context) {

		try {
			database = getWritableDatabase();
		      
			// Changes only the order column of the row with this id; if no row matches, nothing
			// changes.
			String consulta = "UPDATE "+table_puertas+" SET " +
					" orden = ?"+
					" WHERE id_puerta = "+entrada.getId();			
			
			
			Log.d("guardar puerta", "guardar puerta " + consulta);
			database.execSQL(consulta, new Object[]{String.valueOf(entrada.getOrden())});
			close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void actualizarNombrePuerta(Puerta entrada,Context context) {

		try {
			database = getWritableDatabase();
		      
			String consulta = "UPDATE "+table_puertas+" SET " +
					" nombre = ?"+
					" WHERE id_puerta = "+entrada.getId();			
			
			
			Log.d("guardar puerta", "guardar puerta " + consulta);
			database.execSQL(consulta, new Object[]{String.valueOf(entrada.getNombre())});
			close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void actualizarReto(Puerta entrada,Context context) {

		try {
			database = getWritableDatabase();
		      
			String consulta = "UPDATE "+table_puertas+" SET " +
					" reto = ?"+
					" WHERE id_puerta = "+entrada.getId();			
			
			
			Log.d("guardar puerta", "guardar puerta " + consulta);
			database.execSQL(consulta, new Object[]{String.valueOf(entrada.getReto())});
			close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	
	public void borrarParking(String id,Context context) {

		try {
			database = getWritableDatabase();
		      
			// Same deletion as borrarPuertasParking, but here failures are caught and logged.
			String consulta = "DELETE FROM "+table_puertas+"  WHERE id_parking=?";
			
			database.execSQL(consulta, new Object[]{String.valueOf(id)});
			close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	public Vector<Puerta> getPuertas(Context context) {
		try{
	        database = this.getReadableDatabase();
	        Vector<Puerta> vector = new Vector<Puerta>();
	        Puerta aux;

	    	// CAST makes the ordering numeric: orders "2", "10", "9" come back as 2, 9, 10,
	    	// whereas text order would put "10" first. An empty table gives an empty vector, since
	    	// isAfterLast is true right after moveToFirst.
	    	Cursor cur = database.rawQuery("SELECT * from "+table_puertas+"  ORDER BY CAST(orden AS INTEGER)",new String[]{});
	    	cur.moveToFirst();
	    	while (!cur.isAfterLast()) { 	    		
	    		
	    		aux = new Puerta(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getString(3),cur.getString(4),cur.getString(5),cur.getString(6),cur.getInt(7),cur.getString(8) ,context);
	    		vector.add(aux);
				cur.moveToNext();
	    	}
	        cur.close();
			this.close();   
			return vector;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}  			
	}		
	
	public Puerta getPuerta(int id,Context context) {
		try{
	        database = this.getReadableDatabase();
	        Puerta aux=null;

	    	// id_puerta is the primary key, so at most one row matches; no match leaves aux null.
	    	Cursor cur = database.rawQuery("SELECT * from "+table_puertas+" where id_puerta="+id,new String[]{});
	    	cur.moveToFirst();
	    	
	    	while (!cur.isAfterLast()) {  	    		
	    		aux = new Puerta(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getString(3),cur.getString(4),cur.getString(5),cur.getString(6),cur.getInt(7),cur.getString(8) ,context);
				cur.moveToNext();
	    	}
	    	
	    	
	        cur.close();
			this.close(); 	    	
	    	
	    	return aux;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}  	
	}	
	public Puerta getPuerta(String nombre, String parking,Context context) {
		try{
	        database = this.getReadableDatabase();
	        Puerta aux=null;

	    	// Matches on the nombre_parking column, not id_parking; if several rows match, the
	    	// loop keeps the last one.
	    	Cursor cur = database.rawQuery("SELECT * from "+table_puertas+" where nombre=? AND nombre_parking = ?",
	    			new String[]{String.valueOf(nombre), String.valueOf(parking)});
	    	cur.moveToFirst();
	    	
	    	while (!cur.isAfterLast()) {  	    	
				
	    		aux = new Puerta(cur.getInt(0),cur.getString(1),cur.getString(2),cur.getString(3),cur.getString(4),cur.getString(5),cur.getString(6),cur.getInt(7),cur.getString(8), context);
	    		cur.moveToNext();
	    	}
	    	
	    	
	        cur.close();
			this.close(); 	    	
	    	
	    	return aux;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}  	
	}	
	
	public boolean estaPuerta(int id) {
		boolean devolver;
		try{
	        database = this.getReadableDatabase();

	    	// An error counts as absent, so guardarPuerta then takes the INSERT OR REPLACE path.
	    	Cursor cur = database.rawQuery("SELECT * from "+table_puertas+" where id_puerta="+id,new String[]{});
	    	if(cur.getCount()>0){
	    		devolver = true;
	    	}	
	    	else{
	    		devolver = false;
	    	}
	    	
	    	cur.close();
			this.close(); 	    	
	    	
	    	
		}
		catch(Exception e){
			e.printStackTrace();
			devolver = false;
		}  	
		
		return devolver;
	}	
	
	
	public String max_orden(Context context) {
		try{
	        database = this.getReadableDatabase();
	        String orden = "1";
	    	// An aggregate without GROUP BY returns one row even on an empty table, where its
	    	// value is NULL; that becomes "0" below, so callers adding 1 start at order 1. Numeric
	    	// max picks 10 over 9, where text max would pick "9".
	    	Cursor cur = database.rawQuery("SELECT max(CAST(orden AS INTEGER)) from "+table_puertas,new String[]{});
	    	cur.moveToFirst();
	    	

	    	while (!cur.isAfterLast()) {      		
	    		orden = cur.getString(0);
	    		cur.moveToNext();
	    	}		  
	    	if(orden == null){
	    		orden = "0";
	    	}
	    	
	        cur.close();
			this.close();   
			Log.d("max_orden", "max_orden: "+orden);
			return orden;
		}
		catch(Exception e){
			Log.d("ERROR max_orden", "ERROR max_orden: "+e.getMessage());
			// null marks a failed query; a caller parsing the result as a number then fails too.
			return null;
		}  			
	}		
	
	public Vector<String> getIdsParkings() {
		try{
	        database = this.getReadableDatabase();
	        Vector<String> vector = new Vector<String> ();
	        String aux;

	    	// SQLite table names ignore case, so Puertas names the same table as table_puertas.
	    	Cursor cur = database.rawQuery("select distinct(id_parking) from Puertas",new String[]{});
	    	cur.moveToFirst();
	    	while (!cur.isAfterLast()) { 	    		
	    		
	    		aux = cur.getString(0);
	    		vector.add(aux);
				cur.moveToNext();
	    	}
	        cur.close();
			this.close();   
			return vector;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}  			
	}		
	
	
	
	public String getRetosParking(String id_parking) {
		try{
	        database = this.getReadableDatabase();
	        String salida = "";
	        String aux="";

	    	Cursor cur = database.rawQuery("select reto from Puertas where id_parking = ?",new String[]{String.valueOf(id_parking)});
	    	cur.moveToFirst();
	    	while (!cur.isAfterLast()) { 	    		
	    		
	    		aux = cur.getString(0);
	    		// Values are joined with a bar, so rows a, b, c give "a|b|c"; an empty first value
	    		// leaves salida empty, and the next value is then added without a separator.
	    		if(salida.equals("")){
	    			salida = aux;
	    		}
	    		else{
	    			salida = salida+"|"+aux;
	    		}
	    		
				cur.moveToNext();
	    	}
	        cur.close();
			this.close();   
			return salida;
		}
		catch(Exception e){
			e.printStackTrace();
			return "";
		}  			
	}			

	
	public void desactivarPuertasParking(String id_parking) {
		database = getWritableDatabase();
	      
		// Keeps the rows but clears mac and activado for every door of the parking.
		String consulta = "update "+table_puertas+" set activado = 0, mac = '' where id_parking =?";
		database.execSQL(consulta, new Object[]{String.valueOf(id_parking)});
		
		close();
	}	
	
	
	public void borrarPuertasParking(String id_parking) {
		database = getWritableDatabase();
	      
		String consulta = "delete from "+table_puertas+" where id_parking =?";
		database.execSQL(consulta, new Object[]{String.valueOf(id_parking)});
		
		close();
	}		

	public void borrarPuertas() {
		database = getWritableDatabase();	      
		// Removes every door while keeping the table itself.
		String consulta = "delete from "+table_puertas;
		database.execSQL(consulta);		
		close();
	}

}
