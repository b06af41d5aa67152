/*
 * Binds news rows, each showing a title, a formatted date and a picture loaded from the image base
 * URL. Rows are recycled through a ViewHolder kept in the view tag. setDataChanged swaps both the
 * list and the context used for inflating, then refreshes.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.NewsModel;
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
 * News rows: picture, title and date.
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;
	private List<NewsModel> dataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = ImageDisplayOptionFactory.getInstance(9);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	public NewsAdapter(Context context, List<NewsModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * The new context is the one used to inflate any rows created after this call.
	 */
	public void setDataChanged(Context context, List<NewsModel> dataList) {
		this.context = context;
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			// A recycled row keeps its holder in the tag, so injection runs only once per inflated
			// row.
			holder = (ViewHolder) convertView.getTag();
		}
		NewsModel model = dataList.get(position);
		holder.title.setText(model.getTitle());
		String time = model.getAdd_time();
		// add_time must be numeric text, because Long.valueOf throws on anything else. An empty or
		// missing value leaves the date blank.
		holder.time.setText(time == null || time.equals("") ? "" : DateTimeFormatUtil.long2StringScorer(Long.valueOf(time)));
		String image = model.getImage();
		// Same URL rule as the avatars: an empty path becomes "" and any other path is appended to
		// the image base.
		imageLoader.displayImage(image == null || image.equals("") ? "" : URLManager.URL_IMAGE_BASE + image,
				holder.image, options, listener);
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.image)
		ImageView image;
		@ViewInject(R.id.title)
		TextView title;
		@ViewInject(R.id.time)
		TextView time;

		ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
