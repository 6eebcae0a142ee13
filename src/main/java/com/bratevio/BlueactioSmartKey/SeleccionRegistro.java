package com.bratevio.BlueactioSmartKey;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Activity en la que el usuario tiene la opcion de iniciar sesión o registrarse
 */
public class SeleccionRegistro extends ActividadPadre {

                            /*******   M E T O D O S   *******/
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selec_registro);
	}

    /**
     * Redirecciona al usuario a la pantalla de login
     */
	public void accederExistente(View v){
		// Uses the base context rather than this activity. Since finish() follows, this screen is
		// closed and any result from Login is not received here.
		Intent acceder = new Intent(getBaseContext(), Login.class);
		startActivityForResult(acceder, 0);
		finish();
		return;
	}

    /**
     * Redirecciona al usuario a la pantalla de registro
     */
	public void registrar(View v){
		Intent registrar = new Intent(getBaseContext(), Registro.class);
		// Same pattern as accederExistente: request code 0, then finish() removes this screen from
		// the back stack.
		startActivityForResult(registrar, 0);
		finish();
		return;
	}
}
