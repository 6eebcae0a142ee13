/*
 * Shows the beacons currently in range as a list of doors that the user can pick to add. On
 * attach, the fragment registers a local broadcast receiver for the scanning service's results and
 * asks for Bluetooth to be enabled. On view creation, it makes sure the scanning service is
 * running and wires up the list and the info button. Each broadcast replaces the adapter's whole
 * content with the received list, so the list mirrors the latest report, and a click hands the
 * chosen beacon to the add-door screen. The receiver is unregistered on detach.
 */
package com.bratevio.BlueactioSmartKey.add_door;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratevio.BlueactioSmartKey.DoorsActivity;
import com.bratevio.BlueactioSmartKey.MainApplication;
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.bluetooth_le.BackgroundScanningReceiver;
import com.bratevio.BlueactioSmartKey.bluetooth_le.BackgroundScanningService;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DetectedBeacon;

import java.util.ArrayList;

public class AddDoorListFragment extends Fragment {
    private static final String TAG = "AddDoorListFragment";

    /**
     * Label prefix for every row, loaded from resources in onCreateView. Because it is static, it
     * holds the last loaded value for all instances.
     */
    public static String DEFAULT_DOOR_NAME = "";


    private DoorsOnRangeAdapter adapter;
    private ListView listView;
    /**
     * Replaces rather than merges the shown list. An empty list, as produced on region exit,
     * therefore empties the list on screen.
     */
    private BackgroundScanningReceiver receiver = new BackgroundScanningReceiver() {
        @Override
        protected void onReceiveBeacons(ArrayList<DetectedBeacon> detectedBeacons) {
            adapter.getContent().clear();
            adapter.getContent().addAll(detectedBeacons);
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That
        // exception is caught here, so detach still completes in that case.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }catch (IllegalArgumentException ex){
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        /***
         * Register a broadcast receiver to receive the ranging responses of the scanning service
         */
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,new IntentFilter(BackgroundScanningService.SERVICE_BROADCAST_ID));

        // Checks that Bluetooth is available on the device and enabled. If not,
        // asks the user to enable Bluetooth.
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
        // A null adapter means the device has no Bluetooth, so there is nothing to enable.
        if ( mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() ) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Started on the host activity, so the result goes to the activity's onActivityResult
            // and not to this fragment. The request code is 1.
            activity.startActivityForResult(enableBtIntent, 1);
            Log.e(TAG,"Bluetooth is not enabled. Asking the user to enable it");
        }



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Loaded before any row can be drawn, because the adapter reads it in getView.
        DEFAULT_DOOR_NAME = getResources().getString(R.string.default_door_name);

        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container itself.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_add_door_list,null);
        /**
         * Ask the application to ensure that the scanning service is running
         */

        ((MainApplication)getActivity().getApplication()).startScanningService();


        listView = (ListView) root.findViewById(R.id.listView);
        // The adapter starts empty and is filled only by the receiver's broadcasts.
        adapter = new DoorsOnRangeAdapter(getActivity());
        listView.setAdapter(adapter);
        /***
         * send the selected door to the new screen
         */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the beacon at the clicked position to the new screen under the tag
                // "AddDoorFragment". The host must be a DoorsActivity, or the cast throws
                // ClassCastException.
                AddDoorFragment selectedDoorFragment = AddDoorFragment.newInstance(adapter.getItem(position));
                ((DoorsActivity)getActivity()).transitionToFragment(selectedDoorFragment,"AddDoorFragment");
            }
        });

        ImageView infoButton = (ImageView) root.findViewById(R.id.info_floating_button);

                // Shows a one-button help dialog. The resources and host activity are captured
                // when the listener is created, that is, during onCreateView.
                infoButton.setOnClickListener(new View.OnClickListener() {
                    final Resources res = getResources();
                    DoorsActivity ma = (DoorsActivity) getActivity();
                @Override
                public void onClick(View v) {
                    String title = res.getString(R.string.addDoor);
                    String message = res.getString(R.string.add_door_info);
                    String okButtonString=res.getString(R.string.ok);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ma);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(title);
                    alertDialog.setMessage(message);
                    // The neutral button only dismisses the dialog.
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, okButtonString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            });



        return root;
    }



    /**
     * List adapter over the current snapshot of detected beacons. Item ids are just positions, so
     * the same beacon can get a different id after an update.
     */
    private class DoorsOnRangeAdapter extends BaseAdapter {
        private final ArrayList<DetectedBeacon> content = new ArrayList<>();

        private Context context;

        private DoorsOnRangeAdapter(Context context) {
            this.context = context;
        }

        /**
         * Exposes the live list so the receiver can swap its contents. Callers must call
         * notifyDataSetChanged afterwards so the rows redraw.
         */
        public ArrayList<DetectedBeacon> getContent(){
            return content;
        }

        @Override
        public int getCount() {return content.size(); }
        @Override
        public DetectedBeacon getItem(int position) {
            return content.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetectedBeacon e = getItem(position);
            View row;
            // Reuses a recycled row when the ListView supplies one, and inflates a new row
            // otherwise.
            if(convertView==null){
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row=inflater.inflate(R.layout.listed_door_on_range, parent, false);
            }else{
                row = convertView;
            }


            TextView text = (TextView) row.findViewById(R.id.listedItemTitle);
            // The title is the default name, a space, then major and minor joined by a dash. For
            // example, a name "Door" with major "0001" and minor "0002" gives "Door 0001-0002".
            text.setText(DEFAULT_DOOR_NAME + " " + e.getMayor()+"-"+e.getMinor());

            return row;
        }
    }
}
