/*
 * Serves an expandable list in which each group is a province and its children are that province's
 * cities, taken from each group's getArray list. Group rows show the province name and child rows
 * show the city name. Ids are plain positions.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.model.AreaModel;

import java.util.List;

/**
 * The open cities, one group per province.
 */
public class OpenCityExpandAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<AreaModel> dataList;

	public OpenCityExpandAdapter(Context context, List<AreaModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	@Override
	public int getGroupCount() {
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group must carry a non-null city list, because there is no null check here.
		return dataList.get(groupPosition).getArray().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).getArray().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are only unique within their group. This is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** Also binds the pinned header, which the screen passes in with no parent. */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// With a null parent, inflating gives the view no layout params from a parent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.open_city_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.province_name)).setText(dataList.get(groupPosition).getProvince_name());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.open_city_child_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(
				dataList.get(groupPosition).getArray().get(childPosition).getCity_name());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every city row accepts taps.
		return true;
	}
}
