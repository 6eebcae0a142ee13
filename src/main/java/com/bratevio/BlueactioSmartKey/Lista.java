/*
 * Shows the stored doors in a drag-and-drop list and saves the order the user leaves them in.
 * onCreate loads every Puerta from BDHelper, turns each one into a "name [parking name]" line in
 * the static content list, and attaches the three listeners to the DragNDropListView. guardar
 * later splits those lines back apart, looks each door up again, and writes its 1-based position
 * as its order. The text format built in onCreate is the only link between a row and its door, so
 * onCreate and guardar must agree on it.
 */
package com.bratevio.BlueactioSmartKey;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Vector;

public class Lista extends ActividadPadreListView {
	/**
	 * Static, so it outlives this activity. onCreate clears it before refilling it; without that,
	 * reopening the screen would add each door a second time.
	 */
	private static ArrayList<String> content = new ArrayList<String>();
	
	// Este vector contendra los objetos Puerta guardados en la base de datos
	Vector<Puerta> puertas;
	
	// Estos 3 objetos permitiran hacer que se ejecute el evento de arrastrar en los elementos del listado
	public DropListener mDropListener = new DropListener() {
        // Forwards the move only when the current adapter is a DragNDropAdapter, then redraws all
        // rows so they show the new positions.
        public void onDrop(int from, int to) {
                ListAdapter adapter = getListAdapter();
                if (adapter instanceof DragNDropAdapter) {
                        ((DragNDropAdapter)adapter).onDrop(from, to);
                        getListView().invalidateViews();
                }
        }
	};
	
	public RemoveListener mRemoveListener = new RemoveListener() {
        public void onRemove(int which) {
                ListAdapter adapter = getListAdapter();
                if (adapter instanceof DragNDropAdapter) {
                        ((DragNDropAdapter)adapter).onRemove(which);
                        getListView().invalidateViews();
                }
        }
	};
	
	public DragListener mDragListener = new DragListener() {
        // Translucent highlight used while a row is being dragged. onStopDrag puts back the color
        // saved in defaultBackgroundColor.
        int backgroundColor = 0x5e10326b;
        int defaultBackgroundColor;
        public void onDrag(int x, int y, ListView listView) {
        }
        public void onStartDrag(View itemView) {
                itemView.setVisibility(View.VISIBLE);                
                defaultBackgroundColor = itemView.getDrawingCacheBackgroundColor();
                itemView.setBackgroundColor(backgroundColor);
                ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
                TextView tv = (TextView)itemView.findViewById(R.id.TextView01);
                // Text turns white while the row is dragged, and onStopDrag sets it back to grey
                // (85, 85, 85).
                tv.setTextColor(Color.rgb(255, 255, 255));
                if (iv!=null){
                	iv.setVisibility(View.VISIBLE);	
                }               
        }
        public void onStopDrag(View itemView) {
                itemView.setVisibility(View.VISIBLE);
                itemView.setBackgroundColor(defaultBackgroundColor);
                TextView tv = (TextView)itemView.findViewById(R.id.TextView01);                
                tv.setTextColor(Color.rgb(85, 85, 85));   
                ImageView iv = (ImageView)itemView.findViewById(R.id.ImageView01);
                if (iv!=null){
                	iv.setVisibility(View.VISIBLE);	
                } 
               
        }
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dragndroplistview);
		// Borramos el contenido del listado
		content.clear();
		puertas = new BDHelper(this).getPuertas(this);
		for (Puerta archivo: puertas) {
			// Builds one line per door. For example, name "Garaje" in parking "Centro" becomes
			// "Garaje [Centro]", the exact shape that guardar splits.
			String nombre = archivo.getNombre()+" ["+archivo.getNombreParking()+"]";
			content.add(nombre);
			DragNDropAdapter adapter = new DragNDropAdapter(this,new int[]{R.layout.dragitem},new int[]{R.id.TextView01},content);
			setListAdapter(adapter);
			ListView listView = getListView();
			// Listeners are attached only when the layout's list is a DragNDropListView.
			if (listView instanceof DragNDropListView) {
                ((DragNDropListView)listView).setDropListener(mDropListener);
                ((DragNDropListView)listView).setRemoveListener(mRemoveListener);
                ((DragNDropListView)listView).setDragListener(mDragListener);
			}
		}
	}
	
	public void guardar(View v) {
		String nombre, parking;
		int orden;
		Puerta puerta_inicial, aux;
		try {
			for(int i=0;i<content.size();i++) {
				String item = content.get(i);
				// Splits on the first '['. For "Garaje [Centro]" the '[' is at index 7, so parking
				// = substring(8, 14) = "Centro", which drops the closing ']', and nombre =
				// substring(0, 6) = "Garaje", which drops the space.
				parking = item.substring(item.indexOf('[', 0) + 1, item.length() - 1);
				nombre = item.substring(0, item.indexOf('[', 0) - 1);
				// The order is the row's 1-based position stored as text, so the third row gets
				// "3". Every field except orden is copied from the stored door.
				orden = i + 1;
				puerta_inicial = new BDHelper(this).getPuerta(nombre, parking, this);
				aux = new Puerta(puerta_inicial.getId(),puerta_inicial.getNombre(),puerta_inicial.getMac(),String.valueOf(orden),puerta_inicial.getPin(),puerta_inicial.getParking(),puerta_inicial.getNombreParking(),puerta_inicial.getActivado(),puerta_inicial.getReto(),this);
				new BDHelper(this).actualizarOrdenPuerta(aux,this);
			}
			// Reached only if every row was saved, and result code 7 goes back to the caller. On
			// an exception the trace is printed and the screen stays open, but rows handled before
			// the failure are already updated.
			setResult(7);
			finish();
        } catch (Exception e) {
                e.printStackTrace();
        }
	}
	
	public void acercaDe(View v) {
		((BlueActioAplicacion) getApplication()).acercade(v,this);
	}
	
	/**
	 * Delegates to the application, then closes this screen. nueva_puerta below does the same.
	 */
	public void organizarPuertas(View v) {
		((BlueActioAplicacion) getApplication()).organizarpuertas(v,this);
		finish();
	}
	
	public void nueva_puerta(View v) {
		((BlueActioAplicacion) getApplication()).agregarpuerta(v,this);
		finish();
	}	
}
