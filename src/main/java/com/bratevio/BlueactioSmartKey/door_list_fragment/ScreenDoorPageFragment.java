/*
 * Shows one stored door as a page with its name, a settings icon and a round open button, and runs
 * a Bluetooth LE opening attempt when the button is pressed. The click disables the button, builds
 * a DoorConnectionManager and calls makeDoorOpeningConnection, whose anonymous DoorOpenHandler
 * passes its callbacks to handleDoorResponse, handlePinResponse and handleConnectionTimeout. Those
 * methods post their view changes to the UI thread, and changeListedDoorStatus resets the button
 * to blue and sets its clickable state. After a disconnect, a timeout or an unexpected exception,
 * that reset runs two seconds later from a one-thread scheduled executor. The door comes from the
 * arguments set by newInstance and is read in onCreate.
 */
package com.bratevio.BlueactioSmartKey.door_list_fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.BlueactioSmartKey.DoorsActivity;
import com.bratevio.BlueactioSmartKey.FragmentWithExtras;
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.bluetooth_le.AuthenticationResponses;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorConnectionManager;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorOpenHandler;
import com.bratevio.BlueactioSmartKey.bluetooth_le.OpeningResponses;
import com.bratevio.BlueactioSmartKey.database.BlueactioSQLiteHelper;
import com.bratevio.BlueactioSmartKey.database.SmartDoor;
import com.bratevio.BlueactioSmartKey.utils.CircleButton;

