/*
 * Lists provinces or cities from AreaModel rows, with the type field choosing which name is shown
 * and whether the right-side arrow appears. setDataChanged replaces the list and the mode together
 * and then redraws.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.model.AreaModel;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class AreaAdapter extends BaseAdapter
{
	private Context context;
	private Activity acitvity;
	private int type = 0; // 0:省份，1：城市
	private List<AreaModel> dataList;
	
	public AreaAdapter(Context context, Activity acitvity, List<AreaModel> dataList, int type)
	{
		this.context = context;
		this.acitvity = acitvity;
		this.dataList = dataList;
		this.type = type;
	}

	public void setDataChanged(Context context, Activity acitvity, List<AreaModel> dataList, int type)
	{
		this.context = context;
		this.acitvity = acitvity;
		this.dataList = dataList;
		this.type = type;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		// A null list counts as zero rows.
		return dataList != null? dataList.size():0;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the AreaModel, so callers must index their own list to get the
		// area.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		// holder is always null here, so every row inflates a fresh view
		if(holder == null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.area_list_child_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Type 0 shows the province name with the arrow, and type 1 shows the city name without
		// it. Type 2 hides the arrow but leaves the area text as inflated, and any other value
		// leaves both as the layout defines them. The + "" concatenation turns a null name into
		// "null".
		if(type == 0)
		{
			holder.right.setVisibility(View.VISIBLE);
			holder.area.setText(dataList.get(position).getProvince_name() + "");
		}
		else if(type == 1)
		{
			holder.right.setVisibility(View.GONE);
			holder.area.setText(dataList.get(position).getCity_name() + "");
		}
		else if(type == 2)
		{
			holder.right.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ViewHolder
	{
		@ViewInject(R.id.child_layout)
		RelativeLayout child_layout;
		@ViewInject(R.id.area)
		TextView area;
		@ViewInject(R.id.right)
		ImageView right;
		public ViewHolder(View view)
		{
			ViewUtils.inject(this, view);
		}
	}

}
