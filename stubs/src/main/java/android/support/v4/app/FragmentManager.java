/*
 * Stand-in for the Android support library's FragmentManager: the called members only, handed on
 * to the platform android.app.FragmentManager, which holds each support Fragment in a Host.
 */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's FragmentManager is abstract and handed out by an activity or fragment;
 * this one wraps a platform manager, and each support fragment goes through it inside its own
 * Host, which is a platform fragment.
 */
public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    private final android.app.FragmentManager platform;

    public FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public void popBackStack(String name, int flags) {
        platform.popBackStack(name, flags);
    }

    public boolean popBackStackImmediate() {
        return platform.popBackStackImmediate();
    }

    /** The platform fragment that carries one support Fragment and passes its lifecycle on. */
    public static class Host extends android.app.Fragment {
        Fragment fragment;

        static Host of(Fragment fragment) {
            if (fragment.host == null) {
                fragment.host = new Host();
                fragment.host.fragment = fragment;
            }
            return fragment.host;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            fragment.onAttach(activity);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            fragment.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDetach() {
            super.onDetach();
            fragment.onDetach();
        }
    }
}
