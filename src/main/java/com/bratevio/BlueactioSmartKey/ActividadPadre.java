/*
 * Calls becomeActive on BlueActioAplicacion when an activity resumes without having been reached
 * by in-app navigation, using a background flag kept in the application object and so shared
 * across activities. Starting another activity, starting one for a result and pressing back each
 * clear the flag first, so the next screen's onResume skips becomeActive. Every onResume then sets
 * the flag true again.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.Activity;
import android.content.Intent;

public class ActividadPadre extends Activity{

    @Override
    public void onResume(){
    	super.onResume();
    	boolean esBackground = ((BlueActioAplicacion) getApplication()).getEnBackground();
    	if(esBackground){
	    	BlueActioAplicacion oa = ((BlueActioAplicacion) getApplication());
	    	oa.becomeActive(this);
    	}
    	esBackground = true;
    	((BlueActioAplicacion) getApplication()).setEnBackground(esBackground);
    }
    
    @Override
    public void onPause(){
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
