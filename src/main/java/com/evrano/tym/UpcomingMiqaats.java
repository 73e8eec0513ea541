/*
 * Shows the stored list of upcoming entries under a banner ad. It reads a count under "miqaatsize"
 * and, for each index, the strings "miqaatcontent" and "miqaatdate" from default preferences. Each
 * pair is wrapped in a NavDrawerItem2 and the list goes to NavDrawerListAdapter2; nothing is
 * fetched from the network here.
 */
package com.evrano.tym;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class UpcomingMiqaats extends Fragment{
	private ArrayList<NavDrawerItem2> navDrawerItems;
	private NavDrawerListAdapter2 adapter;
	private ListView mDrawerList;
	 /**
	  * Room for 100 entries; a larger stored count throws while filling them.
	  */
	 String[] date = new String[100];
	 String[] content = new String[100];
	public UpcomingMiqaats(){}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.miqaats, container, false);
        // load the ad
        AdView mAdView = (AdView) rootView.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		int size;
		mDrawerList = (ListView) rootView.findViewById(R.id.miqaatlist);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		SharedPreferences.Editor edit = prefs.edit();
		// Clears exitflag, as the settings screen does.
		edit.putBoolean("exitflag", false);
		edit.commit();
		// A missing count gives 0 and an empty list; a missing key at any index reads as "sorry".
		size = prefs.getInt("miqaatsize", 0);
		Log.e("miqaat", "done"+size);
		for(int i = 0; i< size; i++){
			String keydate ="miqaatdate"+i;
			String keycontent ="miqaatcontent"+i;
			content[i] = prefs.getString(keycontent, "sorry");
			date[i] = prefs.getString(keydate, "sorry");
		}
		navDrawerItems = new ArrayList<NavDrawerItem2>();
		for(int i = 0; i< size; i++){
			navDrawerItems.add(new NavDrawerItem2(content[i], date[i]));
		}
		adapter = new NavDrawerListAdapter2(getActivity().getApplicationContext(),navDrawerItems);
		mDrawerList.setAdapter(adapter);
		Log.e("miqaat", "done");
		return rootView;
	}
}
