/*
 * Binds a list of TechManModel records to list rows, each showing an engineer's photo, name,
 * company, about text, title, level badge, a verification mark and a distance. The list comes in
 * through the constructor or setDataChanged, and getCount reports its size. getView reads the
 * record at the requested position and fills a freshly inflated row through a ViewHolder whose
 * fields xUtils injects by view id. updateLevel is called from getView to pick the badge drawable
 * from the level string.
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
import cn.prinovia.app.model.EngineerModel;
import cn.prinovia.app.model.TechManModel;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.view.CircleImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class TechManAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	/**
	 * Shared Universal Image Loader singleton; the library must already be initialised before the
	 * first getView call reaches displayImage.
	 */
	protected ImageLoader imageLoader =	ImageLoader.getInstance();
	private DisplayImageOptions options	= ImageDisplayOptionFactory.getInstance(10);
	private  ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	/**
	 * Held by reference, not copied, so a change to the caller's list is only drawn after
	 * notifyDataSetChanged; a null list gives zero rows through getCount.
	 */
	private List<TechManModel> dataList;
	private int typeSelect = 0;

	public TechManAdapter(Context context, Activity activity, List<TechManModel> dataList,int typeSelect) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.typeSelect = typeSelect;
	}
	
	/**
	 * Replaces all adapter state at once and then calls notifyDataSetChanged, so the list widget
	 * asks getCount and getView again against the new list.
	 */
	public void setDataChanged(Context context, Activity activity, List<TechManModel> dataList,int typeSelect) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.typeSelect = typeSelect;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return (dataList != null) ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the record; getView reads the record from
		// dataList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// every row is inflated anew; recycled views are not reused
		if (true) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.tech_man_list_child_item_layout, null);
			holder = new ViewHolder(convertView);
			// The tag holds the row view itself; the holder lives only in the local variable for
			// this call.
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			final TechManModel model = dataList.get(position);
			// A null entry skips all binding, so the row keeps whatever the inflated layout shows.
			if (model != null) {
			
				// A null or empty level hides the badge; any other value shows it and lets
				// updateLevel choose the image.
				if(model.getLevel()!=null&&!model.getLevel().equals("")){
					holder.level_icon.setVisibility(View.VISIBLE);
					updateLevel(model.getLevel(), holder);
				}else{
					holder.level_icon.setVisibility(View.GONE);
				}
				String user_diff=model.getUser_diff();
				// "0" hides the verification mark and any other value shows it; a null value
				// leaves the visibility the layout was inflated with.
				if(user_diff!=null){
					if(user_diff.equals("0")){
						holder.blue_v.setVisibility(View.GONE);
					}else{
						holder.blue_v.setVisibility(View.VISIBLE);
					}
					
				}
				String dis=model.getDistance();
				if(dis!=null){
					float num=0;
					float intNum=0;
					DecimalFormat df=new DecimalFormat("0");
					// The distance string is parsed as a double and rounded to a whole number with
					// the default half-even mode, for example "850.5" becomes "850" and "1234.6"
					// becomes "1235"; a non-numeric string throws NumberFormatException here.
					dis=df.format(Double.valueOf(dis));
					
					// Values up to and including 1000 are shown in metres, so "1000" prints
					// "1000米".
					if(Float.valueOf(dis)<=1000){
						num=Float.valueOf(dis);
						holder.distance.setText(String.valueOf((int)(num))+"米");
					}else{
						// Larger values are divided by 1000 and truncated by the int cast, so
						// "2999" becomes 2.999 and prints "2千米".
						intNum=Float.valueOf(dis)/1000;
						holder.distance.setText((int)(intNum)+"千米");
					}
				}else{
					// A missing distance is shown as "0米".
					dis="0";
					holder.distance.setText(dis+"米");
				}
				EngineerModel engineerModel=model.getEngineer();
				// Without an engineer record the name, company, about text, photo and title keep
				// their layout defaults.
				if(engineerModel!=null){
					holder.name.setText(engineerModel.getReal_name());
					holder.site.setText(engineerModel.getCompany());
					String job=engineerModel.getAbout();
					if(job!=null&&!job.equals("")){
						holder.describtion.setVisibility(View.VISIBLE);
						holder.describtion.setText(job);

					}else{
						// INVISIBLE rather than GONE keeps the about line's space, so rows without
						// text stay the same height.
						holder.describtion.setVisibility(View.INVISIBLE);
					}
					if(engineerModel.getPersonal_photo()!=null){
						// The stored photo path is relative and is appended to the image base URL.
						imageLoader.displayImage(URLManager.URL_IMAGE_BASE + engineerModel.getPersonal_photo(),
								holder.head, options,listener);
					}else{
						imageLoader.displayImage("",
								holder.head, options,listener);

					}
					String post=engineerModel.getTitle();
					if(post!=null&&!post.equals("")){
						holder.tech_title.setVisibility(View.VISIBLE);
						// The title is wrapped in parentheses, so "Senior" shows as "(Senior)"; a
						// null or empty title removes the view from the layout.
						holder.tech_title.setText("("+post+")");
					}else{
						holder.tech_title.setVisibility(View.GONE);
					}
				}
			}
			
		return convertView;
	}
	
	/**
	 * Only the exact strings "1" to "7" set an image; any other value, such as "8" or " 3", leaves
	 * the layout's default image on a badge that getView has already made visible.
	 */
	private void updateLevel(String level, ViewHolder holder) {
		if (level != null) {
			if (level.equals("1")) {
				holder.level_icon.setImageResource(R.drawable.lv_one);
			} else if (level.equals("2")) {
				holder.level_icon.setImageResource(R.drawable.lv_two);
			} else if (level.equals("3")) {
				holder.level_icon.setImageResource(R.drawable.lv_three);
			} else if (level.equals("4")) {
				holder.level_icon.setImageResource(R.drawable.lv_fout);
			} else if (level.equals("5")) {
				holder.level_icon.setImageResource(R.drawable.lv_five);
			} else if (level.equals("6")) {
				holder.level_icon.setImageResource(R.drawable.lv_six);
			} else if (level.equals("7")) {
				holder.level_icon.setImageResource(R.drawable.lv_seven);
			} 
		}
	}

	class ViewHolder {
		@ViewInject(R.id.img)
		CircleImageView head;
		@ViewInject(R.id.order_num)
		TextView order_num;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.level_icon)
		ImageView level_icon;
		@ViewInject(R.id.order)
		TextView order;
		@ViewInject(R.id.distance)
		TextView distance;
		@ViewInject(R.id.describtion)
		TextView describtion;
		@ViewInject(R.id.site)
		TextView site;
		@ViewInject(R.id.blue_v)
		ImageView blue_v;
		@ViewInject(R.id.tech_title)
		TextView tech_title;

		public ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
	
}
