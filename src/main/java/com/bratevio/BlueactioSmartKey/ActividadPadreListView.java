/*
 * List-screen counterpart of ActividadPadre with the same body, reading and writing the same
 * background flag in BlueActioAplicacion, so moving between list and plain screens keeps one
 * shared state.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.ListActivity;
import android.content.Intent;

public class ActividadPadreListView extends ListActivity{
	
	
    @Override
    public void onResume(){
    	super.onResume();
    	boolean esBackground = ((BlueActioAplicacion) getApplication()).getEnBackground();
    	if(esBackground){
	    	BlueActioAplicacion oa = ((BlueActioAplicacion) getApplication());
	    	oa.becomeActive(this);
    	}
    	// Setting the flag true after the check means the next resume of any screen runs
    	// becomeActive, unless a navigation override clears the flag first, for example a resume
    	// after leaving the app from this screen.
    	esBackground = true;
    	((BlueActioAplicacion) getApplication()).setEnBackground(esBackground);
    }
    
    @Override
    public void onPause(){
    	// The value just read is written back as it is, so a pause alone leaves whatever onResume
    	// or a navigation override set.
    	boolean esBackground = ((BlueActioAplicacion) getApplication()).getEnBackground();
    	if(esBackground){
    		esBackground = true;
    	}
    	((BlueActioAplicacion) getApplication()).setEnBackground(esBackground);	
    	super.onPause();	    
    }
    
    @Override
    public void startActivity(Intent i){
    	((BlueActioAplicacion) getApplication()).setEnBackground(false);
    	super.startActivity(i);
    }    
    
    
    @Override
    public void startActivityForResult(Intent i, int requestCode){
    	((BlueActioAplicacion) getApplication()).setEnBackground(false);
    	super.startActivityForResult(i, requestCode);
    }    
    @Override
    public void onBackPressed(){
    	((BlueActioAplicacion) getApplication()).setEnBackground(false);
    	super.onBackPressed();
    }     

	
}
