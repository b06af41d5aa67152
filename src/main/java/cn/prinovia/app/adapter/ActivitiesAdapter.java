/*
 * Feeds a list view with one row per ActivitiesModel. Each row is inflated from a layout, its
 * child views are bound through an xUtils-injected holder, and the poster image is loaded with
 * Universal Image Loader. The list is supplied at construction and can be swapped later with
 * setDataChange, which triggers a redraw. getCount reads whichever list is current, so a null list
 * shows as empty.
 */
package cn.prinovia.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.ActivitiesModel;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * List adapter for activity rows: poster, certified mark, name, start time, place and number of
 * people.
 */
public class ActivitiesAdapter extends BaseAdapter
{
	private String TAG = this.getClass().getSimpleName();
	private List<ActivitiesModel> dataList;
	private Context context;
	private Activity activity;
	private int type = 0;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Display options and the first-display listener come from the project's factories. They are
	 * created once per adapter and reused for every row.
	 */
	private DisplayImageOptions posterOptions = ImageDisplayOptionFactory.getInstance(9);
	private ImageLoadingListener animateFirstListener = ImageAnimateDisplayFactory.getInstance(1); 
	
	public ActivitiesAdapter(Context context, Activity activity, int type, List<ActivitiesModel> dataList)
	{
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.dataList = dataList;
	}
	
	/**
	 * Replaces all four fields together and then calls notifyDataSetChanged, so the list asks
	 * again for getCount and getView against the new list. The list is kept by reference, so later
	 * changes the caller makes to it show up after the next redraw.
	 */
	public void setDataChange(Context context, Activity activity, int type, List<ActivitiesModel> dataList)
	{
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.dataList = dataList;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() 
	{
		// A null list counts as zero rows, so getView is never asked for a position in that case.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns the position itself, boxed as an Integer, and not the model, so callers must not
		// cast the result to ActivitiesModel.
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
			convertView=LayoutInflater.from(context).inflate(R.layout.activities_list_child_item_layout, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(convertView);
		}
		else
		{
			holder = (ViewHolder)convertView.getTag();
		}
		// The position is within 0 to getCount() minus 1, as the list view only asks for rows it
		// was told exist.
		ActivitiesModel model = dataList.get(position);
		// The poster is stored as a relative path and is appended to URL_IMAGE_BASE. A null poster
		// becomes the text "null" through string concatenation.
		imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getPoster(), holder.poster, posterOptions, animateFirstListener);
		// The certified mark is shown only when the flag is exactly "1". Null or any other value
		// hides it, and calling equals on the literal avoids a NullPointerException.
		holder.has_certificate.setVisibility("1".equals(model.getHas_certificate()) ? View.VISIBLE : View.GONE);
		holder.activities_name.setText(model.getName());
		// start_time holds a long stored as a string, and Long.valueOf throws
		// NumberFormatException if it is null or not numeric.
		holder.activities_time.setText(DateTimeFormatUtil.long2StringRecord(Long.valueOf(model.getStart_time())));
		holder.activities_site.setText(model.getSite());
		holder.activities_people_num.setText(model.getPeople_num() + "人");
		
		return convertView;
	}
	
	class ViewHolder
	{
		@ViewInject(R.id.poster)
		ImageView poster;
		@ViewInject(R.id.has_certificate)
		TextView has_certificate;
		@ViewInject(R.id.activities_name)
		TextView activities_name;
		@ViewInject(R.id.activities_time)
		TextView activities_time;
		@ViewInject(R.id.activities_site)
		TextView activities_site;
		@ViewInject(R.id.activities_people_num)
		TextView activities_people_num;
		public ViewHolder(View view)
		{
			ViewUtils.inject(this, view);
		}
	}
}
