/*
 * Stand-in for the Android support library's Fragment (Maven Central serves no support library
 * with getChildFragmentManager). Only the members the app calls. Since the platform
 * android.app.Fragment keeps its managers final, this Fragment is a plain object that a platform
 * fragment (FragmentManager.Host) carries through the platform's own fragment machinery.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    FragmentManager.Host host;
    private Bundle arguments;

    /** Creates the fragment of the named class through its public no-argument constructor. */
    public static Fragment instantiate(Context context, String fname) {
        try {
            return (Fragment) Class.forName(fname).newInstance();
        } catch (Exception e) {
            // A plain RuntimeException here; the library throws Fragment.InstantiationException.
            throw new RuntimeException("Unable to instantiate fragment " + fname, e);
        }
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final Activity getActivity() {
        return host == null ? null : host.getActivity();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final FragmentManager getFragmentManager() {
        return new FragmentManager(host.getFragmentManager());
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(host.getChildFragmentManager());
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDetach() {
    }
}
