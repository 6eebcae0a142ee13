/*
 * Stand-in for the Android support library's ActionBarActivity (appcompat-v7 is not served): a
 * platform Activity whose support fragment manager and action bar are the platform's own.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class ActionBarActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    public ActionBar getSupportActionBar() {
        // Never null, unlike the library.
        return new ActionBar(getActionBar());
    }
}
