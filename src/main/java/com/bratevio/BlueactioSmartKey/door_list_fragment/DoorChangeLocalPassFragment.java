/*
 * Checks the typed PIN against a door over Bluetooth LE and, if the door accepts it, saves the
 * edited name and that PIN to the local database. Pressing the button disables the inputs and
 * opens a GATT connection. The connection's handler checks the PIN and calls back here three ways:
 * with a challenge response, on a disconnect and on a timeout. handlePinResponse records success
 * in isPasswordCorrect and writes the database row; onDisconnection later reads that flag to
 * either leave the screen or re-enable the inputs. Every view change goes through runOnUiThread
 * because several of these methods run on executor threads.
 */
package com.bratevio.BlueactioSmartKey.door_list_fragment;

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
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.bluetooth_le.AuthenticationResponses;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorConnectionManager;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DoorPinCheckHandler;
import com.bratevio.BlueactioSmartKey.database.BlueactioSQLiteHelper;
import com.bratevio.BlueactioSmartKey.database.SmartDoor;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DoorChangeLocalPassFragment extends FragmentWithExtras {
	public static final String TAG = "ChangeLocalPass";
	private static final String ARG_DOOR_STRING_ID = "selection_door";
	private TextView changePinButton;
	private DoorConnectionManager connectionManager;
	private EditText title;
	private EditText pin;
	private SmartDoor door;
	/**
	 * Set only by handlePinResponse on a completed challenge and read by onDisconnection, where it
	 * decides whether the screen closes after the link drops.
	 */
	private boolean isPasswordCorrect = false;
	
	public DoorChangeLocalPassFragment(){}
	
	/**
	 * The door travels as a Parcelable argument so onCreateView can read it back under the same
	 * key; onCreateView reads arguments unconditionally, so the fragment must be built through
	 * this method.
	 */
	public static DoorChangeLocalPassFragment newInstance(SmartDoor door) {
		DoorChangeLocalPassFragment fragment = new DoorChangeLocalPassFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOOR_STRING_ID, door);
        fragment.setArguments(args);
        return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		door = getArguments().getParcelable(ARG_DOOR_STRING_ID);
		connectionManager = new DoorConnectionManager(getActivity(),door);
		// Reuses the add-door layout; the fields hidden below are not used by this screen.
		final View rootView = inflater.inflate(R.layout.fragment_add_door, container, false);
		title = (EditText)rootView.findViewById(R.id.title);
		pin = (EditText)rootView.findViewById(R.id.currentPinTextField);
		title.setText(door.getName());
		//Hide unused fields
        View removableView = rootView.findViewById(R.id.newPinTextField);
        removableView.setVisibility(View.GONE);
        removableView = rootView.findViewById(R.id.newPinTextView);
        removableView.setVisibility(View.GONE);
        removableView = rootView.findViewById(R.id.buttonDeleteDoor);
        removableView.setVisibility(View.GONE);
        removableView = rootView.findViewById(R.id.saveDoorLayout);
        removableView.setVisibility(View.GONE);
        removableView = rootView.findViewById(R.id.newPinTextField_info);
        removableView.setVisibility(View.GONE);
        
        // The change button takes over the label of the save button, so it reads as a save action.
        String saveString = ((TextView)rootView.findViewById(R.id.buttonSaveDoor)).getText().toString();
        changePinButton = ((TextView)rootView.findViewById(R.id.changePinButton));
        changePinButton.setText(saveString);
        
		changePinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inputs stay disabled until a failed disconnect, a timeout or a thrown exception
				// unlocks them again.
				changeUIStatus(false);
				Log.d(TAG,"Save button pressed");
				// Cleared so only this attempt's response decides whether onDisconnection closes
				// the screen.
				isPasswordCorrect = false;
				try {
					// The handler gets the PIN as typed at click time; the name field is read
					// later, when a completed challenge is saved.
					connectionManager.connectGatt(getActivity(),false, new DoorPinCheckHandler(connectionManager,pin.getText().toString()) {
						@Override
						protected void onDisconnected() {
							// A new single-thread executor is created per event and shut down once
							// its task has run; the 2-second delay lets the response dialog show
							// before the screen closes or unlocks.
							ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
							exec.schedule(new Runnable() {
								@Override
								public void run() {
									// The flag is read only after the 2-second delay, so a
									// response arriving within that window still counts:
									// disconnect at 0 s, CHALLENGE_COMPLETED at 1 s, and the check
									// at 2 s sees true and pops the screen.
									onDisconnection();
								}
							}, 2, TimeUnit.SECONDS);
							exec.shutdown();
						}
						@Override
						protected void onConnectionTimeout() {
							// The orange button and out-of-range dialog come first; the inputs are
							// unlocked 2 seconds later from the executor thread, with
							// changeUIStatus posting that to the UI thread.
							onConnectionTout();
							ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1);
							exec.schedule(new Runnable() {
								@Override
								public void run() {
									changeUIStatus(true);
								}
							}, 2, TimeUnit.SECONDS);
							exec.shutdown();
						}
						@Override
						public void onChallengeResponse(
								AuthenticationResponses response) {
							handlePinResponse(response);
						}
					});
				} catch (Exception e) {
					// If the connection cannot even start, the inputs are unlocked so the user can
					// try again.
					e.printStackTrace();
					changeUIStatus(true);
				}
			}
		});
		
        ImageView infoButton = (ImageView)rootView.findViewById(R.id.title_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
			// Resources and the activity are captured when the listener is built in onCreateView,
			// not at click time.
			final Resources res = getResources();
			DoorsActivity ma = (DoorsActivity) getActivity();
			@Override
			public void onClick(View v) {
				// This local title shadows the EditText field of the same name inside this method.
				final String title = res.getString(R.string.door_name);
				final String message = res.getString(R.string.door_name_info);
				final String okButtonString = res.getString(R.string.ok);
				
				AlertDialog alertDialog = new AlertDialog.Builder(ma).create();
				alertDialog.setTitle(title);
		        alertDialog.setMessage(message);
		        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, okButtonString, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		            }
		        });
		        alertDialog.show();
			}
		});
        ImageView infoButton1 = (ImageView)rootView.findViewById(R.id.currentPinTextField_info);
        infoButton1.setOnClickListener(new View.OnClickListener() {
			final Resources res = getResources();
			DoorsActivity ma = (DoorsActivity) getActivity();
			@Override
			public void onClick(View v) {
				// Same dialog pattern as the name info button, with the current-password texts.
				final String title = res.getString(R.string.current_password);
				final String message = res.getString(R.string.current_password_info);
				final String okButtonString = res.getString(R.string.ok);
				
				AlertDialog alertDialog = new AlertDialog.Builder(ma).create();
				alertDialog.setTitle(title);
		        alertDialog.setMessage(message);
		        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, okButtonString, new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		            }
		        });
		        alertDialog.show();
			}	
		});
		changePinButton.setVisibility(View.VISIBLE);
		return rootView;
	}
	/**
	 * Returns early once the fragment is detached, since getActivity() is then null and
	 * getResources() could not be used.
	 */
	private void onConnectionTout() {
		Log.e(TAG,"Connection timeout");
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changePinButton.setBackground(getResources().getDrawable( R.drawable.blue_button_orange ));
				changePinButton.setTextColor(getResources().getColor(R.color.accent_color_foreground));
				Resources r = getResources();
				creteOneButtonDialog(getActivity(), r.getString(R.string.change_password), r.getString(R.string.change_password_out_of_range),r.getString(R.string.ok)).show();
			}
		});
		
	}
	/**
	 * Called from the click handler and from executor threads, so the enable state is posted to
	 * the UI thread; one flag switches the button, name and PIN fields together.
	 */
	private void changeUIStatus(final boolean status) {
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				changePinButton.setEnabled(status);
				title.setEnabled(status);
				pin.setEnabled(status);	
			}
		});
		
		
	}
	
	/**
	 * Chooses a button drawable, text color and dialog text for the response, then applies them in
	 * one UI-thread post. Only CHALLENGE_COMPLETED saves anything, updating the row keyed by the
	 * door's MAC with the current name and PIN fields. A blacklist result gets its own message,
	 * and every other response is reported as a wrong password.
	 */
	protected void handlePinResponse(final AuthenticationResponses response) {
		Log.e(TAG, "Challenge response: "+response);
		if (getActivity() == null) return;
		final Resources r = getResources();
		// These defaults mean "not chosen"; the posted runnable skips any value still at null, -1
		// or empty.
		Drawable buttonColor = null;
		int TextColor = -1;
		String dialogTitle = "";
		String dialogContent = "";
		
		if(response == AuthenticationResponses.CHALLENGE_COMPLETED){
			isPasswordCorrect = true;
			BlueactioSQLiteHelper dbHelper = new BlueactioSQLiteHelper(getActivity());
			dbHelper.updateDoorData(door.getMac(), title.getText().toString(), pin.getText().toString());
			buttonColor =  getResources().getDrawable( R.drawable.blue_button_green );
			TextColor = getResources().getColor(R.color.accent_color_foreground);
			dialogTitle = r.getString(R.string.change_password); 
			dialogContent = r.getString(R.string.change_password_ok);
		} else if (response == AuthenticationResponses.AUTH_BLACKLISTED){
			buttonColor =  getResources().getDrawable( R.drawable.blue_button_red );
			TextColor = getResources().getColor(R.color.accent_color_foreground);
			dialogTitle = r.getString(R.string.blacklisted_title);
			dialogContent = r.getString(R.string.blacklisted_content);
		} else {
			buttonColor =  getResources().getDrawable( R.drawable.blue_button_red );
			TextColor = getResources().getColor(R.color.accent_color_foreground);
			dialogTitle = r.getString(R.string.change_password);
			dialogContent = r.getString(R.string.change_password_wrong_pass);
		}
		
		// Copied into finals so the anonymous Runnable can capture them.
		final Drawable buttonColorF = buttonColor;
		final int TextColorF = TextColor;
		final String dialogTitleF = dialogTitle;
		final String dialogContentF = dialogContent;
		
		getActivity().runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					if(buttonColorF != null)
						changePinButton.setBackground( buttonColorF );
					if(TextColorF != -1)
						changePinButton.setTextColor(TextColorF);
					if(!dialogTitleF.isEmpty() && !dialogContentF.isEmpty()){
						creteOneButtonDialog(getActivity(), dialogTitleF,
							dialogContentF,r.getString(R.string.ok)).show();
					}
				}
			});
	}
	/**
	 * Runs 2 seconds after a disconnect, on the executor thread. On success the back stack is
	 * popped at once, leaving this screen; otherwise the inputs are unlocked for another attempt.
	 */
	private void onDisconnection() {
		Log.e(TAG,"Disconnected");
		if (getActivity() == null) return;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isPasswordCorrect){
					getFragmentManager().popBackStackImmediate();
				} else{
					changeUIStatus(true);
				}
			}
		});
		
	}
	

}
