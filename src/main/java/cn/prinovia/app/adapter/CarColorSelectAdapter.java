/*
 * Backs an expandable list of car colours. Each CarColorModel is a group titled by its subject,
 * and the strings of its main colour array are the children. Rows are reused when given and looked
 * up by id on each bind.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.model.CarColorModel;

import java.util.List;

/**
 * Car colours: one group per colour series (subject), its main colours as children.
 */
public class CarColorSelectAdapter extends BaseExpandableListAdapter {

	private List<CarColorModel> dataList;
	private Context context;
	private LayoutInflater inflater;

	public CarColorSelectAdapter(List<CarColorModel> dataList, Context context, LayoutInflater inflater) {
		this.dataList = dataList;
		this.context = context;
		this.inflater = inflater;
	}

	@Override
	public int getGroupCount() {
		// A null list shows no groups. The other methods assume the list is set.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count is the length of the group's main colour array; a null array would throw
		// here.
		return dataList.get(groupPosition).getMainColorArray().length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return dataList.get(groupPosition).getMainColorArray()[childPosition];
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat from group to group. hasStableIds returns false, so the list does not
		// rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** Also binds the pinned header, which the screen passes in with no parent. */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_select_group_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.letter)).setText(dataList.get(groupPosition).getSubject());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_color_child_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.color_name)).setText(dataList.get(groupPosition).getMainColorArray()[childPosition]);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
