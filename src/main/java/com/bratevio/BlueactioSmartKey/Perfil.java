/*
 * Profile screen whose buttons each start one action. logout asks for confirmation; on "yes" it
 * clears the stored phone and password, deletes every door through BDHelper, and has the
 * application restart. info shows an about dialog that only its accept button closes. The
 * remaining handlers open CambiarPass or hand the view to the application's door screens, without
 * finishing this one.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;

public class Perfil extends ActividadPadre{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perfil);
	}
	
	public void logout(View v) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons share this listener. Only BUTTON_POSITIVE acts, so "no" just lets
				// the dialog close.
				switch (which){
				case DialogInterface.BUTTON_POSITIVE:
					((BlueActioAplicacion) getApplication()).setTel("");
					((BlueActioAplicacion) getApplication()).setPassword("");
					new BDHelper(Perfil.this).borrarPuertas();
					((BlueActioAplicacion) getApplication()).reiniciar();
					break;
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(Perfil.this);
		builder.setIcon(R.drawable.logo)
			   .setTitle(R.string.app_name)
			   .setMessage(R.string.estasseguro)
			   .setPositiveButton(R.string.si,dialogClickListener)	
		       .setNegativeButton(R.string.no,dialogClickListener).show();
	}
	
	public void info(View v) {
		final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		Resources r = this.getResources();
		try {
			alertDialog.setTitle(r.getString(R.string.acercade));
			alertDialog.setMessage(r.getString(R.string.acercade_texto));
			alertDialog.setIcon(R.drawable.logo);
			// Not cancelable, so the back key leaves the dialog open; only the button's cancel()
			// closes it.
			alertDialog.setCancelable(false);
			alertDialog.setButton(this.getResources().getString(R.string.aceptar),new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.cancel();
				}
			});
			alertDialog.show();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cambiarPass(View v) {
		Intent localIntent = new Intent(getBaseContext(), CambiarPass.class);
		startActivityForResult(localIntent, 0);		
	}
	
	public void organizarPuertas(View v) {
		((BlueActioAplicacion) getApplication()).organizarpuertas(v,this);
	}
	
	public void nueva_puerta(View v) {
		((BlueActioAplicacion) getApplication()).agregarpuerta(v,this);
	}
}
