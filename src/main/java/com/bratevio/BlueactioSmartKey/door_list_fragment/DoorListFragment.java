/*
 * Shows the stored doors as swipeable pages with a row of dot indicators, and keeps each door's
 * distance current from beacon scans. Doors are read from the SQLite helper on each onCreateView
 * and handed to the pager adapter. While the fragment is attached, a local broadcast receiver
 * takes the scanning service's results, writes distances into the adapter's door objects and
 * refreshes the pages. The footer button asks the hosting DoorsActivity to switch to the add-door
 * list.
 */
package com.bratevio.BlueactioSmartKey.door_list_fragment;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bratevio.BlueactioSmartKey.DoorsActivity;
import com.bratevio.BlueactioSmartKey.R;
import com.bratevio.BlueactioSmartKey.add_door.AddDoorListFragment;
import com.bratevio.BlueactioSmartKey.bluetooth_le.BackgroundScanningReceiver;
import com.bratevio.BlueactioSmartKey.bluetooth_le.BackgroundScanningService;
import com.bratevio.BlueactioSmartKey.bluetooth_le.DetectedBeacon;
import com.bratevio.BlueactioSmartKey.database.BlueactioSQLiteHelper;
import com.bratevio.BlueactioSmartKey.database.SmartDoor;
import com.bratevio.BlueactioSmartKey.utils.AnimationPageTransformer;
import com.bratevio.BlueactioSmartKey.utils.CircleView;

import java.util.ArrayList;

public class DoorListFragment extends Fragment{
	private ListView listView; 
	private BackgroundScanningReceiver receiver;
	/**
	 * Held statically, so newInstance hands back the same fragment for the life of the process.
	 */
	private static DoorListFragment singleton = null;
	private static final String TAG = "DoorListFragment"; //Class name for log purposes
	
	DoorsFragmentPagerAdapter adapter;
	
	LinearLayout counter;
	ViewPager pager = null;
	
	/**
	 * Built once and then reused, so onAttach and onDetach register and unregister the very same
	 * object.
	 */
	private BackgroundScanningReceiver getReceiver() {
		if(receiver != null) return receiver;
		receiver = new BackgroundScanningReceiver() {
			@Override
			protected void onReceiveBeacons(
				ArrayList<DetectedBeacon> detectedBeacons) {
			
				// Each door takes its distance from the first beacon with an equal MAC, and a door
				// absent from this scan gets positive infinity. Example: doors A and B, with only
				// A seen at 1.5, give A=1.5 and B=infinity.
				for (SmartDoor door : adapter.getContent()) {
					boolean hasBeenFound = false;
					for (DetectedBeacon beacon : detectedBeacons) {
						if(beacon.getMac().equals(door.getMac())) {
							door.setDistance(beacon.getDistance());
							hasBeenFound = true;
							break;
						}
					}
					if(!hasBeenFound) door.setDistance(Double.POSITIVE_INFINITY);
				}
				// Skipped after detachment, when getActivity() is null; otherwise the page refresh
				// is posted to the UI thread.
				if(getActivity()!=null)
					getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						
					}
				});
			}
		};
		return receiver;
	}
	
	// Singleton
	public static DoorListFragment newInstance() {
		if(singleton == null) singleton = new DoorListFragment(); 
		return singleton;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		Log.d("BlueActio","onCreateView DoorListFragment");
		final ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_door_viewpager, null);
		
		BlueactioSQLiteHelper dbHelper = new BlueactioSQLiteHelper(getActivity());
		ArrayList<SmartDoor> smartDoors = dbHelper.getDoors();

		pager = (ViewPager) root.findViewById(R.id.pager);
		pager.setPageTransformer(true, new AnimationPageTransformer());
		adapter = new DoorsFragmentPagerAdapter(getChildFragmentManager(), smartDoors);
		Log.d("BlueActio","onCreateView num smartdoors" + smartDoors.size() );
		pager.removeAllViews();
		pager.setAdapter(adapter);
		counter = (LinearLayout) root.findViewById(R.id.counterLinearLayout);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int index) {
				// Rebuilds every dot on each selection: with 3 doors and index 1 the row becomes
				// grey, blue, grey.
				adapter.notifyDataSetChanged();
				counter.removeAllViews();
				for(int i=0; i < adapter.getCount(); i++) {
					if(i==index) {
						counter.addView(enableCircle());
					} else {
						counter.addView(disableCircle());
					}
				}
			}
		});
		// The initial row marks the first page as selected, before any page change has fired.
		for(int i=0; i < adapter.getCount(); i++) {
			if(i==0) {
				counter.addView(enableCircle());
			} else {
				counter.addView(disableCircle());
			}
		}
		CircleView addButtonFooter = ((CircleView) root.findViewById(R.id.add_door_footer_button));
		addButtonFooter.setOnClickListener(new View.OnClickListener() {
			DoorsActivity ma = (DoorsActivity) getActivity();
			@Override
			public void onClick(View v) {
				// The class name is passed twice to the activity, once per argument.
				ma.transitionToFragment(AddDoorListFragment.class.getName(), AddDoorListFragment.class.getName());
			}
		});
		return root;
	}
	/**
	 * Grey dot for unselected pages; LayoutParams sizes are in pixels, here 36 square with a
	 * 20-pixel left margin.
	 */
	private CircleView disableCircle() {
		CircleView circle = new CircleView(getActivity());
		circle.setFillColor(getResources().getColor(R.color.blueactio_grey));
		circle.setFillRadius(1);
		circle.setStrokeColor(getResources().getColor(R.color.blueactio_grey));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(36, 36);
		layoutParams.setMargins(20, 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER;
		circle.setLayoutParams(layoutParams);
		return circle;
	}

	/**
	 * Same geometry as disableCircle in the accent blue, for the selected page.
	 */
	private CircleView enableCircle() {
		CircleView circle = new CircleView(getActivity());
		circle.setFillColor(getResources().getColor(R.color.blueactio_blue));
		circle.setFillRadius(1);
		circle.setStrokeColor(getResources().getColor(R.color.blueactio_blue));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(36, 36);
		layoutParams.setMargins(20, 0, 0, 0);
		layoutParams.gravity = Gravity.CENTER;
		circle.setLayoutParams(layoutParams);
		return circle;
	}

	
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Any IllegalArgumentException from unregistering is ignored so detaching cannot fail
			// here.
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(getReceiver());
		} catch (IllegalArgumentException e) { }
	}
	
	@Override 
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registration happens on attach, before onCreateView builds the adapter, and the
		// unregister in onDetach matches it.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(getReceiver(), new IntentFilter(BackgroundScanningService.SERVICE_BROADCAST_ID));
	}
}
