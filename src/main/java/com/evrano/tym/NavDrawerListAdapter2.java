/*
 * Backs a list view with the item list handed to the constructor. It builds a row only when no
 * recycled one is given, and sets both text fields on every call.
 */
package com.evrano.tym;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the upcoming miqaats list: one row an item, showing its date and content.
 */
public class NavDrawerListAdapter2 extends BaseAdapter {
	private Context context;
	/**
	 * The list is kept by reference, so later changes to it reach the adapter, but the view
	 * redraws only after it is told the data changed.
	 */
	private ArrayList<NavDrawerItem2> navDrawerItems;

	public NavDrawerListAdapter2(Context context, ArrayList<NavDrawerItem2> navDrawerItems) {
		this.context = context;
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id matches the same item only while the list keeps
		// its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous item's texts, which is why both fields are
		// written every time.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.miqaat_item, parent, false);
		((TextView) convertView.findViewById(R.id.date)).setText(navDrawerItems.get(position).getDate());
		((TextView) convertView.findViewById(R.id.content)).setText(navDrawerItems.get(position).getContent());
		return convertView;
	}
}
