/*
 * Hosts the app's screens as fragments inside one container and switches between them. On first
 * creation it hides the action bar, adds a splash fragment and hides the header logo.
 * transitionToDoorListWithoutCallbackStack later clears the back stack, shows the door list and
 * brings the logo back. Other screens are pushed with transitionToFragment, which replaces the
 * container's content and records the change on the back stack, so Back returns to the previous
 * screen. The info button shows a dialog with the app name and version, and destroying the
 * activity asks MainApplication to stop the background scanning service.
 */
package com.bratevio.BlueactioSmartKey;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.bratevio.BlueactioSmartKey.database.SmartDoor;
import com.bratevio.BlueactioSmartKey.door_list_fragment.DoorChangeLocalPassFragment;
import com.bratevio.BlueactioSmartKey.door_list_fragment.DoorListFragment;

public class DoorsActivity extends ActionBarActivity {

    private View headerLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doors);
        final ActionBar actionBar = getSupportActionBar();
        final int accentColor = getResources().getColor(R.color.accent_color);
        actionBar.setBackgroundDrawable(new ColorDrawable(accentColor));
        actionBar.hide();

        headerLogo = findViewById(R.id.header_logo_layout);

        // Only on first creation: after a configuration change the fragment manager restores the
        // existing fragments itself, so adding the splash again would put a second fragment into
        // the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, SplashScreen.getInstance(1000L)).commit();
            headerLogo.setVisibility(View.GONE);
        }

        ImageView infoButton = (ImageView)this.findViewById(R.id.info_floating_button);
        infoButton.setOnClickListener(new View.OnClickListener() {
            final Resources res = getResources();
            DoorsActivity ma = DoorsActivity.this;
            @Override
            public void onClick(View v) {
                String title = res.getString(R.string.app_name);
                try {
                    // Looks up this app's own package to read its version name; if the lookup
                    // fails, the title is the app name alone, with no " - " suffix.
                    PackageInfo pInfo = ma.getPackageManager().getPackageInfo(ma.getPackageName(), 0);
                    title += " - " + pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String message = res.getString(R.string.app_info);
                String okButtonString = res.getString(R.string.ok);

                AlertDialog alertDialog = new AlertDialog.Builder(ma).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(message);
                alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, okButtonString,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment.instantiate builds the fragment by class name through its public no-argument
     * constructor, so a fragment opened this way gets no arguments bundle.
     */
    public void transitionToFragment(String clazz, String tag) {
        Log.w("FragmentTransition", clazz);
        transitionToFragment(Fragment.instantiate(this, clazz), tag);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainApplication ma = (MainApplication) getApplication();
        // Stopping is delegated to the application, which checks the running services first and
        // only then calls stopService.
        ma.stopScanningService();
    }

    /**
     * The tag names the back-stack entry, not the fragment, so popping by that name returns to the
     * screen that was shown before this call.
     */
    public void transitionToFragment(Fragment dest, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction()
                .replace(R.id.container, dest)
                .addToBackStack(tag)
                .commit();
    }

    /**
     * Transitions to a fragment that allows us to input the valid
     * password of the door again
     * @param door the door with an invalid password.
     */
    public void launchInvalidPasswordFragment(SmartDoor door) {
        DoorChangeLocalPassFragment selectedDoorFragment = DoorChangeLocalPassFragment.newInstance(door);
        transitionToFragment(selectedDoorFragment, "ChangeLocalPass");
    }

    /**
     * Posts to the UI thread so it can be called from background threads. popBackStack(null,
     * POP_BACK_STACK_INCLUSIVE) discards every back-stack entry, and the pop is queued before the
     * following commit, so it runs first. The door list is then added without a back-stack entry,
     * so Back from the list has no earlier screen to return to.
     */
    public void transitionToDoorListWithoutCallbackStack() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fm.beginTransaction().replace(R.id.container, new DoorListFragment()).commit();
                headerLogo.setVisibility(View.VISIBLE);
            }
        });
    }
}
