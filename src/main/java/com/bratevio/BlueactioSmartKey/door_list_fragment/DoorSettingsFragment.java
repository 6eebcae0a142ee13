/*
 * Shows the settings page for one saved door, where the user can rename it, delete it, or change
 * its PIN over a Bluetooth LE connection. newInstance puts the door and a page mode into the
 * fragment arguments, and onCreateView reads them and wires every button. In SET_DEFAULT_PIN mode
 * the save and delete controls are hidden, the current-PIN field is labelled as a serial number,
 * and an explanation dialog opens. A PIN change runs through DoorConnectionManager.connectGatt
 * with a DoorPinChangeHandler, whose callbacks lead to onConnectionTout, handlePinResponse and
 * onDisconnection. The save, PIN and delete actions first disable the inputs; a later callback or
 * a two-second delayed task re-enables them, and pinResponse keeps the last PIN result between
 * callbacks.
 */
package com.bratevio.BlueactioSmartKey.door_list_fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevio.BlueactioSmartKey.FragmentWithExtras;
import com.bratevio.BlueactioSmartKey.MainApplication;
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.bluetooth_le.AuthenticationResponses;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorConnectionManager;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorPinChangeHandler;
import com.bratevio.BlueactioSmartKey.database.BlueactioSQLiteHelper;
import com.bratevio.BlueactioSmartKey.database.SmartDoor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DoorSettingsFragment extends FragmentWithExtras {
    static final String TAG = "DoorSettingsFragment";

    /**
     * The door travels as a Parcelable, and the mode travels as its ordinal int.
     */
    private static final String ARG_DOOR_STRING_ID = "selection_door";
    private static final String ARG_PAGE_MODE = "ARG_PAGE_MODE";
    private SmartDoor door;
    private EditText title;
    private EditText pin;
    private TextView saveDoorBtn;
    private TextView changePinButton;
    private View deleteDoorBtn;

    /**
     * Holds the last response passed to handlePinResponse, and is null until the first one
     * arrives. handlePinResponse compares against it so that it shows a dialog only when the
     * result changes, and onDisconnection reads it to decide whether to leave the page.
     */
    AuthenticationResponses pinResponse = null;

    private DoorConnectionManager connectionManager;
    private EditText currentPinEditText;

    /**
     * The mode is stored in the arguments by ordinal, so reordering these constants changes how
     * existing arguments are read back.
     */
    enum SettingsPageMode {
        SET_DEFAULT_PIN,
        FULL_PAGE;
    }

    /**
     * onCreateView replaces this default with the mode read from the arguments.
     */
    private SettingsPageMode mode = SettingsPageMode.FULL_PAGE;

    /**
     * onCreateView reads both of these arguments and dereferences the door, so it needs a fragment
     * built here.
     */
    public static DoorSettingsFragment newInstance(SmartDoor door, SettingsPageMode mode) {
        DoorSettingsFragment fragment = new DoorSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOOR_STRING_ID, door);
        args.putInt(ARG_PAGE_MODE, mode.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    public DoorSettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns the stored ordinal back into a mode: 0 gives SET_DEFAULT_PIN and 1 gives
        // FULL_PAGE. Bundle.getInt returns 0 for an absent key, so a missing mode argument gives
        // SET_DEFAULT_PIN.
        mode = SettingsPageMode.values()[getArguments().getInt(ARG_PAGE_MODE)];
        // Loads the layout
        View rootView = inflater.inflate(R.layout.fragment_add_door, container, false);

        final Context context = this.getActivity();
        door = getArguments().getParcelable(ARG_DOOR_STRING_ID);
        // A new connection manager is made for this door each time the view is created. Only the
        // change-PIN button uses it.
        connectionManager = new DoorConnectionManager(getActivity(), door);

        // Sets the fields.
        title = (EditText) rootView.findViewById(R.id.title);
        pin = (EditText) rootView.findViewById(R.id.newPinTextField);

        // Init the fields
        title.setText(door.getName());

        // Prepare the button
        saveDoorBtn = (TextView) rootView.findViewById(R.id.buttonSaveDoor);
        deleteDoorBtn = rootView.findViewById(R.id.buttonDeleteDoor);
        changePinButton = (TextView) rootView.findViewById(R.id.changePinButton);
        currentPinEditText = (EditText) rootView.findViewById(R.id.currentPinTextField);
        // Pre-fills the current-PIN field with the value that MainApplication holds for this
        // door's MAC. After a successful change, handlePinResponse overwrites that stored value.
        currentPinEditText.setText(((MainApplication)getActivity().getApplication()).getRecentlyAddedPassword(door.getMac()));

        saveDoorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs are disabled before the database write, so the name cannot be edited
                // or submitted again until the delayed task below runs.
                changeUIEnableState(false);
                Log.d(TAG, "Save button pressed");
                BlueactioSQLiteHelper db = new BlueactioSQLiteHelper(context);
                db.updateDoorData(door, title.getText().toString(), null);

                //Update UI
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveDoorBtn.setBackground(getResources().getDrawable(R.drawable.blue_button_green));
                        saveDoorBtn.setTextColor(getResources().getColor(R.color.accent_color_foreground));
                    }
                });

                // Change to blue 2 seconds later
                ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
                // After two seconds, changeUIEnableState(true) re-enables the inputs and resets
                // the background to blue_button, which ends the green highlight. shutdown() still
                // lets this already scheduled task run, and the single thread then ends.
                stpe.schedule(new Runnable() {
                    @Override
                    public void run() {
                        changeUIEnableState(true);
                    }
                },2, TimeUnit.SECONDS);
                stpe.shutdown();
            }
        });

        changePinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String currentPin = currentPinEditText.getText().toString();

                    // In this mode the field holds the serial number, and its text is upper-cased
                    // before it is sent, so "ab12" becomes "AB12".
                    if (mode == SettingsPageMode.SET_DEFAULT_PIN) currentPin = currentPin.toUpperCase();

                    // The handler gets the current PIN (or serial number) and the new PIN as
                    // typed. The three callbacks it overrides are how connection results reach
                    // this fragment.
                    connectionManager.connectGatt(context,false,new DoorPinChangeHandler(connectionManager,
                            currentPin,
                            pin.getText().toString()) {
                        @Override
                        protected void onDisconnected() {
                            // The two-second delay keeps the green or red colour set by
                            // handlePinResponse on screen before onDisconnection resets it or
                            // leaves the page.
                            ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
                            stpe.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    DoorSettingsFragment.this.onDisconnection();
                                }
                            },2, TimeUnit.SECONDS);
                            stpe.shutdown();
                        }

                        @Override
                        protected void onConnectionTimeout() {
                            // The button turns orange and a dialog opens right away. The inputs
                            // stay disabled until the delayed task below resets the colour and
                            // re-enables them.
                            DoorSettingsFragment.this.onConnectionTout();
                            ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1);
                            stpe.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    changeUIEnableState(true);
                                }
                            }, 2, TimeUnit.SECONDS);
                            stpe.shutdown();
                        }

                        @Override
                        public void onPinResponse(AuthenticationResponses response) {
                            DoorSettingsFragment.this.handlePinResponse(response);
                        }
                    });
                    // The inputs are disabled only after connectGatt returns. If it throws, the
                    // catch below logs the error and the inputs stay enabled.
                    changeUIEnableState(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        deleteDoorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inputs stay disabled while the confirmation dialog is open. The No button or
                // the dismiss listener re-enables them.
                changeUIEnableState(false);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Log.w(TAG, "Yes button clicked");
                                BlueactioSQLiteHelper db = new BlueactioSQLiteHelper(getActivity());
                                db.deleteDoor(door);
                                // popBackStackImmediate leaves this page right after deletion, so
                                // the dismiss listener's changeUIEnableState finds no activity and
                                // does nothing.
                                getFragmentManager().popBackStackImmediate();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                Log.w(TAG, "No button clicked");
                                changeUIEnableState(true);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                Resources res = getResources();
                // Runs whenever the dialog closes, which includes after a Yes or No choice, so
                // after No the inputs are re-enabled a second time.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        changeUIEnableState(true);
                    }
                });
                builder.setMessage(res.getString(R.string.delete_door_dialog_question)).setPositiveButton(res.getString(R.string.yes), dialogClickListener)
                        .setNegativeButton(res.getString(R.string.no), dialogClickListener).show();
            }
        });

        TextView currentPinTextView = (TextView) rootView.findViewById(R.id.currentPinTextView);

        // Only SET_DEFAULT_PIN hides the save layout and the save and delete buttons. FULL_PAGE
        // shows them and labels the field as the current password.
        if (mode == SettingsPageMode.SET_DEFAULT_PIN) {
            currentPinTextView.setText(getResources().getString(R.string.serial_number));
            rootView.findViewById(R.id.saveDoorLayout).setVisibility(View.GONE);
            saveDoorBtn.setVisibility(View.GONE);
            deleteDoorBtn.setVisibility(View.GONE);
        } else  {
            currentPinTextView.setText(getResources().getString(R.string.current_password));
            currentPinEditText.setVisibility(View.VISIBLE);
            currentPinTextView.setVisibility(View.VISIBLE);
            saveDoorBtn.setVisibility(View.VISIBLE);
            deleteDoorBtn.setVisibility(View.VISIBLE);
        }

        // Info buttons Module.
        ImageView infoButton = (ImageView) rootView.findViewById(R.id.title_info);
        // Each of the three info icons opens a one-button dialog with its own title and
        // explanation string. The Resources are captured when the listener is created.
        infoButton.setOnClickListener(new View.OnClickListener() {
            final Resources res = getResources();

            @Override
            public void onClick(View v) {
                String okButtonString = res.getString(R.string.ok);
                String title = res.getString(R.string.door_name);
                String message = res.getString(R.string.door_name_info);

                creteOneButtonDialog(DoorSettingsFragment.this.getActivity(), title, message, okButtonString).show();
            }
        });

        ImageView infoButton1 = (ImageView) rootView.findViewById(R.id.currentPinTextField_info);
        infoButton1.setOnClickListener(new View.OnClickListener() {
            final Resources res = getResources();

            @Override
            public void onClick(View v) {
                String okButtonString = res.getString(R.string.ok);
                String title = res.getString(R.string.current_password);
                String message = res.getString(R.string.current_password_info);

                creteOneButtonDialog(DoorSettingsFragment.this.getActivity(), title, message, okButtonString).show();
            }
        });

        ImageView infoButton2 = (ImageView) rootView.findViewById(R.id.newPinTextField_info);
        infoButton2.setOnClickListener(new View.OnClickListener() {
            final Resources res = getResources();

            @Override
            public void onClick(View v) {
                String okButtonString = res.getString(R.string.ok);
                String title = res.getString(R.string.new_password);
                String message = res.getString(R.string.new_password_info);

                creteOneButtonDialog(DoorSettingsFragment.this.getActivity(), title, message, okButtonString).show();
            }
        });

        // If the mode is in default mode, we display the serial number explanation.
        if (mode == SettingsPageMode.SET_DEFAULT_PIN) {
            // This opens every time the view is created in this mode, including when the fragment
            // returns from the back stack and its view is rebuilt.
            creteOneButtonDialog(getActivity(), getResources().getString(R.string.serial_number),
                    getResources().getString(R.string.serial_number_info), getResources().getString(R.string.ok)).show();
        }
        return rootView;
    }

    /**
     * Returns early once the fragment has no activity. Otherwise it marks the change-PIN button
     * orange and shows the change_password_out_of_range message. It does not re-enable the inputs;
     * the timeout callback schedules that.
     */
    private void onConnectionTout() {
        Log.e(TAG, "Connection timeout");
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changePinButton.setBackground(getResources().getDrawable(R.drawable.blue_button_orange));
                changePinButton.setTextColor(getResources().getColor(R.color.accent_color_foreground));
                Resources r = getResources();
                creteOneButtonDialog(getActivity(), r.getString(R.string.change_password), r.getString(R.string.change_password_out_of_range), r.getString(R.string.ok)).show();
            }
        });
    }

    /**
     * Sorts a response into one of three outcomes. CHALLENGE_COMPLETED or SET saves the new PIN
     * and shows green. AUTH_BLACKLISTED shows red with the blacklist text. Any other value, null
     * included, shows red with the wrong-password text. The button colour is always applied, but
     * the dialog appears only when the response differs from the previous one.
     */
    private void handlePinResponse(AuthenticationResponses response) {
        Log.e(TAG, "PIN response: " + response);
        if (getActivity() == null) return;
        final Drawable buttonColorF;
        final Integer TextColorF;
        final String dialogTitleF;
        final String dialogContentF;
        // For example, two wrong-PIN responses in a row show the dialog only for the first, and a
        // SET after them shows it again. The first call always counts as a change, because
        // pinResponse starts as null.
        final boolean hasChangedF = pinResponse != response;
        pinResponse = response;

        Drawable buttonColor;
        Integer TextColor;
        String dialogTitle;
        String dialogContent;
        final Resources r = getResources();
        // On success, the name and new PIN are stored together under the door's MAC. The typed
        // values are read at the moment the response arrives, not when the button was pressed.
        if (response == AuthenticationResponses.CHALLENGE_COMPLETED || response == AuthenticationResponses.SET) {
            BlueactioSQLiteHelper dbHelper = new BlueactioSQLiteHelper(getActivity());
            dbHelper.updateDoorData(door.getMac(), title.getText().toString(), pin.getText().toString());
            buttonColor = getResources().getDrawable(R.drawable.blue_button_green);
            TextColor = getResources().getColor(R.color.accent_color_foreground);
            dialogTitle = r.getString(R.string.change_password);
            dialogContent = r.getString(R.string.change_password_ok);
            try {
                MainApplication ma = (MainApplication) getActivity().getApplication();
                // Replaces the password remembered for this MAC with an empty value, so a later
                // visit does not pre-fill the old one. Any failure here is only logged and does
                // not stop the colour or dialog update.
                ma.addRecentlyAddedPassword(door.getMac(), "");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (response == AuthenticationResponses.AUTH_BLACKLISTED) {
            buttonColor = getResources().getDrawable(R.drawable.blue_button_red);
            TextColor = getResources().getColor(R.color.accent_color_foreground);
            dialogTitle = r.getString(R.string.blacklisted_title);
            dialogContent = r.getString(R.string.blacklisted_content);
        } else {
            buttonColor = getResources().getDrawable(R.drawable.blue_button_red);
            TextColor = getResources().getColor(R.color.accent_color_foreground);
            dialogTitle = r.getString(R.string.change_password);
            dialogContent = r.getString(R.string.change_password_wrong_pass);
        }

        // Final copies are needed so the anonymous Runnable below can capture these values.
        buttonColorF = buttonColor;
        TextColorF = TextColor;
        dialogTitleF = dialogTitle;
        dialogContentF = dialogContent;

        // Change button color
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buttonColorF != null) changePinButton.setBackground(buttonColorF);
                if (TextColorF != null) changePinButton.setTextColor(TextColorF);
                if (!dialogTitleF.isEmpty() && !dialogContentF.isEmpty() && hasChangedF) {
                    creteOneButtonDialog(getActivity(), dialogTitleF, dialogContentF, r.getString(R.string.ok)).show();
                }
            }
        });
    }

    /**
     * Runs two seconds after the handler reports a disconnect. Like the other callbacks, it does
     * nothing once the fragment has no activity.
     */
    private void onDisconnection() {
        Log.e(TAG, "Disconnected");
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In default pin mode
                if (mode == SettingsPageMode.SET_DEFAULT_PIN && pinResponse != null && pinResponse == AuthenticationResponses.SET) {
                    getFragmentManager().popBackStackImmediate();
                } else {
                    changeUIEnableState(true);
                }
            }
        });
    }

    /**
     * Resets both buttons to the neutral blue background and toggles every input. It is safe to
     * call from any thread, and does nothing once the fragment has left its activity.
     */
    private void changeUIEnableState(final boolean state) {
        if (getActivity() == null) return;
        // The drawable is loaded on the calling thread before posting. The two runnables then run
        // on the UI thread in the order they were posted, background first and enabled state
        // second.
        final Drawable btn = getResources().getDrawable(R.drawable.blue_button);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveDoorBtn.setBackground(btn);
                changePinButton.setBackground(btn);
            }
        });

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                title.setEnabled(state);
                pin.setEnabled(state);
                saveDoorBtn.setEnabled(state);
                currentPinEditText.setEnabled(state);
                changePinButton.setEnabled(state);
                deleteDoorBtn.setEnabled(state);
            }
        });
    }
}
