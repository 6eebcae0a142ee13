package com.bratevio.BlueactioSmartKey;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Shows the logo for the given time, then hands over to the door list.
 */
public class SplashScreen extends Fragment {
    private static final String ARG_MILLIS = "millis";

    public static SplashScreen getInstance(long millis) {
        SplashScreen splash = new SplashScreen();
        Bundle args = new Bundle();
        args.putLong(ARG_MILLIS, millis);
        splash.setArguments(args);
        return splash;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView logo = new ImageView(getActivity());
        logo.setImageResource(R.drawable.logo);
        logo.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((DoorsActivity) getActivity()).transitionToDoorListWithoutCallbackStack();
                }
            }
        }, getArguments().getLong(ARG_MILLIS));
        return logo;
    }
}
