/*
 * Shows each string of a fixed array as one grid cell, whose inflated layout root is itself the
 * TextView.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prinovia.app.R;

/**
 * The grid of licence-plate provinces, one character each.
 */
public class LicenseNumberProvincesChooseAdapter extends BaseAdapter {
	private final Context context;
	private final String[] data;

	public LicenseNumberProvincesChooseAdapter(Context context, String[] data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The array must be non-null; its length is the cell count.
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		return data[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with false gives the cell the grid's layout params without
			// attaching it; the grid attaches the returned view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.car_number_province_item, parent, false);
		}
		((TextView) convertView).setText(data[position]);
		return convertView;
	}
}
