/*
 * Binds post replies into recycled rows: the replier's name and picture, the time and the text. It
 * builds the picture path with CircleAdapter.avatarOf, so a reply's picture follows the same rule
 * as a post's author picture. setDataChanged swaps in a new list and redraws.
 */
package cn.prinovia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.prinovia.app.R;
import cn.prinovia.app.config.URLManager;
import cn.prinovia.app.model.BusinessUser;
import cn.prinovia.app.model.CircleModel;
import cn.prinovia.app.utils.DateTimeFormatUtil;
import cn.prinovia.app.utils.ImageAnimateDisplayFactory;
import cn.prinovia.app.utils.ImageDisplayOptionFactory;
import cn.prinovia.app.view.CircleImageView;
import cn.prinovia.app.view.EmoticonsTextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * The replies under a post: who, when and what.
 */
public class CircleCommAdapter extends BaseAdapter {

	private Context context;
	private List<CircleModel> dataList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions avatarOptions = ImageDisplayOptionFactory.getInstance(10);
	private ImageLoadingListener listener = ImageAnimateDisplayFactory.getInstance(1);

	public CircleCommAdapter(Context context, List<CircleModel> dataList) {
		this.context = context;
		this.dataList = dataList;
	}

	/**
	 * Takes the new list as is and redraws. A null list shows no rows.
	 */
	public void setDataChanged(List<CircleModel> dataList) {
		this.dataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
			// Inflated with no parent. The holder's fields are bound once and carried in the tag
			// for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.circle_comm_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CircleModel model = dataList.get(position);
		BusinessUser userInfo = model.getUser_info();
		if (userInfo != null) {
			holder.name.setText(userInfo.getUser_name());
			// A missing picture passes an empty string to the image loader. Without user info, the
			// name and picture are not set.
			String avatar = CircleAdapter.avatarOf(userInfo);
			imageLoader.displayImage(avatar == null ? "" : URLManager.URL_IMAGE_BASE + avatar,
					holder.avatar, avatarOptions, listener);
		}
		String time = model.getAdd_time();
		// add_time must be numeric for Long.valueOf. A null or empty value shows nothing.
		holder.time.setText(time == null || time.equals("") ? "" : DateTimeFormatUtil.circleDetailTimeshow(Long.valueOf(time)));
		holder.content.setText(model.getContent());
		return convertView;
	}

	class ViewHolder {
		@ViewInject(R.id.avatar)
		CircleImageView avatar;
		@ViewInject(R.id.name)
		TextView name;
		@ViewInject(R.id.time)
		TextView time;
		@ViewInject(R.id.content)
		EmoticonsTextView content;

		ViewHolder(View view) {
			ViewUtils.inject(this, view);
		}
	}
}
