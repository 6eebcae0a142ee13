/*
 * Gives a ViewPager one ScreenDoorPageFragment per door, built in the constructor from the list it
 * is given. getItem returns those prebuilt instances by position, getCount follows the fragment
 * list, and getDoor and getContent read the caller's door list.
 */
package com.bratevio.BlueactioSmartKey.door_list_fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.bratevio.BlueactioSmartKey.database.SmartDoor;

import java.util.ArrayList;
import java.util.List;

public class DoorsFragmentPagerAdapter extends FragmentPagerAdapter {
	List<Fragment> fragments;
	ArrayList<SmartDoor> smartDoors;

	/**
	 * Pages are made only here, one for each door at index i, so removing doors from the list
	 * later does not remove their pages.
	 */
	public DoorsFragmentPagerAdapter(FragmentManager fm, ArrayList<SmartDoor> doors) {
		super(fm);

		this.smartDoors = doors;
		fragments = new ArrayList<Fragment>();
		for(int i = 0 ; i < smartDoors.size(); i++){
			Log.d("BlueActio", "Entra a cargar puerta " + i);
			this.addFragment(ScreenDoorPageFragment.newInstance(0, i, smartDoors.size(), smartDoors.get(i)));
		}
	}

	public void addFragment(Fragment fragment) {
		this.fragments.add(fragment);
	}
	
	
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	public SmartDoor getDoor(int position) {
		return smartDoors.get(position);
	}
	
	@Override
	public int getCount() {
		return fragments.size();
	}

	/**
	 * Returns the list the caller passed in, not a copy.
	 */
	public ArrayList<SmartDoor> getContent() {
		return smartDoors;
	}
}