import java.security.InvalidParameterException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScreenDoorPageFragment extends FragmentWithExtras {

    private static final String TAG = "ScreenDoorPageFragment";
    /**
     * Bundle key under which newInstance stores the color argument.
     */
    private static final String BACKGROUND_COLOR = "color";
    /**
     * Door shown on this page, taken from the arguments in onCreate; the handler's handleResponse
     * reads this field rather than its captured clickedSmartDoor, and both refer to the same
     * object because the click copies this field.
     */
    SmartDoor door;
    /**
     * Shared by every callback below; it stays unclickable while an attempt is running and becomes
     * clickable again only through changeListedDoorStatus(false).
     */
    private CircleButton btnOpen;

    /**
     * Stores everything in the arguments Bundle so Android can hand it back if it recreates the
     * fragment; the door must be Parcelable to go in the Bundle.
     */
    public static ScreenDoorPageFragment newInstance(int color, int index, int count, SmartDoor door) {

        ScreenDoorPageFragment fragment = new ScreenDoorPageFragment();
        final Bundle args = new Bundle();
        args.putInt(BACKGROUND_COLOR, color);
        args.putInt("index", index);
        args.putInt("count", count);
        args.putParcelable("door", door);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        // Reset to null first, so a fragment created without a "door" argument ends up with null,
        // and onCreateView then throws when it reads the name.
        door = null;
        if (getArguments() != null && getArguments().getParcelable("door") != null) {
            door = getArguments().getParcelable("door");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.listed_stored_door, container, false);

        // Show the door name as the page title.
        TextView tvIndex = (TextView) rootView.findViewById(R.id.listedItemTitle);
        tvIndex.setText(String.valueOf(door.getName()));
        ImageView config = (ImageView) rootView.findViewById(R.id.door_settings);
        config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToDoorSettings(door, DoorSettingsFragment.SettingsPageMode.FULL_PAGE);
            }
        });
        btnOpen = (CircleButton) rootView.findViewById(R.id.circleButton);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start a parallel connection while this
                // one is still running.
                btnOpen.setClickable(false);
                final SmartDoor clickedSmartDoor = door;
                Log.i(TAG, "Clicked on" + clickedSmartDoor.getName() + " distance " + String.format("%.2f", clickedSmartDoor.getDistance()) + " osOnRange " + clickedSmartDoor.isOnRange());
                Context c = ScreenDoorPageFragment.this.getActivity();
                // A new manager is made for each tap, and the same manager is reused for the
                // single reconnect attempt.
                DoorConnectionManager connectionManager = new DoorConnectionManager(c, clickedSmartDoor);
                makeDoorOpeningConnection(c, connectionManager, clickedSmartDoor, false);
            }
        });
        return rootView;
    }

    /**
     * isReconnection is false on the first attempt and true on the retry, so the retry cannot
     * retry again and at most two connections run per tap. The button is disabled again here
     * because the retry path does not go through the click listener.
     */
    final void makeDoorOpeningConnection(final Context c, final DoorConnectionManager connectionManager, final SmartDoor clickedSmartDoor, final boolean isReconnection) {

        btnOpen.setClickable(false);
        try {
            // getPin runs before the handler exists; an InvalidParameterException from it or from
            // connectGatt skips the connection and opens the password fragment instead.
            DoorOpenHandler doorOpenHandler = new DoorOpenHandler(connectionManager, clickedSmartDoor.getPin(c)) {

                @Override
                protected void handleErrorReadingCharacteristic() {
                    super.handleErrorReadingCharacteristic();
                    // Retry the connection once after a characteristic read error
                    if (!isReconnection && getActivity() != null) {
                        Log.e("makeDoorOpe", "RECONNECTION");
                        ScreenDoorPageFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                makeDoorOpeningConnection(c, connectionManager, clickedSmartDoor, true);
                            }
                        });

                    }
                }

                @Override
                protected void onDisconnected() {
                    // The button is re-enabled after a 2 second delay, so the result colour set by
                    // handleDoorResponse stays visible briefly before being reset to blue. A new
                    // single-thread executor is created for every disconnect and is shut down once
                    // its task has run.
                    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                    executor.schedule(new Runnable() {
                                          @Override
                                          public void run() {
                                              changeListedDoorStatus(false);
                                          }
                                      }
                            , 2, TimeUnit.SECONDS);
                    // shutdown() does not cancel the delayed task already scheduled; by default a
                    // ScheduledThreadPoolExecutor still runs it, and the thread ends once it has
                    // finished.
                    executor.shutdown();
                }

                @Override
                protected void onConnectionTimeout() {
                    // The out-of-range colour is shown at once, and the scheduled reset turns the
                    // button blue again two seconds later.
                    handleConnectionTimeout();
                    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                    executor.schedule(new Runnable() {
                                          @Override
                                          public void run() {
                                              changeListedDoorStatus(false);
                                          }
                                      }
                            , 2, TimeUnit.SECONDS);
                    executor.shutdown();

                }

                @Override
                protected void handleResponse(OpeningResponses response) {
                    super.handleResponse(response);
                    // Reports the result for this page's door, which handleDoorResponse may
                    // persist or pass on to other screens.
                    handleDoorResponse(response, ScreenDoorPageFragment.this.door);
                }

                @Override
                protected void handlePinCallback(AuthenticationResponses response) {
                    super.handlePinCallback(response);
                    handlePinResponse(response);
                }


            };

            connectionManager.connectGatt(c, false, doorOpenHandler);
        } catch (InvalidParameterException e) {
            Log.w(TAG, "Stored password is null, launching change local password fragment");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((DoorsActivity) ScreenDoorPageFragment.this.getActivity()).launchInvalidPasswordFragment(clickedSmartDoor);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure gets no result colour, only the delayed reset that makes the
            // button clickable again.
            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
            executor.schedule(new Runnable() {
                                  @Override
                                  public void run() {
                                      changeListedDoorStatus(false);
                                  }
                              }
                    , 2, TimeUnit.SECONDS);
            executor.shutdown();
        }
    }

    /**
     * Only AUTH_BLACKLISTED produces a colour and a dialog. Every other value keeps the -1 and
     * empty-string defaults, so the posted Runnable does nothing. The values are copied into final
     * locals so the anonymous Runnable can capture them.
     */
    final void handlePinResponse(AuthenticationResponses response) {
        final int buttonColorF;
        final String dialogTitleF;
        final String dialogContentF;

        // -1 is the "leave colour unchanged" marker tested in the Runnable.
        int buttonColor = -1;
        String dialogTitle = "";
        String dialogContent = "";

        // Returns before getResources(), which needs the fragment to be attached to an activity.
        if (getActivity() == null) return;
        Resources r = getResources();

        switch (response) {
            case AUTH_BLACKLISTED:
                buttonColor = getResources().getColor(R.color.door_opening_failed);
                dialogTitle = r.getString(R.string.blacklisted_title);
                dialogContent = r.getString(R.string.blacklisted_content);
                break;
        }
        buttonColorF = buttonColor;
        dialogTitleF = dialogTitle;
        dialogContentF = dialogContent;


        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buttonColorF != -1) {
                    btnOpen.setColor(buttonColorF);
                }
                // The dialog appears only when both the title and the content were filled in by a
                // handled case.
                if (!dialogTitleF.isEmpty() && !dialogContentF.isEmpty()) {
                    creteOneButtonDialog(getActivity(), dialogTitleF, dialogContentF, r.getString(R.string.ok)).show();
                }
            }
        });
    }

    /**
     * status true marks the button as showing an open door and leaves it unclickable; false makes
     * it clickable again. Either way the colour goes back to blue, so any result colour has to be
     * applied after this runs.
     */
    final void changeListedDoorStatus(final boolean status) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnOpen.setClickable(!status);
                btnOpen.setDoorOpen(status);
                btnOpen.setColor(getResources().getColor(R.color.blueactio_blue));
            }
        });
    }

    /**
     * Marks the button as unreachable right after the timeout.
     */
    final void handleConnectionTimeout() {
        Log.e(TAG, "Connection timeout");
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This already runs on the UI thread, so runOnUiThread inside
                // changeListedDoorStatus executes immediately, and the blue reset lands before the
                // out-of-range colour on the next line.
                changeListedDoorStatus(false);
                btnOpen.setColor(getResources().getColor(R.color.out_of_range_color));
            }
        });
    }

    /**
     * Response values other than FAILED, OPENED and PIN_IS_NOT_SET leave UITask null and change
     * nothing. In the first two cases the reset Runnable is queued before UITask, so the result
     * colour replaces the blue.
     */
    final void handleDoorResponse(OpeningResponses response, final SmartDoor door) {

        if (getActivity() == null) return;
        Runnable UITask = null;
        switch (response) {
            case FAILED:
                Log.e(TAG, "Door opening failed");
                changeListedDoorStatus(false);
                UITask = new Runnable() {
                    @Override
                    public void run() {
                        btnOpen.setColor(getResources().getColor(R.color.door_opening_failed));
                        ((DoorsActivity) getActivity()).launchInvalidPasswordFragment(door);
                    }
                };
                break;
            // The button is marked open and kept unclickable until the delayed reset after the
            // disconnect.
            case OPENED:
                changeListedDoorStatus(true);
                UITask = new Runnable() {
                    @Override
                    public void run() {
                        btnOpen.setColor(getResources().getColor(R.color.door_opened));
                    }
                };
                Log.i(TAG, "Door opened");
                break;
            case PIN_IS_NOT_SET:
                Log.w(TAG, "PIN HAS NOT BEEN SET");
                door.setDoorState(SmartDoor.PIN_IS_NOT_SET);
                // The door's new state is written to the database on the calling thread, before
                // the settings page is opened on the UI thread.
                BlueactioSQLiteHelper db = new BlueactioSQLiteHelper(getActivity());
                db.updateDoorData(door, null, "");
                UITask = new Runnable() {
                    @Override
                    public void run() {
                        navigateToDoorSettings(door, DoorSettingsFragment.SettingsPageMode.SET_DEFAULT_PIN);
                    }
                };
        }
        if (UITask != null) {
            getActivity().runOnUiThread(UITask);
        }
    }

    /**
     * The host activity must be a DoorsActivity; any other host makes the cast throw.
     */
    private void navigateToDoorSettings(SmartDoor door, DoorSettingsFragment.SettingsPageMode mode) {
        DoorSettingsFragment selectedDoorFragment = DoorSettingsFragment.newInstance(door, mode);
        ((DoorsActivity) getActivity()).transitionToFragment(selectedDoorFragment, "DoorSettingsFragment");
    }


}
