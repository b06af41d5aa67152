/*
 * Binds a list of EngineerModel records to rows of the same layout TechManAdapter uses, showing
 * photo, name, company, about text, title and level badge. The list comes in through the
 * constructor or setDataChanged, and getCount reports its size. getView reads the record at the
 * requested position, always hides the distance field and fills a freshly inflated row through a
 * ViewHolder injected by xUtils. The verification mark is never touched, so it keeps the layout's
 * visibility; updateLevel maps the level string to a badge image.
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
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.view.CircleImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class TechManStarAdapter extends BaseAdapter {

	private Context context;
	private Activity activity;
	protected ImageLoader imageLoader =	ImageLoader.getInstance();
	private DisplayImageOptions options	= ImageDisplayOptionFactory.getInstance(10);
	private  ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);
	/**
	 * Held by reference; setDataChanged swaps it and redraws, and a null list gives zero rows.
	 */
	private List<EngineerModel> dataList;
	private int typeSelect = 0;

	public TechManStarAdapter(Context context, Activity activity, List<EngineerModel> dataList,int typeSelect) {
		this.context = context;
		this.activity = activity;
		this.dataList = dataList;
		this.typeSelect = typeSelect;
	}
	
	/**
	 * Replaces all adapter state and calls notifyDataSetChanged so the widget rebinds every
	 * visible row against the new list.
	 */
	public void setDataChanged(Context context, Activity activity, List<EngineerModel> dataList,int typeSelect) {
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
		// Returns the boxed position, not the record; getView reads dataList itself.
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
			// The tag holds the row view itself; the holder is only used within this call.
			convertView.setTag(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			final EngineerModel model = dataList.get(position);
			// A null entry leaves the freshly inflated row with its layout defaults.
			if (model != null) {
				// A null or empty level hides the badge; otherwise it is shown and updateLevel
				// picks its image.
				if(model.getLevel()!=null&&!model.getLevel().equals("")){
					holder.level_icon.setVisibility(View.VISIBLE);
					updateLevel(model.getLevel(), holder);
				}else{
					holder.level_icon.setVisibility(View.GONE);
				}
				// This list carries no distance, so the field is always removed from the row's
				// layout.
				holder.distance.setVisibility(View.GONE);
				holder.name.setText(model.getReal_name());
				holder.site.setText(model.getCompany());
				String job=model.getAbout();
				if(job!=null&&!job.equals("")){
					holder.describtion.setVisibility(View.VISIBLE);
					holder.describtion.setText(job);

				}else{
					// INVISIBLE keeps the line's space, so rows with and without about text keep
					// the same height.
					holder.describtion.setVisibility(View.INVISIBLE);
				}
				if(model.getPersonal_photo()!=null){
					// The photo path is relative and is appended to the image base URL before
					// loading.
					imageLoader.displayImage(URLManager.URL_IMAGE_BASE + model.getPersonal_photo(),
							holder.head, options,listener);
				}else{
					imageLoader.displayImage("",
							holder.head, options,listener);

				}
				String post=model.getTitle();
				if(post!=null&&!post.equals("")){
					holder.tech_title.setVisibility(View.VISIBLE);
					// A non-empty title is shown in parentheses, for example "Senior" as
					// "(Senior)"; otherwise the view is GONE.
					holder.tech_title.setText("("+post+")");
				}else{
					holder.tech_title.setVisibility(View.GONE);
				}
			}
			
		return convertView;
	}
	
	/**
	 * Exact matches of "1" to "7" choose a drawable; any other string leaves the layout's default
	 * image on the badge getView has made visible.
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
