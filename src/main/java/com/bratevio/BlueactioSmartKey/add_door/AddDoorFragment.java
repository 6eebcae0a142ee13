/*
 * Screen for adding a detected beacon as a door: the user edits a name and enters the door's
 * current pin, and pressing save opens a GATT connection whose DoorPinCheckHandler checks that pin
 * with the door. UI changes made from the handler's callbacks and from delayed tasks are posted
 * through runOnUiThread and skipped once the fragment has no activity. A completed challenge
 * stores the door in SQLite and the pin in MainApplication, and sets haveIAddedTheDoor. On the
 * door's later disconnection the screen waits two seconds, re-enables input and, if that flag is
 * set, returns to the door list with an empty back stack. A failed check colours the button red
 * and shows a dialog, and a timeout turns it orange.
 */
package com.bratevio.BlueactioSmartKey.add_door;

import android.app.AlertDialog;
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

import com.bratevio.BlueactioSmartKey.DoorsActivity;
import com.bratevio.BlueactioSmartKey.FragmentWithExtras;
import com.bratevio.BlueactioSmartKey.MainApplication;
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.bluetooth_le.AuthenticationResponses;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DetectedBeacon;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorConnectionManager;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorPinCheckHandler;
import com.bratevio.BlueactioSmartKey.database.BlueactioSQLiteHelper;
import com.bratevio.BlueactioSmartKey.database.SmartDoor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AddDoorFragment extends FragmentWithExtras {

    /**
     * Argument key under which newInstance stores the beacon as a Parcelable.
     */
    private static final String ARG_DOOR_STRING_ID = "selection_door";
    public static final String TAG = "AddDoorFragment";

    private DetectedBeacon door;
    private EditText title;
    private EditText pin;

    private DoorConnectionManager connectionManager;
    private TextView saveDoorBtn;
    /**
     * Set only when the pin challenge completes, and read by the delayed disconnect task to decide
     * whether to leave this screen. Nothing resets it, so once set it stays true for this fragment
     * instance.
     */
    private boolean haveIAddedTheDoor = false;

    public static AddDoorFragment newInstance(DetectedBeacon door) {
        AddDoorFragment fragment = new AddDoorFragment();

        Bundle args = new Bundle();
        args.putParcelable(ARG_DOOR_STRING_ID, door);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Read each time the view is created, so every new view also gets a fresh
        // DoorConnectionManager.
        this.door = getArguments().getParcelable(ARG_DOOR_STRING_ID);

        this.connectionManager = new DoorConnectionManager(getActivity(), this.door);

        View view = inflater.inflate(R.layout.fragment_add_door, container, false);

        title = (EditText) view.findViewById(R.id.title);
        TextView pageTitle = (TextView) view.findViewById(R.id.add_door_page_title);
        pageTitle.setText(getResources().getString(R.string.add_new_door_title));

        pin = (EditText) view.findViewById(R.id.currentPinTextField);

        // The default name is the static DEFAULT_DOOR_NAME with major and minor appended; for
        // example, name "Door", major 1 and minor 2 give "Door 1-2". If the static is null, the
        // MAC is used instead.
        if ( AddDoorListFragment.DEFAULT_DOOR_NAME != null) {
            title.setText(AddDoorListFragment.DEFAULT_DOOR_NAME + " " + door.getMayor() + "-" + door.getMinor());
        } else {
            title.setText(door.getMac());
        }

        //Hide views not needed when adding a door
        View removableView = view.findViewById(R.id.newPinTextField);
        removableView.setVisibility(View.GONE);
        removableView = view.findViewById(R.id.newPinTextView);
        removableView.setVisibility(View.GONE);
        removableView = view.findViewById(R.id.buttonDeleteDoor);
        removableView.setVisibility(View.GONE);
        removableView = view.findViewById(R.id.saveDoorLayout);
        removableView.setVisibility(View.GONE);
        removableView = view.findViewById(R.id.newPinTextField_info);
        removableView.setVisibility(View.GONE);

        //Set button text adequately
        String saveString = ((TextView) view.findViewById(R.id.buttonSaveDoor)).getText().toString();
        // The layout is shared with door editing: the hidden save button's label is copied onto
        // the change-pin button, which becomes this screen's single action.
        this.saveDoorBtn = (TextView) view.findViewById(R.id.changePinButton);
        this.saveDoorBtn.setText(saveString);
        this.saveDoorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.d(TAG, "Save button pressed");

                try {
                    // The pin is read when the button is pressed, so later edits do not affect
                    // this check.
                    connectionManager.connectGatt(getActivity(), false, new DoorPinCheckHandler(connectionManager, pin.getText().toString()) {
                        @Override
                        protected void handleDeviceNameReceived(String deviceName) {
                            AddDoorFragment.this.handleDoorNameReceived(deviceName);
                        }

                        @Override
                        protected void onDisconnected() {
                            // A fresh one-thread executor for each callback. shutdown() right
                            // after schedule still lets the already-scheduled task run after its
                            // two-second delay, because ScheduledThreadPoolExecutor runs existing
                            // delayed tasks after shutdown by default, and then its thread ends.
                            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    changeUIStatus(true);
                                    // The flag is checked only after the delay, so after a
                                    // successful add the user sees the green button before the
                                    // screen leaves.
                                    if (haveIAddedTheDoor) {
                                        onSuccessfullyAddedDoorDisconnection();
                                    }
                                }
                            }, 2, TimeUnit.SECONDS);
                            executor.shutdown();
                        }

                        @Override
                        protected void onConnectionTimeout() {
                            //Make button turn orange
                            handleTimeout();
                            ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
                            executor.schedule(new Runnable() {
                                @Override
                                public void run() {
                                    changeUIStatus(true);
                                }
                            }, 2, TimeUnit.SECONDS);
                            executor.shutdown();
                        }

                        @Override
                        public void onChallengeResponse(AuthenticationResponses response) {
                            handlePinResponse(response);
                        }
                    });
                    // Inputs are disabled only once connectGatt returns. If it throws, the catch
                    // skips this line and the screen stays editable.
                    changeUIStatus(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageView infoButton = (ImageView)view.findViewById(R.id.title_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            final Resources res = getResources();
            // Field initialisers run when the listener is created in onCreateView, so the cast
            // needs the host to be a DoorsActivity at that point.
            DoorsActivity ma = (DoorsActivity) getActivity();
            @Override
            public void onClick(View v) {
                String title = res.getString(R.string.door_name);
                String message = res.getString(R.string.door_name_info);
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

        ImageView infoButton1 = (ImageView)view.findViewById(R.id.currentPinTextField_info);
        infoButton1.setOnClickListener(new View.OnClickListener() {
            final Resources res = getResources();
            // Same pattern as the name info button, here for the current-pin field.
            DoorsActivity ma = (DoorsActivity) getActivity();
            @Override
            public void onClick(View v) {
                String title = res.getString(R.string.current_password);
                String message = res.getString(R.string.current_password_info);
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


        return view;
    }

    /**
     * The background is reset to the plain blue drawable for both values of status, which clears
     * any green, red or orange result. The text colour set by a result is not reset.
     */
    private void changeUIStatus(final boolean status) {
        if (getActivity() == null) return;
        //The UI thread needs to be used here
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveDoorBtn.setBackground(getResources().getDrawable(R.drawable.blue_button));
                saveDoorBtn.setEnabled(status);
                title.setEnabled(status);
                pin.setEnabled(status);
            }
        });
    }

    private void handleDoorNameReceived(final String deviceName) {
        if (getActivity() == null) return;
        // Renames only while the title still holds one of the two defaults (the MAC or the
        // default-name form), so a name the user typed is kept. For example, with major 1, minor 2
        // and device name "Lock", the title becomes "Lock 1-2".
        if (title.getText().toString().equals(door.getMac()) ||
                title.getText().toString().equals(AddDoorListFragment.DEFAULT_DOOR_NAME + " " + door.getMayor() + '-' + door.getMinor())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    title.setText(deviceName + " " + door.getMayor() + '-' + door.getMinor());
                }
            });
        }
    }

    private void handleTimeout() {
        if (getActivity() == null) return;
        //The UI thread needs to be used here
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                saveDoorBtn.setBackground(getResources().getDrawable(R.drawable.blue_button_orange));
                saveDoorBtn.setTextColor(getResources().getColor(R.color.accent_color_foreground));
            }
        });
    }

    /**
     * Updates the UI according to the door's answer to the pin challenge
     * and stores the door when the challenge was completed.
     * @param response the door's answer.
     */
    protected void handlePinResponse(AuthenticationResponses response) {
        Log.e(TAG, "Challenge response: " + response);
        if (getActivity() == null) return;
        //Change button color to notify user about status
        Drawable buttonColor = null;
        // null and -1 mark "no change" for the button background and text colour in the posted
        // task.
        int textColor = -1;

        // Empty strings mean no dialog. The completed branch leaves them empty, so only failures
        // show a dialog.
        String dialogTitle = "";
        String dialogContent = "";

        final Resources r = getResources();

        if (response == AuthenticationResponses.CHALLENGE_COMPLETED) {
            BlueactioSQLiteHelper dbHelper = new BlueactioSQLiteHelper(getActivity());
            // Saves the door under the name currently in the title field, and passes the entered
            // pin alongside it to the helper.
            dbHelper.addDoorToDatabase(new SmartDoor(door, title.getText().toString()), pin.getText().toString());
            haveIAddedTheDoor = true;

            buttonColor = getResources().getDrawable(R.drawable.blue_button_green);
            textColor = getResources().getColor(R.color.accent_color_foreground);

            try {
                // Keeps the pin in MainApplication's in-memory map under the door's MAC. A failure
                // here is only printed and does not undo the database save above.
                MainApplication ma = (MainApplication) getActivity().getApplication();
                ma.addRecentlyAddedPassword(door.getMac(), pin.getText().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            buttonColor = getResources().getDrawable(R.drawable.blue_button_red);
            textColor = getResources().getColor(R.color.accent_color_foreground);

            // Every response other than CHALLENGE_COMPLETED colours the button red. Blacklisting
            // gets its own dialog, and all remaining responses get the invalid-password dialog.
            if (response == AuthenticationResponses.AUTH_BLACKLISTED) {
                dialogTitle =  r.getString(R.string.blacklisted_title);
                dialogContent =  r.getString(R.string.blacklisted_content);
            } else {
                dialogTitle = r.getString(R.string.door_invalid_passwd_title);
                dialogContent = r.getString(R.string.door_invalid_passwd_content);
            }
        }

        // Final copies so the anonymous Runnable below can capture the values chosen by the
        // branches above.
        final Drawable buttonColorF = buttonColor;
        final int textColorF = textColor;

        final String dialogTitleF = dialogTitle;
        final String dialogContentF = dialogContent;

        //The UI thread needs to be used here
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buttonColorF != null) {
                    saveDoorBtn.setBackground(buttonColorF);
                }
                if (textColorF != -1) {
                    saveDoorBtn.setTextColor(textColorF);
                }

                // Shows the dialog only when both the title and the message were set.
                if (!dialogTitleF.isEmpty() && !dialogContentF.isEmpty()) {
                    creteOneButtonDialog(
                            getActivity(),
                            dialogTitleF,
                            dialogContentF,
                            r.getString(R.string.ok)
                    ).show();
                }
            }
        });
    }


    /**
     * Reached only from the delayed disconnect task, after a completed challenge. The inner cast
     * needs the host activity to be a DoorsActivity, whose method posts to the UI thread again,
     * which is harmless here.
     */
    private void onSuccessfullyAddedDoorDisconnection() {
        Log.e(TAG, "Disconnected");
        if (getActivity() == null) return;
        //The UI thread needs to be used here

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //Tell the current activity (requires a cast)
                ((DoorsActivity) getActivity()).transitionToDoorListWithoutCallbackStack();
            }
        });
    }


}
