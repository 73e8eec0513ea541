package com.evrano.tym;

import android.app.Activity;
import android.widget.ArrayAdapter;

/**
 * Adapter of one day's menu list: one row a dish.
 */
public class menu_adapter extends ArrayAdapter<String> {

	public menu_adapter(Activity context, int resource, String[] items) {
		super(context, resource, items);
	}
}
