package com.bratevio.BlueactioSmartKey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * Fragment with the dialog that the door screens show: a title, a message and one button that
 * closes it.
 */
public class FragmentWithExtras extends Fragment {

    public AlertDialog creteOneButtonDialog(Context context, String title, String message, String button) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return alertDialog;
    }
}
